/*
 * A mutable holder for audio settings with fixed defaults: 8000 Hz, mono playback and recording,
 * 16-bit PCM, the music stream, streaming mode and the AMR codec. The static constants supply the
 * default values, and each instance carries its own copy that the getters and setters read and
 * write without any check. Fields marked volatile make a write from one thread visible to readers
 * on other threads, but read-then-write sequences on them are not atomic.
 */
package com.norletix.audio.model;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioParam {
    /**
     * 缓存音频数据时间
     */
    public static final int CACHE_AUDIO_DATA_TIME = 500;
    // 编码格式：opus
    public static final byte AUDIO_FORMAT_OPUS = 0;
    // 编码格式：amr
    public static final byte AUDIO_FORMAT_AMR = 1;
    /**
     * Default value for codeNum on every new instance.
     */
    public static final int CODE_NUM = 5;
    public static final int SAMPLE_SIZE_IN_HZ_8000 = 8000;
    public static final int SAMPLE_SIZE_IN_HZ_16000 = 16000;
    public static final int FRAMES_PER_BUFFER_160 = 160;

    /**
     * This is not final, and each instance reads it only when it is created, so changing it later
     * affects framesPerBuffer only on instances built afterwards.
     */
    public static int FRAMES_PER_BUFFER = FRAMES_PER_BUFFER_160;
    /**
     * Integer flags: C_TRUE is 1 and C_FALSE is 0.
     */
    public static int C_TRUE = 1;
    public static int C_FALSE = 0;

    /**
     * 采样率.
     */
    public volatile int sampleSizeInHz = SAMPLE_SIZE_IN_HZ_8000;
    /**
     * 声道设置：android支持双声道立体声和单声道。MONO单声道，STEREO立体声.
     */
    public int channelConfigPlay = AudioFormat.CHANNEL_OUT_MONO;
    /**
     * The recording channel mask is kept apart from the playback mask, so the two directions can
     * be set independently.
     */
    public int channelConfigRecord = AudioFormat.CHANNEL_IN_MONO;
    /**
     * 音频格式：PCM编码
     */
    public int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    public int streamType = AudioManager.STREAM_MUSIC;
    /**
     * 音频数据加载方式
     */
    public int mode = AudioTrack.MODE_STREAM;
    /**
     * A plain count that is stored separately from the channel masks, so setting one does not
     * change the other.
     */
    public int channels = 1;
    public volatile int callbackBufferSizeMs = 10;
    public int bufferSizeFactor = 2;
    public int bitsPerSample = 16;
    /**
     * Frames per buffer. At 8000 Hz, 160 frames cover 20 ms. At 16000 Hz the same 160 frames cover
     * only 10 ms.
     */
    public volatile int framesPerBuffer = FRAMES_PER_BUFFER;
    /**
     * Seeded from the constant 160 rather than from FRAMES_PER_BUFFER, so changing that static
     * does not move this default.
     */
    public volatile int framesPerLittleBuffer = FRAMES_PER_BUFFER_160;
    /**
     *回音消除：循环次数
     */
    public volatile int aecLoopCount = 1;
    /**
     * 合成通道数量
     */
    public int codeNum = CODE_NUM;


    /**
     * 语音编码格式
     */
    public byte audioCodeFormat = AUDIO_FORMAT_AMR;





    public int getSampleSizeInHz() {
        return sampleSizeInHz;
    }

    /**
     * Stores the value as given. Nothing checks it against the supported rates of 8000 or 16000.
     */
    public void setSampleSizeInHz(int sampleSizeInHz) {
        this.sampleSizeInHz = sampleSizeInHz;
    }

    public int getChannelConfigPlay() {
        return channelConfigPlay;
    }

    public void setChannelConfigPlay(int channelConfigPlay) {
        this.channelConfigPlay = channelConfigPlay;
    }

    public int getChannelConfigRecord() {
        return channelConfigRecord;
    }

    public void setChannelConfigRecord(int channelConfigRecord) {
        this.channelConfigRecord = channelConfigRecord;
    }

    public int getAudioFormat() {
        return audioFormat;
    }

    public void setAudioFormat(int audioFormat) {
        this.audioFormat = audioFormat;
    }

    public int getStreamType() {
        return streamType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getChannels() {
        return channels;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public int getCallbackBufferSizeMs() {
        return callbackBufferSizeMs;
    }

    public void setCallbackBufferSizeMs(int callbackBufferSizeMs) {
        this.callbackBufferSizeMs = callbackBufferSizeMs;
    }

    public int getBufferSizeFactor() {
        return bufferSizeFactor;
    }

    public void setBufferSizeFactor(int bufferSizeFactor) {
        this.bufferSizeFactor = bufferSizeFactor;
    }

    public int getBitsPerSample() {
        return bitsPerSample;
    }

    public void setBitsPerSample(int bitsPerSample) {
        this.bitsPerSample = bitsPerSample;
    }

    public int getFramesPerBuffer() {
        return framesPerBuffer;
    }

    public void setFramesPerBuffer(int framesPerBuffer) {
        this.framesPerBuffer = framesPerBuffer;
    }

    public int getFramesPerLittleBuffer() {
        return framesPerLittleBuffer;
    }

    public void setFramesPerLittleBuffer(int framesPerLittleBuffer) {
        this.framesPerLittleBuffer = framesPerLittleBuffer;
    }

    public int getCodeNum() {
        return codeNum;
    }

    public void setCodeNum(int codeNum) {
        this.codeNum = codeNum;
    }
}
