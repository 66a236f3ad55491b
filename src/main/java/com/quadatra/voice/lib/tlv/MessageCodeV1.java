/*
 * Holds the result bytes, module ids and message codes that MessageBuilderV1 passes to
 * TlvManagerV1 when building headers. Many responses are defined as their request plus one, so
 * changing a request value moves its response too.
 */
package com.quadatra.voice.lib.tlv;

public class MessageCodeV1 {

    public static final byte RESULT_OK = 0;                          //成功
    public static final byte RESULT_FAIL = 1;                        //失败

    //Message list
    public static final int MODULEID_ALL = 0x0000;

    /**
     * Each module id is named after its own value. The builder pairs 0x2000 with register and
     * auth, 0x2900 with the Gmgc user-info request, 0xB300 with troops info and model params, and
     * 0xB400 with heartbeat.
     */
    public static final int MODULE_ID_0x2000 = 0x2000;
    public static final int MODULE_ID_0x2900 = 0x2900;
    public static final int MODULE_ID_0xB300 = 0xB300;
    public static final int MODULE_ID_0xB400 = 0xB400;

    public static final int MSGCODE_ThirdAuthReq = 0x51;
    public static final int MSGCODE_ThirdAuthResp = MSGCODE_ThirdAuthReq + 1;
    /**
     * HeartbeatReq, RegisterReq and GetTroopsInfoReq all use 1, so each response is 2. The builder
     * sends these requests with three different module ids.
     */
    public static final int MSGCODE_HeartbeatReq = 1;
    public static final int MSGCODE_HeartbeatResp = MSGCODE_HeartbeatReq + 1;
    public static final int MSGCODE_RegisterReq = 1;
    public static final int MSGCODE_RegisterResp = MSGCODE_RegisterReq + 1;
    /**
     * LoginReq below reuses 0x03, so AuthResp and LoginResp are both 0x04.
     */
    public static final int MSGCODE_AuthReq = 0x03;
    public static final int MSGCODE_AuthResp = MSGCODE_AuthReq + 1;
    public static final int MSGCODE_GetTroopsInfoReq = 0x01;
    public static final int MSGCODE_GetTroopsInfoResp = MSGCODE_GetTroopsInfoReq + 1;
    public static final int MSGCODE_TextMessageReq = 0x1005; //文本消息
    public static final int MSGCODE_TextMessageResp = 0x1006;
    public static final int MSGCODE_TextMessageNotify = 0x1009;
    public static final int MSGCODE_VoiceMessageReq = 0x1007; //语音消息
    public static final int MSGCODE_VoiceMessageResp = MSGCODE_VoiceMessageReq + 1;
    public static final int MSGCODE_VoiceMessageNotify = 0x1011; //语音消息
    public static final int MSGCODE_MicReq = 0x0009; //上下麦请求
    public static final int MSGCODE_MicResp = 0x0010;
    public static final int MSGCODE_MicStateNotify = 0x0023; //上下麦通知
    public static final int MSGCODE_UserStateNotify = 0x0013;
    public static final int MSGCODE_ModeSettingReq = 0x0015;
    public static final int MSGCODE_ModeSettingResp = MSGCODE_ModeSettingReq + 1;
    public static final int MSGCODE_TroopsKickOutNotify = 0x0011;
    public static final int MSGCODE_ModeChangeNotify = 0x0017;
    /**
     * Same value as UserStateNotify; the response is therefore 0x0014.
     */
    public static final int MSGCODE_GetModelParamReq = 0x0013;
    public static final int MSGCODE_GetModelParamResp = MSGCODE_GetModelParamReq + 1;
    /**
     * These responses are not request plus one. GetGmgcUserInfoResp is 25 + 7 = 32 and
     * TroopsChangeNotify is 25 + 8 = 33, while GetTroopsListReq and GetTroopsListResp repeat 25
     * and 32.
     */
    public static final int MSGCODE_GetGmgcUserInfoReq = 25;
    public static final int MSGCODE_GetGmgcUserInfoResp = MSGCODE_GetGmgcUserInfoReq + 7;
    public static final int MSGCODE_TroopsChangeNotify = MSGCODE_GetGmgcUserInfoReq + 8;
    public static final int MSGCODE_GetTroopsListReq = 25;
    public static final int MSGCODE_GetTroopsListResp = MSGCODE_GetTroopsListReq + 7;

    /**
     * LogoutReq 0x05 gives LogoutResp 0x06, the same pattern as login.
     */
    public static final int MSGCODE_LoginReq = 0x03;
    public static final int MSGCODE_LoginResp = MSGCODE_LoginReq + 1;
    public static final int MSGCODE_LogoutReq = 0x05;
    public static final int MSGCODE_LogoutResp = MSGCODE_LogoutReq + 1;

}
