/*
 * Plays an AMR or AMR-WB file on a background thread. start spawns the thread; play reads the
 * whole file, checks its header, opens a decoder, then decodes frame by frame into an AudioTrack.
 * pause, resume and stop only flip volatile flags that the play loop polls, so they take effect at
 * the next frame or sleep. The AudioCallback gets START once the track plays and FINISH at the
 * end, or START_ERROR on any failure. finish clears working before it reports, so a callback may
 * call start again.
 */
package com.norletix.audio.base;

import android.media.AudioTrack;

import com.lib.commonlib.utils.MLog;
import com.norletix.audio.codec.CodecManager;
import com.norletix.audio.codec.config.CodecParam;
import com.norletix.audio.codec.utils.Pcm2AmrRateLevel;
import com.norletix.audio.constants.AudioConstants;
import com.norletix.audio.interfaces.AudioCallback;
import com.norletix.audio.interfaces.IAudioFilePlayer;
import com.norletix.audio.model.AudioParam;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * amr (#!AMR / #!AMR-WB) 文件播放：逐帧解码后写入 AudioTrack
 */
public class AudioFilePlayerImpl implements IAudioFilePlayer<short[]> {
    private AudioParam param = new AudioParam();
    private AudioCallback audioCallback;
    private String audioPath;
    private volatile boolean working = false;
    private volatile boolean paused = false;
    private volatile Thread thread;

    @Override
    public void setDataSource(String audioPath) {
        this.audioPath = audioPath;
    }

    @Override
    public void start() {
        if (working) {
            return;
        }
        // 上一次 stop 后的播放线程结束了再开始，不让两个线程同时播放
        Thread previous = thread;
        // The join is skipped on the play thread itself, so a status callback can restart playback
        // without joining its own thread, which would never return.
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
        }, "AudioFilePlayer");
        thread.start();
    }

    private void play() {
        byte[] amr;
        try {
            amr = readFile(audioPath);
        } catch (IOException e) {
            finish(AudioConstants.STATUS_START_ERROR, "can not read " + audioPath);
            return;
        }
        // The WB header is tested first. A file that matches neither header, an empty one
        // included, ends with START_ERROR before any decoder opens.
        boolean wb = startsWith(amr, AudioConstants.AMR_HEAD_WB);
        if (!wb && !startsWith(amr, AudioConstants.AMR_HEAD)) {
            finish(AudioConstants.STATUS_START_ERROR, "not an amr file " + audioPath);
            return;
        }
        // 每个播放线程用自己的解码器，同一文件的另一次播放不会关掉它
        String tag = "play:" + audioPath + "@" + Thread.currentThread().getId();
        CodecManager.getInstance().openDecodeHandler(tag, wb ? CodecParam.AUDIO_FORMAT_AMR_WB : CodecParam.AUDIO_FORMAT_AMR);
        // This writes into the shared param object, so getParam shows the file's rate afterwards.
        param.sampleSizeInHz = wb ? AudioConstants.SAMPLE_SIZE_16000 : AudioConstants.SAMPLE_SIZE_8000;
        AudioTrack audioTrack = null;
        try {
            audioTrack = AudioPlayerImpl.createAudioTrack(param);
            audioTrack.play();
            onStatus(AudioConstants.STATUS_START, "");
            short[] pcm = new short[AudioParam.FRAMES_PER_BUFFER * 2];
            int written = 0;
            // Frames start right after the header, and the length of each one is read by
            // Pcm2AmrRateLevel from the bytes at offset.
            int offset = wb ? AudioConstants.AMR_HEAD_WB.length : AudioConstants.AMR_HEAD.length;
            while (working && offset < amr.length) {
                int len = wb ? Pcm2AmrRateLevel.getEncodeAudioAmrwbLen(amr, offset) : Pcm2AmrRateLevel.getEncodeAudioLen(amr, offset);
                // A truncated last frame is dropped rather than decoded.
                if (offset + len > amr.length) {
                    break;
                }
                int samples = CodecManager.getInstance().decode(tag, Arrays.copyOfRange(amr, offset, offset + len), pcm);
                offset += len;
                // A pause holds the decoded frame and sleeps in steps of callbackBufferSizeMs;
                // stop also breaks this wait.
                while (paused && working) {
                    Thread.sleep(param.callbackBufferSizeMs);
                }
                if (samples > 0) {
                    AudioPlayerImpl.write(audioTrack, pcm, samples);
                    written += samples;
                }
            }
            // 等 AudioTrack 播完已写入的数据
            while (working && audioTrack.getPlaybackHeadPosition() < written) {
                Thread.sleep(param.callbackBufferSizeMs);
            }
            finish(AudioConstants.STATUS_FINISH, "");
        } catch (Exception e) {
            MLog.e("play file error " + e);
            finish(AudioConstants.STATUS_START_ERROR, "play error " + e.getMessage());
        } finally {
            // This runs on every path, errors included, so the tagged decoder and the track are
            // released however play ends.
            CodecManager.getInstance().closeDecodeHandler(tag);
            if (audioTrack != null) {
                audioTrack.release();
            }
        }
    }

    /**
     * The array is sized from file.length() and filled in a loop, because read may return fewer
     * bytes than asked. If the file ends early, the rest stays zero.
     */
    private static byte[] readFile(String path) throws IOException {
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int len = in.read(data, read, data.length - read);
                if (len < 0) {
                    break;
                }
                read += len;
            }
        }
        return data;
    }

    private static boolean startsWith(byte[] data, byte[] head) {
        return data.length >= head.length && Arrays.equals(Arrays.copyOf(data, head.length), head);
    }

    private void finish(int state, String msg) {
        working = false;
        onStatus(state, msg);
    }

    private void onStatus(int state, String msg) {
        if (audioCallback != null) {
            audioCallback.onStatus(state, msg);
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
        // Only clears the flag. The thread ends after its current frame or sleep and then releases
        // its decoder and track.
        working = false;
    }

    @Override
    public boolean isWorking() {
        return working;
    }

    @Override
    public void addData(short[] frame) {
        // 数据来自 setDataSource 的文件
    }

    @Override
    public void setAudioCallback(AudioCallback audioCallback) {
        this.audioCallback = audioCallback;
    }

    @Override
    public void setParam(AudioParam param) {
        this.param = param;
    }

    @Override
    public AudioParam getParam() {
        return param;
    }
}
