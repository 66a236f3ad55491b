/*
 * Eager process-wide singleton of the logged-in appId, room and user; each starts null and each
 * setter replaces one value independently of the others.
 */
package com.quadatra.voice.lib.common;

/**
 * 当前登录的 appId、房间和用户，MessageBuilder 用它填写请求
 */
public class ClientSession {
    private static final ClientSession instance = new ClientSession();

    private String appId;
    private String roomId;
    private String userId;

    private ClientSession() {
    }

    public static ClientSession getInstance() {
        return instance;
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
