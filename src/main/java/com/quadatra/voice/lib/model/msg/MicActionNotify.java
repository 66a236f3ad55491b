/*
 * Message tagged MSG_ACTION_NOTIFY that extends the plain base message class and carries no
 * fields.
 */
package com.quadatra.voice.lib.model.msg;

import com.quadatra.voice.lib.model.msg.base.BaseMessage;

/**
 * 服务器广播起麦
 */
public class MicActionNotify extends BaseMessage {

    public MicActionNotify() {
        super(MessageId.MSG_ACTION_NOTIFY);
    }
}
