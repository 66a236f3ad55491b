package com.quadatra.voice.lib.interfaces;

import android.content.Context;

import com.quadatra.voice.lib.model.VoiceParam;
import com.quadatra.voice.lib.model.msg.base.BaseMessage;
import com.norletix.audio.interfaces.VolumeCallback;

public interface VoiceService {

    void init(Context context, String url, VoiceParam param);

    <Msg extends BaseMessage> void sendMessage(Msg message);

    void setVolumeCallback(VolumeCallback callback);

    void startPush();

    void stopPush();

    void startPull();

    void stopPull();

    void startPull(String url);

    void stopPull(String url);

    void release();
}
