/*
 * Outgoing request tagged MSG_GET_TROOPS_LIST_REQ with no payload fields beyond its send base.
 */
package com.quadatra.voice.lib.model.msgv1;

import com.quadatra.voice.lib.model.msg.base.BaseSendMessage;

public class GetTroopsListReq extends BaseSendMessage {

    public GetTroopsListReq() {
        super(MessageId.MSG_GET_TROOPS_LIST_REQ);
    }
}
