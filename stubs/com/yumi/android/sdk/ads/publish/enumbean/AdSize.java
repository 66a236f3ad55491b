// Stand-in for the Yumi ads SDK (an ad service, not rebuilt here): banner sizes.
package com.yumi.android.sdk.ads.publish.enumbean;

public enum AdSize {
    BANNER_SIZE_AUTO
}
