/*
 * Reorders incoming audio packets by timestamp and hands them out oldest first, with add and get
 * both locking the instance. A packet is kept only if newer than the last one taken, while an
 * older or equal one empties the buffer. get releases packets once enough are buffered or while
 * the wait window opened by the latest add is running. Limits are retuned from each packet's
 * sample rate.
 */
package com.norletix.audio.buffer;

import com.lib.commonlib.utils.MLog;
import com.norletix.audio.interfaces.AudioCache;
import com.norletix.audio.model.ByteAudioData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AudioSortCache implements AudioCache<ByteAudioData, ByteAudioData> {
    private List<ByteAudioData> sortedData;
    private String context;
    private long lastTimeStamp;
    private int delayMillis = 300;
    private volatile long waitDeadline = 0;
    private long lastGetTime;
    private static int defaultMinCount = 3;
    private volatile int minCacheSize = defaultMinCount;
    private volatile int maxCacheSize = 15;

    @Override
    public void add(ByteAudioData data) {
        synchronized (this) {
            if (sortedData == null) {
                sortedData = new ArrayList<>();
            }
            context = data.getContext();
            applySampleRate(data);
            // Compared against the timestamp of the last packet returned by get, so a late packet
            // is never played after a newer one.
            if (data.getTimeStamp() > lastTimeStamp) {
                waitDeadline = System.currentTimeMillis() + delayMillis;
                sortedData.add(data);
                Collections.sort(sortedData, timeStampComparator);
            } else {
                MLog.d("pass user :" + data.getContext() + ",lastGotTimeStamp = " + lastTimeStamp + ", curTimeStamp : " + data.getTimeStamp());
                // Resetting to 0 lets the next packet in whatever its timestamp.
                lastTimeStamp = 0;
                sortedData.clear();
            }
        }
    }

    @Override
    public ByteAudioData get() {
        synchronized (this) {
            ByteAudioData audioData = null;
            if (sortedData != null) {
                // Either condition suffices: with the defaults, two buffered packets are released
                // only within 300 ms of the last add.
                if (sortedData.size() >= minCacheSize || System.currentTimeMillis() <= waitDeadline) {
                    // On overflow all packets are dropped and null is returned rather than
                    // trimming.
                    if (sortedData.size() > maxCacheSize) {
                        MLog.d("clear  user :" + context + ", cache size：" + sortedData.size());
                        sortedData.clear();
                    } else if (sortedData.size() > 0) {
                        audioData = sortedData.remove(0);
                        lastTimeStamp = audioData.getTimeStamp();
                        lastGetTime = System.currentTimeMillis();
                    }
                }
            }
            return audioData;
        }

    }

    private Comparator timeStampComparator = new Comparator<ByteAudioData>() {

        @Override
        public int compare(ByteAudioData o1, ByteAudioData o2) {
            Long firstValue = Long.valueOf(o1.getTimeStamp());
            Long lastValue = Long.valueOf(o2.getTimeStamp());
            return firstValue.compareTo(lastValue);
        }
    };

    private void applySampleRate(ByteAudioData data) {
        int sampleRate = data.getSampleRate();
        switch (sampleRate) {
            case 8000:
                delayMillis = 500;
                // 500 / 5 / 20 gives 5, so max is 10; the 16000 case gives 10 and 20. Other rates
                // keep the previous values.
                minCacheSize = delayMillis / 5 / 20;
                maxCacheSize = minCacheSize * 2;
                break;
            case 16000:
                delayMillis = 500;
                minCacheSize = delayMillis / 5 / 10;
                maxCacheSize = minCacheSize * 2;
                break;
        }
    }
}
