package com.norletix.audio.interfaces;

import com.norletix.audio.model.AudioParam;

/**
 * @param <T> 音频源数据添加类型
 * @param <V> 音频最终数据类型
 */

public interface IBuffer<T, V> {

    void init();

    void release();

    void addData(T data);

    void removeData(String key);

    V getData();

    void setParam(AudioParam param);

}
