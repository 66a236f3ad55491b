/*
 * Pairs a reflected header field with its index and Unsigned width. compareTo looks only at index,
 * so sorted entries follow index order and two fields with the same index compare as equal.
 */
package com.renvatec.tlv.meta;

import com.renvatec.tlv.convertor.Unsigned;

import java.lang.reflect.Field;

/**
 * 包头类里一个 @TlvHeaderField 字段，按 index 排序
 */
public class TlvHeaderFieldMeta implements Comparable<TlvHeaderFieldMeta> {
    private final Field field;
    private final int index;
    private final Unsigned unsigned;

    public TlvHeaderFieldMeta(Field field, int index, Unsigned unsigned) {
        this.field = field;
        this.index = index;
        this.unsigned = unsigned;
    }

    public Field getField() {
        return field;
    }

    public Unsigned getUnsigned() {
        return unsigned;
    }

    @Override
    public int compareTo(TlvHeaderFieldMeta other) {
        return Integer.compare(index, other.index);
    }
}
