/*
 * Wraps a CodecJni native layer behind ICodec. It converts between 16-bit PCM short arrays and
 * encoded byte arrays for AMR, AMR-WB and Opus, and runs echo cancellation, gain control,
 * resampling and VAD. Calls go setParams, then init, then handle creation and per-frame work, then
 * release. setParams derives the sample rate that init and handle creation read. The initialized
 * flag gates most native calls, so before init or after release those return -1 or null, or do
 * nothing. Codec handles are opaque longs that the caller must destroy with the same codec type.
 */
package com.norletix.audio.codec.handler;

import com.lib.commonlib.utils.MLog;
import com.norletix.audio.codec.config.CodecParam;
import com.norletix.audio.codec.interfaces.CodecJni;
import com.norletix.audio.codec.interfaces.ICodec;
import com.norletix.audio.codec.utils.Pcm2AmrRateLevel;
import com.norletix.audio.model.AudioParam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AudioCodecImpl implements ICodec<short[], byte[]> {
	
	// audio param
	private int channels;
	private int bitsPerSample;
	
	/**
	 * Set only in computeFrameSizes, so it stays zero until setParams has been called.
	 */
	private int sampleRate;
	private int frameDurationMs;
	private int framesPerSecond;
	
	private int aecLoopCount;
	private int bufferSizeMs;
	
	private int samplesPerFrame;
	private int bytesPerSample;

	private int samplesPerChannelFrame;

		
	/**
	 * audio processing switches and settings passed to the native init
	 */
	private int aecEnable = 1;
	private int aecmEnable = 0;
	private int vadEnable = 0;
	private int agcEnable = 1;
	private int agcLevel = 3;
	private int agcGain = 3;
	private int delayMs = 150;
	
	//codec level
	private CodecJni codecJni;
	private boolean initialized = false;
	private List<Long> encodeHandles = Collections.synchronizedList(new ArrayList<Long>());
	private List<Long> decodeHandles = Collections.synchronizedList(new ArrayList<Long>());

	private CodecParam params;
	
	public AudioCodecImpl(CodecJni codecJni) {
		this.codecJni = codecJni;
	}
	
	@Override
	public void setParams(CodecParam params) {
		this.params = params;
		
		computeFrameSizes();
	}

	@Override
	public CodecParam getParams() {
		return params;
	}
	
	/**
	 * Fixes the stream to mono 16-bit with 10 ms frames and takes the rate and AEC split count
	 * from params. For example, sampleSizeInHz 16000 gives framesPerSecond 1000/10 = 100,
	 * samplesPerFrame 16000/100 = 160 and bytesPerSample 2. Of these values, only sampleRate and
	 * aecLoopCount are read outside this method.
	 */
	private void computeFrameSizes()
	{
		channels = 1;
		bitsPerSample = 16;
		
		sampleRate = params.sampleSizeInHz;
		frameDurationMs = 10;

		
		// in hz
		framesPerSecond = 1000 / frameDurationMs;
		bufferSizeMs = 10;
		
		aecLoopCount = params.aecLoopCount;
		MLog.i("aecLoopCount : " + aecLoopCount);
		
		samplesPerFrame = channels * sampleRate / framesPerSecond;
		bytesPerSample = channels * (bitsPerSample / 8);
		
		samplesPerChannelFrame = sampleRate / framesPerSecond;
	}
	
	@Override
	public void setAgc(int agcLevel, int agcGain) {
		if (initialized) {
		}
	}

	/**
	 * Runs the native setup once, passing the sample rate and the processing switches above;
	 * setParams must run first or the rate is zero. Calling again while initialized does nothing.
	 */
	@Override
	public void init() {
		if (!initialized) {
			initialized = true;
			try {
				codecJni.init(sampleRate, aecEnable, aecmEnable, vadEnable, agcEnable, agcLevel, agcGain, delayMs);			
			} catch (Exception e) {
				e.printStackTrace();
			}


		}
	}

	/**
	 * Clears the flag and closes the native layer while holding this object's monitor, then drops
	 * the CodecJni reference, so vadActiveVoiceRun and bwRun do nothing afterwards.
	 */
	@Override
	public void release() {
		synchronized (this) {
			if (initialized) {
				MLog.i("opus codec release");
				
				initialized = false;	

				if (codecJni != null) {
					codecJni.close();
				}
				codecJni = null;

			}
		}
	}

	/**
	 * Returns -1 when not initialized or for an unknown codec type. The AMR case always creates
	 * its encoder with DTX enabled; the two-argument overload lets the caller choose.
	 */
	@Override
	public long createEncodeHandle(int codecType) {
		long handle = -1;
		if (!initialized)
			return handle;
		switch (codecType) {
		case CodecParam.AUDIO_FORMAT_AMR_WB:
			handle = codecJni.AmrwbEncoder_open();
			MLog.i("create amr wb encode handle : " + handle);
			break;
		case CodecParam.AUDIO_FORMAT_AMR:
			handle = codecJni.AMREncodeCreate(CodecParam.DTX_ENABLE);
			MLog.i("create amr encode handle : " + handle);
			break;
		case CodecParam.AUDIO_FORMAT_OPUS:
			// Opus encoders are mono at the configured rate, and 24000 is passed as their bit rate
			// right after creation, before any encode.
			handle = codecJni.OpusEncodeCreat(sampleRate, 1);
			codecJni.OpusEncodeInit(handle, 24000);
			MLog.i("create opus encode handle : " + handle);
			break;
		default:
			break;
		
	}
		return handle;
	}

	/**
	 * Same as the one-argument form, except that dtx is passed to the AMR encoder at creation;
	 * AMR-WB and Opus do not use it here.
	 */
	@Override
	public long createEncodeHandle(int codecType, int dtx) {
		long handle = -1;
		if (!initialized)
			return handle;
		switch (codecType) {
		case CodecParam.AUDIO_FORMAT_AMR_WB:
			handle = codecJni.AmrwbEncoder_open();
			MLog.i("create amr wb encode handle : " + handle);
			break;
		case CodecParam.AUDIO_FORMAT_AMR:
			handle = codecJni.AMREncodeCreate(dtx);
			MLog.i("create amr encode handle : " + handle);
			break;
		case CodecParam.AUDIO_FORMAT_OPUS:
			handle = codecJni.OpusEncodeCreat(sampleRate, 1);
			codecJni.OpusEncodeInit(handle, 24000);
			MLog.i("create opus encode handle : " + handle);
			break;
		default:
			break;
		
	}
		return handle;
	}

	@Override
	public long createDecodeHandle(int codecType) {
		long handle = -1;
		if (!initialized)
			return handle;
		switch (codecType) {
		case CodecParam.AUDIO_FORMAT_AMR_WB:
			handle = codecJni.AmrwbDecoder_open();
			MLog.i("create amr wb decode : " + handle);
			break;
		case CodecParam.AUDIO_FORMAT_AMR:
			handle = codecJni.AMRDecodeCreate();
			MLog.i("create amr decode : " + handle);
			break;
		case CodecParam.AUDIO_FORMAT_OPUS:
			handle = codecJni.OpusDecodeCreat(sampleRate);
			MLog.i("create opus decode : " + handle);
			break;
		default:
			break;
		
		}
		return handle;
	}

	/**
	 * codecType must match the type the handle was created with, since it picks which native close
	 * runs. Does nothing when not initialized, so handles still open at release are not closed by
	 * this method.
	 */
	@Override
	public void destroyEncodeHandle(long encode_handle, int codecType) {
		if (initialized) {
			switch (codecType) {
			case CodecParam.AUDIO_FORMAT_AMR_WB:
				codecJni.AmrwbEncoder_close(encode_handle);
				break;
			case CodecParam.AUDIO_FORMAT_AMR:
				codecJni.AMREncodeClose(encode_handle);
				break;
			case CodecParam.AUDIO_FORMAT_OPUS:
				codecJni.OpusEncodeClose(encode_handle);
				break;
			default:
				break;
			}
		}
		
	}

	@Override
	public void destroyDecodeHandle(long deccode_handle, int codecType) {
		if (initialized) {
			switch (codecType) {
			case CodecParam.AUDIO_FORMAT_AMR_WB:
				codecJni.AmrwbDecoder_close(deccode_handle);
				break;
			case CodecParam.AUDIO_FORMAT_AMR:
				codecJni.AMRDecodeClose(deccode_handle);
				break;
			case CodecParam.AUDIO_FORMAT_OPUS:
				codecJni.OpusDecodeClose(deccode_handle);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Returns the native encoded byte count, or -1 before init or for an unknown type. AMR-WB uses
	 * a fixed entry of Pcm2AmrRateLevel.amrWbMode and AMR a fixed mode index; dtx reaches both AMR
	 * paths but not Opus.
	 */
	@Override
	public int encoder(long encode_handle, int codecType, short[] in_data, byte[] out_data, int dtx) {
		int len = -1;
		if (initialized) {
			switch (codecType) {
			case CodecParam.AUDIO_FORMAT_AMR_WB:
				len = codecJni.AmrwbEncoder_pcm2amr(encode_handle, in_data, out_data, Pcm2AmrRateLevel.amrWbMode[4], dtx);
				break;
			case CodecParam.AUDIO_FORMAT_AMR:
				len = codecJni.AMREncodeRun(encode_handle, in_data, out_data, 7, dtx);
				break;
			case CodecParam.AUDIO_FORMAT_OPUS:
				len = codecJni.OpusEncodeRun(encode_handle, in_data, out_data);
				break;
			default:
				break;
			}
		}
		return len;
	}
	
	/**
	 * Same as the five-argument encoder with DTX disabled on both AMR paths.
	 */
	@Override
	public int encoder(long encode_handle, int codecType, short[] in_data, byte[] out_data) {

		int len = -1;
		if (initialized) {
			switch (codecType) {
			case CodecParam.AUDIO_FORMAT_AMR_WB:
				len = codecJni.AmrwbEncoder_pcm2amr(encode_handle, in_data, out_data, Pcm2AmrRateLevel.amrWbMode[4], CodecParam.DTX_DISABLE);
				break;
			case CodecParam.AUDIO_FORMAT_AMR:
				len = codecJni.AMREncodeRun(encode_handle, in_data, out_data, 7, CodecParam.DTX_DISABLE);
				break;
			case CodecParam.AUDIO_FORMAT_OPUS:
				len = codecJni.OpusEncodeRun(encode_handle, in_data, out_data);
				break;
			default:
				break;
			}
		}
		return len;
	}

	/**
	 * Returns -1 for null buffers, before init or for an unknown type.
	 */
	@Override
	public int decode(long decode_handle, int codecType, byte[] in_data, short[] out_data) {
		int len = -1;
		if (initialized) {
			if (in_data == null || out_data == null)
				return len;
			// The AMR decoders return no length; they fill this two-element array, and element 1
			// is taken as the decoded length. Opus returns its length directly.
			int[] outLen = new int[2];
			switch (codecType) {
			case CodecParam.AUDIO_FORMAT_AMR_WB:
				codecJni.AmrwbDecoder_amr2pcm(decode_handle, in_data, out_data, outLen);
				len = outLen[1];
				break;
			case CodecParam.AUDIO_FORMAT_AMR:
				codecJni.AMRDecodeRun(decode_handle, in_data, out_data, outLen);
				len = outLen[1];
				break;
			case CodecParam.AUDIO_FORMAT_OPUS:
				len = codecJni.OpusDecodeRun(decode_handle, in_data, out_data);
				break;
			default:
				break;
			}
		}
		return len;
	}
	
	/**
	 * Scratch buffers reused across calls, reallocated only when input length divided by
	 * aecLoopCount changes.
	 */
	private short[] captureBuffer = null;
	private short[] renderBuffer = null;
	@Override
	public short[] echoCancellation(short[] in_data) {
		if (initialized) {
			
			if (captureBuffer == null || captureBuffer.length != in_data.length / aecLoopCount) {
				captureBuffer = new short[in_data.length / aecLoopCount];
			}
			
			// The analog level starts at 200 on each call; with AGC on, the level the AGC reports
			// after each chunk becomes the pre-gain for the next chunk.
			int micVolume = 200;
			int len = 0;
			for (int i = 0; i < aecLoopCount; i++) {
				
				len = in_data.length * i / aecLoopCount;
				System.arraycopy(in_data, len, captureBuffer, 0, captureBuffer.length);;
				
				// micLevel = pregain
				if(agcEnable == AudioParam.C_TRUE){
					codecJni.AGCSetAnalogLevel(micVolume);					
				}	
				
				codecJni.ProcessCaptureData(captureBuffer, len, 1, params.voice);

				
				System.arraycopy(captureBuffer, 0, in_data, len, captureBuffer.length);
				// micVolume = for next pregain
				if(agcEnable == AudioParam.C_TRUE){
					micVolume = codecJni.AGCAnalogLevel();					
				}	
				
				if (vadEnable == AudioParam.C_TRUE) {
					int vadInputFlag = AudioParam.C_FALSE;
					if (codecJni.VADActiveVoice() == vadInputFlag) {
					}
				}
			
				
			}
		} else {
			in_data  = null;
		}

		
		return in_data;
	}
	
	@Override
	public int echoCancellationIn(short[] in_data) {
		return -1;
	}
	
	@Override
	public int echoCancellationOut(short[] in_data) {
		return -1;
	}

	
	/**
	 * Splits the render block into chunks the same way echoCancellation does. Chunks reach the
	 * native layer only when AEC or AECM is enabled. Null input or an uninitialized codec is
	 * ignored.
	 */
	@Override
	public void setRenderData(short[] out_data) {

		if (initialized && out_data != null) {

			if (renderBuffer == null || renderBuffer.length != out_data.length / aecLoopCount) {
				renderBuffer = new short[out_data.length / aecLoopCount];
			}

			int len = 0;
			for (int i = 0; i < aecLoopCount; i++) {

				len = out_data.length * i / aecLoopCount;
				System.arraycopy(out_data, len, renderBuffer, 0, renderBuffer.length);
				if (aecEnable == AudioParam.C_TRUE || aecmEnable == AudioParam.C_TRUE) {
					codecJni.ProcessRenderData(renderBuffer, len);
				}
			}

		}
	}

	/**
	 * Returns an opaque resampler handle, or -1 before init; resampleRelease skips -1.
	 */
	@Override
	public long resampleInit(int in_rate, int out_rate) {
		long handle = -1L;
		if (initialized) {
			MLog.i("resampleInit");
			handle = codecJni.ResampleCreate(in_rate, out_rate);
		}
		return handle;
	}

	@Override
	public void resampleRelease(long resample_handle) {
		if (initialized && (resample_handle != -1L)) {
			MLog.i("resampleRelease");
			codecJni.ResampleClose(resample_handle);
		}
	}

	/**
	 * The whole input length is passed as the sample count.
	 */
	@Override
	public int resample(long resample_handle, short[] in, short[] out) {
		return codecJni.ResampleRun(resample_handle, in, in.length, out);
	}

	/**
	 * Returns -1 once codecJni has been released; otherwise returns the native VAD result.
	 */
	@Override
	public int vadActiveVoiceRun(short[] within_short, int buffSize) {
		int length = -1;
		if (codecJni != null) {
			
			length = codecJni.VADActiveVoiceRun(within_short, buffSize);
		}
		return length;
	}

	@Override
	public void bwRun(short[] in_data, short[] out_data) {
		 if (codecJni != null) {
			codecJni.bw_run(in_data, out_data, in_data.length);
		}
	}

	

}
