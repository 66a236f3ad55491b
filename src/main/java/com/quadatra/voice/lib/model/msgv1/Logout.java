/*
 * Same as msg.Logout, but it takes MSG_LOGOUT from the msgv1 ids, also 3.
 */
package com.quadatra.voice.lib.model.msgv1;

import com.quadatra.voice.lib.model.msg.base.BaseSendMessage;

public class Logout extends BaseSendMessage {

    public Logout() {
        super(MessageId.MSG_LOGOUT);
    }

}
