/*
 * Jitter buffer reached through a long handle that audio_buffer_init returns and
 * audio_buffer_destroy ends; packets with timestamp, span and sequence are put in, fetched by
 * desired span with a start offset, and the buffer is advanced by audio_buffer_tick.
 */
package com.norletix.audio.interfaces;

public interface JitterBuffer {

    public int audio_buffer_get(long handle, JitterBufferPackage packageAudio, int desired_span, int[] start_offset);

    public void audio_buffer_put(long handle, JitterBufferPackage packageAudio);

    public void audio_buffer_destroy(long handle);

    public int audio_buffer_get_pointer_timestamp(long handle);

    public long audio_buffer_init(int step_size_rate);

    public void audio_buffer_tick(long handle);

    public int audio_buffer_ctl(long handle, int request, int[] ptr);

    public int audio_buffer_update_delay(long handle, JitterBufferPackage packageAudio, int[] start_offset);

    public static class JitterBufferPackage {

        public byte[] data;
        public int len;
        public int timestamp;
        public int span;
        public short sequence;
        public int user_data;
    }
}
