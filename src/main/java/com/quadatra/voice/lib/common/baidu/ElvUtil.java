/*
 * Frames and parses a binary type-length-value protocol: each frame is a 4-byte big-endian type, a
 * 4-byte big-endian payload length, then the payload. The upload helpers build parameter,
 * audio-data and finish frames through encode. decode splits a received buffer into Result objects
 * by calling decodeOne repeatedly, each call starting at the previous frame's byteEnd.
 */
package com.quadatra.voice.lib.common.baidu;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;

/**
 * 二进制协议
 *
 */

public class ElvUtil {
    public final static int TYPE_UPLOAD_PARAM = 0x10;
    public final static int TYPE_UPLOAD_DATA = 0x11;
    public final static int TYPE_UPLOAD_FINISH = 0x12;
    public final static int TYPE_DOWNLOAD_RESULT = 0x50;
    public final static int TYPE_DOWNLOAD_FINISH = 0x51;

    public static byte[] paramUpload(String param) {
        // Uses the platform default charset; passing -1 tells encode to take the whole array
        // length.
        byte[] bytes = param.getBytes();
        int value_len = -1; //用bytes的长度作为长度
        return encode(TYPE_UPLOAD_PARAM, bytes, value_len);
    }

    /**
     * Only the first len bytes are framed, so a partly filled buffer can be passed as is; len 320
     * yields a 328-byte frame whose header is 00 00 00 11 00 00 01 40.
     */
    public static byte[] dataUpload(byte[] bytes, int len) {
        return encode(TYPE_UPLOAD_DATA, bytes, len);
    }

    public static byte[] dataFinish() {
        // An empty payload gives an 8-byte frame with type 0x12 and length 0.
        return encode(TYPE_UPLOAD_FINISH, new byte[]{}, 0);
    }

    public static ArrayList<Result> decode(byte[] bytes) {
        ArrayList<Result> resList = new ArrayList<>();
        Result res;
        int offset = 0;
        // Fewer than 8 bytes cannot hold even one header, so this throws, whereas a truncated
        // later frame just ends the loop.
        if (bytes.length < 8)
            throw new RuntimeException("bytes length is :" + bytes.length);

        // Stops at the first null result: 13 bytes holding one 5-byte frame give byteEnd 13, then
        // 0 bytes remain and decodeOne returns null. Incomplete trailing bytes are dropped without
        // notice.
        do {
            res = decodeOne(bytes, offset);

            if (res != null) {
                offset = res.byteEnd;
                resList.add(res);
            }

        } while (res != null);

        return resList;
    }

    private static Result decodeOne(byte[] bytes, int offset) {
        int remainLen = bytes.length - offset;
        Result res = null;
        if (remainLen < 8)
            return res;

        int type = ByteBuffer.wrap(bytes, offset, 4).order(ByteOrder.BIG_ENDIAN).asIntBuffer().get();
        offset += 4;
        int value_len = ByteBuffer.wrap(bytes, offset, 4).order(ByteOrder.BIG_ENDIAN).asIntBuffer().get();
        offset += 4;

        // A negative length, or one running past the buffer, ends decoding rather than reading out
        // of range.
        if (value_len < 0 || value_len > bytes.length - offset)
            return null;

        String str = null;
        // A zero-length frame yields a Result whose result string is null.
        if (value_len > 0) {
            str = new String(bytes, offset, value_len);
        }

        res = new Result();
        res.type = type;
        res.byteEnd = offset + value_len;
        res.result = str;
        return res;
    }

    private static byte[] encode(int type, final byte[] bytes, int value_len) {
        if (value_len < 0)
            value_len = bytes.length;

        // ByteBuffer.allocate is big-endian by default, so the two ints written through the
        // IntBuffer view form the big-endian header.
        ByteBuffer byteBuffer = ByteBuffer.allocate(8 + value_len);
        IntBuffer intBuffer = byteBuffer.asIntBuffer();
        // Writing through the view leaves byteBuffer's own position at 0, which is why it is moved
        // to 8 before the payload copy.
        intBuffer.put(type).put(value_len);

        ((Buffer) byteBuffer).position(8);
        byteBuffer.put(bytes, 0, value_len);

        ((Buffer) byteBuffer).position(0);
        // array() returns the whole backing array whatever the position.
        return byteBuffer.array();
    }

    /**
     * byteEnd is the offset just past the frame and seeds the next decodeOne call; byteBegin is
     * not assigned here.
     */
    static public class Result {
        public int type;
        public String result;
        public int byteBegin;
        public int byteEnd;

        @Override
        public String toString() {

            return "type:" + Integer.toHexString(this.type) + " ; str :" + this.result;
        }
    }

}
