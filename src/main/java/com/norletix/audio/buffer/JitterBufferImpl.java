/*
 * Keeps one native jitter buffer per audio context, created from the first frame's byte length
 * when data first arrives for that context. addData puts each ByteAudioData into its context's
 * buffer. getData then walks every context, pulls at most one frame from each, updates the delay,
 * advances the buffer's clock and returns the frames it got, tagged with their context. Native
 * put, get, delay-update and tick calls are serialized on one lock object. init must succeed
 * before addData stores anything, and release destroys every handle when initialized.
 */
package com.norletix.audio.buffer;

import com.cloud.audio.Jitter;
import com.lib.commonlib.utils.MLog;
import com.lib.commonlib.utils.time.DateTimeUtils;
import com.norletix.audio.interfaces.IBuffer;
import com.norletix.audio.model.AudioParam;
import com.norletix.audio.model.ByteAudioData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JitterBufferImpl implements IBuffer<ByteAudioData, List<ByteAudioData>> {
  /**
   * Maps each context string to its native buffer handle; the concurrent map lets getData iterate
   * while addData or removeData change entries.
   */
  private Map<String, Long> userJitters = new ConcurrentHashMap<String, Long>();
  private volatile String lock = "lock";

  private AudioParam audioParam;
  private int framesPerBuffer;

  private boolean initialized = false;
  private AudioSaveHandler putSaver;
  private AudioSaveHandler getSaver;
  int putFileIndex;
  int getFileIndex;

  private ArrayList<ByteAudioData> outputData = new ArrayList<>();

  private Jitter jitter;

  public JitterBufferImpl() {
    jitter = new Jitter();
  }

  @Override public void setParam(AudioParam audioParam) {
    this.audioParam = audioParam;
    framesPerBuffer = audioParam.framesPerBuffer;
  }

  /**
   * Byte length of the most recent put, shared by all contexts; fetchFrame sizes its read buffer
   * from it.
   */
  private volatile int frameSize = 0;

  @Override public void init() {
    try {
      // The flag is set before the savers open, so a failure in either one resets it and addData
      // then ignores all input.
      initialized = true;
      openPutSaver();
      openGetSaver();
    } catch (Exception e) {
      e.printStackTrace();
      initialized = false;
    }
  }

  @Override public void release() {
    MLog.d("jitter buffer release");
    closeGetSaver();
    closePutSaver();
    if (initialized) {
      for (Map.Entry<String, Long> entry : userJitters.entrySet()) {
        jitter.audio_buffer_destroy(entry.getValue());
      }
      userJitters.clear();
    }
  }

  private long getOrCreateHandle(String context, int frameSize) {
    if (userJitters.get(context) == null) {
      long handler = jitter.audio_buffer_init(frameSize);
      this.framesPerBuffer = frameSize;
      // The buffer margin is ten frames, e.g. 320-byte frames give 3200.
      int[] data = new int[] { frameSize * 10 };
      // 请求 0：设置缓冲余量
      jitter.audio_buffer_ctl(handler, 0, data);
      userJitters.put(context, handler);
    }
    return userJitters.get(context);
  }

  private void removeHandle(String context) {
    if (userJitters.get(context) != null) {
      jitter.audio_buffer_destroy(userJitters.get(context));
      userJitters.remove(context);
    }
  }

  @Override public void addData(ByteAudioData data) {
    if (initialized) {
      putPacket(getOrCreateHandle(data.getContext(), data.getData().length), data);
    }
  }

  /**
   * 添加到buffer里
   */
  private void putPacket(long handler, ByteAudioData data) {
    Jitter.JitterBufferPacket packet = new Jitter.JitterBufferPacket();
    packet.data = data.getData();
    packet.len = packet.data.length;
    frameSize = packet.data.length;
    // timestamp 是 采样数据的时间戳
    packet.timestamp = (int) (data.getData().length + data.getTimeStamp()) * packet.len;
    packet.span = packet.len;
    synchronized (lock) {
      jitter.audio_buffer_put(handler, packet);
    }
  }

  int counter = 0;

  /**
   * 取指定大小的数据
   */
  private byte[] fetchFrame(long handle, String context) {
    byte[] tmpBuf = null;
    Jitter.JitterBufferPacket packet = new Jitter.JitterBufferPacket();
    packet.data = new byte[frameSize];//取一帧的长度
    packet.len = packet.data.length;
    int getResult = 0;
    synchronized (lock) {
      getResult = jitter.audio_buffer_get(handle, packet, packet.len, null);

      // 返回 0 表示取到数据
      if (getResult == 0) {
        tmpBuf = packet.data;
      }
      // The delay update runs whether or not a frame was returned. The tick after it then advances
      // the buffer one step per fetch.
      jitter.audio_buffer_update_delay(handle, null, null);
    }
    synchronized (lock) {
      jitter.audio_buffer_tick(handle);
    }
    if (tmpBuf != null) {
      return tmpBuf;
    } else {
      return null;
    }
  }

  @Override public List<ByteAudioData> getData() {
    // The same list instance is returned on every call and cleared on the next, so callers must
    // use or copy its contents first. Null is returned only when fetching throws.
    outputData.clear();
    try {
      for (Map.Entry<String, Long> entry : userJitters.entrySet()) {
        byte[] pcmData = fetchFrame(entry.getValue(), entry.getKey());
        if (pcmData != null) {
          outputData.add(new ByteAudioData(pcmData, entry.getKey()));
        }
      }
      return outputData;
    } catch (Exception e) {
      e.printStackTrace();
      MLog.e("mix data error " + e.getMessage());
    }
    return null;
  }

  @Override public void removeData(String context) {
    removeHandle(context);
  }

  private void openPutSaver() {
    if (putSaver == null) {
      putSaver = new AudioSaveHandler("/sdcard/audio_Put_" + (putFileIndex) + "_" + DateTimeUtils.format(
          DateTimeUtils.FILE_NAME_FORMAT));
      putFileIndex++;
      // Saving is disabled at open. The incremented index keeps each reopened path distinct.
      putSaver.setSaveEnableFlag(false);
      putSaver.open();
    }
  }

  private void closePutSaver() {
    if (putSaver != null) {
      putSaver.close();
      putSaver = null;
    }
  }

  private void openGetSaver() {
    if (getSaver == null) {
      getSaver = new AudioSaveHandler("/sdcard/audio_Get_" + (getFileIndex) + "_" + DateTimeUtils.format(
          DateTimeUtils.FILE_NAME_FORMAT));
      getFileIndex++;
      getSaver.setSaveEnableFlag(false);
      getSaver.open();
    }
  }

  private void closeGetSaver() {
    if (getSaver != null) {
      getSaver.close();
      getSaver = null;
    }
  }
}
