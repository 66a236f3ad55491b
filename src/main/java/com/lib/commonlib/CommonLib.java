/*
 * Eager singleton holding one Context for the library; getContext returns null until setContext
 * has run.
 */
package com.lib.commonlib;

import android.content.Context;

/**
 * 公共库的全局上下文
 */
public class CommonLib {
    private static final CommonLib instance = new CommonLib();

    private Context context;

    private CommonLib() {
    }

    public static CommonLib getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        // Prefers the application context, so the held reference does not keep an Activity alive.
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
