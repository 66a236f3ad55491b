/*
 * Bridges a Unity game to the QuadaTraLib voice SDK on Android. Unity calls the public methods to
 * init, join a room, record, play, send chat messages and switch the mic or playback, and each
 * call becomes an SDK request built from the shared Info state. Results come back asynchronously
 * through the MessageCallback, VolumeCallback, RecordCallback and PlayCallback methods. Those
 * methods build small JSON strings and push them to one named Unity GameObject with
 * UnityPlayer.UnitySendMessage. ChatSDKInit must run first because it sets the target object name
 * and app id and registers this object with the SDK. ChatSDKLogin then stores the room and user
 * ids that logout, sendMessage, micAction and onVolumeLevel reuse.
 */
package com.quadatra.udprealtime.u3d.api;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quadatra.udprealtime.u3d.api.mode.Info;
import com.quadatra.udprealtime.u3d.api.mode.UnityMessageNotity;
import com.quadatra.voice.lib.QuadaTraLib;
import com.quadatra.voice.lib.contants.VoiceConstant;
import com.quadatra.voice.lib.interfaces.PlayCallback;
import com.quadatra.voice.lib.interfaces.RecordCallback;
import com.quadatra.voice.lib.model.RecordParam;
import com.quadatra.voice.lib.model.VoiceFileInfo;
import com.quadatra.voice.lib.model.VoiceParam;
import com.quadatra.voice.lib.model.msg.Login;
import com.quadatra.voice.lib.model.msg.LoginNotify;
import com.quadatra.voice.lib.model.msg.LoginRes;
import com.quadatra.voice.lib.model.msg.Logout;
import com.quadatra.voice.lib.model.msg.LogoutNotify;
import com.quadatra.voice.lib.model.msg.LogoutRes;
import com.quadatra.voice.lib.model.msg.MessageId;
import com.quadatra.voice.lib.model.msg.MicReq;
import com.quadatra.voice.lib.model.msg.MicReqRes;
import com.quadatra.voice.lib.model.msg.MultiMessage;
import com.lib.commonlib.dispatch.MessageCallback;
import com.lib.commonlib.utils.DataJsonTranslation;
import com.norletix.audio.interfaces.VolumeCallback;
import com.unity3d.player.UnityPlayer;

public class ChatManageUnity3dExtension implements MessageCallback,VolumeCallback{

    /**
     * Shared instance, created lazily by Instance(); later calls to Instance() reuse it.
     */
    private static ChatManageUnity3dExtension chatManageUnity3dExtension;
    /**
     * Name of the Unity GameObject that receives every UnitySendMessage call. It is set only in
     * ChatSDKInit, so any callback that fires before init sends to a null name.
     */
    private String gameObjectName ;
    /**
     * SDK parameters (stream type and environment) built in ChatSDKInit and handed to the SDK's
     * init.
     */
    private VoiceParam voiceParam;
    // RESP_METHOD
    private final String RESP_METHOD_METHOD_onSDKInitDidFinish = "onSDKInitDidFinish";
    private final String RESP_METHOD_METHOD_onLoginResp = "onLoginResp";
    private final String RESP_METHOD_METHOD_onLogoutResp = "onLogoutResp";
    private final String RESP_METHOD_METHOD_onChatMicResp = "onChatMicResp";
    private final String RESP_METHOD_METHOD_onSendRealTimeVoiceMessageError = "onSendRealTimeVoiceMessageError";
    private final String RESP_METHOD_METHOD_onSendTextMessageResp = "onSendTextMessageResp";
    private final String RESP_METHOD_METHOD_onTextMessageNotify = "onTextMessageNotify";
    private final String RESP_METHOD_METHOD_onUploadVoiceResp = "onUploadVoiceResp";
    private final String RESP_METHOD_METHOD_onRecognizeResp = "onRecognizeResp";
    private final String RESP_METHOD_METHOD_onRecordCompleteNotify = "onRecordCompleteNotify";
    private final String RESP_METHOD_METHOD_onPlayAudioCompleteNotify = "onPlayAudioCompleteNotify";
    private final String RESP_METHOD_METHOD_onReconnectSuccess = "onReconnectSuccess";
    private final String RESP_METHOD_METHOD_onLoginNotify = "onLoginNotify";
    private final String RESP_METHOD_METHOD_onLogoutNotify = "onLogoutNotify";

