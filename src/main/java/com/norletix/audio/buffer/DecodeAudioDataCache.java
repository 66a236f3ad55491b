/*
 * Holds decoded audio frames in arrival order and hands them out oldest first. Reads are held back
 * while too few frames are buffered and the last add is older than delayMs. Only ShortAudioData is
 * accepted.
 */
package com.norletix.audio.buffer;

import com.lib.commonlib.utils.MLog;
import com.norletix.audio.interfaces.AudioCache;
import com.norletix.audio.model.AudioData;
import com.norletix.audio.model.ShortAudioData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 针对音频有序的缓存方法
 */

public class DecodeAudioDataCache implements AudioCache<AudioData, AudioData> {
  /*是否超过一定时间进行播放*/
  private int delayMs = 300;
  /*上次添加时间加上延迟*/
  private volatile long expireTime = 0;
  private volatile int threshold = defaultThreshold;
  private volatile int maxCount = 15;
  private BlockingQueue<AudioData> pending;
  private static int defaultThreshold = 3;
  private List<AudioData> cache;
  private String context;

  public DecodeAudioDataCache() {
    pending = new LinkedBlockingQueue<>();
  }

  @Override
  public void add(AudioData data) {
    if (cache == null) {
      cache = new ArrayList<AudioData>();
    }
    if (data instanceof ShortAudioData) {
      synchronized (this) {
        cache.add(data);
      }
      // Each accepted add moves the deadline delayMs past now. Other AudioData types are dropped
      // without touching the list or the deadline.
      expireTime = System.currentTimeMillis() + delayMs;
    }
  }

  public AudioData obtain() {
    AudioData audioData = pending.poll();
    if (audioData == null) {
      audioData = new ShortAudioData();
    }
    return audioData;
  }

  @Override
  public AudioData get() {
    AudioData audioData = null;
    synchronized (this) {
      if (cache != null) {
        MLog.d("context :" + context + " decodeCache size : " + cache.size());
        // Example: threshold 3, two frames queued, and the last add was 400 ms ago, so the 300 ms
        // deadline has passed. Null is returned and both frames stay. Had the last add been 100 ms
        // ago, the oldest frame would be removed and returned.
        if (cache.size() < threshold && System.currentTimeMillis() > expireTime) {
          // 数据不足且已超时，不取数据
        } else if (cache.size() > 0) {
          audioData = cache.remove(0);
        }
      }
      return audioData;
    }
  }
}
