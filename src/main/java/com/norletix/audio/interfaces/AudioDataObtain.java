/*
 * Source of audio data of the given type, pulled when asked.
 */
package com.norletix.audio.interfaces;

public interface AudioDataObtain<T> {
    T getData();
}
