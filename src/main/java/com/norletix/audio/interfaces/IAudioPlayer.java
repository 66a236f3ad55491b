/*
 * Player for frames of type T that are pushed through addData, pulled from an AudioDataObtain, or
 * read from a file path; errors, status and output data each go to their own callback, and output
 * can be switched to the loudspeaker.
 */
package com.norletix.audio.interfaces;

import com.norletix.audio.model.AudioParam;

/**
 * audio stream
 *
 * @param <T>
 */

public interface IAudioPlayer<T> {

    void start();

    void pause();

    void resume();

    void stop();

    boolean isWorking();

    void addData(T frame);

    void setLoudSpeakerEnable(boolean isLoudSpeaker);
    void setParam(AudioParam param);

    AudioParam getParam();

    void setAudioErrorCallback(AudioErrorCallback audioErrorCallback);

    void setAudioStatusCallback(AudioStatusCallback audioStatusCallback);

    void setAudioDataCallback(AudioDataCallback audioDataCallback);

    void setAudioDataObtain(AudioDataObtain audioDataObtain);

    void setDataSource(String audioPath);

    boolean isLoudSpeakerEnable();

}
