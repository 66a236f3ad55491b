/*
 * Outgoing message with no fields of its own that tags itself as MSG_LOGIN.
 */
package com.quadatra.voice.lib.model.msg;

import com.quadatra.voice.lib.model.msg.base.BaseSendMessage;

public class Login extends BaseSendMessage {

    public Login() {
        super(MessageId.MSG_LOGIN);
    }

}
