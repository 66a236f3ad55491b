/*
 * Reply to room login under message code 2, with the result byte at tag 1 and the message at tag
 * 2; both are boxed, so they stay null until set.
 */
package com.quadatra.voice.lib.tlv.protocol;

import com.renvatec.tlv.annotation.TlvMsg;
import com.renvatec.tlv.annotation.TlvSignalField;
import com.renvatec.tlv.signal.TlvSignal;

/**
 * 登录房间的回复
 */
@TlvMsg(moduleId = 0x00000000, msgCode = 0x00000002)
public class LoginRoomResp extends TlvSignal {

	// MessageCode.RESULT_OK 成功
	@TlvSignalField(tag = 1)
	private Byte result;

	@TlvSignalField(tag = 2)
	private String msg;

	public Byte getResult() {
		return result;
	}

	public void setResult(Byte result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
