/*
 * Keeps one AudioSortCache per user id and routes each encoded frame to the cache named by the
 * frame's context. Each getData call takes at most one frame from every cache and returns them in
 * a single reused list. ByteAudioData objects are recycled through a shared pool by obtain and
 * cache. init must run before addData, and addBuffer must run before that user's frames arrive, or
 * the frames are dropped.
 */
package com.norletix.audio.buffer;

import android.text.TextUtils;

import com.lib.commonlib.utils.MLog;
import com.norletix.audio.base.AudioStrorageImpl;
import com.norletix.audio.interfaces.AudioCache;
import com.norletix.audio.interfaces.AudioDataTransform;
import com.norletix.audio.interfaces.IAudioBuffer;
import com.norletix.audio.model.ByteAudioData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class AudioJitterBufferJavaImpl implements IAudioBuffer<ByteAudioData, List<ByteAudioData>, ByteAudioData> {
    private boolean initialized = false;
    private Map<String, Byte> voiceEncodeTypes = new ConcurrentHashMap<>();
    /**
     * Per-user caches keyed by the context string, created only by addBuffer.
     */
    private Map<String, AudioCache<ByteAudioData, ByteAudioData>> caches = new ConcurrentHashMap<>();
    private AudioStrorageImpl storage = new AudioStrorageImpl();
    /**
     * Unbounded pool that cache() fills and obtain() drains.
     */
    private BlockingQueue<ByteAudioData> dataPool = new LinkedBlockingQueue<>();
    /**
     * Reused by every getData call, so a returned list is overwritten by the next call.
     */
    private ArrayList<ByteAudioData> mixList = new ArrayList<>();

    public AudioJitterBufferJavaImpl() {
    }

    @Override
    public void init() {
        try {
            // Only gates addData; no resources are set up here.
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
            // After this, getData returns an empty list until buffers are added again.
            caches.clear();
        }
    }

    /**
     * take a ByteAudioData from pool,pull out to get circular again
     *
     * @return
     */
    @Override
    public ByteAudioData obtain() {
        // Non-blocking poll; an empty pool yields a new object.
        ByteAudioData audioData = dataPool.poll();
        if (null == audioData) {
            audioData = new ByteAudioData();
        }
        return audioData;
    }

    /**
     * put back the ByteAudioData to pool again
     *
     * @param data
     */
    @Override
    public void cache(ByteAudioData data) {
        // Every object is accepted, whatever its context, and the pool has no size limit.
        dataPool.offer(data);
    }

    /**
     * put the simpData to jitter buffer
     *
     * @param data
     */
    @Override
    public void addData(ByteAudioData data) {
        if (initialized) {
            byte[] sampleData = data.getData();
            // The encode type is recorded even when the payload is null.
            voiceEncodeTypes.put(data.getContext(), data.getVoiceEncodeType());
            // Frames with no payload, or with no registered cache, are dropped.
            if (sampleData != null) {
                AudioCache<ByteAudioData, ByteAudioData> audioCache = caches.get(data.getContext());
                if (audioCache != null) {
                    audioCache.add(data);
                }
            }
        }
    }


    @Override
    public List<ByteAudioData> getData() {
        mixList.clear();
        try {
            // Weakly consistent iteration; a key removed meanwhile gives null and is skipped.
            for (String userId : caches.keySet()) {
                AudioCache<ByteAudioData, ByteAudioData> audioCache = caches.get(userId);
                if (audioCache != null) {
                    ByteAudioData audioData = audioCache.get();
                    if (audioData != null) {
                        mixList.add(audioData);
                    }
                }

            }
            Iterator<ByteAudioData> iterator = mixList.iterator();
            String users = "";
            while (iterator.hasNext()) {
                ByteAudioData next = iterator.next();
                users += ": " + next.getContext();
            }
            if (!TextUtils.isEmpty(users)) {
            }
            // The shared list instance; consume it before calling again.
            return mixList;
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e("mix data error " + e.getMessage());
        }
        // Null only on an exception.
        return null;
    }

    /**
     * add a JitterBuffer for the user name as userId.
     *
     * @param userId
     */
    @Override
    public void addBuffer(String userId) {
        // Duplicate ids are ignored, keeping the existing cache and its contents.
        if (!caches.containsKey(userId)) {
            MLog.i("add buffer : " + userId);
            AudioSortCache cache = new AudioSortCache();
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
        // Any frames queued for the user are discarded with the cache.
        if (caches.containsKey(userId)) {
            MLog.i("remove buffer : " + userId);
            caches.remove(userId);
        }
    }

    /**
     * No-op; this buffer never decodes.
     */
    @Override
    public void setAudioDataTransform(AudioDataTransform audioDataTransform) {

    }

}
