/*
 * Assembles outgoing protocol-v1 request objects and lists that protocol's message classes. Each
 * build method creates an empty request and fills it at call time. App identity comes from
 * ClientSession, SDK identity from SdkInfo, and device and network details from TelephonyUtil and
 * NetworkUtil, which use CommonLib's context. It then attaches a header that TlvManagerV1 builds
 * from a message code and module id in MessageCodeV1. Those singletons must be ready before any
 * build method runs. The methods keep no state of their own and only return the filled object.
 */
package com.quadatra.voice.lib.tlv;

import com.quadatra.voice.lib.common.ClientSession;
import com.quadatra.voice.lib.sdk.SdkInfo;
import com.quadatra.voice.lib.model.msgv1.ThirdUser;
import com.quadatra.voice.lib.tlv.protocolv1.HeartbeatReq;
import com.quadatra.voice.lib.tlv.protocolv1.HeartbeatResp;
import com.quadatra.voice.lib.tlv.protocolv1.LoginReq;
import com.quadatra.voice.lib.tlv.protocolv1.LogoutReq;
import com.quadatra.voice.lib.tlv.protocolv1.LogoutResp;
import com.quadatra.voice.lib.tlv.protocolv1.MicReq;
import com.quadatra.voice.lib.tlv.protocolv1.MicResp;
import com.quadatra.voice.lib.tlv.protocolv1.MicStateNotify;
import com.quadatra.voice.lib.tlv.protocolv1.ModeChangeNotify;
import com.quadatra.voice.lib.tlv.protocolv1.ModeSettingReq;
import com.quadatra.voice.lib.tlv.protocolv1.ModeSettingResp;
import com.quadatra.voice.lib.tlv.protocolv1.TroopsChangeNotify;
import com.quadatra.voice.lib.tlv.protocolv1.TroopsKickOutNotify;
import com.quadatra.voice.lib.tlv.protocolv1.TroopsModeChangeNotify;
import com.quadatra.voice.lib.tlv.protocolv1.UserStateNotify;
import com.quadatra.voice.lib.tlv.protocolv1.info.AuthReq;
import com.quadatra.voice.lib.tlv.protocolv1.info.AuthResp;
import com.quadatra.voice.lib.tlv.protocolv1.info.GetGmgcUserInfoReq;
import com.quadatra.voice.lib.tlv.protocolv1.info.GetGmgcUserInfoResp;
import com.quadatra.voice.lib.tlv.protocolv1.info.GetTroopsInfoReq;
import com.quadatra.voice.lib.tlv.protocolv1.info.GetTroopsInfoResp;
import com.quadatra.voice.lib.tlv.protocolv1.info.GetTroopsListReq;
import com.quadatra.voice.lib.tlv.protocolv1.info.GetTroopsListResp;
import com.quadatra.voice.lib.tlv.protocolv1.info.RegisterReq;
import com.quadatra.voice.lib.tlv.protocolv1.info.RegisterResp;
import com.quadatra.voice.lib.tlv.protocolv1.init.GetModelParamReq;
import com.quadatra.voice.lib.tlv.protocolv1.init.GetModelParamResp;
import com.quadatra.voice.lib.tlv.protocolv1.init.Param;
import com.quadatra.voice.lib.tlv.protocolv1.message.MixVoiceMessage;
import com.quadatra.voice.lib.tlv.protocolv1.message.TextMessageNotify;
import com.quadatra.voice.lib.tlv.protocolv1.message.TextMessageReq;
import com.quadatra.voice.lib.tlv.protocolv1.message.TextMessageResp;
import com.quadatra.voice.lib.tlv.protocolv1.message.VoiceMessageNotify;
import com.quadatra.voice.lib.tlv.protocolv1.message.VoiceMessageReq;
import com.quadatra.voice.lib.tlv.protocolv1.message.VoiceMessageResp;
import com.lib.commonlib.CommonLib;
import com.lib.commonlib.utils.network.NetworkUtil;
import com.lib.commonlib.utils.network.TelephonyUtil;
import com.renvatec.tlv.v1.TlvManagerV1;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only builder methods, and all but buildGetModelParamReq are static.
 */
public class MessageBuilderV1 {

