/*
 * Listener told the volume level reported for a user id.
 */
package com.norletix.audio.interfaces;

public interface VolumeCallback {
    void onVolumeLevel(String userId, int level);
}
