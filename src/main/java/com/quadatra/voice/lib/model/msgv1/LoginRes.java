/*
 * Received login reply tagged MSG_LOGIN_RES that carries a mode byte, a leader-mode flag, a leader
 * id and a user id.
 */
package com.quadatra.voice.lib.model.msgv1;

import com.quadatra.voice.lib.model.msg.base.BaseRevMessage;

/**
 * ack的消息类
 * LoginRes
 * LogoutRes
 * LogoutNotify
 */
public class LoginRes extends BaseRevMessage {

    /**
     * This is boxed, so it reads as null when never set.
     */
    private Byte mode;
    /**
     * This is primitive, so it defaults to false.
     */
    private boolean leaderMode;
    /**
     * Boxed, so it stays null unless set.
     */
    private Long leaderId;

    private String userId;

    public LoginRes() {
        super(MessageId.MSG_LOGIN_RES);
    }

    public Byte getMode() {
        return mode;
    }

    public void setMode(Byte mode) {
        this.mode = mode;
    }

    /**
     * Both getLeaderMode and isLeaderMode return the same field, so either accessor style sees one
     * value.
     */
    public boolean getLeaderMode() {
        return leaderMode;
    }

    public void setLeaderMode(boolean leaderMode) {
        this.leaderMode = leaderMode;
    }

    public Long getLeaderId() {
        return leaderId;
    }

    public void setLeaderId(Long leaderId) {
        this.leaderId = leaderId;
    }

    public boolean isLeaderMode() {
        return leaderMode;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
