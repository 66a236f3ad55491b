package com.norletix.audio.interfaces;

public interface VolumeCallback {
    void onVolumeLevel(String tag, int level);
}
