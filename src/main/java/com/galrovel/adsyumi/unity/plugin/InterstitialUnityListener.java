/*
 * Forwards interstitial events from the ad SDK to Unity with UnitySendMessage. Each message goes
 * to the object named by unityCallbackName, and the event name is used as the Unity method name.
 * Every payload is empty except the prepared-failure message, which carries the error code's
 * message.
 */
package com.galrovel.adsyumi.unity.plugin;

import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.yumi.android.sdk.ads.publish.enumbean.LayerErrorCode;
import com.yumi.android.sdk.ads.publish.listener.IYumiInterstititalListener;

class InterstitialUnityListener implements IYumiInterstititalListener {
	private final String unityCallbackName;

        InterstitialUnityListener(String unityCallbackName) {
        this.unityCallbackName = unityCallbackName;
    }

    public void onInterstitialPreparedFailed(LayerErrorCode errorCode) {
        Log.d("AdsPluginActivity", "on interstitial prepared failed " + errorCode);
        // A null errorCode would throw NullPointerException here before anything is sent to Unity.
        UnityPlayer.UnitySendMessage(this.unityCallbackName, "onInterstitialPreparedFailed", errorCode.getMsg());
    }

    public void onInterstitialPrepared() {
        Log.d("AdsPluginActivity", "on interstitial prepared ");
        UnityPlayer.UnitySendMessage(this.unityCallbackName, "onInterstitialPrepared", "");
    }

    public void onInterstitialExposure() {
        Log.d("AdsPluginActivity", "on interstitial exposure ");
        UnityPlayer.UnitySendMessage(this.unityCallbackName, "onInterstitialExposure", "");
    }

    public void onInterstitialClosed() {
        Log.d("AdsPluginActivity", "on interstitial closed  ");
        UnityPlayer.UnitySendMessage(this.unityCallbackName, "onInterstitialClosed", "");
    }

    public void onInterstitialClicked() {
        Log.d("AdsPluginActivity", "on interstitial clicked ");
        UnityPlayer.UnitySendMessage(this.unityCallbackName, "onInterstitialClicked", "");
    }
	@Override
	public void onInterstitialExposureFailed() {
		// Unlike the other callbacks, this one writes no log line before notifying Unity.
		UnityPlayer.UnitySendMessage(this.unityCallbackName, "onInterstitialExposureFailed", "");
	}
}
