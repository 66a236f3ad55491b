/*
 * Base audio handler with lifecycle controls, a working flag, frames of type T pushed in, one
 * callback and parameters.
 */
package com.norletix.audio.interfaces;

import com.norletix.audio.model.AudioParam;

/**
 * 音频处理基础接口封装
 *
 * @param <T> 音频源数据添加类型
 */

public interface IAudioHandler<T> {

    void start();

    void pause();

    void resume();

    void stop();

    boolean isWorking();

    void addData(T frame);

    void setAudioCallback(AudioCallback audioCallback);

    void setParam(AudioParam param);

    AudioParam getParam();
}
