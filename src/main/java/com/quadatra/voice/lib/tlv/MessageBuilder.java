/*
 * Builds the outgoing messages of the voice room protocol and lists the message classes it uses.
 * Each builder reads the app, room and user ids from the ClientSession singleton when it is
 * called, so the result reflects the session's state at that moment. It then asks TlvManager for a
 * header keyed by a MessageCode constant and overwrites that header's msgType before returning. No
 * builder keeps state between calls.
 */
package com.quadatra.voice.lib.tlv;

import com.quadatra.voice.lib.common.ClientSession;
import com.quadatra.voice.lib.tlv.protocol.HeartbeatReq;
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
import com.lib.commonlib.CommonLib;
import com.lib.commonlib.utils.network.TelephonyUtil;
import com.lib.commonlib.uuid.UUIDGenerator;
import com.renvatec.tlv.TlvManager;
import com.renvatec.tlv.header.TlvAccessHeader;

import java.util.ArrayList;
import java.util.List;

public class MessageBuilder {

    /**
     * Returns a new list on every call, holding twelve classes: the heartbeat, login, logout,
     * send-message and mic request and response classes, plus the login and logout notify classes,
     * in the order added.
     */
    public static List<Class> builderMessageClassList() {
        List<Class> list = new ArrayList<>();
        list.add(HeartbeatReq.class);
        list.add(HeartbeatResp.class);
        list.add(LogoutRoomReq.class);
        list.add(LogoutRoomResp.class);
        list.add(LoginRoomReq.class);
        list.add(LoginRoomResp.class);
        list.add(SendMessageReq.class);
        list.add(SendMessageResp.class);
        list.add(LogoutRoomNotify.class);
        list.add(LoginRoomNotify.class);
        list.add(OnMicResp.class);
        list.add(OnMicReq.class);
        return list;
    }


    /**
     * The timestamp is set before the branch because the UDP path reuses it as the session id; for
     * example, a timestamp of 1234 gives the session id "1234" and msgType 6.
     */
    public static HeartbeatReq builderHeartbeatReq(String connectType) {
        HeartbeatReq heartbeatReq = new HeartbeatReq();
        heartbeatReq.setTimestamp(System.currentTimeMillis());
        TlvAccessHeader header = TlvManager.getInstance().buildHeader(MessageCode.MSGCODE_HEARTBEATREQ);
        heartbeatReq.setHeader(header);
        // The constant comes first in the equals call, so a null or any other connectType takes
        // the else branch and gets msgType 1 with no session id set.
        if ("UDP".equals(connectType)) {
            heartbeatReq.setSessionId(String.valueOf(heartbeatReq.getTimestamp()));
            heartbeatReq.getHeader().setMsgType((byte) 6);
        } else {
            heartbeatReq.getHeader().setMsgType((byte) 1);
        }
        return heartbeatReq;
    }


    /**
     * Only the three session ids and a header with msgType 5 are filled in here.
     */
    public static SendMessageReq builderSendMessageReq() {
        SendMessageReq req = new SendMessageReq();
        req.setAppId(ClientSession.getInstance().getAppId());
        req.setRoomId(ClientSession.getInstance().getRoomId());
        req.setUserId(ClientSession.getInstance().getUserId());
        TlvAccessHeader header = TlvManager.getInstance().buildHeader(MessageCode.MSGCODE_SENDMESSAGEREQ);
        header.setMsgType((byte) 5);
        req.setHeader(header);
        return req;
    }


    /**
     * The os type, os version, app version, model and mac are fixed literals. The uuid and imei
     * are both read through the context held by CommonLib.
     */
    public static LoginRoomReq builderLoginRoomReq() {
        LoginRoomReq req = new LoginRoomReq();
        req.setAppId(ClientSession.getInstance().getAppId());
        req.setUserId(ClientSession.getInstance().getUserId());
        req.setRoomId(ClientSession.getInstance().getRoomId());
        req.setOsType("Android");
        req.setOsVersion("5.0");
        req.setAppVesion("1");
        req.setCreateUuid(UUIDGenerator.getUUID(CommonLib.getInstance().getContext()));
        req.setCreateImei(TelephonyUtil.getImei(CommonLib.getInstance().getContext()));
        req.setCreateModel("00");
        req.setCreateMac("ccc");
        // The header is built after the body fields, and its msgType is forced to 0, the same
        // value the logout and mic requests use.
        TlvAccessHeader header = TlvManager.getInstance().buildHeader(MessageCode.MSGCODE_LOGINROOMREQ);
        header.setMsgType((byte) 0);
        req.setHeader(header);
        return req;
    }

    /**
     * Carries the same three session ids as the login request, so the session must still hold them
     * when logging out.
     */
    public static LogoutRoomReq builderLogoutRoomReq() {
        LogoutRoomReq req = new LogoutRoomReq();
        req.setAppId(ClientSession.getInstance().getAppId());
        req.setUserId(ClientSession.getInstance().getUserId());
        req.setRoomId(ClientSession.getInstance().getRoomId());
        TlvAccessHeader header = TlvManager.getInstance().buildHeader(MessageCode.MSGCODE_LOGOUTROOMREQ);
        header.setMsgType((byte) 0);
        req.setHeader(header);
        return req;

    }

    /**
     * micType is copied into the request unchecked, so any byte the caller passes is sent as it
     * is.
     */
    public static OnMicReq builderMicReq(byte micType) {
        OnMicReq req = new OnMicReq();
        req.setAppId(ClientSession.getInstance().getAppId());
        req.setRoomId(ClientSession.getInstance().getRoomId());
        req.setUserId(ClientSession.getInstance().getUserId());
        req.setMicType(micType);
        TlvAccessHeader header = TlvManager.getInstance().buildHeader(MessageCode.MSGCODE_ONMICREQ);
        header.setMsgType((byte) 0);
        req.setHeader(header);
        return req;
    }


}
