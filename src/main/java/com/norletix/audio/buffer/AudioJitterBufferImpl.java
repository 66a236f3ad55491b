/*
 * Feeds each user's encoded packets into a separate JitterBuffer instance, identified by a long
 * handle, and drains one frame per user per getData call. Each frame taken from the jitter buffer
 * is copied into a pooled byte array and placed in that user's ByteAudioCacheData. Then one frame
 * per user is wrapped in a reused ByteAudioData for output. Every JitterBuffer call runs under one
 * lock and first checks that the handle is still registered, so a handle destroyed by removeBuffer
 * or release is not used again. Output objects and their arrays are recycled inside getData, so
 * returned data stays valid only until the next getData call.
 */
package com.norletix.audio.buffer;

import android.text.TextUtils;

import com.lib.commonlib.utils.MLog;
import com.norletix.audio.base.AudioStrorageImpl;
import com.norletix.audio.interfaces.AudioDataTransform;
import com.norletix.audio.interfaces.IAudioBuffer;
import com.norletix.audio.interfaces.JitterBuffer;
import com.norletix.audio.model.ByteAudioCacheData;
import com.norletix.audio.model.ByteAudioData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AudioJitterBufferImpl implements IAudioBuffer<ByteAudioData, List<ByteAudioData>, ByteAudioData> {
    /**
     * Live JitterBuffer handles per user; a handle counts as valid only while it is in this map.
     */
    private Map<String, Long> bufferHandles = new ConcurrentHashMap<>();
    private JitterBuffer jitterBuffer;
    /**
     * Monitor for every JitterBuffer call and for the handle checks that go with them.
     */
    private volatile String lock = "lock";
    /**
     * Always set to 320 bytes by addBuffer, which also sizes the read buffer in getFrame.
     */
    private int frameSize;
    private boolean initialized = false;
    private Map<String, Byte> voiceEncodeTypes = new ConcurrentHashMap<>();
    private Map<String, Integer> frameLengths = new ConcurrentHashMap<>();
    /**
     * Per-user queues of drained frames; removeBuffer does not remove them, only release clears
     * them.
     */
    private Map<String, ByteAudioCacheData> outputCaches = new ConcurrentHashMap<>();
    private AudioStrorageImpl storage = new AudioStrorageImpl();
    private volatile int lastDataLength = 0;
    int frameCounter = 0;
    /**
     * Free byte arrays grouped by exact length, filled by getData and drawn on by getFrame.
     */
    private Map<Integer, ArrayList<byte[]>> bytePools = new HashMap<>();
    /**
     * Reused list returned by getData, so each call overwrites the previous result.
     */
    private ArrayList<ByteAudioData> mixOutput = new ArrayList<>();
    /**
     * ByteAudioData wrappers reused by later getData calls.
     */
    private ArrayList<ByteAudioData> freeData = new ArrayList<>();

    public AudioJitterBufferImpl(JitterBuffer jitterBuffer) {
        this.jitterBuffer = jitterBuffer;
    }

    @Override
    public void init() {
        try {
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
            // Every handle is destroyed and the map cleared under the lock, so a later put or get
            // finds no handle and skips the native call.
            synchronized (lock) {
                for (Map.Entry<String, Long> handleEntry : bufferHandles.entrySet()) {
                    jitterBuffer.audio_buffer_destroy(handleEntry.getValue());
                }
                bufferHandles.clear();
            }
            // Drops any frames already drained but not yet returned.
            outputCaches.clear();
        }
    }

    /**
     * create a new ByteAudioData, there is no pool here
     *
     * @return
     */
    @Override
    public ByteAudioData obtain() {
        // Always a new object, so callers never share instances through this method.
        return new ByteAudioData();
    }

    /**
     * put back the ByteAudioData to pool again
     * nothing to do,cuz we don't have a pool here
     *
     * @param data
     */
    @Override
    public void cache(ByteAudioData data) {

    }

    /**
     * destroy JitterBuffer for the user
     *
     * @param userId
     */
    private void destroyBuffer(String userId) {
        // The handle leaves the map before it is destroyed; putData and getFrame check the map
        // under the same lock, so they either run before the destroy or skip the handle.
        Long handle = bufferHandles.remove(userId);
        if (handle != null) {
            synchronized (lock) {
                jitterBuffer.audio_buffer_destroy(handle);
            }
            voiceEncodeTypes.remove(userId);
            frameLengths.remove(userId);
        }
    }

    /**
     * put the simpData to jitter buffer
     *
     * @param data
     */
    @Override
    public void addData(ByteAudioData data) {
        if (initialized) {
            Long userHandle = bufferHandles.get(data.getContext());
            if (userHandle != null) {
                putData(userHandle, data);
            }
        }
    }

    /**
     * put the jitterbuffer's handle and the bytedata into jitter buffer
     *
     * @param handle
     * @param data
     */
    private void putData(long handle, ByteAudioData data) {
        // One package object is reused for every put, so the payload fields are overwritten on
        // each call.
        if (putPackage == null) {
            putPackage = new JitterBuffer.JitterBufferPackage();
        }
        putPackage.data = data.getData();
        putPackage.len = putPackage.data.length;
        lastDataLength = putPackage.data.length;
        // The cast applies to the sum, which is then multiplied by the length as int; for a
        // 320-byte frame with timestamp 100 this gives (320 + 100) * 320 = 134400.
        putPackage.timestamp = (int) (data.getData().length + data.getTimeStamp()) * putPackage.len;
        putPackage.span =  putPackage.len;
        voiceEncodeTypes.put(data.getContext(), data.getVoiceEncodeType());
        frameLengths.put(data.getContext(), putPackage.data.length);
        synchronized (lock) {
            // Puts only if the handle is still the one registered for this user; otherwise it may
            // already be destroyed.
            if (Long.valueOf(handle).equals(bufferHandles.get(data.getContext()))) {
                jitterBuffer.audio_buffer_put(handle, putPackage);
            }
        }

    }

    /**
     * Reused by putData for every put.
     */
    private JitterBuffer.JitterBufferPackage putPackage;
    /**
     * Reused read buffer for getFrame, created with 320 bytes on first use.
     */
    JitterBuffer.JitterBufferPackage reusablePackage;

    /**
     * get the jitterbuffer's data using the jitter buffer's handle
     *
     * @param handle
     * @param userId
     * @return
     */
    private byte[] getFrame(long handle, String userId) {
        byte[] data = null;
        if (reusablePackage == null) {
            reusablePackage = new JitterBuffer.JitterBufferPackage();
            // Matches the 320-byte frame size set in addBuffer.
            reusablePackage.data = new byte[320];
        }
        // Resets len to the full capacity before each get, because the code reads len afterwards
        // as the size of the returned frame.
        reusablePackage.len = reusablePackage.data.length;
        synchronized (lock) {
            // the handle is destroyed once removeBuffer or release took it out
            if (!Long.valueOf(handle).equals(bufferHandles.get(userId))) {
                return null;
            }
            // A result of 0 counts as a frame being returned; any other result leaves data null.
            if (jitterBuffer.audio_buffer_get(handle, reusablePackage, reusablePackage.len, null) == 0) {
                if (reusablePackage.len > 0) {
                    // Copies into a pooled array of exactly the returned length, so the reusable
                    // buffer can be overwritten by the next read.
                    data = obtainBytes(reusablePackage.len);
                    System.arraycopy(reusablePackage.data, 0, data, 0, data.length);
                }
            }
            // The delay update runs whether or not a frame was returned.
            jitterBuffer.audio_buffer_update_delay(handle, null, null);
        }
        // The tick takes the lock again and re-checks the handle, because removeBuffer may destroy
        // it between the two blocks.
        synchronized (lock) {
            if (Long.valueOf(handle).equals(bufferHandles.get(userId))) {
                jitterBuffer.audio_buffer_tick(handle);
            }
        }
        return data;
    }

    /**
     * Returns the first free array of the exact length requested, or a new one when none is free.
     */
    private byte[] obtainBytes(int length) {
        ArrayList<byte[]> availables = bytePools.get(length);
        if (availables == null) {
            availables = new ArrayList<>();
            bytePools.put(length, availables);
        }
        if (availables.size() > 0) {
            return availables.remove(0);
        } else {
            return new byte[length];
        }
    }

    /**
     * Files the array under its length so obtainBytes can reuse it.
     */
    private void recycleBytes(int length, byte[] bytes) {
        ArrayList<byte[]> availables = bytePools.get(length);
        if (availables == null) {
            availables = new ArrayList<>();
            bytePools.put(length, availables);
        }
        availables.add(bytes);
    }

    @Override
    public List<ByteAudioData> getData() {
        mixOutput.clear();
        try {
            // Pulls at most one frame from each registered handle per call.
            for (Map.Entry<String, Long> entry : bufferHandles.entrySet()) {
                byte[] bytes = getFrame(entry.getValue(), entry.getKey());
                if (bytes != null) {
                    // The queue is created lazily the first time a user produces a frame.
                    ByteAudioCacheData cacheData = outputCaches.get(entry.getKey());
                    if (cacheData == null) {
                        cacheData = new ByteAudioCacheData();
                        outputCaches.put(entry.getKey(), cacheData);
                    }
                    cacheData.put(bytes);
                }
            }
            //take one frame from each user's cache
            for (String userId : outputCaches.keySet()) {
                ByteAudioCacheData cacheData = outputCaches.get(userId);
                if (cacheData != null) {
                    byte[] output = cacheData.poll();
                    if (output != null) {
                        ByteAudioData audioData;
                        // Reuses a wrapper from an earlier call when one is free.
                        if (freeData.size() > 0) {
                            audioData = freeData.remove(0);
                        } else {
                            audioData = new ByteAudioData();
                        }
                        audioData.setData(output);
                        audioData.setContext(userId);
                        // The last encode type seen in putData; it is null if nothing was put for
                        // this user or the buffer was removed.
                        audioData.setVoiceEncodeType(voiceEncodeTypes.get(userId));
                        mixOutput.add(audioData);
                    }

                }
            }

            // Each output goes straight back to freeData and its array to the byte pool, so the
            // next getData can reuse objects still in the returned list.
            Iterator<ByteAudioData> iterator = mixOutput.iterator();
            String users = "";
            while (iterator.hasNext()) {
                ByteAudioData next = iterator.next();
                freeData.add(next);
                recycleBytes(next.getData().length, next.getData());
                users += ": " + next.getContext();
            }
            if (!TextUtils.isEmpty(users)) {
                MLog.d("users " + users);
            }
            return mixOutput;
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e("mix data error " + e.getMessage());
        }
        // Null only when an exception was thrown; the list may already be partly filled.
        return null;
    }

    /**
     * add a JitterBuffer for the user name as userId.
     *
     * @param userId
     */
    @Override
    public void addBuffer(String userId) {
        // A user that already has a handle keeps it, along with its buffered packets.
        if (bufferHandles.get(userId) == null) {
            frameSize = 320;
            MLog.d("initJitterWithId : " + userId + " ,frameSize : " + frameSize);
            long handle = jitterBuffer.audio_buffer_init(frameSize);
            // Control request 0 with the value 3200, which is ten 320-byte frames.
            jitterBuffer.audio_buffer_ctl(handle, 0, new int[]{frameSize * 10});
            bufferHandles.put(userId, handle);
        }
    }

    /**
     * remove JitterBuffer for the user which name is userId
     *
     * @param userId
     */
    @Override
    public void removeBuffer(String userId) {
        destroyBuffer(userId);
    }

    /**
     * No-op; this implementation never decodes.
     */
    @Override
    public void setAudioDataTransform(AudioDataTransform audioDataTransform) {

    }

}
