/*
 * Callback for one recording: start and error hand back the RecordParam in use, and finish hands
 * back a VoiceFileInfo.
 */
package com.quadatra.voice.lib.interfaces;

import com.quadatra.voice.lib.model.RecordParam;
import com.quadatra.voice.lib.model.VoiceFileInfo;

public interface RecordCallback {
    void onStart(RecordParam param);

    void onFinish(VoiceFileInfo info);

    void onError(int errorCode, String errorInfo,RecordParam param);
}
