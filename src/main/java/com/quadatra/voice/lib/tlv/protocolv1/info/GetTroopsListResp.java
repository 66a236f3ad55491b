/*
 * Response signal for the group list: a v1 TlvSignal with module id 46080 and message code 32,
 * carrying a result code, a message and a list of user strings under tags 1 to 3.
 */
package com.quadatra.voice.lib.tlv.protocolv1.info;

import com.renvatec.tlv.annotation.TlvMsg;
import com.renvatec.tlv.annotation.TlvSignalField;
import com.renvatec.tlv.convertor.Unsigned;
import com.renvatec.tlv.v1.TlvSignal;

import java.util.List;

/**
 * <p/>
 * Description: 获取群列表返回
 */
@TlvMsg(
        moduleId = 46080,
        msgCode = 32
)
public class GetTroopsListResp extends TlvSignal {

    /**
     * Held as a Long because the tag is marked unsigned 32-bit, whose range 0 to 4294967295
     * exceeds int; it starts at 0, not null.
     */
    @TlvSignalField(tag = 1, unsigned = Unsigned.UINT32)
    private Long result = Long.valueOf(0);

    @TlvSignalField(tag = 2)
    private String msg;

    @TlvSignalField(tag = 3)
    private List<String> thirdUsers;

    public Long getResult() {
        return result;
    }

    public void setResult(Long result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<String> getThirdUsers() {
        return thirdUsers;
    }

    public void setThirdUsers(List<String> thirdUsers) {
        this.thirdUsers = thirdUsers;
    }

    /**
     * A fresh object prints as GetTroopsListResp{result=0, msg='null', thirdUsers=null}.
     */
    @Override
    public String toString() {
        return "GetTroopsListResp{" +
                "result=" + result +
                ", msg='" + msg + '\'' +
                ", thirdUsers=" + thirdUsers +
                '}';
    }
}
