/*
 * Records the microphone to an AMR-WB file and, depending on the mode, uploads it and runs speech
 * recognition over HTTP; also plays local files or downloaded ones. audioRecord and filePlayer
 * each hold the one active recorder or player. The start methods publish them before starting, and
 * the status callbacks clear them only if they still refer to the same object, so an older session
 * ending never clears a newer one. The record status callback drives the end of a recording: it
 * closes the encoder and hands the sample count and collected PCM to finishRecord, which reports
 * onFinish or onError.
 */
package com.quadatra.voice.lib.service;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lib.commonlib.CommonLib;
import com.lib.commonlib.ServerSetting;
import com.lib.commonlib.utils.MLog;
import com.norletix.audio.base.AudioFilePlayerImpl;
import com.norletix.audio.base.AudioRecordImpl;
import com.norletix.audio.base.AudioStrorageImpl;
import com.norletix.audio.codec.CodecManager;
import com.norletix.audio.codec.config.CodecParam;
import com.norletix.audio.constants.AudioConstants;
import com.norletix.audio.interfaces.AudioCallback;
import com.norletix.audio.interfaces.AudioDataCallback;
import com.norletix.audio.interfaces.AudioDataTransform;
import com.norletix.audio.interfaces.AudioStatusCallback;
import com.norletix.audio.interfaces.IAudioFilePlayer;
import com.norletix.audio.interfaces.IAudioRecord;
import com.norletix.audio.interfaces.IAudioStrorage;
import com.norletix.audio.model.AudioParam;
import com.quadatra.voice.lib.common.baidu.Config;
import com.quadatra.voice.lib.common.baidu.ElvUtil;
import com.quadatra.voice.lib.contants.VoiceConstant;
import com.quadatra.voice.lib.http.model.Recparam;
import com.quadatra.voice.lib.interfaces.PlayCallback;
import com.quadatra.voice.lib.interfaces.RecordCallback;
import com.quadatra.voice.lib.interfaces.VoiceFileService;
import com.quadatra.voice.lib.model.RecordParam;
import com.quadatra.voice.lib.model.VoiceFileInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 语音消息：录成 amr-wb 文件 (16000Hz)，按模式上传、识别；播放本地文件或网络地址
 */
public class VoiceFileServiceImpl implements VoiceFileService {
    private static final String UPLOAD_URL = "https://voice.quadatra.com/voice/upload";
    private static final String RECPARAM_URL = "https://voice.quadatra.com/voice/recparam";
    /** amr-wb 一帧 20ms 的采样数 */
    private static final int FRAMES_PER_AMR_WB = 320;
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    /**
     * One client is shared by uploads, recognition and downloads.
     */
    private final OkHttpClient httpClient = new OkHttpClient();
    /**
     * Volatile because it is written from status callbacks and read from caller threads.
     */
    private volatile IAudioRecord<short[]> audioRecord;
    private volatile IAudioFilePlayer<short[]> filePlayer;

