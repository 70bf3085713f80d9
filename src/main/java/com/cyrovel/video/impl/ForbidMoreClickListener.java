/*
 * Click listener base that drops repeat clicks and passes only the accepted ones on to a subclass
 * hook.
 */
package com.cyrovel.video.impl;

import android.view.View;

public abstract class ForbidMoreClickListener implements View.OnClickListener {
    public final static int MIN_CLICK_DELAY_TIME = 1000; //防重点时间间隔
    private long lastClickTime = 0l;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // The comparison is strict and dropped clicks leave lastClickTime unchanged. Clicks at
        // 5000, 5800 and 6100 ms run, are dropped and run: 800 and then 1100 ms after 5000. The
        // first click always runs because the start value is 0.
        if ((currentTime - lastClickTime) > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            forbidMoreClick(v);
        }
    }

    protected abstract void forbidMoreClick(View v);
}
