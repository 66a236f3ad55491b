/*
 * Has setters only, so the JSON is produced by reading the private fields reflectively; renaming a
 * field changes the key Unity receives.
 */
package com.quadatra.udprealtime.u3d.api.mode;

/**
 * onTextMessageNotify 发给 Unity 的 JSON；字段名就是 Unity 读的键
 */
public class UnityMessageNotity {

    private String appId;
    private String roomId;
    private String userId;
    private int msgType;
    private String msgBody;
    private String textMsg;
    private String voiceUrl;
    private String ext1;
    private String ext2;
    /**
     * A String, not a number, so the power value reaches Unity quoted, in whatever form the caller
     * formatted it.
     */
    private String avgPower;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setMsgBody(String msgBody) {
        this.msgBody = msgBody;
    }

    public void setTextMsg(String textMsg) {
        this.textMsg = textMsg;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }

    public void setExt2(String ext2) {
        this.ext2 = ext2;
    }

    public void setAvgPower(String avgPower) {
        this.avgPower = avgPower;
    }
}
