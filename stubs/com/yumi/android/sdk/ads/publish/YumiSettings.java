// Stand-in for the Yumi ads SDK's settings (an ad service, not rebuilt here): it keeps what it is told.
package com.yumi.android.sdk.ads.publish;

import android.app.Activity;

public class YumiSettings {
    public static String[] debuggingSlots;
    public static boolean checkPermission;
    public static boolean googlePlayVersion;

    public static void startDebugging(Activity activity, String bannerSlotId, String interstitialSlotId,
                                      String mediaSlotId, String channel, String version) {
        debuggingSlots = new String[]{bannerSlotId, interstitialSlotId, mediaSlotId, channel, version};
    }

    public static void runInCheckPermission(boolean check) {
        checkPermission = check;
    }

    public static void setAppIsGooglePlayVersions(boolean isGooglePlay) {
        googlePlayVersion = isGooglePlay;
    }
}
