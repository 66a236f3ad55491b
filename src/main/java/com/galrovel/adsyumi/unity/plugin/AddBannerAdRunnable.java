/*
 * Puts a banner ad at the bottom of the activity's window and starts loading it. The container,
 * banner and listener are kept in AdsPluginActivity's static fields, so a later run reuses the
 * container and replaces the banner. mContext must be an Activity, because each run casts it.
 */
package com.galrovel.adsyumi.unity.plugin;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.yumi.android.sdk.ads.publish.YumiBanner;
import com.yumi.android.sdk.ads.publish.enumbean.AdSize;

class AddBannerAdRunnable implements Runnable {
    private final Context mContext;
    private final boolean isMatchWindowWidth;
    private final String adId;
    private final String channelStr;
    private final String versionStr;
    private final String unityCallbackName;

    AddBannerAdRunnable(Context mContext, boolean isMatchWindowWidth, String adId,
            String channelStr, String versionStr, String unityCallbackName) {
        this.mContext = mContext;
        this.isMatchWindowWidth = isMatchWindowWidth;
        this.adId = adId;
        this.channelStr = channelStr;
        this.versionStr = versionStr;
        this.unityCallbackName = unityCallbackName;
    }

    public void run() {
        Activity activity = (Activity) mContext;
        // The container is created and added to the window only on the first run; later runs keep
        // it and just empty it.
        if (AdsPluginActivity.galrovel_view == null) {
            AdsPluginActivity.galrovel_view = new FrameLayout(activity);
            // 320x50, 平板 728x90
            boolean tablet = AdsPluginActivity.isTablet(activity);
            // The width wraps its content only in portrait with isMatchWindowWidth set. Otherwise
            // it is fixed: when isTablet is false, 320 goes through dip2px and the height gets 50.
            int width = AdsPluginActivity.isPortrait(activity) && isMatchWindowWidth
                    ? ViewGroup.LayoutParams.WRAP_CONTENT
                    : AdsPluginActivity.dip2px(activity, tablet ? 728 : 320);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,
                    AdsPluginActivity.dip2px(activity, tablet ? 90 : 50), Gravity.CENTER | Gravity.BOTTOM);
            activity.getWindow().addContentView(AdsPluginActivity.galrovel_view, params);
        } else {
            AdsPluginActivity.galrovel_view.removeAllViews();
        }
        // The old banner is destroyed before the new one takes its field.
        if (AdsPluginActivity.banner != null) {
            AdsPluginActivity.banner.onDestroy();
        }
        AdsPluginActivity.bannerListener = new BannerUnityListener(unityCallbackName);
        AdsPluginActivity.banner = new YumiBanner(activity, adId, true);
        AdsPluginActivity.banner.setChannelID(channelStr);
        AdsPluginActivity.banner.setVersionName(versionStr);
        AdsPluginActivity.banner.setBannerEventListener(AdsPluginActivity.bannerListener);
        AdsPluginActivity.banner.setBannerContainer(AdsPluginActivity.galrovel_view,
                AdSize.BANNER_SIZE_AUTO, isMatchWindowWidth);
        // The listener and container are set before the request, so the first events and the ad
        // view reach them.
        AdsPluginActivity.banner.requestYumiBanner();
    }
}
