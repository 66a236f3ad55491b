package com.quadatra.voice.lib.service;

import android.content.Context;

import com.lib.commonlib.ServerSetting;
import com.lib.commonlib.dispatch.MessageDispatch;
import com.lib.commonlib.utils.MLog;
import com.norletix.audio.interfaces.VolumeCallback;
import com.quadatra.voice.lib.common.ClientSession;
import com.quadatra.voice.lib.contants.VoiceConstant;
import com.quadatra.voice.lib.interfaces.VoiceService;
import com.quadatra.voice.lib.model.VoiceParam;
import com.quadatra.voice.lib.model.msg.LoginNotify;
import com.quadatra.voice.lib.model.msg.LoginRes;
import com.quadatra.voice.lib.model.msg.LogoutNotify;
import com.quadatra.voice.lib.model.msg.LogoutRes;
import com.quadatra.voice.lib.model.msg.MessageId;
import com.quadatra.voice.lib.model.msg.MicReq;
import com.quadatra.voice.lib.model.msg.MicReqRes;
import com.quadatra.voice.lib.model.msg.MultiMessage;
import com.quadatra.voice.lib.model.msg.base.BaseMessage;
import com.quadatra.voice.lib.model.msg.base.BaseRevMessage;
import com.quadatra.voice.lib.model.msg.base.BaseSendMessage;
import com.quadatra.voice.lib.tlv.MessageBuilder;
import com.quadatra.voice.lib.tlv.MessageCode;
import com.quadatra.voice.lib.tlv.protocol.HeartbeatResp;
import com.quadatra.voice.lib.tlv.protocol.LoginRoomResp;
import com.quadatra.voice.lib.tlv.protocol.LogoutRoomResp;
import com.quadatra.voice.lib.tlv.protocol.OnMicResp;
import com.quadatra.voice.lib.tlv.protocol.SendMessageReq;
import com.quadatra.voice.lib.tlv.protocol.SendMessageResp;
import com.quadatra.voice.lib.tlv.protocol.notify.LoginRoomNotify;
import com.quadatra.voice.lib.tlv.protocol.notify.LogoutRoomNotify;
import com.renvatec.tlv.TlvManager;
import com.renvatec.tlv.signal.TlvSignal;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 实时语音的信令：按 env 用 UDP 连接语音服务器并保持心跳（第一次收到心跳回复即为连接成功），
 * 把 msg 模型转成 TLV 请求发出，把服务器的回复和推送转回 msg 模型交给 MessageDispatch。
 * 实时音频的推流和拉流（startPush/startPull 等）属于音频部分。
 */
public class DefaultVoiceService implements VoiceService {

    private VoiceParam param;
    /** 发送、连接和心跳都在这一个线程上，按调用顺序进行 */
    private ScheduledExecutorService executor;
    private volatile DatagramSocket socket;
    private volatile boolean connected;
    /** 已发出、等待服务器回复的消息，按包头的 messageId */
    private final Map<Long, MultiMessage> sending = new ConcurrentHashMap<>();

    @Override
    public void init(Context context, String appId, VoiceParam param) {
        this.param = param;
        TlvManager.getInstance().addTypeMetaCache(MessageBuilder.builderMessageClassList());
        ClientSession.getInstance().setAppId(appId);
        executor = Executors.newSingleThreadScheduledExecutor();
        executor.execute(this::connect);
    }

    private void connect() {
        int env = param.getEnv();
        try {
            DatagramSocket s = new DatagramSocket();
            socket = s;
            s.connect(new InetSocketAddress(ServerSetting.host(VoiceConstant.VOICE_SERVER_HOST[env]),
                    ServerSetting.port(VoiceConstant.VOICE_SERVER_PORT[env])));
            new Thread(() -> receive(s), "voice-receive").start();
        } catch (IOException | RuntimeException e) {
            MLog.e("voice server connect fail: " + e);
            MessageDispatch.getInstance().dispatchStatus(VoiceConstant.STATUS_CONNECTED_FAIL, String.valueOf(e));
            return;
        }
        executor.scheduleWithFixedDelay(() -> send(MessageBuilder.builerHeartbeatRep("UDP"), null),
                0, VoiceConstant.HEARTBEAT_INTERVAL_SECONDS, TimeUnit.SECONDS);
    }

    @Override
    public <Msg extends BaseMessage> void sendMessage(Msg message) {
        switch (message.getMsgId()) {
            case MessageId.MSG_LOGIN:
                BaseSendMessage login = (BaseSendMessage) message;
                ClientSession.getInstance().setAppId(login.getAppId());
                ClientSession.getInstance().setRoomId(login.getRoomId());
                ClientSession.getInstance().setUserId(login.getUserId());
                send(MessageBuilder.builderLoginRoomReq(), null);
                break;
            case MessageId.MSG_LOOUT:
                send(MessageBuilder.builderLogoutRoomReq(), null);
                break;
            case MessageId.MSG_MIC_REQ:
                send(MessageBuilder.builderMicReq(((MicReq) message).getMicType()), null);
                break;
            case MessageId.MSG_MESSAGE:
                MultiMessage msg = (MultiMessage) message;
                SendMessageReq req = MessageBuilder.builderSendMessageReq();
                req.setMsgType(msg.getMsgType());
                req.setTextMsg(msg.getTextMsg());
                req.setVoiceUrl(msg.getVoiceUrl());
                req.setExt2(msg.getExt2());
                sending.put(req.getHeader().getMessageId(), msg);
                send(req, msg);
                break;
            default:
                MLog.e("message not supported: " + message.getMsgId());
                break;
        }
    }

