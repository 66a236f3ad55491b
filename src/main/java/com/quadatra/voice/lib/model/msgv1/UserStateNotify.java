/*
 * Outgoing notify tagged MSG_USER_STATE_NOTIFY that carries no fields beyond its send base.
 */
package com.quadatra.voice.lib.model.msgv1;

import com.quadatra.voice.lib.model.msg.base.BaseSendMessage;

/**
 * user state notify
 */
public class UserStateNotify extends BaseSendMessage {

    public UserStateNotify(){
        super(MessageId.MSG_USER_STATE_NOTIFY);
    }
}
