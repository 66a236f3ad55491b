/*
 * Keeps one AudioSortDecodeCache per user id and feeds each encoded frame to the cache named by
 * the frame's context, dropping frames with no registered cache. Each getData call then takes at
 * most one frame from every cache and returns them together. ByteAudioData objects are recycled
 * through a shared pool (obtain/cache); ShortAudioData handed to cache goes back to the per-user
 * cache it came from. Call setAudioDataTransform before addBuffer, because each cache captures the
 * transform when it is created, and call init before addData, or addData does nothing.
 */
package com.norletix.audio.buffer;

import android.text.TextUtils;

import com.lib.commonlib.utils.MLog;
import com.norletix.audio.base.AudioStrorageImpl;
import com.norletix.audio.interfaces.AudioCache;
import com.norletix.audio.interfaces.AudioDataTransform;
import com.norletix.audio.interfaces.IAudioBuffer;
import com.norletix.audio.model.AudioData;
import com.norletix.audio.model.ByteAudioData;
import com.norletix.audio.model.ShortAudioData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 纯java实现，不带jitterBuffer
 */
public class AudioBufferJavaImpl implements IAudioBuffer<AudioData, List<AudioData>, AudioData> {
    private boolean initialized = false;
    private Map<String, Byte> voiceEncodeTypes = new ConcurrentHashMap<>();
    /**
     * Per-user caches keyed by the context string, created only by addBuffer.
     */
    private Map<String, AudioCache<AudioData, AudioData>> caches = new ConcurrentHashMap<>();
    private AudioStrorageImpl storage = new AudioStrorageImpl();
    /**
     * Unbounded pool that only grows through cache(ByteAudioData).
     */
    private BlockingQueue<AudioData> dataPool = new LinkedBlockingQueue<>();
    /**
     * Reused on every getData call, so a returned list is overwritten by the next call.
     */
    private ArrayList<AudioData> mixList = new ArrayList<>();
    /**
     * Read only when a cache is built, so changing it later does not affect existing caches.
     */
    private AudioDataTransform dataTransform;

    public AudioBufferJavaImpl() {
    }

    @Override
    public void init() {
        try {
            // Only gates addData; no other setup happens here.
            initialized = true;
        } catch (Exception e) {
            e.printStackTrace();
            initialized = false;
        }
    }

    /**
     * Destroy all JitterBuffer.
     */
    @Override
    public void release() {
        MLog.d("jitter buffer release");
        if (initialized) {
            storage.close();
            // With the caches gone, getData returns an empty list until addBuffer is called again.
            caches.clear();
        }
    }

    /**
     * take  AudioData from pool,pull to get circular again
     *
     * @return
     */
    @Override
    public AudioData obtain() {
        // Non-blocking poll, so an empty pool yields a fresh ByteAudioData instead of waiting.
        AudioData audioData = dataPool.poll();
        if (null == audioData) {
            audioData = new ByteAudioData();
        }
        return audioData;
    }

    /**
     * put AudioData to pool again
     *
     * @param data
     */
    @Override
    public void cache(AudioData data) {
        // Encoded frames go back to the shared pool; decoded frames go to their user's cache,
        // which keeps them in its own pool; any other type, or an unknown context, is dropped.
        if (data instanceof ByteAudioData) {
            dataPool.offer(data);
        } else if (data instanceof ShortAudioData) {
            AudioCache<AudioData, AudioData> audioCache = caches.get(data.getContext());
            if (audioCache != null) {
                audioCache.add(data);
            }
        }

    }


    /**
     * put the simpData to jitter buffer
     *
     * @param data
     */
    @Override
    public void addData(AudioData data) {
        if (initialized) {
            Object sampleData = data.getData();
            // The encode type is recorded even when the payload is null.
            voiceEncodeTypes.put(data.getContext(), data.getVoiceEncodeType());
            if (sampleData != null) {
                AudioCache<AudioData, AudioData> audioCache = caches.get(data.getContext());
                if (audioCache != null) {
                    audioCache.add(data);
                }
            }
        }
    }


    @Override
    public List<AudioData> getData() {
        mixList.clear();
        try {
            // ConcurrentHashMap key iteration tolerates addBuffer or removeBuffer running at the
            // same time; a removed key then yields null below.
            for (String userId : caches.keySet()) {
                AudioCache<AudioData, AudioData> audioCache = caches.get(userId);
                if (audioCache != null) {
                    AudioData audioData = audioCache.get();
                    if (audioData != null) {
                        mixList.add(audioData);
                    }
                }

            }
            Iterator<AudioData> iterator = mixList.iterator();
            String users = "";
            while (iterator.hasNext()) {
                AudioData next = iterator.next();
                users += ": " + next.getContext();
            }
            if (!TextUtils.isEmpty(users)) {
            }
            // The same list instance every call; callers must finish with it before calling again.
            return mixList;
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e("mix data error " + e.getMessage());
        }
        // Null only when an exception was thrown while collecting.
        return null;
    }

    /**
     * add a JitterBuffer for the user name as userId.
     *
     * @param userId
     */
    @Override
    public void addBuffer(String userId) {
        // Duplicate ids are ignored, so an existing cache and its queued frames are kept.
        if (!caches.containsKey(userId)) {
            MLog.i("add buffer : " + userId);
            // Passing this lets the cache hand used encoded frames back through cache().
            AudioSortDecodeCache cache = new AudioSortDecodeCache(dataTransform,this);
            caches.put(userId, cache);
        }
    }

    /**
     * remove JitterBuffer for the user which name is userId
     *
     * @param userId
     */
    @Override
    public void removeBuffer(String userId) {
        // Queued frames for this user are discarded with the cache.
        if (caches.containsKey(userId)) {
            MLog.i("remove buffer : " + userId);
            caches.remove(userId);
        }
    }

    @Override
    public void setAudioDataTransform(AudioDataTransform audioDataTransform) {
        this.dataTransform = audioDataTransform;
    }
}
