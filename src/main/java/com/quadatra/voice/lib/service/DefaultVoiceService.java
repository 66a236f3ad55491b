/*
 * Sets up a UDP signalling link and a realtime audio pipeline, and init must run first because it
 * creates the executor, the param and the audio objects. The single executor connects and sends
 * every datagram, heartbeat and timeout check. A receive thread decodes datagrams into dispatches
 * and starts or stops the microphone on successful mic replies, while the player thread mixes
 * decoded frames and reports volume. The sending map, keyed by header messageId, links a text
 * message's reply, send failure and timeout; only the path that removes the entry reports, so each
 * message gets at most one result. pullAll and userPulls choose which senders are played.
 */
package com.quadatra.voice.lib.service;

import android.content.Context;

import com.lib.commonlib.ServerSetting;
import com.lib.commonlib.dispatch.MessageDispatch;
import com.lib.commonlib.utils.MLog;
import com.norletix.audio.base.AudioPlayerImpl;
import com.norletix.audio.base.AudioRecordImpl;
import com.norletix.audio.buffer.AudioBufferJavaImpl;
import com.norletix.audio.codec.CodecManager;
import com.norletix.audio.codec.config.CodecParam;
import com.norletix.audio.codec.handler.AudioDecodeTransform;
import com.norletix.audio.constants.AudioConstants;
import com.norletix.audio.interfaces.AudioDataTransform;
import com.norletix.audio.interfaces.IAudioBuffer;
import com.norletix.audio.interfaces.IAudioPlayer;
import com.norletix.audio.interfaces.IAudioRecord;
import com.norletix.audio.interfaces.VolumeCallback;
import com.norletix.audio.mix.MixHandler;
import com.norletix.audio.model.AudioData;
import com.norletix.audio.model.AudioParam;
import com.norletix.audio.model.ShortAudioData;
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
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 实时语音的信令：按 env 用 UDP 连接语音服务器并保持心跳（第一次收到心跳回复即为连接成功），
 * 把 msg 模型转成 TLV 请求发出，把服务器的回复和推送转回 msg 模型交给 MessageDispatch。
 * 实时音频：上麦后麦克风的数据经回声消除、编码后以 SendMessageReq (msgType 0) 发到房间；
 * 收到的音频帧按拉取的用户排序、解码、混音后由 AudioTrack 播放，并回调各说话人的音量。
 */
public class DefaultVoiceService implements VoiceService {

    private VoiceParam param;
    /** 发送、连接和心跳都在这一个线程上，按调用顺序进行 */
    private ScheduledExecutorService executor;
    /**
     * Written on the executor and read by send and release; it is null until connect succeeds and
     * is set back to null on failure, and send treats null as not connected.
     */
    private volatile DatagramSocket socket;
    /**
     * Only ever set to true, on the first heartbeat reply, so STATUS_CONNECTED_SUCCESS is
     * dispatched at most once per instance.
     */
    private volatile boolean connected;
    /** 已发出、等待服务器回复的消息，按包头的 messageId */
    private final Map<Long, MultiMessage> sending = new ConcurrentHashMap<>();

    @Override
    public void init(Context context, String appId, VoiceParam param) {
        this.param = param;
        // Registers the TLV message classes before the receive thread started by connect decodes
        // anything.
        TlvManager.getInstance().addTypeMetaCache(MessageBuilder.builderMessageClassList());
        ClientSession.getInstance().setAppId(appId);
        executor = Executors.newSingleThreadScheduledExecutor();
        // connect runs asynchronously, so init returns before the socket exists; sends queued
        // later run after it on the same thread and see the socket it set.
        executor.execute(this::connect);
        // The player starts here, so playback of any pulled frames works before login.
        initAudio();
    }

