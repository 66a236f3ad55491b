/*
 * Writes audio bytes to a file through a buffered stream: open creates parent directories and the
 * file and opens the stream, write appends while it is open, and close flushes and releases it.
 * Failures are logged and passed to the error callback instead of thrown, leaving the stream null
 * so later writes are skipped. enable gates only open; a stream already open keeps accepting
 * writes.
 */
package com.norletix.audio.base;

import com.lib.commonlib.utils.MLog;
import com.norletix.audio.constants.AudioErrorCode;
import com.norletix.audio.interfaces.AudioErrorCallback;
import com.norletix.audio.interfaces.IAudioStrorage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * 音频数据写文件
 */
public class AudioStrorageImpl implements IAudioStrorage {
    private String filePath;
    private volatile boolean enable = true;
    private OutputStream outputStream;
    private AudioErrorCallback audioErrorCallback;

    @Override
    public void open() {
        // Returns unchanged when disabled or already open, so a second open does not truncate the
        // file.
        if (!enable || outputStream != null) {
            return;
        }
        File file = new File(filePath);
        try {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists() && !file.createNewFile()) {
                throw new IOException("can not create " + filePath);
            }
        } catch (IOException e) {
            onError(AudioErrorCode.ERROR_CREATE_AUDIO_FILE, e);
            return;
        }
        try {
            // FileOutputStream without append truncates an existing file, so each open starts the
            // file afresh.
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
        } catch (IOException e) {
            onError(AudioErrorCode.ERROR_CREATE_AUDIO_OUTSTREAM, e);
        }
    }

    @Override
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public void enable(boolean enable) {
        this.enable = enable;
    }

    @Override
    public void write(byte[] data) {
        write(ByteBuffer.wrap(data));
    }

    @Override
    public void write(ByteBuffer buffer) {
        if (outputStream != null) {
            try {
                // Writes from the buffer's position to its limit, shifted by arrayOffset, so a
                // wrap of part of an array writes just that slice; the buffer must be
                // array-backed, or array() throws.
                outputStream.write(buffer.array(), buffer.arrayOffset() + buffer.position(), buffer.remaining());
            } catch (IOException e) {
                onError(AudioErrorCode.ERROR_CREATE_AUDIO_OUTSTREAM, e);
            }
        }
    }

    @Override
    public boolean isWorking() {
        return outputStream != null;
    }

    @Override
    public void close() {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                onError(AudioErrorCode.ERROR_CLOSE_OUTSTREAM, e);
            }
            // Cleared even when close failed, so isWorking turns false and a later open creates a
            // new stream.
            outputStream = null;
        }
    }

    @Override
    public void setAudioErrorCallback(AudioErrorCallback audioErrorCallback) {
        this.audioErrorCallback = audioErrorCallback;
    }

    private void onError(int code, IOException e) {
        MLog.e("audio storage error " + code + " : " + e);
        if (audioErrorCallback != null) {
            audioErrorCallback.onError(code, e.getMessage());
        }
    }
}
