package com.lanvalio.hongjie.mvp.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of BottomBarTabs of equal width; one tab is selected at a time, the first one at the start.
 */
public class BottomBar extends LinearLayout {

    /**
     * Stays -1 until the first tab is added.
     */
    private int mCurrentPosition = -1;
    private OnTabSelectedListener mListener;

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public BottomBar addItem(final BottomBarTab tab) {
        // The index is the child count at the time of adding, captured once by the click listener.
        final int position = getChildCount();
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentItem(position);
            }
        });
        // Width 0 with weight 1 gives every tab an equal share of the bar.
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        // The first tab is selected directly, without the listener, which may not be set yet.
        if (position == 0) {
            mCurrentPosition = 0;
            tab.setSelected(true);
        }
        return this;
    }

    /**
     * Selects the tab at position as a click on it would: the listener hears of the change (or of
     * the reselection) after the bar has switched.
     */
    public void setCurrentItem(int position) {
        // An index out of range is ignored, and no callback is made.
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        int prePosition = mCurrentPosition;
        if (position == prePosition) {
            if (mListener != null) {
                mListener.onTabReselected(position);
            }
            return;
        }
        mCurrentPosition = position;
        // -1 means nothing was selected yet, so there is no tab to unselect.
        if (prePosition >= 0) {
            getChildAt(prePosition).setSelected(false);
        }
        getChildAt(position).setSelected(true);
        // The listener hears onTabUnselected for the old tab, then onTabSelected for the new one.
        if (mListener != null) {
            if (prePosition >= 0) {
                mListener.onTabUnselected(prePosition);
            }
            mListener.onTabSelected(position, prePosition);
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        mListener = listener;
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int position, int prePosition);

        void onTabUnselected(int position);

        void onTabReselected(int position);
    }
}
