/*
 * Thin wrappers over android.util.Log that tag every info, debug and error line "CommonLib".
 */
package com.lib.commonlib.utils;

import android.util.Log;

/**
 * 公共库的日志
 */
public class MLog {
    private static final String TAG = "CommonLib";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
