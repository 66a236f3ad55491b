/*
 * Forwards each banner event of the ad SDK to Unity. Every callback logs the event and calls
 * UnitySendMessage on the game object named unityCallbackName, using a method name equal to the
 * callback's own name.
 */
package com.galrovel.adsyumi.unity.plugin;

import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.yumi.android.sdk.ads.publish.enumbean.LayerErrorCode;
import com.yumi.android.sdk.ads.publish.listener.IYumiBannerListener;

class BannerUnityListener implements IYumiBannerListener {
    private final String unityCallbackName;

    BannerUnityListener(String unityCallbackName) {
        this.unityCallbackName = unityCallbackName;
    }

    public void onBannerPreparedFailed(LayerErrorCode errorCode) {
        Log.d("AdsPluginActivity", "on banner prepared failed " + errorCode);
        // Only the failure carries data, the error code's message text; every other event sends an
        // empty string.
        UnityPlayer.UnitySendMessage(this.unityCallbackName, "onBannerPreparedFailed", errorCode.getMsg());
    }

    public void onBannerPrepared() {
        Log.d("AdsPluginActivity", "on banner prepared ");
        UnityPlayer.UnitySendMessage(this.unityCallbackName, "onBannerPrepared", "");
    }

    public void onBannerExposure() {
        Log.d("AdsPluginActivity", "on banner exposure ");
        UnityPlayer.UnitySendMessage(this.unityCallbackName, "onBannerExposure", "");
    }

    public void onBannerClosed() {
        Log.d("AdsPluginActivity", "on banner closed ");
        UnityPlayer.UnitySendMessage(this.unityCallbackName, "onBannerClosed", "");
    }

    public void onBannerClicked() {
        Log.d("AdsPluginActivity", "on banner clicked ");
        UnityPlayer.UnitySendMessage(this.unityCallbackName, "onBannerClicked", "");
    }
}
