/*
 * Outgoing request tagged MSG_MIC_MODE_SETTING that carries one integer mic mode.
 */
package com.quadatra.voice.lib.model.msgv1;

import com.quadatra.voice.lib.model.msg.base.BaseSendMessage;

public class ModeSettingReq extends BaseSendMessage {

    /**
     * This is primitive and defaults to 0 when the setter is never called.
     */
    private int micMode;

    public ModeSettingReq(){
        super(MessageId.MSG_MIC_MODE_SETTING);
    }

    public int getMicMode() {
        return micMode;
    }

    public void setMicMode(int micMode) {
        this.micMode = micMode;
    }
}
