/*
 * Mic up/down request under code 0x15, answered by OnMicResp under 0x16; appId, roomId and userId
 * travel at tags 1 to 3 and micType at tag 4. It holds the same values as MicReq, but its micType
 * is a boxed Byte that stays null until set, where MicReq's primitive byte reads 0.
 */
package com.quadatra.voice.lib.tlv.protocol;

import com.renvatec.tlv.annotation.TlvMsg;
import com.renvatec.tlv.annotation.TlvSignalField;
import com.renvatec.tlv.signal.TlvSignal;

/**
 * 上麦/下麦的请求
 */
@TlvMsg(moduleId = 0x00000000, msgCode = 0x00000015)
public class OnMicReq extends TlvSignal {

	@TlvSignalField(tag = 1)
	private String appId;

	@TlvSignalField(tag = 2)
	private String roomId;

	@TlvSignalField(tag = 3)
	private String userId;

	// VoiceConstant.MIC_TYPE_UP 上麦，MIC_TYPE_DOWN 下麦
	@TlvSignalField(tag = 4)
	private Byte micType;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Byte getMicType() {
		return micType;
	}

	public void setMicType(Byte micType) {
		this.micType = micType;
	}
}
