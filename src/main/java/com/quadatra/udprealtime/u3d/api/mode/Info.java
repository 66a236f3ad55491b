/*
 * Plain holder for the Unity side's appId, env, room and user; strings stay null and env stays 0
 * until set, and nothing here checks the values.
 */
package com.quadatra.udprealtime.u3d.api.mode;

/**
 * Unity 这一端的 appId、env、房间和用户
 */
public class Info {

    private String appId;
    private String roomId;
    private String userId;
    private int env;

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

    public int getEnv() {
        return env;
    }

    public void setEnv(int env) {
        this.env = env;
    }
}
