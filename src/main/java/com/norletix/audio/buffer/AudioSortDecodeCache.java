/*
 * Holds one user's encoded frames sorted by timestamp and releases them after a minimum count or a
 * short wait. When a transform is set, it decodes each released frame into ShortAudioData chunks
 * and releases those under a second count and deadline rule. add accepts a ByteAudioData only if
 * its timestamp is newer than the last one get released; an older or equal timestamp clears the
 * queue. add takes decoded frames back for reuse by obtain, and get hands decoded encoded frames
 * to the owning IAudioBuffer's cache. Every add recomputes the thresholds from the frame's sample
 * rate.
 */
package com.norletix.audio.buffer;

import com.lib.commonlib.utils.MLog;
import com.norletix.audio.interfaces.AudioCache;
import com.norletix.audio.interfaces.AudioDataTransform;
import com.norletix.audio.interfaces.IAudioBuffer;
import com.norletix.audio.model.AudioData;
import com.norletix.audio.model.AudioParam;
import com.norletix.audio.model.ByteAudioData;
import com.norletix.audio.model.ShortAudioData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class AudioSortDecodeCache implements AudioCache<AudioData, AudioData> {
    private List<AudioData> sortedByteData;
    private String context;
    private long lastTimeStamp;
    /**
     * Window after each accepted frame during which get releases frames even below the minimum
     * count.
     */
    private int delayMillis = 300;
    /**
     * Set to now + delayMillis whenever a frame is accepted.
     */
    private volatile long waitDeadline = 0;
    /**
     * Starting minimum for both queues until a sample rate of 8000 or 16000 is seen.
     */
    private static int defaultMinCount = 3;
    private volatile int maxCacheSize = 15;
    /**
     * Holds 5 chunks of FRAMES_PER_BUFFER samples for one decode.
     */
    private short[] decodeBuffer;

    public AudioSortDecodeCache(AudioDataTransform audioDataTransform, IAudioBuffer audioBuffer) {
        this.dataTransform = audioDataTransform;
        this.audioBuffer = audioBuffer;
    }

    @Override
    public void add(AudioData data) {
        if (sortedByteData == null) {
            sortedByteData = new ArrayList<>();
        }
        if (shortData == null) {
            shortData = new ArrayList<>();
        }
        // Both branches depend on the runtime type: encoded frames are queued, and decoded frames
        // come back here only for reuse.
        if (data instanceof ByteAudioData) {
            synchronized (this) {
                context = data.getContext();
                applySampleRate(data);
                // lastTimeStamp starts at 0 and is set by get, so a frame must be newer than the
                // last one released.
                if (data.getTimeStamp() > lastTimeStamp) {
                    waitDeadline = System.currentTimeMillis() + delayMillis;
                    sortedByteData.add(data);
                    // The list is re-sorted on every add, so get always takes the lowest timestamp
                    // first.
                    Collections.sort(sortedByteData, timeStampComparator);
                } else {
                    MLog.d("context :" + data.getContext() + ",lastGotTimeStamp = " + lastTimeStamp + ", curTimeStamp : " + data.getTimeStamp());
                    lastTimeStamp = 0;
                    sortedByteData.clear();
                }
            }
        } else if (data instanceof ShortAudioData) {
            shortPool.offer(data);
        }

    }

    private void splitDecoded(ByteAudioData input) {
        if (decodeBuffer == null) {
            decodeBuffer = new short[AudioParam.FRAMES_PER_BUFFER * 5];
        }
        // Returns the number of decoded samples written into decodeBuffer.
        int decodeLength = dataTransform.transform(input, decodeBuffer);
        // Only whole chunks are emitted: 2.5 × FRAMES_PER_BUFFER samples yield 2 chunks, and the
        // rest is dropped.
        for (int i = 0; i < decodeLength / AudioParam.FRAMES_PER_BUFFER; i++) {
            ShortAudioData audioData = (ShortAudioData) obtain();
            short[] chunk = audioData.getData();
            // A recycled object keeps its old array, which is reused as-is and assumed to hold
            // FRAMES_PER_BUFFER samples.
            if (chunk == null) {
                chunk = new short[AudioParam.FRAMES_PER_BUFFER];
            }
            // Chunk i starts at sample chunk.length × i of the decoded output.
            System.arraycopy(decodeBuffer, chunk.length * i, chunk, 0, chunk.length);
            audioData.setData(chunk);
            audioData.setContext(input.getContext());
            audioData.setLevel(input.getLevel());
            audioData.setNum(input.getNum());
            audioData.setSampleRate(input.getSampleRate());
            audioData.setVoiceEncodeType(input.getVoiceEncodeType());
            audioData.setTimeStamp(input.getTimeStamp());
            shortData.add(audioData);
            // Each new chunk extends the window in which decoded frames are released below
            // outputMinSize.
            outputDeadline = System.currentTimeMillis() + outputDelayMillis;
        }

    }

    private BlockingQueue<AudioData> shortPool = new LinkedBlockingQueue<>();

    /**
     * Reuses decoded objects returned through add, or creates a new one when none are free.
     */
    public AudioData obtain() {
        AudioData data = shortPool.poll();
        if (null == data) {
            data = new ShortAudioData();
        }
        return data;
    }

    @Override
    public AudioData get() {
        synchronized (this) {
            AudioData audioData = null;
            if (sortedByteData != null) {
                // Releases when enough frames are queued, or while the wait window after the
                // latest add is still open.
                if (sortedByteData.size() >= minCacheSize || System.currentTimeMillis() <= waitDeadline) {
                    // Above maxCacheSize the whole queue is dropped rather than drained.
                    if (sortedByteData.size() > maxCacheSize) {
                        MLog.i("context :" + context + ", encodeCache size：" + sortedByteData.size());
                        sortedByteData.clear();
                    } else if (sortedByteData.size() > 0) {
                        audioData = sortedByteData.remove(0);
                        // Later adds must carry a newer timestamp than this one.
                        lastTimeStamp = audioData.getTimeStamp();
                        // Without a transform, the encoded frame itself is returned and the
                        // decoded queue is not used.
                        if (dataTransform != null) {
                            splitDecoded((ByteAudioData) audioData);
                            // The encoded object is passed on once decoded;
                            // AudioBufferJavaImpl.cache puts it back in its pool.
                            audioBuffer.cache(audioData);//put back the pool for reuse.
                            audioData = null;
                        }
                    }
                }
                // decoded frames go out on their own condition, not on the encoded queue's
                if (dataTransform != null) {
                    MLog.d("decodeCache size : " + shortData.size());
                    // Overflow above outputMaxSize drops all queued decoded frames.
                    if (shortData.size() > outputMaxSize) {
                        shortData.clear();
                    } else if (shortData.size() >= outputMinSize || System.currentTimeMillis() <= outputDeadline) {
                        if (shortData.size() > 0) {
                            audioData = shortData.remove(0);
                            MLog.d("audioData : " + audioData);
                        }
                    }
                }
            }

            // At most one frame per call: decoded when a transform is set, otherwise encoded.
            return audioData;
        }

    }

    private int outputDelayMillis = 200;
    private volatile long outputDeadline = 0;
    private volatile int outputMinSize = defaultMinCount;
    private volatile int outputMaxSize = 15;

    /**
     * Ascending timestamp order, used to keep sortedByteData sorted.
     */
    private Comparator timeStampComparator = new Comparator<ByteAudioData>() {

        @Override
        public int compare(ByteAudioData o1, ByteAudioData o2) {
            Long firstValue = Long.valueOf(o1.getTimeStamp());
            Long lastValue = Long.valueOf(o2.getTimeStamp());
            return firstValue.compareTo(lastValue);
        }
    };
    private AudioDataTransform dataTransform;
    private IAudioBuffer audioBuffer;
    private List<AudioData> shortData;

    /**
     * Sample rates other than 8000 and 16000 leave the current thresholds unchanged.
     */
    private void applySampleRate(AudioData data) {
        int sampleRate = data.getSampleRate();
        switch (sampleRate) {
            case 8000:
                delayMillis = 500;
                // At 8000 Hz, encoded frames wait for 5 or a 500 ms window, and the queue
                // overflows above 10.
                minCacheSize = 5;
                maxCacheSize = 10;
                outputDelayMillis = 400;
                outputMinSize = 20;
                outputMaxSize = 50;
                break;
            case 16000:
                delayMillis = 400;
                // At 16000 Hz, encoded frames wait for 8 or a 400 ms window; the decoded queue
                // holds up to 100.
                minCacheSize = 8;
                maxCacheSize = 20;
                outputDelayMillis = 200;
                outputMinSize = 20;
                outputMaxSize = 100;
                break;
        }
    }

    /**
     * Minimum encoded-queue count before release, raised by applySampleRate.
     */
    private volatile int minCacheSize = defaultMinCount;
}
