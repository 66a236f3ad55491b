// Stand-in for the Yumi ads SDK's banner (an ad service, not rebuilt here). A request fills the
// container with a plain view and fires the listener; tapping it fires clicked, dismissing fires closed.
package com.yumi.android.sdk.ads.publish;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yumi.android.sdk.ads.publish.enumbean.AdSize;
import com.yumi.android.sdk.ads.publish.enumbean.LayerErrorCode;
import com.yumi.android.sdk.ads.publish.listener.IYumiBannerListener;

public class YumiBanner {
    private final Activity activity;
    private final String slotId;
    private IYumiBannerListener listener;
    private FrameLayout container;
    private TextView adView;
    public String channelId;
    public String versionName;

    public YumiBanner(Activity activity, String slotId, boolean auto) {
        this.activity = activity;
        this.slotId = slotId;
    }

    public void setChannelID(String channelId) {
        this.channelId = channelId;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setBannerEventListener(IYumiBannerListener listener) {
        this.listener = listener;
    }

    /**
     * Size and isMatchWindowWidth are ignored, and the view is added with the container's default
     * layout.
     */
    public void setBannerContainer(FrameLayout container, AdSize size, boolean isMatchWindowWidth) {
        this.container = container;
    }

    public void requestYumiBanner() {
        if (listener == null) {
            return;
        }
        if (slotId == null || slotId.isEmpty() || container == null) {
            listener.onBannerPreparedFailed(LayerErrorCode.ERROR_INVALID);
            return;
        }
        // No ad is fetched: the fill is a local text view, so prepared and exposure fire at once
        // on the calling thread.
        adView = new TextView(activity);
        adView.setText("ad " + slotId);
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBannerClicked();
            }
        });
        container.removeAllViews();
        container.addView(adView);
        listener.onBannerPrepared();
        listener.onBannerExposure();
    }

    public void dismissBanner() {
        if (adView != null && adView.getVisibility() == View.VISIBLE) {
            adView.setVisibility(View.GONE);
            if (listener != null) listener.onBannerClosed();
        }
    }

    public void resumeBanner() {
        if (adView != null && adView.getVisibility() != View.VISIBLE) {
            adView.setVisibility(View.VISIBLE);
            if (listener != null) listener.onBannerExposure();
        }
    }

    public void onDestroy() {
        if (container != null && adView != null) container.removeView(adView);
        adView = null;
        listener = null;
    }
}
