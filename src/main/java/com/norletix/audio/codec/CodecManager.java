/*
 * Owns one process-wide codec and the per-user native encoder and decoder handles made through it,
 * each stored with the format it was opened with. init must run first. It derives the bytes per
 * 100 ms from the configured level, builds the codec over its JNI binding, loads the native
 * library, and only then configures and starts the codec. Callers open a handle per user, then
 * encode or decode by user id; both return -1 while no handle exists. Close calls destroy a handle
 * with its stored format, and release tears down every handle before the codec itself.
 */
package com.norletix.audio.codec;

import com.lib.commonlib.utils.MLog;
import com.norletix.audio.codec.config.CodecParam;
import com.norletix.audio.codec.handler.AudioCodecImpl;
import com.norletix.audio.codec.handler.CloudCodecJni;
import com.norletix.audio.codec.interfaces.ICodec;
import com.norletix.audio.codec.utils.Pcm2AmrRateLevel;
import com.norletix.audio.model.AudioParam;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CodecManager {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private volatile static CodecManager instance = null;
    // 编码包含语音处理的编码和amr
    private ICodec<short[], byte[]> codec;
    /**
     * The handle and format maps share the user id key; a format entry is read whenever its handle
     * is used or destroyed.
     */
    private Map<String, Long> encodeHandles = new ConcurrentHashMap<>();
    private Map<String, Integer> encodeFormats = new ConcurrentHashMap<>();
    private Map<String, Long> decodeHandles = new ConcurrentHashMap<>();
    private Map<String, Integer> decodeFormats = new ConcurrentHashMap<>();
    private CodecParam codecParam = new CodecParam();

    private CodecManager() {
    }

    public static CodecManager getInstance() {
        if (instance == null) {
            synchronized (CodecManager.class) {
                if (instance == null) {
                    instance = new CodecManager();
                }
            }
        }
        return instance;
    }

    public CodecParam getCodecParam() {
        return codecParam;
    }

    /**
     * 编解码相关配置参数
     */
    public void setCodecParam(CodecParam codecParam) {
        // Takes effect only if called before init, since init reads the level from this object and
        // hands it to the codec.
        this.codecParam = codecParam;
    }

    public void init() {
        MLog.i("CodecManager  init");
        codecParam.amrPerBuffer = Pcm2AmrRateLevel.getBytesPer100Ms(codecParam.level);
        codec = new AudioCodecImpl(new CloudCodecJni());
        // The library load comes after the codec objects are built and before setParams and init
        // call into the codec. A failed load is only logged, and startup continues.
        loadNativeLibrary();
        codec.setParams(codecParam);
        codec.init();
    }

    private void loadNativeLibrary() {
        try {
            System.loadLibrary("quadatra");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            MLog.e("loadSo erro " + e);
        }
    }

    public void release() {
        MLog.i("CodecManager  release");
        closeAllDecode();
        closeAllEncode();
        // All handles are destroyed first, while the codec still exists to free them. codec must
        // be non-null here, so init has to have run.
        codec.release();
    }

    public void setAgc(int level, int gain) {
        if (codec != null) {
            codec.setAgc(level, gain);
        }
    }

    /**
     * 编码 pcm转amr
     */
    public int encode(String userId, short[] pcmData, byte[] encodeData, int select) {
        // select is forwarded unchanged to the codec's encoder, together with the user's handle
        // and stored format.
        if (encodeHandles.get(userId) != null) {
            return codec.encoder(
                    encodeHandles.get(userId),
                    encodeFormats.get(userId),
                    pcmData,
                    encodeData,
                    select);
        } else {
            return -1;
        }
    }

    /**
     * 编码  pcm转amr
     */
    public int encode(String userId, short[] pcmData, byte[] encodeData) {
        if (encodeHandles.get(userId) != null) {
            return codec.encoder(
                    encodeHandles.get(userId),
                    encodeFormats.get(userId),
                    pcmData,
                    encodeData);
        } else {
            return -1;
        }
    }

    /**
     * 解码amr转pcm
     */
    public int decode(String userId, byte[] encodeData, short[] decodedData) {
        if (decodeHandles.get(userId) != null) {
            return codec.decode(decodeHandles.get(userId),
                    decodeFormats.get(userId),
                    encodeData,
                    decodedData);
        } else {
            return -1;
        }
    }

    public void openEncodeHandler(String userId) {
        // Maps the AudioParam format constant to the CodecParam one. Any other configured format
        // opens nothing, so encode returns -1 for that user until a handle is opened another way.
        switch (codecParam.audioCodeFormat) {
            case AudioParam.AUDIO_FORMAT_OPUS:
                openEncodeHandler(userId, CodecParam.AUDIO_FORMAT_OPUS);
                break;
            case AudioParam.AUDIO_FORMAT_AMR:
                openEncodeHandler(userId, CodecParam.AUDIO_FORMAT_AMR);
                break;
        }
    }

    public void openEncodeHandler(String userId, int audioFormat) {
        // A second open for the same user is ignored and keeps the existing handle and format,
        // even if a different format is requested.
        if (encodeHandles.get(userId) == null) {
            encodeHandles.put(userId, codec.createEncodeHandle(audioFormat));
            encodeFormats.put(userId, audioFormat);
        }
    }

  public void openEncodeHandler(String userId, int audioFormat, int dtx) {
    if (encodeHandles.get(userId) == null) {
      encodeHandles.put(userId, codec.createEncodeHandle(audioFormat, dtx));
      encodeFormats.put(userId, audioFormat);
    }
  }

    public void openDecodeHandler(String userId) {
        switch (codecParam.audioCodeFormat) {
            case AudioParam.AUDIO_FORMAT_OPUS:
                openDecodeHandler(userId, CodecParam.AUDIO_FORMAT_OPUS);
                break;
            case AudioParam.AUDIO_FORMAT_AMR:
                openDecodeHandler(userId, CodecParam.AUDIO_FORMAT_AMR);
                break;
        }
    }

    public void openDecodeHandler(String userId, int audioFormat) {
        if (decodeHandles.get(userId) == null) {
            decodeHandles.put(userId, codec.createDecodeHandle(audioFormat));
            decodeFormats.put(userId, audioFormat);
        }
    }

    public void closeEncodeHandler(String userId) {
        if (encodeHandles.get(userId) != null) {
            // Because the handle is removed before it is destroyed, a repeated close finds no
            // handle and does nothing.
            long address = encodeHandles.remove(userId);
            codec.destroyEncodeHandle(address, encodeFormats.get(userId));
        }
    }

    public void closeDecodeHandler(String userId) {
        if (decodeHandles.get(userId) != null) {
            long address = decodeHandles.remove(userId);
            codec.destroyDecodeHandle(address, decodeFormats.get(userId));
        }
    }

    public void closeAllDecode() {
        // Each handle is destroyed with its user's stored format, then the handle map is emptied
        // in one step.
        for (Map.Entry<String, Long> entry : decodeHandles.entrySet()) {
            codec.destroyDecodeHandle(entry.getValue(), decodeFormats.get(entry.getKey()));
        }
        decodeHandles.clear();
    }

    public void closeAllEncode() {
        for (Map.Entry<String, Long> entry : encodeHandles.entrySet()) {
            codec.destroyEncodeHandle(entry.getValue(), encodeFormats.get(entry.getKey()));
        }
        encodeHandles.clear();
    }

    public void setRenderData(short[] mixData) {
        // codec is used here and below without a null check, so these calls require init to have
        // run.
        codec.setRenderData(mixData);
    }

    /**
     * 回声消除
     */
    public short[] echoCancellation(short[] rawData) {
        return codec.echoCancellation(rawData);
    }

    /**
     * 静音检测
     */
    public int vadActiveVoiceRun(short[] pcm, int sampleHz) {
        return codec.vadActiveVoiceRun(pcm, sampleHz);
    }

}
