package com.norletix.audio.interfaces;

public interface IAudioBuffer<T, V, D> {

    /**
     * 初始化内部资源
     */
    void init();

    /**
     * 添加音频数据,由线程调用遍历组装成数据包
     *
     * @param data
     */
    void addData(T data);

    /**
     * 将item 数据封装成T类型的数据
     * @param item
     */

    void cache(D item);

    /**
     * 数据源切换至线程体对外接口统一传递数据
     * @return
     */

    D obtain();

    void addBuffer(String tag);

    void removeBuffer(String tag);

    /**
     * 获取组装过后的数据
     *
     * @return
     */
    V getData();

    /**
     * 添加音频数据预处理
     * @param audioDataTransform
     */
    void setAudioDataTransform(AudioDataTransform audioDataTransform);
    /**
     * 释放内部资源
     */
    void release();


}
