// Stand-in for the voice room server (a game's server, which can't be had here): UDP on 127.0.0.1 at Servers.port(),
// packets in the project's own TLV format (TlvManager and the tlv.protocol classes). It keeps rooms per app, answers
// heartbeats, login and logout (with notices to the others in the room) and mic requests, and relays messages to the
// others in the room.
package standin;

import com.quadatra.voice.lib.tlv.MessageBuilder;
import com.quadatra.voice.lib.tlv.MessageCode;
import com.quadatra.voice.lib.tlv.protocol.HeartbeatResp;
import com.quadatra.voice.lib.tlv.protocol.LoginRoomReq;
import com.quadatra.voice.lib.tlv.protocol.LoginRoomResp;
import com.quadatra.voice.lib.tlv.protocol.LogoutRoomReq;
import com.quadatra.voice.lib.tlv.protocol.LogoutRoomResp;
import com.quadatra.voice.lib.tlv.protocol.OnMicReq;
import com.quadatra.voice.lib.tlv.protocol.OnMicResp;
import com.quadatra.voice.lib.tlv.protocol.SendMessageReq;
import com.quadatra.voice.lib.tlv.protocol.SendMessageResp;
import com.quadatra.voice.lib.tlv.protocol.notify.LoginRoomNotify;
import com.quadatra.voice.lib.tlv.protocol.notify.LogoutRoomNotify;
import com.renvatec.tlv.TlvManager;
import com.renvatec.tlv.header.TlvAccessHeader;
import com.renvatec.tlv.signal.TlvSignal;
import com.renvatec.tlv.util.TlvCodecUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A single daemon thread receives each datagram, decodes it with TlvManager and dispatches on the
 * signal's class. Packets that decode to null, or to a class not handled here, get no answer, and
 * an IOException is printed without stopping the loop. Every reply reuses the request's messageId
 * and msgType. A chat message is relayed to the room's other members as the same bytes that were
 * received. A room map is made the first time it is looked up, by any request, and is never
 * removed, even once it is empty.
 */
public class VoiceServer {
    private static VoiceServer instance;

    private final DatagramSocket socket;
    /** "appId/roomId" → userId → the user's address */
    private final Map<String, Map<String, SocketAddress>> rooms = new ConcurrentHashMap<>();

