/*
 * Holds the fields of one send-message request as a TlvSignal, with the class tagged as module 0,
 * message code 5 through TlvMsg and each field given a numbered tag through TlvSignalField.
 * Callers fill the fields through the setters. Every field is an object type or an array, so a
 * field that is never set stays null. Declaration order differs from tag order: tags run from 1 to
 * 15 and each is used once.
 */
package com.quadatra.voice.lib.tlv.protocol;

import com.renvatec.tlv.annotation.TlvMsg;
import com.renvatec.tlv.annotation.TlvSignalField;
import com.renvatec.tlv.signal.TlvSignal;

/**
 * 封装对发送消息的请求
 */
@TlvMsg(moduleId = 0x00000000, msgCode = 0x00000005)
public class SendMessageReq extends TlvSignal{
	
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
	 * 消息类型
	 */
	@TlvSignalField(tag=4)
	private Byte msgType;
	
	/**
	 * 消息体
	 */
	@TlvSignalField(tag=5)
	private byte[] msgBody;

	/**
	 * 针对不同类型消息的营养字段
	 */
	@TlvSignalField(tag=6)
	private String textMsg;
	
	/**
	 * Tag 7 follows textMsg's tag 6, but from here on the fields are not declared in tag order.
	 */
	@TlvSignalField(tag = 7)
	private String voiceUrl;

	/**
	 * Declared ahead of the fields with tags 8 and 9.
	 */
	@TlvSignalField(tag = 10)
	private Integer sampleRate;
	
	//expand1
	@TlvSignalField(tag=8)
	private byte[] ext1;
	
	@TlvSignalField(tag=9)
	private String ext2;

	/**
	 * Tag 15 is the highest tag in the class, though the field sits between tags 9 and 11.
	 */
	@TlvSignalField(tag=15)
	private String ext3;
	
	@TlvSignalField(tag=11)
	private Byte voiceEncodeType;

	//时间戳
	@TlvSignalField(tag=12)
	private Long timestemp;
	
	//音量
	@TlvSignalField(tag=13)
	private Long avgPower;

	/**
	 * Tag 14 comes after tag 13 on avgPower.
	 */
	@TlvSignalField(tag = 14)
	private Integer voiceDuration;
	
	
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

	public Byte getMsgType() {
		return msgType;
	}

	public void setMsgType(Byte msgType) {
		this.msgType = msgType;
	}

	/**
	 * Returns the stored array itself, not a copy, so changes the caller makes to it also change
	 * this request.
	 */
	public byte[] getMsgBody() {
		return msgBody;
	}

	public void setMsgBody(byte[] msgBody) {
		this.msgBody = msgBody;
	}

	
	public byte[] getExt1() {
		return ext1;
	}

	public void setExt1(byte[] ext1) {
		this.ext1 = ext1;
	}

	public String getExt2() {
		return ext2;
	}

	public void setExt2(String ext2) {
		this.ext2 = ext2;
	}

	/**
	 * Returns an empty string instead of listing any field values.
	 */
	@Override
	public String toString() {
		return "";
	}

	public String getTextMsg() {
		return textMsg;
	}

	public void setTextMsg(String textMsg) {
		this.textMsg = textMsg;
	}

	public String getVoiceUrl() {
		return voiceUrl;
	}

	public void setVoiceUrl(String voiceUrl) {
		this.voiceUrl = voiceUrl;
	}

	public Integer getSampleRate() {
		return sampleRate;
	}

	public void setSampleRate(Integer sampleRate) {
		this.sampleRate = sampleRate;
	}

	public Byte getVoiceEncodeType() {
		return voiceEncodeType;
	}

	public void setVoiceEncodeType(Byte voiceEncodeType) {
		this.voiceEncodeType = voiceEncodeType;
	}

	public Long getTimestemp() {
		return timestemp;
	}

	public void setTimestemp(Long timestemp) {
		this.timestemp = timestemp;
	}

	public Long getAvgPower() {
		return avgPower;
	}

	public void setAvgPower(Long avgPower) {
		this.avgPower = avgPower;
	}

	public Integer getVoiceDuration() {
		return voiceDuration;
	}

	public void setVoiceDuration(Integer voiceDuration) {
		this.voiceDuration = voiceDuration;
	}

	public String getExt3() {
		return ext3;
	}

	public void setExt3(String ext3) {
		this.ext3 = ext3;
	}
}
