/*
 * Contract for a voice session: init with a Context, app id and VoiceParam, then start and stop
 * push and pull, either for all or for a single user id. It also sends typed BaseMessage
 * subclasses, takes a volume callback and ends with release.
 */
package com.quadatra.voice.lib.interfaces;

import android.content.Context;

import com.quadatra.voice.lib.model.VoiceParam;
import com.quadatra.voice.lib.model.msg.base.BaseMessage;
import com.norletix.audio.interfaces.VolumeCallback;

public interface VoiceService {

    void init(Context context, String appId, VoiceParam param);

    <Msg extends BaseMessage> void sendMessage(Msg message);

    void setVolumeCallback(VolumeCallback callback);

    void startPush();

    void stopPush();

    void startPull();

    void stopPull();

    void startPull(String userId);

    void stopPull(String userId);

    void release();
}
