/*
 * Forwards each media ad event to Unity. Every callback logs the event and sends an empty message
 * to the method of the same name on the game object unityCallbackName, so the Unity side must
 * define onMediaIncentived, onMediaExposure, onMediaClosed and onMediaClicked.
 */
package com.galrovel.adsyumi.unity.plugin;

import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.yumi.android.sdk.ads.publish.listener.IYumiMediaListener;

class MediaUnityListener implements IYumiMediaListener {
    private final String unityCallbackName;

    MediaUnityListener(String unityCallbackName) {
        this.unityCallbackName = unityCallbackName;
    }

    public void onMediaIncentived() {
        Log.d("AdsPluginActivity", "on media incentived ");
        UnityPlayer.UnitySendMessage(this.unityCallbackName, "onMediaIncentived", "");
    }

    public void onMediaExposure() {
        Log.d("AdsPluginActivity", "on media exposure ");
        UnityPlayer.UnitySendMessage(this.unityCallbackName, "onMediaExposure", "");
    }

    public void onMediaClosed() {
        Log.d("AdsPluginActivity", "on media closed ");
        UnityPlayer.UnitySendMessage(this.unityCallbackName, "onMediaClosed", "");
    }

    public void onMediaClicked() {
        Log.d("AdsPluginActivity", "on media clicked ");
        UnityPlayer.UnitySendMessage(this.unityCallbackName, "onMediaClicked", "");
    }
}