    /**
     * Returns a new ArrayList on each call, so callers may change it without affecting later
     * calls. Entries are grouped by package: info, then init, then message, then the top-level
     * protocolv1 types. The login response is the one entry taken from the model.msgv1 package.
     */
    public static List<Class> builderMessageClassList() {
        List<Class> list = new ArrayList<>();
        list.add(AuthReq.class);
        list.add(AuthResp.class);
        list.add(GetGmgcUserInfoReq.class);
        list.add(GetGmgcUserInfoResp.class);
        list.add(GetTroopsInfoReq.class);
        list.add(GetTroopsInfoResp.class);
        list.add(GetTroopsListReq.class);
        list.add(GetTroopsListResp.class);
        list.add(RegisterReq.class);
        list.add(RegisterResp.class);
        list.add(com.quadatra.voice.lib.tlv.protocolv1.info.ThirdAuthReq.class);
        list.add(com.quadatra.voice.lib.tlv.protocolv1.info.ThirdAuthResp.class);

        list.add(GetModelParamReq.class);
        list.add(GetModelParamResp.class);
        list.add(Param.class);

        list.add(MixVoiceMessage.class);
        list.add(TextMessageNotify.class);
        list.add(TextMessageReq.class);
        list.add(TextMessageResp.class);
        list.add(VoiceMessageReq.class);
        list.add(VoiceMessageNotify.class);
        list.add(VoiceMessageResp.class);

        list.add(HeartbeatReq.class);
        list.add(HeartbeatResp.class);
        list.add(LoginReq.class);
        list.add(com.quadatra.voice.lib.model.msgv1.LoginRes.class);
        list.add(LogoutReq.class);
        list.add(LogoutResp.class);
        list.add(MicReq.class);
        list.add(MicResp.class);
        list.add(MicStateNotify.class);
        list.add(ModeChangeNotify.class);
        list.add(ModeSettingReq.class);
        list.add(ModeSettingResp.class);
        list.add(TroopsChangeNotify.class);
        list.add(TroopsKickOutNotify.class);
        list.add(TroopsModeChangeNotify.class);
        list.add(UserStateNotify.class);
        return list;
    }

    /**
     * Carries nothing but a header, code 1 under module 0xB400, so it reads no session or device
     * state.
     */
    public static HeartbeatReq buildHeartbeatRep() {
        HeartbeatReq heartbeatReq = new HeartbeatReq();
        heartbeatReq.setHeader(TlvManagerV1.getInstance().buildHeader(MessageCodeV1.MSGCODE_HeartbeatReq, MessageCodeV1.MODULE_ID_0xB400));
        return heartbeatReq;
    }

    /**
     * Gathers the widest field set of these builders: app and channel identity, CPU type, display,
     * manufacturer, IMEI, IMSI, MAC, model and OS, plus SDK app id and version.
     */
    public static RegisterReq buildRegisterReq() {
        RegisterReq registerReq = new RegisterReq();
        registerReq.setAppId(ClientSession.getInstance().getAppId());
        registerReq.setAppVersion(TelephonyUtil.getAppVersion(CommonLib.getInstance().getContext()));
        registerReq.setChannelId(TelephonyUtil.getChannelId(CommonLib.getInstance().getContext()));
        registerReq.setCpuType(TelephonyUtil.getCpuType());
        registerReq.setDisplay(TelephonyUtil.getDisplay(CommonLib.getInstance().getContext()));
        registerReq.setFactory(TelephonyUtil.getManufacturer());
        registerReq.setImei(TelephonyUtil.getImei(CommonLib.getInstance().getContext()));
        registerReq.setImsi(TelephonyUtil.getImsi(CommonLib.getInstance().getContext()));
        registerReq.setMac(TelephonyUtil.getMac(CommonLib.getInstance().getContext()));
        registerReq.setModel(TelephonyUtil.getTelephonyModel());
        registerReq.setOsType(TelephonyUtil.getOsType());
        // The integer version code is sent as decimal text, so 29 becomes "29".
        registerReq.setOsVersion(String.valueOf(TelephonyUtil.getSystemVersionCode()));
        registerReq.setSdkAppId(SdkInfo.getInstance().getSdkAppId());
        registerReq.setSdkVersion(SdkInfo.getInstance().getSdkVersion());
        // Code 1 under module 0x2000, the same module that both auth builders use.
        registerReq.setHeader(TlvManagerV1.getInstance().buildHeader(MessageCodeV1.MSGCODE_RegisterReq, MessageCodeV1.MODULE_ID_0x2000));
        return registerReq;
    }

