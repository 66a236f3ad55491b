/*
 * Fixes AudioData's payload type to short[]; MixHandler.addData groups these frames by getContext,
 * and the one-argument constructor gives an empty context.
 */
package com.norletix.audio.model;

/**
 * 音频数据，包含音频数据 short [];
 * 包括音量。level
 * context：标记此音频属于哪个用户
 */
public class ShortAudioData extends AudioData<short []> {

    public ShortAudioData(short[] data) {
        super(data,"");
    }

    public ShortAudioData(short[] data, String context) {
        super(data, context);
    }

    /**
     * Leaves data and context null.
     */
    public ShortAudioData(){

    }
}
