// Stand-in for com.cloud.audio.Apm, the JNI face of the native audio library (libquadatra.so), which can't be had here.
// Opus hands on to the Concentus codec; AMR-NB/WB is a plain coder that keeps the real frame sizes and ToC bytes
// (point samples, mu-law); echo cancel, noise and gain pass the audio on unchanged; VAD by energy; linear resampling.
package com.cloud.audio;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusEncoder;
import io.github.jaredmdobson.concentus.OpusException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Apm {
    /** AMR payload bytes per frame type, without the ToC byte. */
    private static final int[] NB_BYTES = {12, 13, 15, 17, 19, 20, 26, 31};
    private static final int[] WB_BYTES = {17, 23, 32, 36, 40, 46, 50, 58, 60};
    private static final int VAD_THRESHOLD = 100;

    private final AtomicLong nextHandle = new AtomicLong(1);
    private final Map<Long, Object> handles = new ConcurrentHashMap<>();
    private int analogLevel;
    private int lastVoice;

    public Apm(int sampleRate, int aecEnable, int aecmEnable, int vadEnable, int agcEnable, int agcLevel, int gain, int delayMs) {
    }

    public void close() {
        handles.clear();
    }

    private long put(Object state) {
        long handle = nextHandle.getAndIncrement();
        handles.put(handle, state);
        return handle;
    }

    // ---- Opus (Concentus)
    public long OpusEncodeCreat(int sampleRate, int channels) {
        try {
            return put(new OpusEncoder(sampleRate, channels, OpusApplication.OPUS_APPLICATION_VOIP));
        } catch (OpusException e) {
            return -1;
        }
    }

    public void OpusEncodeInit(long handle, int bitRate) {
        ((OpusEncoder) handles.get(handle)).setBitrate(bitRate);
    }

    public int OpusEncodeRun(long handle, short[] pcm, byte[] out) {
        try {
            return ((OpusEncoder) handles.get(handle)).encode(pcm, 0, pcm.length, out, 0, out.length);
        } catch (OpusException e) {
            return -1;
        }
    }

    public void OpusEncodeClose(long handle) {
        handles.remove(handle);
    }

    public long OpusDecodeCreat(int sampleRate) {
        try {
            return put(new OpusDecoder(sampleRate, 1));
        } catch (OpusException e) {
            return -1;
        }
    }

    public int OpusDecodeRun(long handle, byte[] in, short[] pcm) {
        try {
            return ((OpusDecoder) handles.get(handle)).decode(in, 0, in.length, pcm, 0, pcm.length, false);
        } catch (OpusException e) {
            return -1;
        }
    }

    public void OpusDecodeClose(long handle) {
        handles.remove(handle);
    }

    // ---- AMR-NB (160 samples a frame) and AMR-WB (320 samples a frame)
    public long AMREncodeCreate(int dtx) {
        return put(NB_BYTES);
    }

    public int AMREncodeRun(long handle, short[] pcm, byte[] out, int mode, int dtx) {
        return amrEncode(NB_BYTES, pcm, out, mode);
    }

    public void AMREncodeClose(long handle) {
        handles.remove(handle);
    }

    public long AMRDecodeCreate() {
        return put(NB_BYTES);
    }

    public void AMRDecodeRun(long handle, byte[] in, short[] pcm, int[] consumeAndOut) {
        amrDecode(NB_BYTES, 160, in, pcm, consumeAndOut);
    }

    public void AMRDecodeClose(long handle) {
        handles.remove(handle);
    }

    public long AmrwbEncoder_open() {
        return put(WB_BYTES);
    }

    public int AmrwbEncoder_pcm2amr(long handle, short[] pcm, byte[] out, int mode, int dtx) {
        return amrEncode(WB_BYTES, pcm, out, mode);
    }

    public void AmrwbEncoder_close(long handle) {
        handles.remove(handle);
    }

    public long AmrwbDecoder_open() {
        return put(WB_BYTES);
    }

    public int AmrwbDecoder_amr2pcm(long handle, byte[] in, short[] pcm, int[] consumeAndOut) {
        return amrDecode(WB_BYTES, 320, in, pcm, consumeAndOut);
    }

    public void AmrwbDecoder_close(long handle) {
        handles.remove(handle);
    }

    /** ToC byte, then one mu-law point sample for each stretch of the frame. */
    private static int amrEncode(int[] table, short[] pcm, byte[] out, int mode) {
        // Unlike an AMR encoder, this writes mu-law point samples into the payload, not coded
        // speech. Only the frame length and the ToC byte, with 0x04 as its quality bit, follow the
        // AMR format. Both callers ignore their handle and dtx.
        int bytes = table[mode];
        out[0] = (byte) ((mode << 3) | 0x04);
        for (int i = 0; i < bytes; i++) {
            out[1 + i] = ulaw(pcm[i * pcm.length / bytes]);
        }
        return bytes + 1;
    }

    private static int amrDecode(int[] table, int samples, byte[] in, short[] pcm, int[] consumeAndOut) {
        int mode = (in[0] >> 3) & 0x0F;
        // Frame types past the speech modes, such as SID or no-data, give no samples here and
        // consume only the ToC byte. An AMR decoder still outputs a full frame for them.
        if (mode >= table.length) {
            consumeAndOut[0] = 1;
            consumeAndOut[1] = 0;
            return 0;
        }
        int bytes = table[mode];
        for (int i = 0; i < samples; i++) {
            float pos = (float) i * bytes / samples;
            int at = (int) pos;
            int a = linear(in[1 + at]);
            int b = at + 1 < bytes ? linear(in[2 + at]) : a;
            pcm[i] = (short) (a + (b - a) * (pos - at));
        }
        consumeAndOut[0] = bytes + 1;
        consumeAndOut[1] = samples;
        return samples;
    }

    private static byte ulaw(int sample) {
        int sign = sample < 0 ? 0x80 : 0;
        int magnitude = Math.min(Math.abs(sample), 32635) + 0x84;
        int exponent = 7;
        for (int mask = 0x4000; (magnitude & mask) == 0 && exponent > 0; mask >>= 1) {
            exponent--;
        }
        int mantissa = (magnitude >> (exponent + 3)) & 0x0F;
        return (byte) ~(sign | (exponent << 4) | mantissa);
    }

    private static int linear(byte ulaw) {
        int u = ~ulaw & 0xFF;
        int exponent = (u >> 4) & 0x07;
        int magnitude = (((u & 0x0F) << 3) + 0x84) << exponent;
        return (u & 0x80) != 0 ? 0x84 - magnitude : magnitude - 0x84;
    }

    // ---- processing: echo cancel, noise and gain leave the audio as it is
    public int ProcessCaptureData(short[] nearEnd, int offset, int gain, int voice) {
        lastVoice = VADActiveVoiceRun(nearEnd, nearEnd.length);
        return 0;
    }

    public int ProcessRenderData(short[] farEnd, int offset) {
        return 0;
    }

    public int ProcessRenderData(short[] farEnd) {
        return 0;
    }

    public int AGCSetAnalogLevel(int level) {
        analogLevel = level;
        return 0;
    }

    public int AGCAnalogLevel() {
        return analogLevel;
    }

    public int VADActiveVoice() {
        return lastVoice;
    }

    /** 1 when the mean absolute amplitude says voice, else 0. */
    public int VADActiveVoiceRun(short[] pcm, int len) {
        long sum = 0;
        for (int i = 0; i < len; i++) {
            sum += Math.abs(pcm[i]);
        }
        return len > 0 && sum / len > VAD_THRESHOLD ? 1 : 0;
    }

    public void bw_run(short[] in, short[] out, int len) {
        System.arraycopy(in, 0, out, 0, len);
    }

    // ---- resampler
    public long ResampleCreate(int inRate, int outRate) {
        return put(new int[]{inRate, outRate});
    }

    public int ResampleRun(long handle, short[] in, int inLen, short[] out) {
        int[] rates = (int[]) handles.get(handle);
        int outLen = Math.min(out.length, (int) ((long) inLen * rates[1] / rates[0]));
        for (int i = 0; i < outLen; i++) {
            double pos = (double) i * rates[0] / rates[1];
            int at = (int) pos;
            int next = Math.min(at + 1, inLen - 1);
            out[i] = (short) (in[at] + (in[next] - in[at]) * (pos - at));
        }
        return outLen;
    }

    public void ResampleClose(long handle) {
        handles.remove(handle);
    }
}
