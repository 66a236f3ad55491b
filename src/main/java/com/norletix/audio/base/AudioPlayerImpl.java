/*
 * Streams 16-bit PCM to an AudioTrack from a background thread. Each pass of the loop first asks
 * AudioDataObtain for a frame, and otherwise waits up to callbackBufferSizeMs on a queue that
 * addData fills. The frame is written to the track and then handed to AudioDataCallback. start,
 * stop, pause and resume only set volatile flags that the loop reads. AudioFilePlayerImpl reuses
 * createAudioTrack and write.
 */
package com.norletix.audio.base;

import android.media.AudioTrack;

import com.lib.commonlib.utils.MLog;
import com.norletix.audio.constants.AudioConstants;
import com.norletix.audio.interfaces.AudioDataCallback;
import com.norletix.audio.interfaces.AudioDataObtain;
import com.norletix.audio.interfaces.AudioErrorCallback;
import com.norletix.audio.interfaces.AudioStatusCallback;
import com.norletix.audio.interfaces.IAudioPlayer;
import com.norletix.audio.model.AudioParam;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * AudioTrack 流播放：数据来自 addData 或 AudioDataObtain，播放过的数据经 AudioDataCallback 回调
 */
public class AudioPlayerImpl implements IAudioPlayer<short[]> {
    private AudioParam param = new AudioParam();
    private AudioErrorCallback audioErrorCallback;
    private AudioStatusCallback audioStatusCallback;
    private AudioDataCallback audioDataCallback;
    private AudioDataObtain audioDataObtain;
    private BlockingQueue<short[]> dataQueue = new LinkedBlockingQueue<>();
    private volatile boolean working = false;
    private volatile boolean paused = false;
    private volatile Thread thread;
    private boolean loudSpeakerEnable = true;

    /**
     * 按参数建一个 MODE_STREAM 的 AudioTrack
     */
    static AudioTrack createAudioTrack(AudioParam param) {
        // The buffer is the larger of the platform minimum and framesPerBuffer × 2 ×
        // bufferSizeFactor; for example 160, 2 and 4 give 1280 whenever the minimum is smaller.
        int bufferSize = Math.max(AudioTrack.getMinBufferSize(param.sampleSizeInHz, param.channelConfigPlay, param.audioFormat),
                param.framesPerBuffer * 2 * param.bufferSizeFactor);
        return new AudioTrack(param.streamType, param.sampleSizeInHz, param.channelConfigPlay, param.audioFormat,
                bufferSize, param.mode);
    }

    /**
     * 写一帧 pcm (16 bit little endian)
     */
    static int write(AudioTrack audioTrack, short[] data, int len) {
        // Each short becomes its low byte and then its high byte, so 0x1234 gives 0x34, 0x12. len
        // counts shorts and must not exceed data.length.
        byte[] bytes = new byte[len * 2];
        for (int i = 0; i < len; i++) {
            bytes[i * 2] = (byte) data[i];
            bytes[i * 2 + 1] = (byte) (data[i] >> 8);
        }
        return audioTrack.write(bytes, 0, bytes.length);
    }

    @Override
    public void start() {
        if (working) {
            return;
        }
        // 上一次 stop 后的播放线程结束了再开始，不让两个线程同时播放
        Thread previous = thread;
        // The join is skipped on the play thread itself, so a status callback can restart playback
        // without joining its own thread forever.
        if (previous != null && previous != Thread.currentThread()) {
            try {
                previous.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        working = true;
        paused = false;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                play();
            }
        }, "AudioPlayer");
        thread.start();
    }

    private void play() {
        AudioTrack audioTrack = null;
        try {
            audioTrack = createAudioTrack(param);
            audioTrack.play();
        } catch (Exception e) {
            MLog.e("start play error " + e);
            if (audioTrack != null) {
                audioTrack.release();
            }
            working = false;
            if (audioErrorCallback != null) {
                audioErrorCallback.onError(AudioConstants.STATUS_START_ERROR, e.getMessage());
            }
            return;
        }
        onStatus(AudioConstants.STATUS_START);
        while (working) {
            // AudioDataObtain comes first; the queue is polled only when it yields null.
            short[] data = audioDataObtain == null ? null : (short[]) audioDataObtain.getData();
            try {
                if (data == null) {
                    // The timeout lets the loop notice stop within about one callbackBufferSizeMs
                    // even when no data arrives.
                    data = dataQueue.poll(param.callbackBufferSizeMs, TimeUnit.MILLISECONDS);
                }
            } catch (InterruptedException e) {
                // An interrupt ends the loop and goes through the same cleanup as a stop.
                break;
            }
            // A frame taken while paused is dropped rather than kept, and the data callback never
            // sees it.
            if (data != null && !paused) {
                write(audioTrack, data, data.length);
                if (audioDataCallback != null) {
                    audioDataCallback.onData(AudioConstants.TYPE_SHORT_ARRAY, data, data.length);
                }
            }
        }
        audioTrack.stop();
        audioTrack.release();
        // Frames left in the queue after stop are discarded, so the next start begins with an
        // empty queue.
        dataQueue.clear();
        onStatus(AudioConstants.STATUS_FINISH);
    }

    private void onStatus(int state) {
        if (audioStatusCallback != null) {
            audioStatusCallback.onStatus(state, null, "");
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
        working = false;
    }

    @Override
    public boolean isWorking() {
        return working;
    }

    @Override
    public void addData(short[] frame) {
        // Frames offered before start or after stop are dropped; while working, the queue has no
        // bound.
        if (working) {
            dataQueue.offer(frame);
        }
    }

    @Override
    public void setLoudSpeakerEnable(boolean isLoudSpeaker) {
        loudSpeakerEnable = isLoudSpeaker;
    }

    @Override
    public void setParam(AudioParam param) {
        this.param = param;
    }

    @Override
    public AudioParam getParam() {
        return param;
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
    public void setAudioDataObtain(AudioDataObtain audioDataObtain) {
        this.audioDataObtain = audioDataObtain;
    }

    @Override
    public void setDataSource(String audioPath) {
        // 流播放没有数据源文件，文件由 AudioFilePlayerImpl 播放
    }

    @Override
    public boolean isLoudSpeakerEnable() {
        return loudSpeakerEnable;
    }
}
