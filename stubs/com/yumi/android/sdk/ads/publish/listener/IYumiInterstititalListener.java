// Stand-in for the Yumi ads SDK (an ad service, not rebuilt here): interstitial events.
package com.yumi.android.sdk.ads.publish.listener;

import com.yumi.android.sdk.ads.publish.enumbean.LayerErrorCode;

public interface IYumiInterstititalListener {
    void onInterstitialPreparedFailed(LayerErrorCode errorCode);

    void onInterstitialPrepared();

    void onInterstitialExposure();

    void onInterstitialClosed();

    void onInterstitialClicked();

    void onInterstitialExposureFailed();
}
