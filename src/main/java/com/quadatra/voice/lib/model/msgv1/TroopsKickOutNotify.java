/*
 * Outgoing notify tagged MSG_TROOPS_KICK_OUT_NOTIFY that carries one text message.
 */
package com.quadatra.voice.lib.model.msgv1;

import com.quadatra.voice.lib.model.msg.base.BaseSendMessage;

public class TroopsKickOutNotify extends BaseSendMessage {

    public TroopsKickOutNotify() {
        super(MessageId.MSG_TROOPS_KICK_OUT_NOTIFY);
    }

    /**
     * The field is declared after the constructor, yet it is still null until setMsg is called.
     */
    private String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
