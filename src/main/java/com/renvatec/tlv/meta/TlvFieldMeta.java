/*
 * Pairs a reflected signal field with its wire tag and Unsigned width. On encode the codec reads
 * the field's value through it, and on decode it looks the entry up by tag.
 */
package com.renvatec.tlv.meta;

import com.renvatec.tlv.convertor.Unsigned;

import java.lang.reflect.Field;

/**
 * 信令类里一个 @TlvSignalField 字段
 */
public class TlvFieldMeta {
    private final Field field;
    private final int tag;
    private final Unsigned unsigned;

    public TlvFieldMeta(Field field, int tag, Unsigned unsigned) {
        this.field = field;
        this.tag = tag;
        this.unsigned = unsigned;
    }

    public Field getField() {
        return field;
    }

    public int getTag() {
        return tag;
    }

    public Unsigned getUnsigned() {
        return unsigned;
    }
}
