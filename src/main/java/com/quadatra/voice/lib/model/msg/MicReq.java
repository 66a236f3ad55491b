/*
 * Outgoing request fixed to MSG_MIC_REQ; appId, room and user come from BaseSendMessage, and
 * micType is 0 until set.
 */
package com.quadatra.voice.lib.model.msg;

import com.quadatra.voice.lib.model.msg.base.BaseSendMessage;

/**
 * 上麦/下麦请求，micType 见 VoiceConstant.MIC_TYPE_UP/MIC_TYPE_DOWN
 */
public class MicReq extends BaseSendMessage {

    private byte micType;

    public MicReq() {
        super(MessageId.MSG_MIC_REQ);
    }

    public byte getMicType() {
        return micType;
    }

    public void setMicType(byte micType) {
        this.micType = micType;
    }
}
