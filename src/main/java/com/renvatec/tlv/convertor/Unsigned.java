package com.renvatec.tlv.convertor;

/**
 * 无符号字段在线上占的字节数；NONE 按 Java 类型的宽度（byte 1、short 2、int 4、long 8）
 */
public enum Unsigned {
    NONE(0),
    UINT16(2),
    UINT32(4);

    private final int size;

    Unsigned(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }
}
