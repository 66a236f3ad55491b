/*
 * Adapts the JitterBuffer interface onto one Jitter instance. Handle lifecycle, tick, control and
 * timestamp calls pass straight through. Put, get and delay-update copy the six packet fields
 * between the caller's JitterBufferPackage and a Jitter.JitterBufferPacket. Each of those three
 * operations keeps its own packet object, which is created on first use and then reused, so its
 * fields stay set until a later call overwrites them. Get and delay-update copy the fields back
 * after the native call, so the caller sees what the buffer wrote.
 */
package com.norletix.audio.buffer;

import com.cloud.audio.Jitter;
import com.norletix.audio.interfaces.JitterBuffer;

public class CloudJitterBuffer implements JitterBuffer {
  private Jitter jitter;
  private Jitter.JitterBufferPacket putPacket;
  private Jitter.JitterBufferPacket getPacket;
  private Jitter.JitterBufferPacket delayPacket;

  public CloudJitterBuffer() {
    jitter = new Jitter();
  }

  @Override
  public long audio_buffer_init(int step_size) {
    return jitter.audio_buffer_init(step_size);
  }

  @Override
  public void audio_buffer_destroy(long handle) {
    jitter.audio_buffer_destroy(handle);
  }

  @Override
  public void audio_buffer_put(long handle, JitterBufferPackage packet) {
    // When the packet is null nothing is copied in, so the put passes along the fields left from
    // the previous put, or an empty packet on the first call.
    if (putPacket == null) {
      putPacket = new Jitter.JitterBufferPacket();
    }
    if (packet != null) {
      putPacket.data = packet.data;
      putPacket.len = packet.len;
      putPacket.sequence = packet.sequence;
      putPacket.span = packet.span;
      putPacket.timestamp = packet.timestamp;
      putPacket.user_data = packet.user_data;
    }
    jitter.audio_buffer_put(handle, putPacket);
  }

  @Override
  public int audio_buffer_get(long handle, JitterBufferPackage packet, int desired_span, int[] start_offset) {
    if (getPacket == null) {
      getPacket = new Jitter.JitterBufferPacket();
    }
    if (packet != null) {
      getPacket.data = packet.data;
      getPacket.len = packet.len;
      getPacket.sequence = packet.sequence;
      getPacket.span = packet.span;
      getPacket.timestamp = packet.timestamp;
      getPacket.user_data = packet.user_data;
    }
    // Whatever the native get leaves in getPacket is copied back into the caller's packet below,
    // and rt is returned unchanged.
    int rt = jitter.audio_buffer_get(handle, getPacket, desired_span, start_offset);
    if (packet != null) {
      packet.data = getPacket.data;
      packet.len = getPacket.len;
      packet.sequence = getPacket.sequence;
      packet.span = getPacket.span;
      packet.timestamp = getPacket.timestamp;
      packet.user_data = getPacket.user_data;
    }
    return rt;
  }

  @Override
  public int audio_buffer_get_pointer_timestamp(long handle) {
    return jitter.audio_buffer_get_pointer_timestamp(handle);
  }

  @Override
  public void audio_buffer_tick(long handle) {
    jitter.audio_buffer_tick(handle);
  }

  @Override
  public int audio_buffer_ctl(long handle, int request, int[] ptr) {
    return jitter.audio_buffer_ctl(handle, request, ptr);
  }

  @Override
  public int audio_buffer_update_delay(long handle, JitterBufferPackage packet, int[] start_offset) {
    if (delayPacket == null) {
      delayPacket = new Jitter.JitterBufferPacket();
    }
    int rt;
    if (packet != null) {
      delayPacket.data = packet.data;
      delayPacket.len = packet.len;
      delayPacket.sequence = packet.sequence;
      delayPacket.span = packet.span;
      delayPacket.timestamp = packet.timestamp;
      delayPacket.user_data = packet.user_data;
      rt = jitter.audio_buffer_update_delay(handle, delayPacket, start_offset);
      if (packet != null) {
        packet.data = delayPacket.data;
        packet.len = delayPacket.len;
        packet.sequence = delayPacket.sequence;
        packet.span = delayPacket.span;
        packet.timestamp = delayPacket.timestamp;
        packet.user_data = delayPacket.user_data;
      }
    } else {
      // Without a packet the native delay update gets null for both the packet and the start
      // offset, so the caller's start_offset array is neither passed nor written.
      rt = jitter.audio_buffer_update_delay(handle, null, null);
    }
    return rt;
  }
}
