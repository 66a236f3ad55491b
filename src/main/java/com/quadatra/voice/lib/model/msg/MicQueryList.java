/*
 * Message tagged MSG_MIC_QUERY_LIST that carries no fields beyond its base class.
 */
package com.quadatra.voice.lib.model.msg;

import com.quadatra.voice.lib.model.msg.base.BaseMessage;

/**
 * 查询麦序
 */
public class MicQueryList extends BaseMessage {

    public MicQueryList() {
        super(MessageId.MSG_MIC_QUERY_LIST);
    }

}
