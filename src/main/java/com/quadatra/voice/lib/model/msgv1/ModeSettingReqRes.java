/*
 * Received reply tagged MSG_MIC_MODE_SETTING_RES with no fields beyond its base class.
 */
package com.quadatra.voice.lib.model.msgv1;

import com.quadatra.voice.lib.model.msg.base.BaseRevMessage;

/**
 * 麦序模式变更消息回复
 */
public class ModeSettingReqRes extends BaseRevMessage {

    public ModeSettingReqRes() {
        super(MessageId.MSG_MIC_MODE_SETTING_RES);
    }

}
