/*
 * Adds the reply fields to BaseMessage; result is a primitive byte, so an unset result reads as 0
 * rather than null.
 */
package com.quadatra.voice.lib.model.msg.base;

/**
 * 服务器的回复：result（MessageCode.RESULT_OK 为成功）和说明
 */
public class BaseRevMessage extends BaseMessage {

    private byte result;
    private String msg;

    public BaseRevMessage(int msgId) {
        super(msgId);
    }

    public byte getResult() {
        return result;
    }

    public void setResult(byte result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
