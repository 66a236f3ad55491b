/*
 * Reply to OnMicReq under code 0x16, carrying result at tag 1 and the message at tag 2, with boxed
 * fields that stay null until set.
 */
package com.quadatra.voice.lib.tlv.protocol;

import com.renvatec.tlv.annotation.TlvMsg;
import com.renvatec.tlv.annotation.TlvSignalField;
import com.renvatec.tlv.signal.TlvSignal;

/**
 * 上麦/下麦的回复
 */
@TlvMsg(moduleId = 0x00000000, msgCode = 0x00000016)
public class OnMicResp extends TlvSignal {

	// MessageCode.RESULT_OK 成功
	@TlvSignalField(tag = 1)
	private Byte result;

	@TlvSignalField(tag = 2)
	private String msg;

	/**
	 * Tag 3 here, whereas OnMicReq sends micType at tag 4.
	 */
	@TlvSignalField(tag = 3)
	private Byte micType;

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

	public Byte getMicType() {
		return micType;
	}

	public void setMicType(Byte micType) {
		this.micType = micType;
	}
}
