/*
 * isNetworkAvailable is true only for an active network that reports itself connected, and false
 * when the ConnectivityManager is missing. getUserAgent just delegates to DeviceInfo, so both
 * classes produce the same header text.
 */
package com.dalmero.comment.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state. comment.utils.NetUtils is this one under that package's name.
 */
public class NetUtils {

    protected NetUtils() {
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getUserAgent(Context context) {
        return DeviceInfo.getUserAgent(context);
    }
}
