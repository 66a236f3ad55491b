package com.quadatra.voice.lib.service;

import com.quadatra.voice.lib.interfaces.PlayCallback;
import com.quadatra.voice.lib.interfaces.RecordCallback;
import com.quadatra.voice.lib.interfaces.VoiceFileService;
import com.quadatra.voice.lib.model.RecordParam;

/**
 * 语音消息的录音、上传、识别和播放。还没有写（issue 7）：录音和播放的调用抛出 UnsupportedOperationException。
 */
public class VoiceFileServiceImpl implements VoiceFileService {

    @Override
    public void startPlayVoice(String fileId, PlayCallback callback) {
        throw new UnsupportedOperationException("voice messages: issue 7");
    }

    @Override
    public void stopPlayVoice() {
        throw new UnsupportedOperationException("voice messages: issue 7");
    }

    @Override
    public void startVoiceRecord(RecordParam param, RecordCallback callback) {
        throw new UnsupportedOperationException("voice messages: issue 7");
    }

    @Override
    public void stopVoiceRecord() {
        throw new UnsupportedOperationException("voice messages: issue 7");
    }

    @Override
    public void startPlayVoiceByUrl(String url, String fileId, PlayCallback callback) {
        throw new UnsupportedOperationException("voice messages: issue 7");
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public boolean isRecording() {
        return false;
    }
}
