/*
 * Heartbeat signal whose annotation gives module 0 and code 0x99, with timestamp under tag 1 and
 * sessionId under tag 2; sessionId has a setter but no getter.
 */
package com.quadatra.voice.lib.tlv.protocol;

import com.renvatec.tlv.annotation.TlvMsg;
import com.renvatec.tlv.annotation.TlvSignalField;
import com.renvatec.tlv.signal.TlvSignal;

/**
 * 心跳请求（UDP 时 sessionId 为时间戳）
 */
@TlvMsg(moduleId = 0x00000000, msgCode = 0x00000099)
public class HeartbeatReq extends TlvSignal {

	@TlvSignalField(tag = 1)
	private Long timestamp;

	@TlvSignalField(tag = 2)
	private String sessionId;

	public Long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
