package com.dalmero.comment.util;

import android.content.Context;

import com.dalmero.comment.AppConfig;

/**
 * Fills the running app's values of AppConfig.
 */
public class AppInitializer {

    public static void init(Context context) {
        AppConfig.packageName = context.getPackageName();
        AppConfig.deviceId = DeviceInfo.getDeviceId(context);
    }
}
