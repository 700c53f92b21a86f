/*
 * Click listener that passes a click on to onMultiClick only if at least one second has passed
 * since the last click it accepted.
 */
package com.lanvalio.hongjie.callback;

import android.view.View;

public abstract class OnMultiClickListener implements View.OnClickListener{
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Static, so one timestamp is shared by every instance: a click on any view throttles clicks
     * on all others.
     */
    private static long lastClickTime=0;
    public abstract void onMultiClick(View view);

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // Example: a click is accepted at 5000 ms, so a click at 5999 is dropped and one at 6000
        // passes; dropped clicks leave the timestamp unchanged.
        if(currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME){
            lastClickTime = currentTime;
            onMultiClick(v);
        }
    }
}
