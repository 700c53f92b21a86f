// Stand-in for BubbleSeekBar (com.xw.repo): a framework SeekBar and the listener adapter the code subclasses.
package com.xw.repo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class BubbleSeekBar extends SeekBar {

    public BubbleSeekBar(Context context) {
        super(context);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Empty handlers to override. */
    public abstract static class OnProgressChangedListenerAdapter {
        /**
         * Nothing here calls it; BubbleSeekBar calls it when the touch lifts.
         */
        public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
        }
    }
}
