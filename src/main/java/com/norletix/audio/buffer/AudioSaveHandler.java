/*
 * Owns one AudioStrorageImpl bound at construction to a fixed path and forwards enable, open and
 * close to it; it offers no write of its own.
 */
package com.norletix.audio.buffer;

import com.norletix.audio.base.AudioStrorageImpl;
import com.norletix.audio.interfaces.IAudioStrorage;

/**
 * 调试用：把 buffer 收到或取出的数据存成文件，关闭保存时什么也不做
 */
public class AudioSaveHandler {
    private IAudioStrorage storage = new AudioStrorageImpl();

    public AudioSaveHandler(String path) {
        storage.setFilePath(path);
    }

    public void setSaveEnableFlag(boolean saveEnable) {
        storage.enable(saveEnable);
    }

    public void open() {
        storage.open();
    }

    public void close() {
        storage.close();
    }
}
