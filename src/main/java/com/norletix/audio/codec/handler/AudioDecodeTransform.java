/*
 * Lets the audio pipeline decode through CodecManager: transform passes the data's context, its
 * bytes and the output array, and returns CodecManager's result unchanged.
 */
package com.norletix.audio.codec.handler;

import com.norletix.audio.codec.CodecManager;
import com.norletix.audio.interfaces.AudioDataTransform;
import com.norletix.audio.model.ByteAudioData;

/**
 * 解码：用数据所属用户 (context) 的解码器把编码数据转成 pcm，返回采样数；该用户没有解码器时返回 -1
 */
public class AudioDecodeTransform implements AudioDataTransform<ByteAudioData, short[]> {

    @Override
    public int transform(ByteAudioData src, short[] dst) {
        return CodecManager.getInstance().decode(src.getContext(), src.getData(), dst);
    }
}
