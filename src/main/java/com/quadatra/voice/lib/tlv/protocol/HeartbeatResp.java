/*
 * Declares only the two tagged fields and no accessors, so within this class their values are
 * reachable only reflectively.
 */
package com.quadatra.voice.lib.tlv.protocol;

import com.renvatec.tlv.annotation.TlvMsg;
import com.renvatec.tlv.annotation.TlvSignalField;
import com.renvatec.tlv.signal.TlvSignal;

/**
 * 心跳的回复：与心跳请求同一消息号、同样的字段（服务器把请求的字段原样带回）。
 * 同一消息号解码为后登记的本类。
 */
@TlvMsg(moduleId = 0x00000000, msgCode = 0x00000099)
public class HeartbeatResp extends TlvSignal {

	@TlvSignalField(tag = 1)
	private Long timestamp;

	@TlvSignalField(tag = 2)
	private String sessionId;
}