    @Override
    public void startVoiceRecord(final RecordParam param, final RecordCallback callback) {
        // A second start while recording is rejected with onError and leaves the current recording
        // running.
        if (isRecording()) {
            callback.onError(VoiceConstant.ERROR_RECORD_ERROR, "is recording", param);
            return;
        }
        if (param.getFilePath() == null) {
            // The default path goes under the cache voice directory, named by fileId, and is
            // written back into param so the callbacks and the upload use it.
            param.setFilePath(new File(voiceDir(), param.getFileId() + ".amr").getPath());
        }
        IAudioStrorage storage = new AudioStrorageImpl();
        storage.setFilePath(param.getFilePath());
        storage.open();
        // Returns before any encoder is opened, so a failed open leaves nothing to close.
        if (!storage.isWorking()) {
            callback.onError(VoiceConstant.ERROR_RECORD_ERROR, "can not create file", param);
            return;
        }
        // The AMR-WB file header must come before the first encoded frame.
        storage.write(AudioConstants.AMR_HEAD_WB);
        final String tag = "record:" + param.getFilePath();
        // The encoder is keyed by a tag built from the file path, a key distinct from the userId
        // keys used by live push.
        CodecManager.getInstance().openEncodeHandler(tag, CodecParam.AUDIO_FORMAT_AMR_WB);

        AudioParam audioParam = new AudioParam();
        audioParam.sampleSizeInHz = AudioConstants.SAMPLE_SIZE_16000;
        // One buffer of 320 samples at 16000 Hz is 20 ms, exactly one AMR-WB frame.
        audioParam.framesPerBuffer = FRAMES_PER_AMR_WB;
        // A one-slot array so the anonymous callback can update the count.
        final long[] samples = new long[1];
        final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        final IAudioRecord<short[]> record = new AudioRecordImpl();
        record.setParam(audioParam);
        record.setAudioStrorage(storage);
        record.setFilePath(param.getFilePath());
        record.setAudioDataTransform(new AudioDataTransform<short[], byte[]>() {
            @Override
            public int transform(short[] src, byte[] dst) {
                return CodecManager.getInstance().encode(tag, src, dst, CodecParam.SELECT_RECORD_AUDIO);
            }
        });
        record.setAudioDataCallback(new AudioDataCallback() {
            @Override
            public void onData(int type, Object data, int len) {
                if (type == AudioConstants.TYPE_SHORT_ARRAY) {
                    // Counts every PCM sample; the count gives the duration.
                    samples[0] += len;
                    if (param.getMode() == VoiceConstant.RECORD_MODE_UPLOAD_DISCERN) {
                        short[] frame = (short[]) data;
                        for (int i = 0; i < len; i++) {
                            // write keeps the low 8 bits, so each sample is stored little-endian,
                            // e.g. 0x1234 becomes 0x34 then 0x12. This is done only in
                            // upload-discern mode, so the other modes don't keep the recording in
                            // memory.
                            pcm.write(frame[i]);
                            pcm.write(frame[i] >> 8);
                        }
                    }
                }
            }
        });
        record.setAudioStatusCallback(new AudioStatusCallback() {
            @Override
            public void onStatus(int state, String path, String msg) {
                if (state == AudioConstants.STATUS_START) {
                    callback.onStart(param);
                    return;
                }
                CodecManager.getInstance().closeEncodeHandler(tag);
                // Clears the field only if no newer recording has replaced this one.
                if (audioRecord == record) {
                    audioRecord = null;
                }
                if (state == AudioConstants.STATUS_START_ERROR) {
                    callback.onError(VoiceConstant.ERROR_RECORD_ERROR, msg, param);
                } else {
                    // Every end state except a start error finishes the recording; duration in ms
                    // is samples·1000/16000, e.g. 48000 samples gives 3000 ms.
                    finishRecord(param, samples[0] * 1000 / AudioConstants.SAMPLE_SIZE_16000, pcm.toByteArray(), callback);
                }
            }
        });
        audioRecord = record;
        record.start();
    }

    /**
     * 录音结束：按模式上传、识别后回调
     */
    private void finishRecord(RecordParam param, long duration, byte[] pcm, RecordCallback callback) {
        VoiceFileInfo info = new VoiceFileInfo();
        info.setFilePath(param.getFilePath());
        info.setDuration(duration);
        try {
            // Both upload modes upload, and only the discern mode then recognizes; any other mode
            // reports just the path and duration.
            if (param.getMode() == VoiceConstant.RECORD_MODE_UPLOAD || param.getMode() == VoiceConstant.RECORD_MODE_UPLOAD_DISCERN) {
                info.setUrl(upload(param));
            }
            if (param.getMode() == VoiceConstant.RECORD_MODE_UPLOAD_DISCERN) {
                info.setText(recognize(param, pcm));
            }
        } catch (Exception e) {
            MLog.e("voice file error " + e);
            callback.onError(VoiceConstant.ERROR_RECORD_ERROR, String.valueOf(e.getMessage()), param);
            return;
        }
        callback.onFinish(info);
    }

    private String upload(RecordParam param) throws IOException {
        File file = new File(param.getFilePath());
        Request request = new Request.Builder()
                .url(ServerSetting.url(UPLOAD_URL) + "?fileId=" + param.getFileId())
                .post(RequestBody.create(OCTET_STREAM, file))
                .build();
        // The reply is JSON: result 0 means success and url is returned, while any other result
        // throws with the server's msg.
        JsonObject result = new Gson().fromJson(new String(execute(request), "UTF-8"), JsonObject.class);
        if (result.get("result").getAsInt() != 0) {
            throw new IOException("upload fail : " + result.get("msg").getAsString());
        }
        return result.get("url").getAsString();
    }

