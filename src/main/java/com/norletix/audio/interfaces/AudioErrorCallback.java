/*
 * Listener told of an audio failure by error code and message.
 */
package com.norletix.audio.interfaces;

public interface AudioErrorCallback {

    void onError(int code, String msg);
}
