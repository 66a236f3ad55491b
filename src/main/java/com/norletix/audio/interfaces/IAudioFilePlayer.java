/*
 * Audio handler that also takes the path of a file to play.
 */
package com.norletix.audio.interfaces;

public interface IAudioFilePlayer<T> extends IAudioHandler<T>{

    void setDataSource(String audioPath);

}