    /** Starts the server once, on the port of the HTTP stand-ins (which also sets the server setting). */
    public static synchronized VoiceServer start() {
        if (instance == null) {
            try {
                instance = new VoiceServer(new DatagramSocket(new InetSocketAddress("127.0.0.1", Servers.port())));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    private VoiceServer(DatagramSocket socket) {
        this.socket = socket;
        TlvManager.getInstance().addTypeMetaCache(MessageBuilder.builderMessageClassList());
        Thread thread = new Thread(this::serve, "voice-server");
        thread.setDaemon(true);
        thread.start();
    }

    private Map<String, SocketAddress> room(String appId, String roomId) {
        return rooms.computeIfAbsent(appId + "/" + roomId, k -> new ConcurrentHashMap<>());
    }

    private void serve() {
        byte[] buf = new byte[65536];
        while (true) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(packet);
                byte[] data = Arrays.copyOf(buf, packet.getLength());
                TlvSignal signal = TlvManager.getInstance().decode(data);
                if (signal != null) {
                    handle(signal, data, packet.getSocketAddress());
                }
            } catch (IOException e) {
                System.out.println("VoiceServer: " + e);
            }
        }
    }

    private void handle(TlvSignal signal, byte[] data, SocketAddress from) throws IOException {
        TlvAccessHeader header = signal.getHeader();
        if (signal instanceof HeartbeatResp) { // the heartbeat request's code decodes as its answer: send it back
            send(signal, header, MessageCode.MSGCODE_HEARTBEATRESP, from);
        } else if (signal instanceof LoginRoomReq) {
            LoginRoomReq req = (LoginRoomReq) signal;
            Map<String, SocketAddress> room = room(req.getAppId(), req.getRoomId());
            room.put(req.getUserId(), from);
            LoginRoomResp resp = new LoginRoomResp();
            resp.setResult(MessageCode.RESULT_OK);
            resp.setMsg("ok");
            send(resp, header, MessageCode.MSGCODE_LOGINROOMRESP, from);
            LoginRoomNotify notify = new LoginRoomNotify();
            notify.setAppId(req.getAppId());
            notify.setRoomId(req.getRoomId());
            notify.setUserId(req.getUserId());
            toOthers(room, req.getUserId(), notify, header, MessageCode.MSGCODE_LOGINROOMNOTIFY);
        } else if (signal instanceof LogoutRoomReq) {
            LogoutRoomReq req = (LogoutRoomReq) signal;
            Map<String, SocketAddress> room = room(req.getAppId(), req.getRoomId());
            boolean was = room.remove(req.getUserId()) != null;
            LogoutRoomResp resp = new LogoutRoomResp();
            resp.setResult(was ? MessageCode.RESULT_OK : MessageCode.RESULT_FAIL);
            resp.setMsg(was ? "ok" : "not in room");
            send(resp, header, MessageCode.MSGCODE_LOGOUTROOMRESP, from);
            if (was) {
                LogoutRoomNotify notify = new LogoutRoomNotify();
                notify.setAppId(req.getAppId());
                notify.setRoomId(req.getRoomId());
                notify.setUserId(req.getUserId());
                toOthers(room, req.getUserId(), notify, header, MessageCode.MSGCODE_LOGOUTROOMNOTIFY);
            }
        } else if (signal instanceof OnMicReq) {
            OnMicReq req = (OnMicReq) signal;
            boolean in = room(req.getAppId(), req.getRoomId()).containsKey(req.getUserId());
            OnMicResp resp = new OnMicResp();
            resp.setResult(in ? MessageCode.RESULT_OK : MessageCode.RESULT_FAIL);
            resp.setMsg(in ? "ok" : "not in room");
            resp.setMicType(req.getMicType());
            send(resp, header, MessageCode.MSGCODE_ONMICRESP, from);
        } else if (signal instanceof SendMessageReq) {
            SendMessageReq req = (SendMessageReq) signal;
            Map<String, SocketAddress> room = room(req.getAppId(), req.getRoomId());
            boolean in = room.containsKey(req.getUserId());
            if (in) {
                for (Map.Entry<String, SocketAddress> user : room.entrySet()) {
                    if (!user.getKey().equals(req.getUserId())) {
                        socket.send(new DatagramPacket(data, data.length, user.getValue()));
                    }
                }
            }
            SendMessageResp resp = new SendMessageResp();
            resp.setResult(in ? MessageCode.RESULT_OK : MessageCode.RESULT_FAIL);
            resp.setMsg(in ? "ok" : "not in room");
            send(resp, header, MessageCode.MSGCODE_SENDMESSAGERESP, from);
        }
    }

    private void toOthers(Map<String, SocketAddress> room, String userId, TlvSignal signal, TlvAccessHeader header,
                          int msgCode) throws IOException {
        for (Map.Entry<String, SocketAddress> user : room.entrySet()) {
            if (!user.getKey().equals(userId)) {
                send(signal, header, msgCode, user.getValue());
            }
        }
    }

    /** Sends a signal with the request's messageId and msgType and the given code. */
    private void send(TlvSignal signal, TlvAccessHeader request, int msgCode, SocketAddress to) throws IOException {
        TlvAccessHeader header = TlvCodecUtil.buildHeader(request.getMessageId(), MessageCode.MODULEID_ALL, msgCode);
        header.setMsgType(request.getMsgType());
        signal.setHeader(header);
        byte[] data = TlvManager.getInstance().encodeData(signal);
        socket.send(new DatagramPacket(data, data.length, to));
    }
}
