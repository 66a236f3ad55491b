// Stand-in for the Yumi ads SDK's interstitial (an ad service, not rebuilt here). A request fills it,
// showing it fires exposure (or exposure failed when nothing is filled), back closes it.
package com.yumi.android.sdk.ads.publish;

import android.app.Activity;

import com.yumi.android.sdk.ads.publish.enumbean.LayerErrorCode;
import com.yumi.android.sdk.ads.publish.listener.IYumiInterstititalListener;

public class YumiInterstitial {
    private final String slotId;
    private IYumiInterstititalListener listener;
    private boolean prepared;
    private boolean showing;
    public String channelId;
    public String versionName;

    public YumiInterstitial(Activity activity, String slotId, boolean auto) {
        this.slotId = slotId;
    }

    public void setChannelID(String channelId) {
        this.channelId = channelId;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setInterstitialEventListener(IYumiInterstititalListener listener) {
        this.listener = listener;
    }

    public void requestYumiInterstitial() {
        if (listener == null) {
            return;
        }
        if (slotId == null || slotId.isEmpty()) {
            listener.onInterstitialPreparedFailed(LayerErrorCode.ERROR_INVALID);
            return;
        }
        // No ad is loaded: a non-empty slot id alone fills it, and prepared is reported at once.
        prepared = true;
        listener.onInterstitialPrepared();
    }

    public void showInterstitial(boolean delay) {
        if (listener == null) {
            return;
        }
        if (!prepared) {
            listener.onInterstitialExposureFailed();
            return;
        }
        prepared = false;
        showing = true;
        // Nothing is drawn, and only onBackPressed closes it.
        listener.onInterstitialExposure();
    }

    public boolean onBackPressed() {
        if (!showing) {
            return false;
        }
        showing = false;
        if (listener != null) listener.onInterstitialClosed();
        return true;
    }

    public void onDestory() {
        listener = null;
        prepared = false;
        showing = false;
    }
}
