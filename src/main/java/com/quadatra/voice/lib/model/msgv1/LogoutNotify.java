/*
 * Outgoing notify tagged MSG_LOGOUT_NOTIFY with no fields beyond its send base.
 */
package com.quadatra.voice.lib.model.msgv1;

import com.quadatra.voice.lib.model.msg.base.BaseSendMessage;

/**
 * logout notify
 */
public class LogoutNotify extends BaseSendMessage {
    public LogoutNotify() {
        super(MessageId.MSG_LOGOUT_NOTIFY);
    }
}
