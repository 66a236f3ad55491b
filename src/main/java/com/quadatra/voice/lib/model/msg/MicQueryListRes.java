/*
 * Message tagged MSG_MIC_QUERY_LIST_RES, built on the plain base class and holding no list fields.
 */
package com.quadatra.voice.lib.model.msg;

import com.quadatra.voice.lib.model.msg.base.BaseMessage;

/**
 * 麦序返回的体.
 */
public class MicQueryListRes extends BaseMessage {

    public MicQueryListRes() {
        super(MessageId.MSG_MIC_QUERY_LIST_RES);
    }

}