    private String TAG = "Unity_android";
    /**
     * Shared session state. appId and env come from ChatSDKInit, and roomId and userId come from
     * ChatSDKLogin. logout, sendMessage, micAction and onVolumeLevel read these values back, so
     * calling them before login uses room and user ids that were never set.
     */
    private Info info=new Info();
    private Handler mHandler =new Handler(Looper.getMainLooper());

    /**
     * Returns the shared instance, constructing it on the first call only.
     */
    public static ChatManageUnity3dExtension Instance() {
        if (chatManageUnity3dExtension == null) {
            chatManageUnity3dExtension = new ChatManageUnity3dExtension();
            Log.d("Unity_android", "chatManageUnity3dExtension aleard new");
        }

        return chatManageUnity3dExtension;
    }

    public ChatManageUnity3dExtension() {
        super();
        Log.i("Unity_android", "ChatManageUnity3dExtension");
    }


    /**
     * Maps null to "". Without this, Java string concatenation would write the word null into the
     * hand-built JSON payloads.
     */
    private String nullToEmpty(String value){
        return value==null ? "" : value;
    }

    /** 放进 JSON 字符串的值：引号、反斜杠、换行等按 JSON 转义 */
    private String getJsonString(String value){
        // A null value is first turned into "", so the result is never null.
        String json = DataJsonTranslation.objectToJson(nullToEmpty(value));
        // The serialized form of a string is a quoted JSON literal. Dropping its first and last
        // characters leaves the escaped body, which callers splice between quotes they write
        // themselves. For example, the input a"b serializes to "a\"b", and this returns a\"b.
        return json.substring(1, json.length() - 1);
    }

    /**
     * env 0 and 1 from Unity are swapped before being passed to the SDK
     * @param env
     * @param appId
     * @param mPlayModeV 0 voice call stream, otherwise music stream
     * @param gameObjectName
     */
    public void ChatSDKInit(int env,String appId,int mPlayModeV,String gameObjectName){
        TAG="Unity_android";
        this.gameObjectName = gameObjectName;
        // Only 0 and 1 are swapped; any other value passes through unchanged. For example, 0
        // becomes 1, 1 becomes 0 and 2 stays 2.
        if (env==0){
            env=1;
        }else if(env==1){
            env=0;
        }
        Log.i(TAG, "ChatSDKInit: env="+env+",appId="+appId+", mPlayModeV="+mPlayModeV+", gameObjectName="+this.gameObjectName);
        info.setAppId(appId);
        info.setEnv(env);
        VoiceParam.Builder builder = VoiceParam.create();
        if(mPlayModeV==0){
            builder.setStreamType(AudioManager.STREAM_VOICE_CALL);
        }else{
            builder.setStreamType(AudioManager.STREAM_MUSIC);
        }
        // The environment is read back from info, so the SDK gets the swapped value.
        voiceParam = builder.setEnv(info.getEnv()).builder();
        // The callback is registered before init is called, so any status report that init
        // triggers can already reach onStatus. onStatus then tells Unity through
        // onSDKInitDidFinish whether the connection succeeded.
        QuadaTraLib.getInstance().addMessageCallback(this);
        QuadaTraLib.getInstance().init(UnityPlayer.currentActivity, appId,voiceParam);
    }

