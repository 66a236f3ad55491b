/*
 * Holds one audio frame of payload type T with its metadata: the sender's context tag, volume
 * level, sequence number, timestamp, encode type byte and sample rate. All fields are plain
 * mutable values, read and written through getters and setters that do no checks.
 */
package com.norletix.audio.model;

public class AudioData<T> {
    /**
     * 音量
     */
    private int level;
    /**
     * 显示上下文信息，标记此音频数据来自于哪个用户
     */
    private String context;
    /**
     * 数据，语音数据，short/byte [];
     */
    private T data;
    /**
     * 序号
     */
    private int num;

    /**
     * 时间戳
     */
    private long timeStamp;

    /**
     * 编码格式
     */
    private byte voiceEncodeType;

    private int sampleRate;

    /**
     * Leaves data and context null and every numeric field 0.
     */
    public AudioData(){

    }

    /**
     * Sets only payload and context; level, num, timeStamp, voiceEncodeType and sampleRate stay 0
     * until their setters are called.
     */
    public AudioData(T data, String context) {
        this.data = data;
        this.context = context;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Returns the stored reference itself, so later changes to an array payload show through here.
     */
    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String mContext) {
        this.context = mContext;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public byte getVoiceEncodeType() {
        return voiceEncodeType;
    }

    public void setVoiceEncodeType(byte voiceEncodeType) {
        this.voiceEncodeType = voiceEncodeType;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
