/*
 * Recorder producing frames of type T; captured data can pass through an AudioDataTransform, be
 * written by an IAudioStrorage to the set file path, and go to a data callback, while errors and
 * status have their own callbacks.
 */
package com.norletix.audio.interfaces;

import com.norletix.audio.model.AudioParam;

public interface IAudioRecord<T> {

    void start();

    void pause();

    void resume();

    void stop();

    boolean isWorking();

    void addData(T frame);

    void setParam(AudioParam param);

    void setFilePath(String filePath);

    String getFilePath();

    AudioParam getParam();

    void setAudioStrorage(IAudioStrorage audioStrorage);

    void setAudioErrorCallback(AudioErrorCallback audioErrorCallback);

    void setAudioStatusCallback(AudioStatusCallback audioStatusCallback);

    void setAudioDataCallback(AudioDataCallback audioDataCallback);

    void setAudioDataTransform(AudioDataTransform audioDataTransform);

    void setAudioDataObtain(AudioDataObtain audioDataObtain);


}
