/*
 * Converts message objects to packet bytes and back, using field metadata from TlvStore.
 * encodeSignal builds the body first so its size can go into the header's length, then writes the
 * header and appends the body. Decoding takes two calls. decodeHeader parses the first 12 bytes;
 * decodeTlvSignal then picks the class from moduleId and msgCode and reads a body array starting
 * at offset 0, so the caller must split the packet. All numbers pass through write and read.
 */
package com.renvatec.tlv.util;

import android.util.SparseArray;

import com.renvatec.tlv.TlvStore;
import com.renvatec.tlv.convertor.Unsigned;
import com.renvatec.tlv.header.TlvAccessHeader;
import com.renvatec.tlv.meta.TlvFieldMeta;
import com.renvatec.tlv.meta.TlvHeaderFieldMeta;
import com.renvatec.tlv.signal.TlvSignal;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * 信令的编解码。一个包 = 包头（TlvAccessHeader，12 字节）+ 包体；包体是按 tag 排列的字段，
 * 每个字段为 tag（TAG_SIZE 字节）、length（LENGTH_SIZE 字节）、值（length 字节），都是大端。
 * 值：String 为 UTF-8，byte[] 原样，数字按类型宽度或 Unsigned 的宽度；为 null 的字段不编码，解码时跳过未知的 tag。
 */
public class TlvCodecUtil {
    /**
     * Must equal the header widths 1+1+4+2+2+2 = 12, because encodeSignal adds it to the body size
     * rather than counting the header bytes.
     */
    public static final int HEADER_LENGTH = 12;
    public static final int TAG_SIZE = 1;
    /**
     * Two length bytes cap a single value at 65535 bytes; a longer String or byte[] makes write
     * throw.
     */
    public static final int LENGTH_SIZE = 2;

    public static TlvAccessHeader buildHeader(long id, int moduleId, int msgCode) {
        TlvAccessHeader header = new TlvAccessHeader();
        header.setMessageId(id);
        header.setModuleId(moduleId);
        header.setMsgCode(msgCode);
        return header;
    }

