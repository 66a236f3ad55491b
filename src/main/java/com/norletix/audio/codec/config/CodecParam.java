/*
 * Holds codec settings: constants for audio formats, modes, DTX, versions and C-style booleans, a
 * static version selector, and per-instance audio parameters with defaults.
 */
package com.norletix.audio.codec.config;

public class CodecParam {
	
	/**
	 * This reads 1 even though it comes before Y_VERSION, because a static final int constant is
	 * inlined at compile time.
	 */
	public static int version = CodecParam.Y_VERSION;

	public static final int AUDIO_FORMAT_AMR = 0;
	public static final int AUDIO_FORMAT_OPUS = 1;
	public static final int AUDIO_FORMAT_AMR_NB = 2;
	public static final int AUDIO_FORMAT_AAC = 3;
	public static final int AUDIO_FORMAT_AMR_WB = 4;
	
	/** 实时音频*/
	public static final int SELECT_REAL_TIME_AUDIO = 0;
	/** 录音文件转码 */ 
	public static final int SELECT_RECORD_AUDIO = 1;
	
	/** 开启DTX */
	public static final int DTX_ENABLE = 1;
	/** 关闭DTX */
	public static final int DTX_DISABLE = 0;
	
	public static final int Y_VERSION = 1;
	public static final int C_VERSION = 2;	
	public static final int S_VERSION =3;
	
	public static final int C_TRUE = 1;
	public static final int C_FALSE = 0;
	
	// audio param
	public int sampleSizeInHz = 8000;
	public int channels = 1;
	public int callbackBufferSizeMs = 10;
	public int bufferSizeFactor = 2;
	public int bitsPerSample = 16;
	
	/**
	 * Volatile makes a write from one thread visible to others.
	 */
	public volatile int aecLoopCount = 1;
	public volatile int framesPerBuffer = 160;
	public volatile int amrPerBuffer = 30;
	/**
	 * This is computed once per instance from the default 8000, giving 8000 × 20 / 1000 = 160, and
	 * does not follow later changes to sampleSizeInHz.
	 */
	public int framesPerLittleBuffer = sampleSizeInHz * 20 / 1000;
	
	
	public int level = 7;
	public byte audioCodeFormat = 1;
	public volatile int voice = 1;

}
