/*
 * Click listener base that passes a click to onDebouncedClick only when over one second of uptime
 * has passed since the last passed click.
 */
package com.dalmero.base.support;

import android.os.SystemClock;
import android.view.View;

import com.dalmero.comment.util.Logger;

/**
 * 防止重复点击类
 */

public abstract class DebouncedClickListener implements View.OnClickListener {

    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTimeMillis = SystemClock.uptimeMillis();
        // Example: clicks at 5000 and 5800 ms uptime; the second is only logged and lastClickTime
        // stays 5000, so the next accepted click must come after 6000.
        if (currentTimeMillis - lastClickTime > 1000) {
            lastClickTime = currentTimeMillis;
            onDebouncedClick(v);
        } else {
            Logger.d("再见“帕金森”测试");
        }
    }

    protected abstract void onDebouncedClick(View v);
}
