/*
 * Listener for status changes, given a file path and a message.
 */
package com.norletix.audio.interfaces;

public interface AudioStatusCallback {

    void onStatus(int state, String path, String msg);

}