    public void ChatSDKLogin(String userId,String roomId){
        Log.i(TAG, "ChatSDKLogin: userId="+userId+",roomId="+roomId+",appId="+info.getAppId());
        // The ids are stored before sending so that logout, sendMessage and micAction address the
        // same room and user. onVolumeLevel also uses the stored user id to skip the local
        // speaker.
        info.setRoomId(roomId);
        info.setUserId(userId);
        Login login=new Login();
        login.setAppId(info.getAppId());
        login.setRoomId(roomId);
        login.setUserId(userId);
        QuadaTraLib.getInstance().sendMessage(login);

        // The volume callback is attached only after a login request has been sent, so
        // onVolumeLevel reports can only begin once a room has been requested.
        QuadaTraLib.getInstance().setVolumeCallback(this);
    }

    public void logout(){
        Log.i(TAG, "logout: : userId="+info.getUserId()+",roomId="+info.getRoomId()+",appId="+info.getAppId());
        // Built only from info, so it targets the room and user of the last ChatSDKLogin.
        Logout logout=new Logout();
        logout.setAppId(info.getAppId());
        logout.setRoomId(info.getRoomId());
        logout.setUserId(info.getUserId());
        QuadaTraLib.getInstance().sendMessage(logout);
    }


    public void Release(){
        Log.i(TAG, "Release");
        // Only the SDK is released. gameObjectName and info keep their values until a later
        // ChatSDKInit and ChatSDKLogin overwrite them.
        QuadaTraLib.getInstance().release();
    }
    ///////////////////////////////////////////////////////////////////////////////////////
    /**
     *
     * 上传语音回调 onUploadVoiceResp
     * 转文字回调 onRecognizeResp
     * 录音完成回调 onRecordCompleteNotify
     * @param mode 1,2,3 映射为录音模式 2,3,1，其他值为 1
     */
    public void startRecord(int mode){
        Log.i(TAG, "startRecord: mode="+mode);
        // The default covers mode 3 and any value outside 1 to 3. For example, mode 0 and mode 7
        // both end up as RECORD_MODE_DEFAULT.
        int mMode =VoiceConstant.RECORD_MODE_DEFAULT;
        if(mode==1){
            mMode=VoiceConstant.RECORD_MODE_UPLOAD;
        }else if(mode==2){
            mMode=VoiceConstant.RECORD_MODE_UPLOAD_DISCERN;
        }else if(mode==3){
            mMode=VoiceConstant.RECORD_MODE_DEFAULT;
        }
        // fileId is the current time in milliseconds as a string, so two recordings started in the
        // same millisecond get the same id.
        RecordParam recordParam = RecordParam.create().setMode(mMode).setFileId(String.valueOf(System.currentTimeMillis())).builder();
        QuadaTraLib.getInstance().getVoiceFileService().startVoiceRecord(recordParam, new RecordCallback() {
            @Override
            public void onStart(RecordParam recordParam) {
                Log.i(TAG, "startRecord: onStart="+DataJsonTranslation.objectToJson(recordParam));
            }

            @Override
            public void onFinish(VoiceFileInfo voiceFileInfo) {
                Log.i(TAG, "startRecord: onFinish="+DataJsonTranslation.objectToJson(voiceFileInfo));
                // On success, Unity gets three messages in this order: record complete (local path
                // and duration), then upload result (URL), then recognition result (text and URL).
                // The duration is cast to int, so a fractional value such as 3.7 becomes 3.
                String recordCallBack = "{\"result\":" + 0 + ",\"msg\":\"" + " " + "\",\"filePath\":\"" + nullToEmpty(voiceFileInfo.getFilePath()) + "\",\"voiceDuration\":" + (int) voiceFileInfo.getDuration() +"}";
                UnityPlayer.UnitySendMessage(gameObjectName,RESP_METHOD_METHOD_onRecordCompleteNotify,recordCallBack);

                String uploadCallBack = "{\"result\":" + 0 + ",\"msg\":\"" + " " + "\",\"voiceUrl\":\"" + getJsonString(voiceFileInfo.getUrl()) +"\"}";
                UnityPlayer.UnitySendMessage(gameObjectName,RESP_METHOD_METHOD_onUploadVoiceResp,uploadCallBack);

                String RecognizeCallBack = "{\"result\":" + 0 + ",\"msg\":\"" + " " + "\",\"text\":\"" + getJsonString(voiceFileInfo.getText()) +"\",\"voiceUrl\":\"" + getJsonString(voiceFileInfo.getUrl()) + "\"}";
                UnityPlayer.UnitySendMessage(gameObjectName,RESP_METHOD_METHOD_onRecognizeResp,RecognizeCallBack);

            }

            @Override
            public void onError(int errorCode, String errorInfo,RecordParam failRecordParam) {
                Log.e(TAG, "startRecord: onError:"+ "errorCode=" + errorCode + ", errorInfo=" + errorInfo);
                // Failures reuse onRecordCompleteNotify with result set to the SDK error code, so
                // Unity must check result against 0. No upload or recognize message is sent on
                // failure.
                String recordErrorCallBack = "{\"result\":" + errorCode + ",\"msg\":\"" + getJsonString(errorInfo) + "\",\"filePath\":\"" + nullToEmpty(failRecordParam.getFilePath()) +"\"}";
                UnityPlayer.UnitySendMessage(gameObjectName,RESP_METHOD_METHOD_onRecordCompleteNotify,recordErrorCallBack);
            }
        });
    }
    /**
     *  停止录音
     *  停止录音回调 onRecordCompleteNotify
     */
    public void stopRecord(){
        Log.i(TAG, "stopRecord");
        // The outcome of stopping arrives through the RecordCallback given in startRecord, not
        // from this call.
        QuadaTraLib.getInstance().getVoiceFileService().stopVoiceRecord();
    }

