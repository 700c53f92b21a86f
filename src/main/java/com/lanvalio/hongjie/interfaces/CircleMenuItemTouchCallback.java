/*
 * Passes one touch event to an implementer, together with an int position and the view that was
 * touched.
 */
package com.lanvalio.hongjie.interfaces;

import android.view.MotionEvent;
import android.view.View;

public interface CircleMenuItemTouchCallback {
    void cm_motionEvent(int pos, View view, MotionEvent motionEvent);
}
