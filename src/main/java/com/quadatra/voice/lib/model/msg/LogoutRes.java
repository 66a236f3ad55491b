/*
 * Message received with the MSG_LOGOUT_RES id, 4, and no fields of its own.
 */
package com.quadatra.voice.lib.model.msg;

import com.quadatra.voice.lib.model.msg.base.BaseRevMessage;

public class LogoutRes extends BaseRevMessage {


    public LogoutRes() {
        super(MessageId.MSG_LOGOUT_RES);
    }

}
