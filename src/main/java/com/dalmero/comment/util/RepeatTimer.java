package com.dalmero.comment.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread after a delay and then at a fixed period, until cancelled.
 * comment.utils.RepeatTimer is this one under that package's name.
 */
public class RepeatTimer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable tick;

    public void schedule(final Runnable task, long delay, final long period) {
        cancel();
        tick = new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(this, period);
                task.run();
            }
        };
        handler.postDelayed(tick, delay);
    }

    public void cancel() {
        if (tick != null) {
            handler.removeCallbacks(tick);
            tick = null;
        }
    }
}
