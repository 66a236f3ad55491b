/*
 * Older message-code table: result bytes plus request and response codes. Most responses are the
 * request plus one, as with login room 0x0001 and 0x0002.
 */
package com.quadatra.voice.lib.tlv;

public class MessageCode {

    public static final byte RESULT_OK = 0;
    public static final byte RESULT_FAIL = 1;

    //Message list
    public static final int MODULEID_ALL = 0x0000;

    /**
     * Request and response share 0x0099, so this code alone does not tell them apart.
     */
    public static final int MSGCODE_HEARTBEATREQ = 0x0099;
    public static final int MSGCODE_HEARTBEATRESP = 0x0099;

    public static final int MSGCODE_LOGINROOMREQ = 0x0001;
    public static final int MSGCODE_LOGINROOMRESP = 0x0002;

    public static final int MSGCODE_LOGOUTROOMREQ = 0x0003;
    public static final int MSGCODE_LOGOUTROOMRESP = 0x0004;

    public static final int MSGCODE_SENDMESSAGEREQ = 0x0005;
    public static final int MSGCODE_SENDMESSAGERESP = 0x0006;

    /**
     * The two notify codes are 0x0007 and 0x0009, not adjacent values.
     */
    public static final int MSGCODE_LOGINROOMNOTIFY = 0x0007;
    public static final int MSGCODE_LOGOUTROOMNOTIFY = 0x0009;

    public static final int MSGCODE_ONMICREQ = 0x0015; //上麦
    public static final int MSGCODE_ONMICRESP = 0x0016;

}