    private void connect() {
        // env indexes the host and port arrays; a value outside them throws
        // ArrayIndexOutOfBoundsException, which lands in the RuntimeException catch and is
        // reported as a connect failure.
        int env = param.getEnv();
        try {
            DatagramSocket s = new DatagramSocket();
            // Published before connecting so the catch below can close it if connect throws.
            socket = s;
            s.connect(new InetSocketAddress(ServerSetting.host(VoiceConstant.VOICE_SERVER_HOST[env]),
                    ServerSetting.port(VoiceConstant.VOICE_SERVER_PORT[env])));
            // The receive thread keeps its own reference s and loops on it until that socket is
            // closed, regardless of later changes to the field.
            new Thread(() -> receive(s), "voice-receive").start();
        } catch (IOException | RuntimeException e) {
            MLog.e("voice server connect fail: " + e);
            if (socket != null) { // 没连上的 socket 不留给以后的发送
                socket.close();
                socket = null;
            }
            // After a failure no heartbeat is scheduled and nothing here retries, so later sends
            // fail as not connected.
            MessageDispatch.getInstance().dispatchStatus(VoiceConstant.STATUS_CONNECTED_FAIL, String.valueOf(e));
            return;
        }
        // First heartbeat goes out at once, then again each interval after the previous run; the
        // null message means a failed heartbeat is only logged.
        executor.scheduleWithFixedDelay(() -> send(MessageBuilder.builderHeartbeatReq("UDP"), null),
                0, VoiceConstant.HEARTBEAT_INTERVAL_SECONDS, TimeUnit.SECONDS);
    }

    @Override
    public <Msg extends BaseMessage> void sendMessage(Msg message) {
        // Login, logout, mic and text messages become TLV requests; any other id is only logged.
        switch (message.getMsgId()) {
            case MessageId.MSG_LOGIN:
                BaseSendMessage login = (BaseSendMessage) message;
                // The login request builder takes no arguments, and startPush later reads the
                // userId from the session, so the ids are stored before the request is built.
                ClientSession.getInstance().setAppId(login.getAppId());
                ClientSession.getInstance().setRoomId(login.getRoomId());
                ClientSession.getInstance().setUserId(login.getUserId());
                send(MessageBuilder.builderLoginRoomReq(), null);
                break;
            case MessageId.MSG_LOGOUT:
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
                // Registered before sending so a reply arriving on the receive thread finds the
                // entry; the key is the messageId generated into the request header.
                sending.put(req.getHeader().getMessageId(), msg);
                send(req, msg);
                // 请求或回复丢了就等不到回复：超时后回报发送失败
                executor.schedule(() -> {
                    // The two-argument remove succeeds only if this message is still pending, so
                    // when a reply or send failure already removed it, no second result is
                    // dispatched.
                    if (sending.remove(req.getHeader().getMessageId(), msg)) {
                        MessageDispatch.getInstance().dispatchSend(VoiceConstant.SEND_FAIL, MessageId.MSG_MESSAGE, msg);
                    }
                }, VoiceConstant.SEND_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                break;
            default:
                MLog.e("message not supported: " + message.getMsgId());
                break;
        }
    }

    /** 编码后发给服务器；发不出去的消息回报发送失败 */
    private void send(TlvSignal signal, MultiMessage message) {
        // Encoding and sending run on the executor, keeping datagrams in submission order.
        executor.execute(() -> {
            byte[] data = TlvManager.getInstance().encodeData(signal);
            try {
                // A null result from encodeData means the signal could not be encoded; it takes
                // the same failure path as a missing socket.
                if (socket == null || data == null) {
                    throw new IOException("not connected or not encoded");
                }
                socket.send(new DatagramPacket(data, data.length));
            } catch (IOException e) {
                MLog.e("send fail: " + e);
                if (message != null) {
                    // Only tracked text messages report failure; removing the entry first leaves
                    // the pending timeout nothing to report.
                    sending.remove(signal.getHeader().getMessageId());
                    MessageDispatch.getInstance().dispatchSend(VoiceConstant.SEND_FAIL, MessageId.MSG_MESSAGE, message);
                }
            }
        });
    }

    private void receive(DatagramSocket s) {
        // 65536 bytes holds the largest UDP datagram, so nothing is cut off; the same buffer is
        // reused for every packet.
        byte[] buf = new byte[65536];
        while (!s.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                s.receive(packet);
            } catch (IOException e) {
                continue; // 关闭后循环结束；服务器还没起来时（端口不可达）继续收
            }
            // Copies only the received length, so the decoder sees exactly one datagram and the
            // buffer can be refilled.
            TlvSignal signal = TlvManager.getInstance().decode(Arrays.copyOf(buf, packet.getLength()));
            if (signal != null) {
                // onSignal runs on this receive thread, so every dispatch and any startPush or
                // stopPush triggered by a reply happens here.
                onSignal(signal);
            }
        }
    }

