// Stand-in for the Yumi ads SDK (an ad service, not rebuilt here): rewarded media events.
package com.yumi.android.sdk.ads.publish.listener;

public interface IYumiMediaListener {
    void onMediaIncentived();

    void onMediaExposure();

    void onMediaClosed();

    void onMediaClicked();
}
