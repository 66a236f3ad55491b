package com.cloud.audio;

public class Jitter {

    public native long audio_buffer_init(int span);

    public native void audio_buffer_destroy(long session);

    /* Put one packet into the buffer */
    public native void audio_buffer_put(long session, JitterBufferPacket packet);

    /* Get one packet from the buffer (treating it like a FIFO) */
    public native int audio_buffer_get(long session, JitterBufferPacket packet, int desiredSpan, int[] startOffset);

    /* Let the jitter buffer know it's the time to perform next adjustment */
    public native void audio_buffer_tick(long session);

    /* Used when doing arbitrary queries */
    public native int audio_buffer_ctl(long session, int request, int[] buf);

    public native int audio_buffer_update_delay(long session, JitterBufferPacket packet, int[] startOffset);

    public native int audio_buffer_get_pointer_timestamp(long session);

    public static class JitterBufferPacket {
        public byte[] data;
        public int len;            /* Length of the packet in bytes */
        public int timestamp;      /* Timestamp for the packet */
        public int span;        /* Time covered by the packet (timestamp units) */
        public int user_data;      /* Empty word to be used by client if needed */
        public short sequence;      /* RTP Sequence */
    }


}
