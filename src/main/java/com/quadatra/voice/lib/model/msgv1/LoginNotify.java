/*
 * Outgoing notify tagged MSG_LOGIN_NOTIFY that carries a single boxed type byte.
 */
package com.quadatra.voice.lib.model.msgv1;

import com.quadatra.voice.lib.model.msg.base.BaseSendMessage;

/**
 * login notify
 */
public class LoginNotify extends BaseSendMessage {

    /**
     * Starting at 0 means getType returns 0 rather than null, unless the field is explicitly set
     * to null.
     */
    private Byte type = 0;

    public LoginNotify() {
        super(MessageId.MSG_LOGIN_NOTIFY);
    }

    public Byte getType() {
        return type;
    }

    public void setType(Byte type) {
        this.type = type;
    }
}
