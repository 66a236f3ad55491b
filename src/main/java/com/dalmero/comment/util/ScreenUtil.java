package com.dalmero.comment.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * Screen sizes and the insets of the system bars, in pixels.
 */
public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** The top of the window's visible frame (below the status bar) */
    public static int getTopInset(Activity activity) {
        return visibleFrame(activity).top;
    }

    /** What the navigation bar covers below the window's visible frame */
    public static int getBottomInset(Activity activity) {
        Rect frame = visibleFrame(activity);
        return frame.bottom <= 0 ? 0 : Math.max(0, getScreenHeight(activity) - frame.bottom);
    }

    public static int dp2px(Context context, float dp) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return (int) (dp * dm.density + 0.5f);
    }

    private static Rect visibleFrame(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame;
    }
}