    /**
     * gmgcT is stored unchanged in the tt field. The other fields follow buildRegisterReq but
     * leave out CPU, display, manufacturer and model. The SDK version goes into an sdkAppVersion
     * field here.
     */
    public static GetGmgcUserInfoReq buildGetGmgcUserInfoReq(String gmgcT) {
        GetGmgcUserInfoReq getGmgcUserInfoReq = new GetGmgcUserInfoReq();
        getGmgcUserInfoReq.setTt(gmgcT);
        getGmgcUserInfoReq.setAppId(ClientSession.getInstance().getAppId());
        getGmgcUserInfoReq.setImei(TelephonyUtil.getImei(CommonLib.getInstance().getContext()));
        getGmgcUserInfoReq.setImsi(TelephonyUtil.getImsi(CommonLib.getInstance().getContext()));
        getGmgcUserInfoReq.setMac(TelephonyUtil.getMac(CommonLib.getInstance().getContext()));
        getGmgcUserInfoReq.setChannelId(TelephonyUtil.getChannelId(CommonLib.getInstance().getContext()));
        getGmgcUserInfoReq.setAppVersion(TelephonyUtil.getAppVersion(CommonLib.getInstance().getContext()));
        getGmgcUserInfoReq.setOsType(TelephonyUtil.getOsType());
        getGmgcUserInfoReq.setOsVersion(String.valueOf(TelephonyUtil.getSystemVersionCode()));
        getGmgcUserInfoReq.setSdkAppId(SdkInfo.getInstance().getSdkAppId());
        getGmgcUserInfoReq.setSdkAppVersion(SdkInfo.getInstance().getSdkVersion());
        // Code 25 under module 0x2900, the only builder using that module.
        getGmgcUserInfoReq.setHeader(TlvManagerV1.getInstance().buildHeader(MessageCodeV1.MSGCODE_GetGmgcUserInfoReq, MessageCodeV1.MODULE_ID_0x2900));
        return getGmgcUserInfoReq;
    }

    /**
     * yunvaId and thirdToken are stored as given, and the third-party uid and nickname are copied
     * from thirdUser. The device fields match buildAuthReq except that app version is not sent.
     */
    public static com.quadatra.voice.lib.tlv.protocolv1.info.ThirdAuthReq buildThirdAuthReq(long yunvaId, String thirdToken, ThirdUser thirdUser) {
        com.quadatra.voice.lib.tlv.protocolv1.info.ThirdAuthReq thirdAuthReq = new com.quadatra.voice.lib.tlv.protocolv1.info.ThirdAuthReq();
        thirdAuthReq.setYunvaId(yunvaId);
        thirdAuthReq.setT(thirdToken);
        // thirdUser is dereferenced here, so passing null makes the whole call throw
        // NullPointerException.
        thirdAuthReq.setThirdId(thirdUser.getUid());
        thirdAuthReq.setThirdUserName(thirdUser.getNickname());
        thirdAuthReq.setImei(TelephonyUtil.getImei(CommonLib.getInstance().getContext()));
        thirdAuthReq.setImsi(TelephonyUtil.getImsi(CommonLib.getInstance().getContext()));
        thirdAuthReq.setMac(TelephonyUtil.getMac(CommonLib.getInstance().getContext()));
        thirdAuthReq.setAppId(ClientSession.getInstance().getAppId());
        thirdAuthReq.setOsType(TelephonyUtil.getOsType());
        // The network type is cast to int and turned into decimal text by string concatenation, so
        // a value of 4 becomes "4".
        thirdAuthReq.setNetworkType((int) NetworkUtil.getNetWorkType(CommonLib.getInstance().getContext()) + "");
        // Code 0x51 under module 0x2000.
        thirdAuthReq.setHeader(TlvManagerV1.getInstance().buildHeader(MessageCodeV1.MSGCODE_ThirdAuthReq, MessageCodeV1.MODULE_ID_0x2000));
        return thirdAuthReq;
    }

