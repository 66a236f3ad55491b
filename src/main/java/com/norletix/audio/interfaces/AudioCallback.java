/*
 * Callback that receives status changes with a message, and data tagged by a type code; its
 * constants repeat the values in AudioConstants.
 */
package com.norletix.audio.interfaces;

public interface AudioCallback {

    /**
     * @param state 当前状态
     * @param msg   附加的错误信息
     */
    void onStatus(int state, String msg);

    void onData(int type, Object object);

    public static final int STATUS_START = 0;

    public static final int STATUS_FINISH = 1;

    public static final int STATUS_START_ERROR = 2;

    public static final int TYPE_BYTE_ARRAY = 1;

    public static final int TYPE_SHORT_ARRAY = 2;

    public static final int TYPE_AUDIO_PATH = 3;

    public static final int TYPE_BYTE_AUDIO_DATA = 4;

}
