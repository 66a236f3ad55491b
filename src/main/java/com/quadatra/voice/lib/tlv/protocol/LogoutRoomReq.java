/*
 * Room logout request under message code 3 carrying appId, roomId and userId at tags 1 to 3; it is
 * a separate type from BaseSendMessage, so each value has to be set on it directly.
 */
package com.quadatra.voice.lib.tlv.protocol;

import com.renvatec.tlv.annotation.TlvMsg;
import com.renvatec.tlv.annotation.TlvSignalField;
import com.renvatec.tlv.signal.TlvSignal;

/**
 * 登出房间的请求信令
 */
@TlvMsg(moduleId = 0x00000000, msgCode = 0x00000003)
public class LogoutRoomReq extends TlvSignal {

	@TlvSignalField(tag = 1)
	private String appId;

	@TlvSignalField(tag = 2)
	private String roomId;

	@TlvSignalField(tag = 3)
	private String userId;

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
}
