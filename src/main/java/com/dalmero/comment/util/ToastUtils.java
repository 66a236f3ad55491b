/*
 * Posts each toast to a Handler on the main looper, so callers on any thread can show text; the
 * toast uses the context AppContextHolder returns, not the caller's.
 */
package com.dalmero.comment.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dalmero.comment.AppContextHolder;

/**
 * Shows a short toast, from any thread.
 */
public class ToastUtils {

    public static void show(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContextHolder.getAppContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
