/*
 * Round-trips each message class from MessageBuilder's list through TlvManager, and checks that
 * malformed or oversized packets give null. setUp registers those classes with the codec, so
 * decode can map a message code back to a class. The round trip fills every TlvSignalField by
 * reflection with edge values, encodes, checks the length and code bytes in the header, decodes,
 * and compares the field values keyed by tag.
 */
package com.renvatec.tlv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quadatra.voice.lib.tlv.MessageBuilder;
import com.quadatra.voice.lib.tlv.MessageCode;
import com.quadatra.voice.lib.tlv.protocol.LogoutRoomReq;
import com.quadatra.voice.lib.tlv.protocol.SendMessageReq;
import com.renvatec.tlv.annotation.TlvMsg;
import com.renvatec.tlv.annotation.TlvSignalField;
import com.renvatec.tlv.signal.TlvSignal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/** The voice protocol's TLV codec: every live message and the packets it refuses. */
@RunWith(RobolectricTestRunner.class)
public class TlvManagerTest {
    private final TlvManager tlv = TlvManager.getInstance();

    @Before
    public void setUp() {
        // Registers the message classes before each test; otherwise decode would have no class to
        // map a code to.
        tlv.addTypeMetaCache(MessageBuilder.builderMessageClassList());
    }

    @Test
    public void everyLiveMessageComesBackAsSent() throws Exception {
        for (Class<?> type : MessageBuilder.builderMessageClassList()) {
            TlvSignal sent = (TlvSignal) type.getDeclaredConstructor().newInstance();
            // Field counter, so each annotated field gets a different value.
            int n = 0;
            for (Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(TlvSignalField.class)) {
                    field.setAccessible(true);
                    field.set(sent, sample(field.getType(), ++n));
                }
            }
            int code = type.getAnnotation(TlvMsg.class).msgCode();
            sent.setHeader(tlv.buildHeader(code));
            // A non-default msgType, to check that it survives decoding.
            sent.getHeader().setMsgType((byte) 5);
            byte[] data = tlv.encodeData(sent);
            // header: version, msgType, messageId u32, length u16 (the whole packet), moduleId u16, msgCode u16
            assertEquals(data.length, ((data[6] & 0xFF) << 8) | (data[7] & 0xFF));
            assertEquals(code, ((data[10] & 0xFF) << 8) | (data[11] & 0xFF));
            TlvSignal got = tlv.decode(data);
            // the heartbeat request and its answer share a code, which decodes as the answer
            assertEquals(code, got.getClass().getAnnotation(TlvMsg.class).msgCode());
            // The message id set by buildHeader must come back unchanged.
            assertEquals(sent.getHeader().getMessageId(), got.getHeader().getMessageId());
            assertEquals(5, got.getHeader().getMsgType());
            // The class name labels a failure, so the failing message is visible.
            assertEquals(type.getSimpleName(), values(sent), values(got));
        }
    }

    @Test
    public void shortCutOversizedAndUnknownPacketsAreRefused() throws Exception {
        LogoutRoomReq req = new LogoutRoomReq();
        req.setUserId("u1");
        req.setHeader(tlv.buildHeader(MessageCode.MSGCODE_LOGOUTROOMREQ));
        byte[] data = tlv.encodeData(req);
        // Eleven bytes cannot hold the 12-byte header: 1 + 1 + 4 + 2 + 2 + 2.
        assertNull(tlv.decode(Arrays.copyOf(data, 11))); // shorter than the header
        assertNull(tlv.decode(Arrays.copyOf(data, data.length - 1))); // shorter than the header says
        byte[] cut = Arrays.copyOf(data, data.length - 1);
        // Lowering the length byte makes the header match the shortened data, so only the cut
        // field can cause the refusal.
        cut[7]--; // the header agrees, the last field is cut short
        assertNull(tlv.decode(cut));

        // 0x77 is not the code of any registered class.
        req.setHeader(tlv.buildHeader(0x77));
        assertNull(tlv.decode(tlv.encodeData(req))); // unknown code

        SendMessageReq big = MessageBuilder.builderSendMessageReq();
        // 70000 bytes cannot fit in the u16 length, whose maximum is 65535, so encoding gives
        // null.
        big.setMsgBody(new byte[70000]);
        assertNull(tlv.encodeData(big)); // longer than the header's length can say
    }

    /**
     * Values chosen to test sign and width. Bytes are negative, ints lie beyond 16 bits and are
     * negative (n = 3 gives -70003), longs sit near Long.MIN_VALUE, strings are non-ASCII, and
     * byte arrays end in 0xFF.
     */
    private static Object sample(Class<?> type, int n) {
        if (type == String.class) {
            return "房间" + n;
        } else if (type == Byte.class) {
            return (byte) -n;
        } else if (type == Integer.class) {
            return -70000 - n;
        } else if (type == Long.class) {
            return Long.MIN_VALUE + n;
        }
        return new byte[]{(byte) n, -1};
    }

    /**
     * A TreeMap sorts by tag, so two signals compare equal whatever the field order. Byte arrays
     * are turned into text so they compare by content.
     */
    private static Map<Integer, String> values(TlvSignal signal) throws IllegalAccessException {
        Map<Integer, String> values = new TreeMap<>();
        for (Field field : signal.getClass().getDeclaredFields()) {
            TlvSignalField tlv = field.getAnnotation(TlvSignalField.class);
            if (tlv != null) {
                field.setAccessible(true);
                Object value = field.get(signal);
                values.put(tlv.tag(), value instanceof byte[] ? Arrays.toString((byte[]) value) : String.valueOf(value));
            }
        }
        return values;
    }
}
