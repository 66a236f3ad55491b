package com.norletix.audio.codec.interfaces;

public interface CodecJni {

    /**
     * 获取模拟音量
     * @return
     */
    public int AGCAnalogLevel();

    /**
     * 设置模拟音量
     * @param volume
     * @return
     */
    public int AGCSetAnalogLevel(int volume);

    /**
     * 去mic 噪声
     * @param micData
     * @param length
     */
    public void bw_run(short[] micData, short[] out, int length);

    /**
     * amr decode 创建
     * @return
     */
    public long AMRDecodeCreate();

    /**
     * amr decode 回收
     * @param handle
     */
    public void AMRDecodeClose(long handle);

    /**
     * amr decode 调用
     * @param handle
     * @param data
     * @param out
     */
    public void AMRDecodeRun(long handle,byte [] data,short [] out,int []consumeAndOut);

    /**
     * amr encode 创建
     * @return
     */
    public long AMREncodeCreate(int dtx);

    /**
     * amr encode 回收
     * @param handle
     */
    public void AMREncodeClose(long handle);

    /**
     * amr encode 调用
     * @param handle
     * @param pcm
     * @param amr
     * @return
     */
    public int AMREncodeRun(long handle,short [] pcm,byte [] amr,int mode,int dtx);

    /**
     * opus encode 创建
     * @return
     */
    public long OpusEncodeCreat(int sampleRate,int channels);

    /**
     * opus encoder 参数配置
     * @param handle
     */
    public void OpusEncodeInit(long handle,int bitRate);

    /**
     * opus encode 回收
     * @param handle
     */
    public void OpusEncodeClose(long handle);

    /**
     * opus encode run
     * @param handle
     * @param pcm
     * @param opus
     * @return
     */
    public int OpusEncodeRun(long handle,short [] pcm,byte[] opus);

    /**
     * opus decode 创建
     * @return
     */
    public long OpusDecodeCreat(int sampleRate);

    /**
     * amrwb decode 创建
     * @return
     */
    public long AmrwbDecoder_open();

    /**
     * amrwb decode 回收
     * @param handle
     */
    public void AmrwbDecoder_close(long handle);

    /**
     * amrwb decode 调用
     * @param handle
     * @param amr 数据流，肯定是还没有剥离帧头的amr数据
     * @param pcm
     * @param consumeAndOut
     * @return
     */
    public int  AmrwbDecoder_amr2pcm(long handle,byte []amr,short []pcm,int []consumeAndOut);

    /**
     * amrwb encode 创建
     * @return
     */
    public long AmrwbEncoder_open();

    /**
     * amrwb encode 回收
     * @param handle
     */
    public void AmrwbEncoder_close(long handle);

    /**
     * amrwb encode 调用
     * @param handle
     * @param pcm
     * @param amr
     * @return
     */
    public int  AmrwbEncoder_pcm2amr(long handle,short []pcm,byte []amr,int mode,int dtx);

    /**
     * opus 回收
     * @param handle
     */
    public void OpusDecodeClose(long handle);

    /**
     * opus decode 调用
     * @param handle
     * @param opus
     * @param pcm
     * @return
     */
    public int  OpusDecodeRun(long handle,byte []opus,short []pcm);

    /**
     * 创建重采样
     * @param from
     * @param to
     * @return
     */
    public long ResampleCreate(int from,int to);

    /**
     * resample 调用
     * @param handle
     * @param from
     * @param len
     * @param to
     * @return
     */
    public int ResampleRun(long handle,short []from,int len ,short []to);

    /**
     * resample 回收
     * @param handle
     */
    public void ResampleClose(long handle);

    /**
     * 回声消除库的初始化
     */
    public void init(int sampleRate ,int aecEnable,int aecmEnable,int vadEnable,int agcEnable,int agcLevel,int gain,int delayMs);

    public void close();

    /**
     * @param speaker 获取60ms长度的数据
     * @return
     */
    public int ProcessRenderData(short [] speaker);

    /**
     * @param speaker 获取60ms长度的数据
     * @return
     */
    public int ProcessRenderData(short [] speaker,int offset);

    /**
     * @param mic 获取60ms长度的数据,得到与speaker数据保持同步
     * @return
     */
    public int ProcessCaptureData(short [] mic  ,int offset,int gain,int voice);

    /**
     * vad检测 非0 表示有声音 0表示无声音
     * @return
     */
    public int VADActiveVoice();

    /**
     * VAD 运行检测
     * @param mic
     * @param length
     * @return
     */
    public int VADActiveVoiceRun(short [] mic ,int length);
}