    /**
     *  是否在播放
     */
    public boolean isPlaying(){
        boolean isPlay = QuadaTraLib.getInstance().getVoiceFileService().isPlaying();
        Log.i(TAG, "isPlaying="+isPlay);
        return isPlay;
    }
    /**
     *  是否在录音
     */
    public boolean isRecording(){

        boolean isRecord = QuadaTraLib.getInstance().getVoiceFileService().isRecording();
        Log.i(TAG, "isRecording="+isRecord);
        return isRecord;
    }
    /**
     *  播放本地音频
     *  播放音频完成回调 RESP_METHOD_METHOD_onPlayAudioCompleteNotify
     *  错误回调
     *  @param filePath 音频文件路径
     */
    public void startPlayVoice(String filePath){
        Log.i(TAG, "startPlayVoice: filePath="+filePath);
        // Both a finished playback and an error are reported to onPlayAudioCompleteNotify.
        QuadaTraLib.getInstance().getVoiceFileService().startPlayVoice(filePath, new PlayCallback() {
            @Override
            public void onStart() {
                Log.i(TAG, "startPlayVoice: onStart");
            }

            @Override
            public void onFinish() {
                Log.i(TAG, "startPlayVoice: onFinish");
                // playSequenceId is the millisecond clock cast to int, which keeps only the low 32
                // bits. The value therefore wraps, can be negative, and has no link to the file
                // that was played.
                String PlayVoiceCallBack = "{\"result\":" + 0 + ",\"msg\":\"" + " " + "\",\"playSequenceId\":" + (int) System.currentTimeMillis() +"}";
                UnityPlayer.UnitySendMessage(gameObjectName,RESP_METHOD_METHOD_onPlayAudioCompleteNotify,PlayVoiceCallBack);
            }

            @Override
            public void onError(int errorCode, String errorInfo) {
                Log.e(TAG, "startPlayVoice: onError:"+ "errorCode=" + errorCode + ", errorInfo=" + errorInfo);
                // Errors go to the same Unity method as a finished playback. The two cases differ
                // only in result, which holds the error code here instead of 0.
                String PlayVoiceErrorCallBack = "{\"result\":" + errorCode + ",\"msg\":\"" + getJsonString(errorInfo) + "\",\"playSequenceId\":" + (int) System.currentTimeMillis() +"}";
                UnityPlayer.UnitySendMessage(gameObjectName,RESP_METHOD_METHOD_onPlayAudioCompleteNotify,PlayVoiceErrorCallBack);
            }
        });
    }
    /**
     *  播放网络音频
     *  @param url 音频URL
     */
    void startPlayVoiceByUrl(String url){
        Log.i(TAG, "startPlayVoiceByUrl: url="+url);
        // Builds the same payloads as startPlayVoice and sends them to the same Unity method, so
        // Unity cannot tell file playback from URL playback by the callback alone.
        QuadaTraLib.getInstance().getVoiceFileService().startPlayVoiceByUrl(url,null, new PlayCallback() {
            @Override
            public void onStart() {
                Log.i(TAG, "startPlayVoiceByUrl: onStart");
            }

            @Override
            public void onFinish() {
                Log.i(TAG, "startPlayVoiceByUrl: onFinish");
                String PlayVoiceCallBack = "{\"result\":" + 0 + ",\"msg\":\"" + " " + "\",\"playSequenceId\":" + (int) System.currentTimeMillis() +"}";
                UnityPlayer.UnitySendMessage(gameObjectName,RESP_METHOD_METHOD_onPlayAudioCompleteNotify,PlayVoiceCallBack);
            }

            @Override
            public void onError(int errorCode, String errorInfo) {
                Log.e(TAG, "startPlayVoiceByUrl: onError:"+ "errorCode=" + errorCode + ", errorInfo=" + errorInfo);
                String PlayVoiceErrorCallBack = "{\"result\":" + errorCode + ",\"msg\":\"" + getJsonString(errorInfo) + "\",\"playSequenceId\":" + (int) System.currentTimeMillis() +"}";
                UnityPlayer.UnitySendMessage(gameObjectName,RESP_METHOD_METHOD_onPlayAudioCompleteNotify,PlayVoiceErrorCallBack);
            }
        });
    }
    /**
     * 停止播放语音
     */
    public void stopPlayVoice(){
        Log.i(TAG, "stopPlayVoice");
        QuadaTraLib.getInstance().getVoiceFileService().stopPlayVoice();
    }

