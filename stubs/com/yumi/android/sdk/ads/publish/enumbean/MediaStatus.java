// Stand-in for the Yumi ads SDK (an ad service, not rebuilt here): what showMedia answers.
package com.yumi.android.sdk.ads.publish.enumbean;

public enum MediaStatus {
    ON_SHOW, NOT_PREPARED
}
