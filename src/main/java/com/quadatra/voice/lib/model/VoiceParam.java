/*
 * Settings for the voice service: Android audio stream type, environment, sample size, audio
 * format byte and version. Once a VoiceParam is built its values cannot change, because it has
 * only getters and is filled only from a Builder passed to the constructor. Without any setters it
 * uses the music stream, inland production, 16000, AMR and version 2.
 */
package com.quadatra.voice.lib.model;

import android.media.AudioManager;

public class VoiceParam {

    /**
     * Codes for audio format, held in a byte; AMR is the default.
     */
    public static final byte AUDIO_FORMAT_OPUS = 0;
    public static final byte AUDIO_FORMAT_AMR = 1;

    public static final int VERSION_1 = 1;
    public static final int VERSION_2 = 2;

    //测试环境
    public static final int ENV_TEST = 0;
    //正式环境（国内）
    public static final int ENV_PRODUCT_INLAND = 1;

    /**
     * An AudioManager stream constant; it picks which Android volume stream the audio plays on.
     */
    private int streamType = AudioManager.STREAM_MUSIC;
    //环境配置
    private int env = ENV_PRODUCT_INLAND;

    /**
     * The default is 16000; nothing in this class checks the range of a value that is set.
     */
    private int sampleSize = 16000;

    private byte audioFormat = AUDIO_FORMAT_AMR;

    private int version = VERSION_2;

    private VoiceParam() {

    }

    /**
     * Public, unlike the private no-arg constructor, so a VoiceParam can also be made with new
     * VoiceParam(builder).
     */
    public VoiceParam(Builder builder) {
        this.streamType = builder.streamType;
        this.env = builder.env;
        this.audioFormat = builder.audioFormat;
        this.sampleSize = builder.sampleSize;
        this.version = builder.version;
    }

    public int getSampleSize() {
        return sampleSize;
    }

    public byte getAudioFormat() {
        return audioFormat;
    }

    public int getVersion() {
        return version;
    }

    public int getStreamType() {
        return streamType;
    }

    public int getEnv() {
        return env;
    }

    public static Builder create() {
        return new Builder();
    }

    public static class Builder {

        private int streamType = AudioManager.STREAM_MUSIC;

        private int env = ENV_PRODUCT_INLAND;
        private int sampleSize = 16000;
        private byte audioFormat = AUDIO_FORMAT_AMR;
        private int version = VERSION_2;

        public Builder() {
        }

        public Builder setStreamType(int streamType) {
            this.streamType = streamType;
            return this;
        }


        public Builder setEnv(int env) {
            this.env = env;
            return this;
        }

        public Builder setSampleSize(int sampleSize) {
            this.sampleSize = sampleSize;
            return this;
        }

        public Builder setAudioFormat(byte audioFormat) {
            this.audioFormat = audioFormat;
            return this;
        }

        /**
         * Returns void, unlike the other setters, so it has to be called as its own statement and
         * cannot sit in a chain.
         */
        public void setVersion(int version) {
            this.version = version;
        }

        /**
         * Each call returns a new VoiceParam built from the current Builder values.
         */
        public VoiceParam builder() {
            return new VoiceParam(this);
        }

    }


}