    /**
     * msgType: 1 文字, 2 语音, 3 文字语音混合
     * @param text
     * @param url
     * @param ext2
     * @param msgType
     */
    public void sendMessage(String text,String url,int msgType,String ext2){
        Log.i(TAG, "sendMessage: getAppId="+info.getAppId()+",getRoomId="+info.getRoomId()+",getUserId="+info.getUserId()+",text="
                +text+",url="+url+",msgType="+msgType);

        // Room, user and app ids come from info, so the message goes to the room of the last
        // ChatSDKLogin.
        MultiMessage sendMultiMessageReq = new MultiMessage();
        sendMultiMessageReq.setRoomId(info.getRoomId());
        sendMultiMessageReq.setUserId(info.getUserId());
        sendMultiMessageReq.setAppId(info.getAppId());
        sendMultiMessageReq.setExt2(nullToEmpty(ext2));

         // Only msgType 1, 2 and 3 send anything. Any other value builds the message but never
         // sends it, so no onSendTextMessageResp follows. Each case blanks the field its type does
         // not use: voiceUrl for text, textMsg for voice.
         switch (msgType){
             case 1://文字
                 sendMultiMessageReq.setMsgType(VoiceConstant.MSG_TYPE_TEXT);
                 sendMultiMessageReq.setTextMsg(nullToEmpty(text));
                 sendMultiMessageReq.setVoiceUrl("");
                 QuadaTraLib.getInstance().sendMessage(sendMultiMessageReq);
                 break;
             case 2://语音
                 sendMultiMessageReq.setMsgType(VoiceConstant.MSG_TYPE_AUDIO_RECORD);
                 sendMultiMessageReq.setTextMsg("");
                 sendMultiMessageReq.setVoiceUrl(nullToEmpty(url));
                 QuadaTraLib.getInstance().sendMessage(sendMultiMessageReq);
                 break;
             case 3://文字语音混合
                 sendMultiMessageReq.setMsgType(VoiceConstant.MSG_TYPE_TEXT_AND_AUDIO_RECORD);
                 sendMultiMessageReq.setTextMsg(nullToEmpty(text));
                 sendMultiMessageReq.setVoiceUrl(nullToEmpty(url));
                 QuadaTraLib.getInstance().sendMessage(sendMultiMessageReq);
                 break;
         }
    }


