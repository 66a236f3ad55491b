/*
 * Received reply tagged MSG_MESSAGE_RES that carries one message-type byte.
 */
package com.quadatra.voice.lib.model.msgv1;

import com.quadatra.voice.lib.model.msg.base.BaseRevMessage;

public class MessageRes extends BaseRevMessage {


    /**
     * This is boxed, so getMsgType returns null until a value is set.
     */
    private Byte msgType;

    public MessageRes() {
        super(MessageId.MSG_MESSAGE_RES);
    }

    public Byte getMsgType() {
        return msgType;
    }

    public void setMsgType(Byte msgType) {
        this.msgType = msgType;
    }
}
