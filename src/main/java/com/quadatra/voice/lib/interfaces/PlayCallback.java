/*
 * Callback for playback: start, finish, or an error code with its text.
 */
package com.quadatra.voice.lib.interfaces;

public interface PlayCallback {
    void onStart();

    void onFinish();

    void onError(int errorCode, String errorInfo);
}
