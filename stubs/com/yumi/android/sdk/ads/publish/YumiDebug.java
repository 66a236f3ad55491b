// Stand-in for the Yumi ads SDK's debug switch (an ad service, not rebuilt here): it keeps what it is told.
package com.yumi.android.sdk.ads.publish;

public class YumiDebug {
    public static boolean debugMode;

    public static void runInDebugMode(boolean debug) {
        debugMode = debug;
    }
}
