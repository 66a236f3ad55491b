/*
 * Creates an interstitial ad for the given ad id, tags it with channel and version, and attaches a
 * listener that reports to the Unity object unityCallbackName. Both go into AdsPluginActivity's
 * static fields, replacing any held before. This run requests no ad.
 */
package com.galrovel.adsyumi.unity.plugin;

import android.app.Activity;
import android.content.Context;

import com.yumi.android.sdk.ads.publish.YumiInterstitial;

class InitInterstitialAdRunnable implements Runnable {
    private final Context mContext;
    private final String adId;
    private final String channelStr;
    private final String versionStr;
    private final String unityCallbackName;

    InitInterstitialAdRunnable(Context mContext, String adId, String channelStr, String versionStr,
            String unityCallbackName) {
        this.mContext = mContext;
        this.adId = adId;
        this.channelStr = channelStr;
        this.versionStr = versionStr;
        this.unityCallbackName = unityCallbackName;
    }

    public void run() {
        AdsPluginActivity.interstitialListener = new InterstitialUnityListener(unityCallbackName);
        // mContext is cast here, so it must be an Activity.
        AdsPluginActivity.interstitial = new YumiInterstitial((Activity) mContext, adId, true);
        AdsPluginActivity.interstitial.setChannelID(channelStr);
        AdsPluginActivity.interstitial.setVersionName(versionStr);
        AdsPluginActivity.interstitial.setInterstitialEventListener(AdsPluginActivity.interstitialListener);
    }
}
