/*
 * Base for message classes: the codec encodes the subclass's tagged fields as the body and writes
 * this header ahead of them.
 */
package com.renvatec.tlv.signal;

import com.renvatec.tlv.Tlvable;
import com.renvatec.tlv.header.TlvAccessHeader;

/**
 * 信令：包头加上子类里用 @TlvSignalField 标出的字段
 */
public class TlvSignal implements Tlvable {
    private TlvAccessHeader header;

    public TlvAccessHeader getHeader() {
        return header;
    }

    public void setHeader(TlvAccessHeader header) {
        this.header = header;
    }
}
