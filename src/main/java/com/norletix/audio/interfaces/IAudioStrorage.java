/*
 * Stores audio bytes from arrays or ByteBuffers to a file path between open and close; it can be
 * disabled and it reports errors.
 */
package com.norletix.audio.interfaces;

import java.nio.ByteBuffer;

public interface IAudioStrorage {

    void open();

    void setFilePath(String filePath);

    String getFilePath();

    void enable(boolean enable);

    void write(byte[] data);

    void write(ByteBuffer buffer);

    boolean isWorking();

    void close();

    void setAudioErrorCallback(AudioErrorCallback audioErrorCallback);


}
