// Stand-in for the Yumi ads SDK's rewarded media (an ad service, not rebuilt here). A request fills it;
// showing a filled one plays it through: exposure, incentived, closed.
package com.yumi.android.sdk.ads.publish;

import android.app.Activity;

import com.yumi.android.sdk.ads.publish.enumbean.MediaStatus;
import com.yumi.android.sdk.ads.publish.listener.IYumiMediaListener;

public class YumiMedia {
    private final String slotId;
    private IYumiMediaListener listener;
    private boolean prepared;
    public String channelId;
    public String versionName;

    public YumiMedia(Activity activity, String slotId) {
        this.slotId = slotId;
    }

    public void setChannelID(String channelId) {
        this.channelId = channelId;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setMediaEventListner(IYumiMediaListener listener) {
        this.listener = listener;
    }

    public void requestYumiMedia() {
        prepared = listener != null && slotId != null && !slotId.isEmpty();
    }

    public boolean isMediaPrepared() {
        return prepared;
    }

    public MediaStatus showMedia() {
        if (!prepared) {
            return MediaStatus.NOT_PREPARED;
        }
        prepared = false;
        listener.onMediaExposure();
        listener.onMediaIncentived();
        listener.onMediaClosed();
        return MediaStatus.ON_SHOW;
    }

    public void onDestory() {
        listener = null;
        prepared = false;
    }
}
