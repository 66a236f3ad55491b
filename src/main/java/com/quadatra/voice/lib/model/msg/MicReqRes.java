/*
 * Reply fixed to MSG_MIC_REQ_RES; it inherits result and msg from BaseRevMessage and adds only
 * micType.
 */
package com.quadatra.voice.lib.model.msg;

import com.quadatra.voice.lib.model.msg.base.BaseRevMessage;

/**
 * 上麦/下麦的回复
 */
public class MicReqRes extends BaseRevMessage {

    private byte micType;

    public MicReqRes() {
        super(MessageId.MSG_MIC_REQ_RES);
    }

    public byte getMicType() {
        return micType;
    }

    public void setMicType(byte micType) {
        this.micType = micType;
    }
}