    private void onSignal(TlvSignal signal) {
        MessageDispatch dispatch = MessageDispatch.getInstance();
        // Every heartbeat reply is accepted, but only the first one reports success.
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
            dispatch.dispatchMessage(MessageId.MSG_LOGOUT_RES, result(new LogoutRes(), resp.getResult(), resp.getMsg()));
        } else if (signal instanceof OnMicResp) {
            OnMicResp resp = (OnMicResp) signal;
            MicReqRes res = result(new MicReqRes(), resp.getResult(), resp.getMsg());
            res.setMicType(resp.getMicType());
            // Only a successful reply moves the microphone: MIC_TYPE_UP starts pushing and any
            // other mic type stops it; the reply is dispatched in both cases.
            if (resp.getResult() == MessageCode.RESULT_OK) { // 上麦开始推流，下麦停止
                if (resp.getMicType() == VoiceConstant.MIC_TYPE_UP) {
                    startPush();
                } else {
                    stopPush();
                }
            }
            dispatch.dispatchMessage(MessageId.MSG_MIC_REQ_RES, res);
        } else if (signal instanceof SendMessageResp) {
            // Replies whose id is no longer pending, because it timed out or failed to send, are
            // dropped without a dispatch.
            MultiMessage msg = sending.remove(signal.getHeader().getMessageId());
            if (msg != null) {
                dispatch.dispatchSend(((SendMessageResp) signal).getResult() == MessageCode.RESULT_OK, MessageId.MSG_MESSAGE, msg);
            }
        } else if (signal instanceof SendMessageReq) {
            SendMessageReq req = (SendMessageReq) signal;
            // Voice frames from other members go only to playback and are never dispatched; all
            // other message types are turned into a MultiMessage.
            if (req.getMsgType() == VoiceConstant.MSG_TYPE_VOICE) {
                onVoiceFrame(req);
            } else {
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

    /**
     * Both helpers fill the shared fields and return the same object, so building and dispatching
     * fit in one expression.
     */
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
        // Audio is torn down first; the socket is closed later on the executor.
        stopPush();
        audioPlayer.stop();
        audioBuffer.release();
        mixHandler.removeAllData();
        CodecManager.getInstance().release();
        // 排在已提交的发送之后关闭连接；关闭执行器时心跳随之停止
        executor.execute(() -> {
            if (socket != null) {
                // Closing the socket makes the blocked receive throw, and the receive loop then
                // ends on isClosed.
                socket.close();
            }
        });
        executor.shutdown();
    }

    // ---- 实时音频

    /** 同一说话人两次音量回调的最短间隔 */
    private static final int VOLUME_INTERVAL_MS = 200;
    private AudioParam audioParam;
    private IAudioBuffer<AudioData, List<AudioData>, AudioData> audioBuffer;
    private MixHandler mixHandler;
    private IAudioPlayer<short[]> audioPlayer;
    /**
     * Volatile because startPush may run on the receive thread while stopPush runs on a caller
     * thread.
     */
    private volatile IAudioRecord<short[]> audioRecord;
    private volatile VolumeCallback volumeCallback;
    /** 是否拉取所有人；单独 startPull/stopPull 过的用户按各自的设置 */
    private volatile boolean pullAll = true;
    /**
     * Per-user overrides; a user without an entry follows pullAll.
     */
    private final Map<String, Boolean> userPulls = new ConcurrentHashMap<>();
    /** 有缓冲和解码器的用户 */
    private final Set<String> buffered = ConcurrentHashMap.newKeySet();
    /**
     * Last volume callback time per user, used for throttling.
     */
    private final Map<String, Long> volumeTimes = new ConcurrentHashMap<>();

    /** 编解码按 VoiceParam 的采样率和格式；播放线程一直取混音后的数据 */
    private void initAudio() {
        CodecParam codecParam = CodecManager.getInstance().getCodecParam();
        codecParam.sampleSizeInHz = param.getSampleSize();
        codecParam.audioCodeFormat = param.getAudioFormat();
        // The codec parameters must be set before init.
        CodecManager.getInstance().init();
        audioParam = new AudioParam();
        audioParam.sampleSizeInHz = param.getSampleSize();
        audioParam.streamType = param.getStreamType();
        audioParam.audioCodeFormat = param.getAudioFormat();
        audioBuffer = new AudioBufferJavaImpl();
        audioBuffer.setAudioDataTransform(new AudioDecodeTransform());
        audioBuffer.init();
        mixHandler = new MixHandler(audioParam);
        audioPlayer = new AudioPlayerImpl();
        audioPlayer.setParam(audioParam);
        // The player asks for each frame through mixPulled instead of being fed.
        audioPlayer.setAudioDataObtain(this::mixPulled);
        // 播放的数据是回声消除的参考
        audioPlayer.setAudioDataCallback((type, data, len) -> CodecManager.getInstance().setRenderData((short[]) data));
        audioPlayer.start();
    }

    /** 播放线程取一帧：各拉取用户解码后的数据混音，并回调他们的音量 */
    private short[] mixPulled() {
        // getData can return null when nothing is ready; the mixer still returns its current mix,
        // so playback continues.
        List<AudioData> decoded = audioBuffer.getData();
        if (decoded != null) {
            for (AudioData data : decoded) {
                mixHandler.addData((ShortAudioData) data);
                // getContext holds the userId set in onVoiceFrame, and the level is the sender's
                // avgPower.
                onVolume(data.getContext(), data.getLevel());
            }
        }
        return mixHandler.getMixData();
    }

    private void onVolume(String userId, int level) {
        long now = System.currentTimeMillis();
        Long last = volumeTimes.get(userId);
        VolumeCallback callback = volumeCallback;
        // For example, frames from one user at 0, 150 and 210 ms give callbacks at 0 and 210,
        // since 150 ms is under 200; the time is recorded only when a callback is set.
        if (callback != null && (last == null || now - last >= VOLUME_INTERVAL_MS)) {
            volumeTimes.put(userId, now);
            callback.onVolumeLevel(userId, level);
        }
    }

    /** 收到的音频帧：拉取的用户的放进缓冲等待解码；格式或采样率和本地不同的不能解码 */
    private void onVoiceFrame(SendMessageReq req) {
        String userId = req.getUserId();
        // Frames from users not pulled, or with no body, are dropped before any decoder or buffer
        // is created.
        if (!isPulled(userId) || req.getMsgBody() == null) {
            return;
        }
        // Boxed equals means a missing encode type or sample rate also counts as a mismatch; each
        // such frame reports the sender and is discarded.
        if (!Byte.valueOf(param.getAudioFormat()).equals(req.getVoiceEncodeType())
                || !Integer.valueOf(param.getSampleSize()).equals(req.getSampleRate())) {
            MessageDispatch.getInstance().dispatchStatus(VoiceConstant.STATUS_FORMAT_MIS_MATCH, userId);
            return;
        }
        // The decoder and buffer are opened for every frame, and buffered records the user so
        // stopPull() can drop everyone.
        CodecManager.getInstance().openDecodeHandler(userId);
        audioBuffer.addBuffer(userId);
        buffered.add(userId);
        AudioData data = audioBuffer.obtain();
        data.setData(req.getMsgBody());
        data.setContext(userId);
        data.setLevel(req.getAvgPower().intValue());
        // The timestamp is the sender's running sample count.
        data.setTimeStamp(req.getTimestemp());
        data.setSampleRate(req.getSampleRate());
        data.setVoiceEncodeType(req.getVoiceEncodeType());
        audioBuffer.addData(data);
    }

    private boolean isPulled(String userId) {
        Boolean pull = userPulls.get(userId);
        // A per-user setting wins; otherwise the global pullAll applies.
        return pull != null ? pull : pullAll;
    }

    /** 不再播放这个用户：丢掉他的缓冲、混音数据和解码器 */
    private void dropUser(String userId) {
        // Undoes what onVoiceFrame set up; the next frame from a user who is still pulled sets it
        // up again.
        buffered.remove(userId);
        audioBuffer.removeBuffer(userId);
        mixHandler.removeData(userId);
        CodecManager.getInstance().closeDecodeHandler(userId);
    }

    /** 一帧的音量 (dB) */
    private static long level(short[] pcm, int len) {
        double sum = 0;
        for (int i = 0; i < len; i++) {
            // Each square is at most 32768², which still fits in an int.
            sum += pcm[i] * pcm[i];
        }
        double rms = Math.sqrt(sum / Math.max(len, 1));
        // For example, a constant amplitude of 1000 gives rms 1000 and 20·log10(1000) = 60; rms
        // under 1, including silence or len 0, gives 0 instead of a negative value.
        return rms < 1 ? 0 : Math.round(20 * Math.log10(rms));
    }

    @Override
    public void setVolumeCallback(VolumeCallback callback) {
        volumeCallback = callback;
    }

    /** 麦克风的数据：回声消除、编码后带着采样率、格式、时间戳 (采样数) 和音量发到房间 */
    @Override
    public void startPush() {
        // A call while a record is working is ignored; a stopped record is replaced.
        if (audioRecord != null && audioRecord.isWorking()) {
            return;
        }
        // The user id set at login keys the encoder, so it must be logged in first.
        final String userId = ClientSession.getInstance().getUserId();
        CodecManager.getInstance().openEncodeHandler(userId);
        // A two-slot array because lambdas can't assign captured locals; the timestamp starts at
        // wall-clock time in samples, e.g. 1000 ms at 16000 Hz is 16000.
        final long[] frame = {System.currentTimeMillis() * param.getSampleSize() / 1000, 0}; // 时间戳、音量
        IAudioRecord<short[]> record = new AudioRecordImpl();
        record.setParam(audioParam);
        record.setAudioDataTransform(new AudioDataTransform<short[], byte[]>() {
            @Override
            public int transform(short[] pcm, byte[] encoded) {
                // Echo cancellation uses the render data fed by the player callback, then the
                // frame is encoded with this user's encoder.
                CodecManager.getInstance().echoCancellation(pcm);
                return CodecManager.getInstance().encode(userId, pcm, encoded);
            }
        });
        record.setAudioDataCallback((type, data, len) -> {
            if (type == AudioConstants.TYPE_SHORT_ARRAY) {
                // PCM callbacks only update the level, which is attached to the next encoded
                // packet.
                frame[1] = level((short[]) data, len);
                return;
            }
            SendMessageReq req = MessageBuilder.builderSendMessageReq();
            req.setMsgType(VoiceConstant.MSG_TYPE_VOICE);
            // Copies exactly len bytes, so the packet holds only this frame.
            req.setMsgBody(Arrays.copyOf((byte[]) data, len));
            req.setSampleRate(param.getSampleSize());
            req.setVoiceEncodeType(param.getAudioFormat());
            req.setTimestemp(frame[0]);
            req.setAvgPower(frame[1]);
            send(req, null);
            // Each packet advances the timestamp by one buffer's sample count, so consecutive
            // packets differ by exactly framesPerBuffer.
            frame[0] += audioParam.framesPerBuffer;
        });
        record.setAudioStatusCallback((state, path, msg) -> {
            if (state != AudioConstants.STATUS_START) {
                // Any state other than start, whether stop or error, closes the encoder opened
                // above.
                CodecManager.getInstance().closeEncodeHandler(userId);
            }
        });
        // Published before start so stopPush can reach it.
        audioRecord = record;
        record.start();
    }

    @Override
    public void stopPush() {
        IAudioRecord<short[]> record = audioRecord;
        if (record != null) {
            record.stop();
        }
    }

    @Override
    public void startPull() {
        pullAll = true;
        // Clears the per-user overrides, so every sender is played again.
        userPulls.clear();
    }

    @Override
    public void stopPull() {
        pullAll = false;
        userPulls.clear();
        // Iterating a ConcurrentHashMap key set tolerates dropUser removing entries during the
        // loop.
        for (String userId : buffered) {
            dropUser(userId);
        }
    }

    @Override
    public void startPull(String userId) {
        // The override wins over pullAll false; the decoder is set up on the user's next frame.
        userPulls.put(userId, true);
    }

    @Override
    public void stopPull(String userId) {
        // The false override keeps this user muted even while pullAll is true, until startPull()
        // clears the overrides.
        userPulls.put(userId, false);
        dropUser(userId);
    }
}