    /**
     * 语音识别：取识别参数后按 ElvUtil 的二进制协议上传 pcm，取最后一个识别结果
     */
    private String recognize(RecordParam param, byte[] pcm) throws IOException {
        Request recRequest = new Request.Builder().url(ServerSetting.url(RECPARAM_URL)).build();
        Recparam recparam = new Gson().fromJson(new String(execute(recRequest), "UTF-8"), Recparam.class);
        // A non-zero result aborts before any audio is sent.
        if (recparam.getResult() != 0) {
            throw new IOException("recparam fail : " + recparam.getResult());
        }
        Config config = new Config();
        config.setAppid(recparam.getBAppId());
        config.setApikey(recparam.getBAppKey());
        config.setSecretkey(recparam.getBAppSecret());
        // The fileId doubles as the recognition request id.
        config.setRequestId(param.getFileId());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // One body holds a parameter packet, the PCM in truncDataSize chunks, then a finish
        // packet; e.g. 10000 bytes with size 4096 gives chunks of 4096, 4096 and 1808.
        body.write(ElvUtil.paramUpload(config.toParamJson()));
        for (int offset = 0; offset < pcm.length; offset += config.getTruncDataSize()) {
            int len = Math.min(config.getTruncDataSize(), pcm.length - offset);
            body.write(ElvUtil.dataUpload(Arrays.copyOfRange(pcm, offset, offset + len), len));
        }
        body.write(ElvUtil.dataFinish());
        Request request = new Request.Builder()
                .url(ServerSetting.url(config.getUrl()))
                .post(RequestBody.create(OCTET_STREAM, body.toByteArray()))
                .build();
        String text = null;
        // The last download-result entry wins; its null text becomes an empty string, so an empty
        // result differs from none, which throws.
        for (ElvUtil.Result result : ElvUtil.decode(execute(request))) {
            if (result.type == ElvUtil.TYPE_DOWNLOAD_RESULT) {
                text = result.result == null ? "" : result.result;
            }
        }
        if (text == null) {
            throw new IOException("no recognize result");
        }
        return text;
    }

    private byte[] execute(Request request) throws IOException {
        // try-with-resources closes the response; a non-2xx status throws with the path and code,
        // and the body is read fully into memory.
        try (Response response = httpClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException(request.url().encodedPath() + " http " + response.code());
            }
            return response.body().bytes();
        }
    }

    @Override
    public void stopVoiceRecord() {
        IAudioRecord<short[]> record = audioRecord;
        if (record != null) {
            // Stopping ends through the status callback, which finishes the recording and clears
            // audioRecord.
            record.stop();
        }
    }

    @Override
    public boolean isRecording() {
        IAudioRecord<short[]> record = audioRecord;
        return record != null && record.isWorking();
    }

    @Override
    public void startPlayVoice(String filePath, PlayCallback callback) {
        // Stops any current playback first; the identity check below keeps that player's end from
        // clearing the new one.
        stopPlayVoice();
        final IAudioFilePlayer<short[]> player = new AudioFilePlayerImpl();
        player.setDataSource(filePath);
        player.setAudioCallback(new AudioCallback() {
            @Override
            public void onStatus(int state, String msg) {
                // Start reports onStart; after that, finish reports onFinish and every other state
                // reports onError.
                if (state == STATUS_START) {
                    callback.onStart();
                    return;
                }
                if (filePlayer == player) {
                    filePlayer = null;
                }
                if (state == STATUS_FINISH) {
                    callback.onFinish();
                } else {
                    callback.onError(VoiceConstant.ERROR_PLAY_ERROR, msg);
                }
            }

            @Override
            public void onData(int type, Object object) {
            }
        });
        filePlayer = player;
        player.start();
    }

    /**
     * 下载到本地后播放
     */
    @Override
    public void startPlayVoiceByUrl(final String url, final String fileId, final PlayCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The file is named fileId.amr, or after the last URL path segment when fileId is
                // null; an existing file is overwritten.
                String name = fileId != null ? fileId + ".amr" : url.substring(url.lastIndexOf('/') + 1);
                File file = new File(voiceDir(), name);
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(execute(new Request.Builder().url(url).build()));
                } catch (Exception e) {
                    MLog.e("download voice error " + e);
                    callback.onError(VoiceConstant.ERROR_PLAY_ERROR, "download fail " + url);
                    return;
                }
                // Playback is started from this download thread.
                startPlayVoice(file.getPath(), callback);
            }
        }, "VoiceDownload").start();
    }

    @Override
    public void stopPlayVoice() {
        IAudioFilePlayer<short[]> player = filePlayer;
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public boolean isPlaying() {
        IAudioFilePlayer<short[]> player = filePlayer;
        return player != null && player.isWorking();
    }

    private static File voiceDir() {
        File dir = new File(CommonLib.getInstance().getContext().getCacheDir(), "voice");
        // The mkdirs result is ignored, so an existing directory is fine.
        dir.mkdirs();
        return dir;
    }
}
