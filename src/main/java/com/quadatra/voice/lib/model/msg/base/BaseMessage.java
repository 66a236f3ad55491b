/*
 * Holds a message id fixed by each subclass's constructor; it cannot change afterwards.
 */
package com.quadatra.voice.lib.model.msg.base;

/**
 * 消息的基类，msgId 见 MessageId
 */
public class BaseMessage {

    private final int msgId;

    public BaseMessage(int msgId) {
        this.msgId = msgId;
    }

    public int getMsgId() {
        return msgId;
    }
}