    /** 编码后发给服务器；发不出去的消息回报发送失败 */
    private void send(TlvSignal signal, MultiMessage message) {
        executor.execute(() -> {
            byte[] data = TlvManager.getInstance().encodeData(signal);
            try {
                if (socket == null || data == null) {
                    throw new IOException("not connected or not encoded");
                }
                socket.send(new DatagramPacket(data, data.length));
            } catch (IOException e) {
                MLog.e("send fail: " + e);
                if (message != null) {
                    sending.remove(signal.getHeader().getMessageId());
                    MessageDispatch.getInstance().dispatchSend(VoiceConstant.SEND_FAIL, MessageId.MSG_MESSAGE, message);
                }
            }
        });
    }

    private void receive(DatagramSocket s) {
        byte[] buf = new byte[65536];
        while (!s.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                s.receive(packet);
            } catch (IOException e) {
                continue; // 关闭后循环结束；服务器还没起来时（端口不可达）继续收
            }
            TlvSignal signal = TlvManager.getInstance().decode(Arrays.copyOf(buf, packet.getLength()));
            if (signal != null) {
                onSignal(signal);
            }
        }
    }

    private void onSignal(TlvSignal signal) {
        MessageDispatch dispatch = MessageDispatch.getInstance();
        if (signal instanceof HeartbeatResp) {
            if (!connected) {
                connected = true;
                dispatch.dispatchStatus(VoiceConstant.STATUS_CONNECTED_SUCCESS, "connected");
            }
        } else if (signal instanceof LoginRoomResp) {
            LoginRoomResp resp = (LoginRoomResp) signal;
            dispatch.dispatchMessage(MessageId.MSG_LOGIN_RES, result(new LoginRes(), resp.getResult(), resp.getMsg()));
        } else if (signal instanceof LogoutRoomResp) {
            LogoutRoomResp resp = (LogoutRoomResp) signal;
            dispatch.dispatchMessage(MessageId.MSG_LOOUT_RES, result(new LogoutRes(), resp.getResult(), resp.getMsg()));
        } else if (signal instanceof OnMicResp) {
            OnMicResp resp = (OnMicResp) signal;
            MicReqRes res = result(new MicReqRes(), resp.getResult(), resp.getMsg());
            res.setMicType(resp.getMicType());
            dispatch.dispatchMessage(MessageId.MSG_MIC_REQ_RES, res);
        } else if (signal instanceof SendMessageResp) {
            MultiMessage msg = sending.remove(signal.getHeader().getMessageId());
            if (msg != null) {
                dispatch.dispatchSend(((SendMessageResp) signal).getResult() == MessageCode.RESULT_OK, MessageId.MSG_MESSAGE, msg);
            }
        } else if (signal instanceof SendMessageReq) {
            SendMessageReq req = (SendMessageReq) signal;
            if (req.getMsgType() != VoiceConstant.MSG_TYPE_VOICE) { // 实时音频帧属于音频部分
                MultiMessage msg = from(new MultiMessage(), req.getAppId(), req.getRoomId(), req.getUserId());
                msg.setMsgType(req.getMsgType());
                msg.setTextMsg(req.getTextMsg());
                msg.setVoiceUrl(req.getVoiceUrl());
                msg.setExt2(req.getExt2());
                dispatch.dispatchMessage(MessageId.MSG_MESSAGE, msg);
            }
        } else if (signal instanceof LoginRoomNotify) {
            LoginRoomNotify notify = (LoginRoomNotify) signal;
            dispatch.dispatchMessage(MessageId.MSG_LOGIN_NOTIFY,
                    from(new LoginNotify(), notify.getAppId(), notify.getRoomId(), notify.getUserId()));
        } else if (signal instanceof LogoutRoomNotify) {
            LogoutRoomNotify notify = (LogoutRoomNotify) signal;
            dispatch.dispatchMessage(MessageId.MSG_LOGOUT_NOTIFY,
                    from(new LogoutNotify(), notify.getAppId(), notify.getRoomId(), notify.getUserId()));
        }
    }

    private static <T extends BaseRevMessage> T result(T res, byte result, String msg) {
        res.setResult(result);
        res.setMsg(msg);
        return res;
    }

    private static <T extends BaseSendMessage> T from(T msg, String appId, String roomId, String userId) {
        msg.setAppId(appId);
        msg.setRoomId(roomId);
        msg.setUserId(userId);
        return msg;
    }

    @Override
    public void release() {
        // 排在已提交的发送之后关闭连接；关闭执行器时心跳随之停止
        executor.execute(() -> {
            if (socket != null) {
                socket.close();
            }
        });
        executor.shutdown();
    }

    // 实时音频的推流、拉流和音量回调属于音频部分（issue 7）

    @Override
    public void setVolumeCallback(VolumeCallback callback) {
    }

    @Override
    public void startPush() {
    }

    @Override
    public void stopPush() {
    }

    @Override
    public void startPull() {
    }

    @Override
    public void stopPull() {
    }

    @Override
    public void startPull(String userId) {
    }

    @Override
    public void stopPull(String userId) {
    }
}