    /** 编码整个包，并把包长写进包头的 length */
    public static byte[] encodeSignal(TlvSignal signal, TlvStore store) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // SparseArray keeps its keys sorted, so valueAt walks the fields in ascending tag order.
        SparseArray<TlvFieldMeta> metas = store.getTlvFieldMeta(signal.getClass());
        for (int i = 0; i < metas.size(); i++) {
            TlvFieldMeta meta = metas.valueAt(i);
            Object value = meta.getField().get(signal);
            // A null field writes nothing, not even its tag, so after decoding it keeps the new
            // object's default.
            if (value != null) {
                byte[] bytes = toBytes(value, meta.getUnsigned());
                write(body, meta.getTag(), TAG_SIZE);
                write(body, bytes.length, LENGTH_SIZE);
                body.write(bytes);
            }
        }
        TlvAccessHeader header = signal.getHeader();
        // Example: tag 1 holding String "ab" takes 1+2+2 = 5 bytes, and tag 2 holding an Integer
        // takes 1+2+4 = 7, so length = 12 + 12 = 24.
        header.setLength(HEADER_LENGTH + body.size());
        ByteArrayOutputStream out = new ByteArrayOutputStream(header.getLength());
        for (TlvHeaderFieldMeta meta : store.getTlvHeaderFieldMeta(header.getClass())) {
            Field field = meta.getField();
            // Each header field must be a Number; it is widened to long and cut to its width, so
            // msgType 5 becomes the single byte 0x05.
            write(out, ((Number) field.get(header)).longValue(), width(field.getType(), meta.getUnsigned()));
        }
        body.writeTo(out);
        return out.toByteArray();
    }

    public static TlvAccessHeader decodeHeader(Class<? extends TlvAccessHeader> clazz, byte[] buf, TlvStore store)
            throws IllegalAccessException, InstantiationException {
        TlvAccessHeader header = clazz.newInstance();
        int offset = 0;
        for (TlvHeaderFieldMeta meta : store.getTlvHeaderFieldMeta(clazz)) {
            Field field = meta.getField();
            int width = width(field.getType(), meta.getUnsigned());
            // Fields are read back to back in the order the store returns them; for
            // TlvAccessHeader in index order, the offsets are 0, 1, 2, 6, 8 and 10.
            field.set(header, toNumber(read(buf, offset, width), field.getType()));
            offset += width;
        }
        return header;
    }

    /** 按包头的 moduleId、msgCode 找到信令类并解码包体；未知的消息号抛出异常 */
    public static TlvSignal decodeTlvSignal(TlvAccessHeader header, byte[] body, TlvStore store) throws Exception {
        Class clazz = store.getTypeMeta(header.getModuleId(), header.getMsgCode());
        if (clazz == null) {
            throw new IllegalArgumentException("unknown message " + header.getModuleId() + "/" + header.getMsgCode());
        }
        TlvSignal signal = (TlvSignal) clazz.newInstance();
        SparseArray<TlvFieldMeta> metas = store.getTlvFieldMeta(clazz);
        int offset = 0;
        // Each pass reads one tag-length-value. For example, 01 00 02 61 62 gives tag 1, length 2
        // and value "ab", and offset moves to 5.
        while (offset < body.length) {
            int tag = (int) read(body, offset, TAG_SIZE);
            int length = (int) read(body, offset + TAG_SIZE, LENGTH_SIZE);
            offset += TAG_SIZE + LENGTH_SIZE;
            // read already throws if the tag or length bytes are missing; this check catches a
            // value that runs past the end.
            if (offset + length > body.length) {
                throw new IllegalArgumentException("field " + tag + " is cut short");
            }
            TlvFieldMeta meta = metas.get(tag);
            // An unknown tag is skipped, but offset still advances by its length, so the next
            // field stays aligned.
            if (meta != null) {
                // Numbers are read at the wire length, not the field's width, so a 2-byte value
                // fills an int field as 0 to 65535.
                meta.getField().set(signal, fromBytes(body, offset, length, meta.getField().getType()));
            }
            offset += length;
        }
        return signal;
    }

    /**
     * Boxed numbers reach width through value.getClass(), which is why width also matches Byte,
     * Short, Integer and Long; any other type throws.
     */
    private static byte[] toBytes(Object value, Unsigned unsigned) {
        if (value instanceof String) {
            return ((String) value).getBytes(StandardCharsets.UTF_8);
        }
        if (value instanceof byte[]) {
            return (byte[]) value;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(8);
        write(out, ((Number) value).longValue(), width(value.getClass(), unsigned));
        return out.toByteArray();
    }

    private static Object fromBytes(byte[] buf, int offset, int length, Class type) {
        if (type == String.class) {
            return new String(buf, offset, length, StandardCharsets.UTF_8);
        }
        if (type == byte[].class) {
            return Arrays.copyOfRange(buf, offset, offset + length);
        }
        // read is unsigned and toNumber narrows the result, so the single byte 0xFF gives -1 in a
        // byte field and 255 in an int field.
        return toNumber(read(buf, offset, length), type);
    }

    private static int width(Class type, Unsigned unsigned) {
        // An Unsigned setting wins over the Java type, so a long marked UINT32 takes 4 bytes, not
        // 8.
        if (unsigned != Unsigned.NONE) {
            return unsigned.getSize();
        }
        if (type == byte.class || type == Byte.class) {
            return 1;
        } else if (type == short.class || type == Short.class) {
            return 2;
        } else if (type == int.class || type == Integer.class) {
            return 4;
        } else if (type == long.class || type == Long.class) {
            return 8;
        }
        throw new IllegalArgumentException("unsupported type " + type);
    }

    private static Object toNumber(long value, Class type) {
        if (type == byte.class || type == Byte.class) {
            return (byte) value;
        } else if (type == short.class || type == Short.class) {
            return (short) value;
        } else if (type == int.class || type == Integer.class) {
            return (int) value;
        } else if (type == long.class || type == Long.class) {
            return value;
        }
        throw new IllegalArgumentException("unsupported type " + type);
    }

    /** 大端写入 width 字节；值放不下（有符号或无符号都不行）时抛出异常 */
    private static void write(ByteArrayOutputStream out, long value, int width) {
        // Accepts values from -2^(8w-1) up to 2^(8w)-1, covering both signed and unsigned ranges.
        // For width 2 that is -32768 to 65535; width 8 takes any long.
        if (width < 8 && (value < -(1L << (width * 8 - 1)) || value >= 1L << (width * 8))) {
            throw new IllegalArgumentException(value + " does not fit in " + width + " bytes");
        }
        for (int i = width - 1; i >= 0; i--) {
            out.write((int) (value >>> (i * 8)));
        }
    }

    /** 大端读出 width 字节（无符号） */
    private static long read(byte[] buf, int offset, int width) {
        if (offset + width > buf.length) {
            throw new IllegalArgumentException("packet is cut short");
        }
        long value = 0;
        for (int i = 0; i < width; i++) {
            // & 0xFF stops sign extension, so the bytes 0x01 0xF4 give 500 and a single 0xFF gives
            // 255, never -1.
            value = (value << 8) | (buf[offset + i] & 0xFF);
        }
        return value;
    }
}
