/*
 * Received reply tagged MSG_LOGIN_RES that adds no fields to its base received-message class.
 */
package com.quadatra.voice.lib.model.msg;

import com.quadatra.voice.lib.model.msg.base.BaseRevMessage;

/**
 * ack的消息类
 * LoginRes
 * LogoutRes
 * LogoutNotify
 */
public class LoginRes extends BaseRevMessage {

    public LoginRes() {
        super(MessageId.MSG_LOGIN_RES);
    }

}
