/*
 * Static holder. init keeps the application context rather than the context passed in, and
 * getAppContext and getContext return that same value. The current activity stays null until a
 * caller sets it.
 */
package com.dalmero.comment;

import android.app.Activity;
import android.content.Context;

/**
 * Holds the application context and the activity in front.
 */
public class AppContextHolder {
    private static Context appContext;
    private static Activity currentActivity;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Context getContext() {
        return appContext;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }
}