    public void ChatMic(boolean OnOff){
        Log.i(TAG, "ChatMic: OnOff="+OnOff);
        // The two checks together cover both boolean values, so each call sends exactly one mic
        // request.
        if (OnOff==true){
            micAction(VoiceConstant.MIC_TYPE_UP);
        }
        if (OnOff==false){
            micAction(VoiceConstant.MIC_TYPE_DOWN);
        }
    }

    /**
     * type is MIC_TYPE_UP or MIC_TYPE_DOWN, passed from ChatMic. The reply arrives in onMessage as
     * MSG_MIC_REQ_RES and is forwarded to onChatMicResp.
     */
    private void micAction(byte type){
        MicReq micReq=new MicReq();
        micReq.setMicType(type);
        micReq.setAppId(info.getAppId());;
        micReq.setRoomId(info.getRoomId());;
        micReq.setUserId(info.getUserId());;
        QuadaTraLib.getInstance().sendMessage(micReq);
    }


    /**
     * 暂停或者播放实时语音接口
     * @param isPause true 暂停 false 播放
     */
    public void setPausePlayRealAudio(boolean isPause){
        Log.i(TAG, "setPausePlayRealAudio: isPause="+isPause);
        // Uses the SDK overloads without a user id, while startPull(String) and stopPull(String)
        // below pass a single user id.
        if (isPause==true)
        {
            QuadaTraLib.getInstance().stopPull();
        }
        if (isPause==false){
            QuadaTraLib.getInstance().startPull();
        }
    }

    /**
     * 播放指定用户
     * @param userId 指定用户ID
     */
    public void startPull(String userId){
        Log.i(TAG, "startPull: userId="+userId);
        QuadaTraLib.getInstance().startPull(userId);
    }

