/*
 * Captures microphone PCM on its own thread: start spawns record, which opens an AudioRecord and
 * the storage, fills frames of framesPerBuffer shorts and hands each full frame to addData unless
 * paused. The volatile working and paused flags are the state shared with the caller's thread;
 * stop and pause only flip them. record reads param once at startup, so changing it during a
 * session does not resize the buffer.
 */
package com.norletix.audio.base;

import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.lib.commonlib.utils.MLog;
import com.norletix.audio.constants.AudioConstants;
import com.norletix.audio.interfaces.AudioDataCallback;
import com.norletix.audio.interfaces.AudioDataObtain;
import com.norletix.audio.interfaces.AudioDataTransform;
import com.norletix.audio.interfaces.AudioErrorCallback;
import com.norletix.audio.interfaces.AudioStatusCallback;
import com.norletix.audio.interfaces.IAudioRecord;
import com.norletix.audio.interfaces.IAudioStrorage;
import com.norletix.audio.model.AudioParam;

import java.nio.ByteBuffer;

/**
 * AudioRecord 录音：每 framesPerBuffer 个采样回调一次 pcm (TYPE_SHORT_ARRAY)；
 * 设置了 AudioDataTransform 时再把转化（编码）后的数据写入存储并回调 (TYPE_BYTE_ARRAY)
 */
public class AudioRecordImpl implements IAudioRecord<short[]> {
    private AudioParam param = new AudioParam();
    private String filePath;
    private IAudioStrorage audioStrorage;
    private AudioErrorCallback audioErrorCallback;
    private AudioStatusCallback audioStatusCallback;
    private AudioDataCallback audioDataCallback;
    private AudioDataTransform audioDataTransform;
    private volatile boolean working = false;
    private volatile boolean paused = false;
    /**
     * Output buffer for the transform, allocated on first use from the first frame's length and
     * reused afterwards.
     */
    private byte[] transformed;

    @Override
    public void start() {
        // A start while working is ignored, so one recording thread runs per session.
        if (working) {
            return;
        }
        // Set here rather than in the thread, so isWorking is true at once and a repeated start is
        // rejected.
        working = true;
        paused = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        }, "AudioRecord").start();
    }

    private void record() {
        // The 2 is bytes per 16-bit sample; example: framesPerBuffer 320 and bufferSizeFactor 4
        // give 2560 bytes unless the platform minimum is larger.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(param.sampleSizeInHz, param.channelConfigRecord, param.audioFormat),
                param.framesPerBuffer * 2 * param.bufferSizeFactor);
        AudioRecord audioRecord = null;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, param.sampleSizeInHz, param.channelConfigRecord,
                    param.audioFormat, bufferSize);
            audioRecord.startRecording();
        } catch (Exception e) {
            MLog.e("start record error " + e);
        }
        // Covers both a thrown exception and a recorder created but not recording; clearing
        // working lets a later start be accepted again.
        if (audioRecord == null || audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            working = false;
            if (audioRecord != null) {
                audioRecord.release();
            }
            if (audioStrorage != null) {
                audioStrorage.close();
            }
            onStatus(AudioConstants.STATUS_START_ERROR, "can not start AudioRecord");
            return;
        }
        if (audioStrorage != null) {
            audioStrorage.open();
        }
        onStatus(AudioConstants.STATUS_START, "");
        // This one array is reused for every read and passed to addData, so a callback that keeps
        // the data must copy it.
        short[] frame = new short[param.framesPerBuffer];
        while (working) {
            int read = 0;
            // AudioRecord.read may return fewer samples than asked, so reading continues at offset
            // read until the frame is full or working is cleared.
            while (working && read < frame.length) {
                int len = audioRecord.read(frame, read, frame.length - read);
                // A negative return is an AudioRecord error code; it ends recording and is passed
                // on as the error code.
                if (len < 0) {
                    working = false;
                    if (audioErrorCallback != null) {
                        audioErrorCallback.onError(len, "AudioRecord read error");
                    }
                    break;
                }
                read += len;
            }
            // A frame cut short by stop or an error is dropped, and frames read while paused are
            // discarded, so the microphone keeps being drained while nothing reaches callbacks or
            // storage.
            if (read == frame.length && !paused) {
                addData(frame);
            }
        }
        // Reached after both stop and a read error, so the recorder is released, storage closed
        // and STATUS_FINISH reported on either path.
        audioRecord.stop();
        audioRecord.release();
        if (audioStrorage != null) {
            audioStrorage.close();
        }
        onStatus(AudioConstants.STATUS_FINISH, "");
    }

    private void onStatus(int state, String msg) {
        if (audioStatusCallback != null) {
            audioStatusCallback.onStatus(state, filePath, msg);
        }
    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void resume() {
        paused = false;
    }

    @Override
    public void stop() {
        // Only signals the thread; release happens once the current read returns, and
        // STATUS_FINISH marks the end.
        working = false;
    }

    @Override
    public boolean isWorking() {
        return working;
    }

    /**
     * 一帧 pcm：回调，转化后写入存储
     */
    @Override
    public void addData(short[] frame) {
        if (audioDataCallback != null) {
            audioDataCallback.onData(AudioConstants.TYPE_SHORT_ARRAY, frame, frame.length);
        }
        if (audioDataTransform != null) {
            if (transformed == null) {
                // Two bytes per sample of the first frame; ByteBuffer.wrap below throws if the
                // transform reports more bytes than this.
                transformed = new byte[frame.length * 2];
            }
            int len = audioDataTransform.transform(frame, transformed);
            // Only a positive byte count is written to storage and then passed on as
            // TYPE_BYTE_ARRAY.
            if (len > 0) {
                if (audioStrorage != null) {
                    audioStrorage.write(ByteBuffer.wrap(transformed, 0, len));
                }
                if (audioDataCallback != null) {
                    audioDataCallback.onData(AudioConstants.TYPE_BYTE_ARRAY, transformed, len);
                }
            }
        }
    }

    @Override
    public void setParam(AudioParam param) {
        this.param = param;
    }

    @Override
    public void setFilePath(String filePath) {
        this.filePath = filePath;
        // Only storage already set receives the path, so call setAudioStrorage before setFilePath.
        if (audioStrorage != null) {
            audioStrorage.setFilePath(filePath);
        }
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public AudioParam getParam() {
        return param;
    }

    @Override
    public void setAudioStrorage(IAudioStrorage audioStrorage) {
        this.audioStrorage = audioStrorage;
    }

    @Override
    public void setAudioErrorCallback(AudioErrorCallback audioErrorCallback) {
        this.audioErrorCallback = audioErrorCallback;
    }

    @Override
    public void setAudioStatusCallback(AudioStatusCallback audioStatusCallback) {
        this.audioStatusCallback = audioStatusCallback;
    }

    @Override
    public void setAudioDataCallback(AudioDataCallback audioDataCallback) {
        this.audioDataCallback = audioDataCallback;
    }

    @Override
    public void setAudioDataTransform(AudioDataTransform audioDataTransform) {
        this.audioDataTransform = audioDataTransform;
    }

    @Override
    public void setAudioDataObtain(AudioDataObtain audioDataObtain) {
        // 录音的数据来自麦克风
    }
}