    /**
     * Password counterpart of buildThirdAuthReq: the password passes through unchanged, the device
     * and network fields are the same, and app version is added.
     */
    public static AuthReq buildAuthReq(long yunvaId, String password) {
        AuthReq authReq = new AuthReq();
        authReq.setYunvaId(yunvaId);
        authReq.setPassword(password);
        authReq.setImei(TelephonyUtil.getImei(CommonLib.getInstance().getContext()));
        authReq.setImsi(TelephonyUtil.getImsi(CommonLib.getInstance().getContext()));
        authReq.setMac(TelephonyUtil.getMac(CommonLib.getInstance().getContext()));
        authReq.setAppId(ClientSession.getInstance().getAppId());
        authReq.setOsType(TelephonyUtil.getOsType());
        authReq.setAppVersion(TelephonyUtil.getAppVersion(CommonLib.getInstance().getContext()));
        authReq.setNetworkType((int) NetworkUtil.getNetWorkType(CommonLib.getInstance().getContext()) + "");
        // Code 0x03 under module 0x2000, the same module as register and third-party auth.
        authReq.setHeader(TlvManagerV1.getInstance().buildHeader(MessageCodeV1.MSGCODE_AuthReq, MessageCodeV1.MODULE_ID_0x2000));
        return authReq;
    }

    /**
     * The troops argument is stored in the seq field. The request also carries SDK identity and
     * the same device and OS fields as buildGetGmgcUserInfoReq, except for app version and
     * channel.
     */
    public static GetTroopsInfoReq buildGetTroopsInfoReq(String troops) {
        GetTroopsInfoReq getTroopsInfoReq = new GetTroopsInfoReq();
        getTroopsInfoReq.setAppId(ClientSession.getInstance().getAppId());
        getTroopsInfoReq.setSeq(troops);
        getTroopsInfoReq.setSdkAppId(SdkInfo.getInstance().getSdkAppId());
        getTroopsInfoReq.setSdkAppVersion(SdkInfo.getInstance().getSdkVersion());
        getTroopsInfoReq.setImei(TelephonyUtil.getImei(CommonLib.getInstance().getContext()));
        getTroopsInfoReq.setImsi(TelephonyUtil.getImsi(CommonLib.getInstance().getContext()));
        getTroopsInfoReq.setMac(TelephonyUtil.getMac(CommonLib.getInstance().getContext()));
        getTroopsInfoReq.setOsType(TelephonyUtil.getOsType());
        getTroopsInfoReq.setOsVersion(String.valueOf(TelephonyUtil.getSystemVersionCode()));
        // Code 1 under module 0xB300; register and heartbeat also use code 1, but under other
        // modules.
        getTroopsInfoReq.setHeader(TlvManagerV1.getInstance().buildHeader(MessageCodeV1.MSGCODE_GetTroopsInfoReq, MessageCodeV1.MODULE_ID_0xB300));
        return getTroopsInfoReq;
    }


    /**
     * The only instance method here, so callers need a MessageBuilderV1 object. It sends
     * manufacturer, model, OS version and SDK identity, with code 0x13 under module 0xB300.
     */
    public GetModelParamReq buildGetModelParamReq() {
        GetModelParamReq getModelParamReq = new GetModelParamReq();
        getModelParamReq.setAppId(ClientSession.getInstance().getAppId());
        getModelParamReq.setFactory(TelephonyUtil.getManufacturer());
        getModelParamReq.setModel(TelephonyUtil.getTelephonyModel());
        getModelParamReq.setSdkAppId(SdkInfo.getInstance().getSdkAppId());
        getModelParamReq.setSdkVersion(SdkInfo.getInstance().getSdkVersion());
        getModelParamReq.setOsVersion(String.valueOf(TelephonyUtil.getSystemVersionCode()));
        getModelParamReq.setHeader(TlvManagerV1.getInstance().buildHeader(MessageCodeV1.MSGCODE_GetModelParamReq, MessageCodeV1.MODULE_ID_0xB300));
        return getModelParamReq;
    }

}
