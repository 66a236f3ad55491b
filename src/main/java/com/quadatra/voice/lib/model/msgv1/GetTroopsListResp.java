/*
 * Received reply tagged MSG_GET_TROOPS_LIST_RES that holds a list of UserMicInfo entries.
 */
package com.quadatra.voice.lib.model.msgv1;

import com.quadatra.voice.lib.model.msg.base.BaseRevMessage;

import java.util.List;

public class GetTroopsListResp extends BaseRevMessage {

    private List<UserMicInfo> userMicInfos;

    public GetTroopsListResp() {
        super(MessageId.MSG_GET_TROOPS_LIST_RES);
    }

    /**
     * The accessors are named for third users but read and write userMicInfos. The list is kept by
     * reference and is null until set.
     */
    public List<UserMicInfo> getThirdUsers() {
        return userMicInfos;
    }

    public void setThirdUsers(List<UserMicInfo> thirdUsers) {
        this.userMicInfos = thirdUsers;
    }
}
