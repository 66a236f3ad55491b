/*
 * Holds the packet header as plain fields that the codec reads and writes by reflection, each at
 * the width its Unsigned value or Java type gives. Each @TlvHeaderField index ranks the field
 * among the others. There is no setter for version, so a new header encodes it as the field's
 * default 0.
 */
package com.renvatec.tlv.header;

import com.renvatec.tlv.Tlvable;
import com.renvatec.tlv.annotation.TlvHeaderField;
import com.renvatec.tlv.convertor.Unsigned;

/**
 * 12 字节的包头（大端）：version u8 | msgType u8 | messageId u32 | length u16 | moduleId u16 | msgCode u16。
 * length 是整个包的长度（含包头）。
 */
public class TlvAccessHeader implements Tlvable {

    /** 协议版本，目前为 0 */
    @TlvHeaderField(index = 0)
    private byte version;

    /** 0 信令，1 TCP 心跳，5 消息/数据，6 UDP 心跳 */
    @TlvHeaderField(index = 1)
    private byte msgType;

    /**
     * A u32 is kept in a long so that a wire value such as 0xFFFFFFFF reads back as 4294967295
     * rather than a negative int.
     */
    @TlvHeaderField(index = 2, unsigned = Unsigned.UINT32)
    private long messageId;

    /**
     * encodeSignal sets this to 12 plus the body size, so any value set by hand is overwritten on
     * encode.
     */
    @TlvHeaderField(index = 3, unsigned = Unsigned.UINT16)
    private int length;

    @TlvHeaderField(index = 4, unsigned = Unsigned.UINT16)
    private int moduleId;

    @TlvHeaderField(index = 5, unsigned = Unsigned.UINT16)
    private int msgCode;

    public byte getMsgType() {
        return msgType;
    }

    public void setMsgType(byte msgType) {
        this.msgType = msgType;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public int getMsgCode() {
        return msgCode;
    }

    public void setMsgCode(int msgCode) {
        this.msgCode = msgCode;
    }
}