    /**
     * 停止某个用户语音播放
     * @param userId 指定用户ID
     */
    public void stopPull(String userId){
        Log.i(TAG, "stopPull: userId="+userId);
        QuadaTraLib.getInstance().stopPull(userId);
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onError(int errorCode, Object errorInfo) {
        // SDK errors are only logged; nothing is sent to Unity.
        Log.i(TAG, "onError=== errorCode : " + errorCode + " info : " + DataJsonTranslation.objectToJson(errorInfo));
    }

    @Override
    public void onMessage(int msgCode, Object msg) {
        Log.i(TAG, "onMessage=== msgCode : " + msgCode + " msg : " + DataJsonTranslation.objectToJson(msg));
        // Each case casts msg to the type that matches its code. Any code not listed here is only
        // logged by the line above.
        switch (msgCode) {
            case MessageId.MSG_LOGIN_RES://收到登录房间回复
                Log.i(TAG, "login success");
                LoginRes loginRes = (LoginRes) msg;;
                // result is sent as a bare number, and msg is escaped with getJsonString so quotes
                // in server text cannot break the payload.
                String loginCallBack = "{\"result\":" + loginRes.getResult() + ",\"msg\":\"" + getJsonString(loginRes.getMsg()) + "\"}";
                UnityPlayer.UnitySendMessage(gameObjectName,RESP_METHOD_METHOD_onLoginResp,loginCallBack);
                break;
            case MessageId.MSG_LOGOUT_RES://收到登出房间的回复
                Log.i(TAG, "logout success");
                LogoutRes logoutRes =(LogoutRes) msg;
                String logoutCallBack = "{\"result\":" + logoutRes.getResult() + ",\"msg\":\"" + getJsonString(logoutRes.getMsg()) + "\"}";
                UnityPlayer.UnitySendMessage(gameObjectName,RESP_METHOD_METHOD_onLogoutResp,logoutCallBack);
                break;
            case MessageId.MSG_MIC_REQ_RES://收到麦克风回复
                MicReqRes micReqRes=(MicReqRes) msg;
                // onoff carries the mic type echoed in the reply, so Unity learns whether the
                // result refers to an up or a down request.
                String micCallBack = "{\"result\":" + micReqRes.getResult() + ",\"msg\":\"" + getJsonString(micReqRes.getMsg())+ "\",\"onoff\":" + micReqRes.getMicType()+ "}";
                UnityPlayer.UnitySendMessage(gameObjectName,RESP_METHOD_METHOD_onChatMicResp,micCallBack);
                break;
            case MessageId.MSG_MESSAGE: //收到文字消息
                Log.i(TAG, "messageNotify:"+ DataJsonTranslation.objectToJson(msg));
                MultiMessage messageNotify=(MultiMessage) msg;
                // Unlike the other cases, this payload is the serialized UnityMessageNotity object
                // rather than a hand-built string. msgBody and ext1 are always blank, and null
                // fields become "".
                UnityMessageNotity unityNotity=new UnityMessageNotity();
                unityNotity.setAppId(nullToEmpty(messageNotify.getAppId()));
                unityNotity.setRoomId(nullToEmpty(messageNotify.getRoomId()));
                unityNotity.setUserId(nullToEmpty(messageNotify.getUserId()));
                unityNotity.setMsgType(messageNotify.getMsgType());
                unityNotity.setMsgBody("");
                unityNotity.setTextMsg(nullToEmpty(messageNotify.getTextMsg()));
                unityNotity.setVoiceUrl(nullToEmpty(messageNotify.getVoiceUrl()));
                unityNotity.setExt1("");
                unityNotity.setExt2(nullToEmpty(messageNotify.getExt2()));
                UnityPlayer.UnitySendMessage(gameObjectName,RESP_METHOD_METHOD_onTextMessageNotify,DataJsonTranslation.objectToJson(unityNotity));
                break;
            case MessageId.MSG_LOGIN_NOTIFY://收到登录房间通知
                LoginNotify loginRoomNotify = (LoginNotify) msg;
                Log.i(TAG, loginRoomNotify.getUserId()+" login");
                // Join and leave notices carry only appId, roomId and userId, each one escaped.
                String loginNotifyCallBack = "{\"appId\":\"" + getJsonString(loginRoomNotify.getAppId()) + "\",\"roomId\":\"" + getJsonString(loginRoomNotify.getRoomId()) + "\",\"userId\":\""+getJsonString(loginRoomNotify.getUserId())+"\"}";
                UnityPlayer.UnitySendMessage(gameObjectName,RESP_METHOD_METHOD_onLoginNotify,loginNotifyCallBack);

                break;
            case MessageId.MSG_LOGOUT_NOTIFY://收到登出房间通知
                LogoutNotify logoutRoomNotify = (LogoutNotify) msg;
                Log.i(TAG, logoutRoomNotify.getUserId()+" logout");
                String logoutNotifyCallBack = "{\"appId\":\"" + getJsonString(logoutRoomNotify.getAppId()) + "\",\"roomId\":\"" + getJsonString(logoutRoomNotify.getRoomId()) + "\",\"userId\":\""+getJsonString(logoutRoomNotify.getUserId())+"\"}";
                UnityPlayer.UnitySendMessage(gameObjectName,RESP_METHOD_METHOD_onLogoutNotify,logoutNotifyCallBack);
                break;
        }
    }

    @Override
    public void onSend(boolean status, int msgCode, Object msg) {
        Log.d(TAG, "onSend=== status : " + status + " msgCode : " + msgCode);
        // Failures are logged for every message code, but only MSG_MESSAGE produces a Unity
        // callback.
        if (!status){
            Log.e(TAG, "发送失败:"+ DataJsonTranslation.objectToJson(msg));
        }
        switch (msgCode){
            case MessageId.MSG_MESSAGE:
                MultiMessage message = (MultiMessage) msg;
                String sendMsgCallBack;
                if (status){
                    // result is 0 on success and -1 on failure. expand is the current time in
                    // milliseconds as a string, not an id taken from the sent message.
                    sendMsgCallBack = "{\"result\":" + 0 + ",\"msg\":\"" + " " + "\",\"expand\":\"" + String.valueOf(System.currentTimeMillis()) + "\"}";
                }else {
                    sendMsgCallBack = "{\"result\":" + -1 + ",\"msg\":\"" + "send message fail" + "\",\"expand\":\"" + String.valueOf(System.currentTimeMillis()) + "\"}";
                }
                UnityPlayer.UnitySendMessage(gameObjectName,RESP_METHOD_METHOD_onSendTextMessageResp,sendMsgCallBack);
                break;
            default:

                break;

        }
    }

    @Override
    public void onStatus(int status, Object statusInfo) {
        Log.i(TAG, "onStatus=== status : "+status+" statusInfo : "+DataJsonTranslation.objectToJson(statusInfo));
        // Both the "not init" status (result -1) and the "connected" status (result 0) are
        // reported through onSDKInitDidFinish, so Unity's init handler reads the outcome from
        // result. A format mismatch is only logged, with a note to check the recording encoding
        // format and sample rate. All other statuses are ignored.
        switch (status){
            case VoiceConstant.STATUS_HAVE_NOT_INIT:
                String notinitCallBack = "{\"result\":" + -1 + ",\"msg\":\"not init\"}";
                UnityPlayer.UnitySendMessage(gameObjectName,RESP_METHOD_METHOD_onSDKInitDidFinish,notinitCallBack);
                break;
            case VoiceConstant.STATUS_CONNECTED_SUCCESS:
                String initCallBack = "{\"result\":" + 0 + ",\"msg\":\"" + " " + "\"}";
                UnityPlayer.UnitySendMessage(gameObjectName,RESP_METHOD_METHOD_onSDKInitDidFinish,initCallBack);
                break;
            case VoiceConstant.STATUS_FORMAT_MIS_MATCH:
                Log.d(TAG, "请检查录音编码格式和采样率 " );
                break;

        }
    }

    @Override
    public void onVolumeLevel(String userId, int level) {
        // Volume levels for the user id stored by ChatSDKLogin are skipped, so Unity only hears
        // about other speakers.
        if (!userId.equals(info.getUserId())) {
            Log.i(TAG, "onVolumeLevel=== userId : " + userId + " level : " + level);
            UnityMessageNotity unityNotity = new UnityMessageNotity();
            unityNotity.setAppId(nullToEmpty(info.getAppId()));
            unityNotity.setRoomId(nullToEmpty(info.getRoomId()));
            unityNotity.setUserId(nullToEmpty(userId));
            // Volume reports reuse onTextMessageNotify and are marked with MSG_TYPE_VOICE so Unity
            // can tell them apart from chat messages.
            unityNotity.setMsgType(VoiceConstant.MSG_TYPE_VOICE);
            unityNotity.setMsgBody("");
            unityNotity.setTextMsg("");
            unityNotity.setVoiceUrl("");
            unityNotity.setExt1("");
            unityNotity.setExt2("");
            // avgPower is level divided by 10 as a float, sent as text. For example, level 35
            // gives "3.5" and level 7 gives "0.7".
            unityNotity.setAvgPower(String.valueOf(level/(float) 10));
            UnityPlayer.UnitySendMessage(gameObjectName,RESP_METHOD_METHOD_onTextMessageNotify,DataJsonTranslation.objectToJson(unityNotity));
        }

    }
}
