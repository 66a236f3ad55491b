/*
 * Fixes AudioData's payload type to byte[]; the one-argument constructor tags the frame with an
 * empty context.
 */
package com.norletix.audio.model;

/**
 * 音频数据，包含音频数据 byte [];
 * 包括音量。level
 * context：标记此音频属于哪个用户
 */
public class ByteAudioData extends AudioData<byte[]> {

    public ByteAudioData(byte[] data, String context) {
        super(data, context);
    }

    public ByteAudioData(byte[] data) {
        super(data,"");
    }

    /**
     * Leaves data and context null.
     */
    public ByteAudioData(){

    }
}
