/*
 * Creates a media ad for the given ad id, tags it with channel and version, and attaches a
 * listener that reports to the Unity object unityCallbackName. Both are stored in
 * AdsPluginActivity's static fields, replacing earlier ones; no ad is requested here.
 */
package com.galrovel.adsyumi.unity.plugin;

import android.app.Activity;
import android.content.Context;

import com.yumi.android.sdk.ads.publish.YumiMedia;

class InitMediaRunnable implements Runnable {
    private final Context mContext;
    private final String adId;
    private final String channelStr;
    private final String versionStr;
    private final String unityCallbackName;

    InitMediaRunnable(Context mContext, String adId, String channelStr, String versionStr,
            String unityCallbackName) {
        this.mContext = mContext;
        this.adId = adId;
        this.channelStr = channelStr;
        this.versionStr = versionStr;
        this.unityCallbackName = unityCallbackName;
    }

    public void run() {
        AdsPluginActivity.mediaListener = new MediaUnityListener(unityCallbackName);
        AdsPluginActivity.media = new YumiMedia((Activity) mContext, adId);
        AdsPluginActivity.media.setChannelID(channelStr);
        AdsPluginActivity.media.setVersionName(versionStr);
        AdsPluginActivity.media.setMediaEventListner(AdsPluginActivity.mediaListener);
    }
}
