/*
 * Contract for playing voice from a local file path, or from a URL plus file id, for recording
 * with a RecordParam, and for asking whether playback or recording is active.
 */
package com.quadatra.voice.lib.interfaces;

import com.quadatra.voice.lib.model.RecordParam;

public interface VoiceFileService {

    void startPlayVoice(String filePath, PlayCallback callback);

    void stopPlayVoice();

    void startVoiceRecord(RecordParam param, RecordCallback callback);

    void stopVoiceRecord();

    void startPlayVoiceByUrl(String url, String fileId, PlayCallback callback);

    boolean isPlaying();

    boolean isRecording();
}
