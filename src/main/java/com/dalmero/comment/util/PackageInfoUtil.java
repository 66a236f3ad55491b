package com.dalmero.comment.util;

import android.content.Context;

import com.dalmero.comment.AppConfig;

/**
 * The app's package facts. comment.utils.PackageInfoUtil is this one under that package's name.
 */
public class PackageInfoUtil {

    protected PackageInfoUtil() {
    }

    /** The install channel, from the app's settings */
    public static String getChannelName(Context context) {
        return AppConfig.channel;
    }

    public static String getChannel(Context context) {
        return getChannelName(context);
    }
}
