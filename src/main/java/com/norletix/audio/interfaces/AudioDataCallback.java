package com.norletix.audio.interfaces;

public interface AudioDataCallback {
    /**
     * @param type 数据类型 byte 或者 short
     * @param data 输出数据源
     * @param len  数据有效长度 data.length 不一定与len相同
     */
    void onData(int type, Object data, int len);
}
