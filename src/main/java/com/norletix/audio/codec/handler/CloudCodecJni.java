/*
 * Implements CodecJni by forwarding each call unchanged to a single Apm instance that init builds
 * from the sample rate and processing switches. init must run before any other method. If it is
 * skipped, or the Apm constructor throws, the error is only printed and logged, apm stays null,
 * and every later call throws NullPointerException. Encoder, decoder and resampler handles are
 * longs returned by Apm and passed straight back to it, so their meaning rests with Apm. close
 * shuts the one Apm behind all of them.
 */
package com.norletix.audio.codec.handler;

import com.cloud.audio.Apm;
import com.lib.commonlib.utils.MLog;
import com.norletix.audio.codec.interfaces.CodecJni;

/**
 * Delegates codec and audio processing calls to Apm.
 */
public class CloudCodecJni implements CodecJni {
	
	private Apm apm;
	
	/**
	 * Values are passed positionally, so this parameter order must match the Apm constructor's;
	 * AudioCodecImpl supplies them in this order.
	 */
	@Override
	public void init(int sample_rate, int aec_enable, int aecm_enable,
			int vad_enable, int agc_enable, int agcLevel, int gain, int delay_ms) {	
		try {
			apm = new Apm(sample_rate, aec_enable, aecm_enable, vad_enable, agc_enable, agcLevel, gain, delay_ms);
		} catch (Exception e) {
			e.printStackTrace();
			MLog.e("new Apm error : " + e);
		}
	}

	@Override
	public void close() {
		apm.close();		
	}

	@Override
	public int AGCSetAnalogLevel(int level) {
		return apm.AGCSetAnalogLevel(level);
	}

	@Override
	public int AGCAnalogLevel() {
		return apm.AGCAnalogLevel();
	}

	@Override
	public int VADActiveVoice() {
		return apm.VADActiveVoice();
	}

	/**
	 * offset, gain and voice are forwarded as given; AudioCodecImpl passes the chunk offset, a
	 * gain of 1 and its configured voice value.
	 */
	@Override
	public int ProcessCaptureData(short[] nearEnd, int offset, int gain, int voice) {
		
		return apm.ProcessCaptureData(nearEnd, offset, gain, voice);
	}

	@Override
	public int ProcessRenderData(short[] farEnd, int offset) {
		return apm.ProcessRenderData(farEnd, offset);
	}

	/**
	 * Overload without an offset; AudioCodecImpl uses only the offset form.
	 */
	@Override
	public int ProcessRenderData(short[] farEnd) {
		return apm.ProcessRenderData(farEnd);
	}

	@Override
	public long OpusEncodeCreat(int sampleSizeInHz, int channel) {
		return apm.OpusEncodeCreat(sampleSizeInHz, channel);
	}

	@Override
	public void OpusEncodeInit(long encodeHandle, int bitRate) {
		apm.OpusEncodeInit(encodeHandle, bitRate);		
	}

	@Override
	public int OpusEncodeRun(long encodeHandle, short[] pcm, byte[] opus) {
		return apm.OpusEncodeRun(encodeHandle, pcm, opus);
	}

	@Override
	public void OpusEncodeClose(long encodeHandle) {
		apm.OpusEncodeClose(encodeHandle);
	}

	@Override
	public long OpusDecodeCreat(int sample_rate) {
		return apm.OpusDecodeCreat(sample_rate);
	}

	@Override
	public int OpusDecodeRun(long deccodeHandle, byte[] opus, short[] pcm) {
		
		return apm.OpusDecodeRun(deccodeHandle, opus, pcm);
	}

	@Override
	public void OpusDecodeClose(long deccodeHandle) {
		apm.OpusDecodeClose(deccodeHandle);
	}

	@Override
	public long AMREncodeCreate(int dtx) {

		return apm.AMREncodeCreate(dtx);
	}

	@Override
	public int AMREncodeRun(long AMR_NB_Coder_Handle, short[] s16InBuf,
			byte[] s8OutBuf, int modeidx, int dtx) {
		
		return apm.AMREncodeRun(AMR_NB_Coder_Handle, s16InBuf, s8OutBuf, modeidx, dtx);
	}

	@Override
	public void AMREncodeClose(long AMR_NB_Coder_Handle) {
		
		apm.AMREncodeClose(AMR_NB_Coder_Handle);
	}

	@Override
	public long AMRDecodeCreate() {
		
		return apm.AMRDecodeCreate();
	}

	/**
	 * Returns nothing; results come back only through consumeAndOutBuf, whose element 1
	 * AudioCodecImpl reads as the decoded length.
	 */
	@Override
	public void AMRDecodeRun(long AMR_NB_Decoder_Handle, byte[] s8InAmrBuf,
			short[] s16OutPcmBuf, int[] consumeAndOutBuf) {
		
		apm.AMRDecodeRun(AMR_NB_Decoder_Handle, s8InAmrBuf, s16OutPcmBuf, consumeAndOutBuf);
	}

	@Override
	public void AMRDecodeClose(long AMR_NB_Decoder_Handl) {
		
		apm.AMRDecodeClose(AMR_NB_Decoder_Handl);
	}

	@Override
	public long ResampleCreate(int in_rate, int out_rate) {
		
		return apm.ResampleCreate(in_rate, out_rate);
	}

	@Override
	public void ResampleClose(long handle) {
		apm.ResampleClose(handle);
		
	}

	@Override
	public int ResampleRun(long handle, short[] in, int in_len, short[] out) {
		return apm.ResampleRun(handle, in, in_len, out);
	}

	@Override
	public int VADActiveVoiceRun(short[] within_short, int buffSize) {
		
		return apm.VADActiveVoiceRun(within_short, buffSize);
	}


	@Override
	public void bw_run(short[] in_data, short[] out_data, int sizeInshort) {
		apm.bw_run(in_data, out_data, sizeInshort);
		
	}

	@Override
	public long AmrwbEncoder_open() {
		return apm.AmrwbEncoder_open();
		
	}

	@Override
	public int AmrwbEncoder_pcm2amr(long AMR_WB_Coder_Handle, short[] s16InBuf,
			byte[] s8OutBuf, int modeidx, int dtxMode) {
		return apm.AmrwbEncoder_pcm2amr(AMR_WB_Coder_Handle, s16InBuf, s8OutBuf, modeidx, dtxMode);
	}

	@Override
	public void AmrwbEncoder_close(long AMR_WB_Coder_Handle) {
		
		apm.AmrwbEncoder_close(AMR_WB_Coder_Handle);
	}

	@Override
	public long AmrwbDecoder_open() {
		return apm.AmrwbDecoder_open();
	}

	/**
	 * The int result is forwarded, but AudioCodecImpl ignores it and reads consumeAndOutBuf
	 * instead.
	 */
	@Override
	public int AmrwbDecoder_amr2pcm(long AMR_WB_Decoder_Handle, byte[] s8InAmrBuf,
			short[] s16OutPcmBuf, int[] consumeAndOutBuf) {
		
		return apm.AmrwbDecoder_amr2pcm(AMR_WB_Decoder_Handle, s8InAmrBuf, s16OutPcmBuf, consumeAndOutBuf);
	}

	@Override
	public void AmrwbDecoder_close(long AMR_WB_Decoder_Handle) {
		apm.AmrwbDecoder_close(AMR_WB_Decoder_Handle);
	}

	

}
