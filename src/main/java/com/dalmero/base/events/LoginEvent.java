/*
 * Immutable message pairing an event type with a code string; the activity below posts it carrying
 * the WeChat authorization code.
 */
package com.dalmero.base.events;

public class LoginEvent {
    public enum Type {
        RECEIVE_WECHAT_AUTH_CODE,
    }

    private Type type;
    private String code;

    public LoginEvent(Type type, String code) {
        this.type = type;
        this.code = code;
    }

    public Type getType() {
        return type;
    }

    public String getCode() {
        return code;
    }
}
