/*
 * Outgoing login tagged MSG_LOGIN that carries a ThirdUser. Another Login class exists in the msg
 * package, so imports must pick the right one.
 */
package com.quadatra.voice.lib.model.msgv1;

import com.quadatra.voice.lib.model.msg.base.BaseSendMessage;

public class Login extends BaseSendMessage {

    /**
     * This stays null until setThirdUser is called.
     */
    private ThirdUser thirdUser;

    public Login() {
        super(MessageId.MSG_LOGIN);
    }

    public ThirdUser getThirdUser() {
        return thirdUser;
    }

    public void setThirdUser(ThirdUser thirdUser) {
        this.thirdUser = thirdUser;
    }
}
