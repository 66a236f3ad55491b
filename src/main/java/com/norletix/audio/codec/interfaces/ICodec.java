package com.norletix.audio.codec.interfaces;

import com.norletix.audio.codec.config.CodecParam;

/**
 * @param <T> 外部传入数据类型
 * @param <V> 编码器输出的数据类型
 */

public interface ICodec<T, V> {

    int decode(long handle, int codecType, V frame, T out);

    int encoder(long handle, int codecType, T in, V frame, int dtx);

    int encoder(long handle, int codecType, T in, V frame);

    long createDecodeHandle(int codecType);

    long createEncodeHandle(int codecType);

    long createEncodeHandle(int codecType, int dtx);

    void destroyDecodeHandle(long handle, int codecType);

    void destroyEncodeHandle(long handle, int codecType);

    void init();

    void release();

    void setRenderData(T frame);

    T echoCancellation(T ret);

    int echoCancellationIn(T inData);

    int echoCancellationOut(T outData);

    /**
     * @param in  输入数据
     * @param out 输出数据
     */
    void bwRun(short[] in, short [] out);

    void setAgc(int agcLevel, int agcGain);

    int vadActiveVoiceRun(short[] in, int length);

    void setParams(CodecParam params);

    CodecParam getParams();

    /**
     * 重采样实例
     * @param inSampleRate 输入频率
     * @param outSampleRate 输出频率
     * @return
     */
    long resampleInit(int inSampleRate, int outSampleRate);

    /**
     * @param handle
     * @param in
     * @param out short array output
     */

    int resample(long handle, short[] in , short [] out);


    /**
     * @param handle 释放重采样句柄
     */
    void resampleRelease(long handle);

}
