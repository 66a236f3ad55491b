/*
 * Request signal for logging into a room, built as a TlvSignal subclass whose @TlvMsg annotation
 * sets module id 0 and message code 1. Ten String fields are each marked with a @TlvSignalField
 * tag from 1 to 10. They carry the app, room and user ids, the operating system type and version,
 * the app version, and device identifiers. A caller fills the fields through the setters before
 * handing the object on, and any field not set stays null.
 */
package com.quadatra.voice.lib.tlv.protocol;

import com.renvatec.tlv.annotation.TlvMsg;
import com.renvatec.tlv.annotation.TlvSignalField;
import com.renvatec.tlv.signal.TlvSignal;

/**
 * 登录房间的请求信令
 */
@TlvMsg(moduleId = 0x00000000, msgCode = 0x00000001)
public class LoginRoomReq extends TlvSignal{
	
	/**
	 * APP ID
	 */
	@TlvSignalField(tag=1)
	private String appId;
	
	/**
	 * 房间号
	 */
	@TlvSignalField(tag=2)
	private String roomId;
	
	/**
	 * 用户ID
	 */
	@TlvSignalField(tag=3)
	private String userId;
	
	/**
	 * 操作系统
	 */
	@TlvSignalField(tag=4)
	private String osType;
	
	/**
	 * 操作系统版本号
	 */
	@TlvSignalField(tag=5)
	private String osVersion;
	
	/**
	 * APP版本号
	 */
	@TlvSignalField(tag=6)
	private String appVesion;
	
	/**
	 * 设备ID(安卓ID)
	 */
	@TlvSignalField(tag=7)
	private String createUuid;
	
	/**
	 * 手机型号
	 */
	@TlvSignalField(tag=8)
	private String createModel;
	
	/**
	 * 系统Imei号
	 */
	@TlvSignalField(tag=9)
	private String createImei;
	
	/**
	 * 系统MAC地址
	 */
	@TlvSignalField(tag=10)
	private String createMac;

	/**
	 * Each getter and setter below returns or stores the reference as given, with no check, so
	 * null or empty strings reach the tagged fields unchanged.
	 */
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

	public String getOsType() {
		return osType;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	/**
	 * These accessors keep the field's spelling appVesion, so code reading or writing tag 6 must
	 * use these exact names.
	 */
	public String getAppVesion() {
		return appVesion;
	}

	public void setAppVesion(String appVesion) {
		this.appVesion = appVesion;
	}

	public String getCreateUuid() {
		return createUuid;
	}

	public void setCreateUuid(String createUuid) {
		this.createUuid = createUuid;
	}

	public String getCreateModel() {
		return createModel;
	}

	public void setCreateModel(String createModel) {
		this.createModel = createModel;
	}

	/**
	 * The IMEI and MAC setters take any string; no length or format is checked here.
	 */
	public String getCreateImei() {
		return createImei;
	}

	public void setCreateImei(String createImei) {
		this.createImei = createImei;
	}

	public String getCreateMac() {
		return createMac;
	}

	public void setCreateMac(String createMac) {
		this.createMac = createMac;
	}

	@Override
	public String toString() {
		return "";
	}
}
