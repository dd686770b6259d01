/*
 * Click listener base whose only state is one timestamp per instance, so each listener debounces
 * only its own clicks.
 */
package com.ly.gjcar.driver.net;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that drops clicks coming within MIN_INTERVAL of the last one it passed on, so
 * a double tap acts once.
 */
public abstract class DebounceClickListener implements View.OnClickListener {

    /**
     * In milliseconds, the unit of SystemClock.elapsedRealtime.
     */
    private static final long MIN_INTERVAL = 500;

    private long lastClickTime;

    protected abstract void onSingleClick(View view);

    @Override
    public void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        // With clicks at 1000, 1300 and 1500 ms, the first passes, the second is dropped without
        // moving lastClickTime, and the third passes since 1500 - 1000 = 500. The 0 test lets the
        // very first click through.
        if (lastClickTime == 0 || now - lastClickTime >= MIN_INTERVAL) {
            lastClickTime = now;
            onSingleClick(view);
        }
    }
}
