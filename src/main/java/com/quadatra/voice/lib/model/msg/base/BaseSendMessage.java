/*
 * Adds the sender's appId, room and user to BaseMessage; they start null and are set one by one,
 * and MicReq and MultiMessage inherit them instead of declaring their own.
 */
package com.quadatra.voice.lib.model.msg.base;

/**
 * 带 appId、房间和用户的消息
 */
public class BaseSendMessage extends BaseMessage {

    private String appId;
    private String roomId;
    private String userId;

    public BaseSendMessage(int msgId) {
        super(msgId);
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
