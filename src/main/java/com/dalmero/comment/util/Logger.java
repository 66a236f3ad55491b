/*
 * Static front for android.util.Log under the fixed tag "GameSdk". Every method writes only while
 * the shared enabled flag is true, and setEnabled switches that flag for the whole process. The
 * short names d, log and e forward to debug or error, so the output is the same whichever one is
 * called.
 */
package com.dalmero.comment.util;

import android.util.Log;

/**
 * The SDK's log. comment.log.Logger and comment.utils.Logger are this one under their packages' names.
 */
public class Logger {
    private static final String TAG = "GameSdk";
    private static boolean enabled = true;

    protected Logger() {
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void debug(String msg) {
        if (enabled) Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        debug(msg);
    }

    public static void log(String msg) {
        debug(msg);
    }

    public static void info(String msg) {
        if (enabled) Log.i(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        if (enabled) Log.e(TAG, String.valueOf(msg));
    }

    /**
     * Passing the throwable makes Log print its stack trace after the message.
     */
    public static void error(Throwable t) {
        if (enabled) Log.e(TAG, String.valueOf(t), t);
    }

    public static void e(String msg) {
        error(msg);
    }

    public static void e(Throwable t) {
        error(t);
    }

    public static void log(Throwable t) {
        error(t);
    }
}
