/*
 * Lays out a centre image with five slot images around it: onMeasure sizes them from the smaller
 * side of the view, onLayout places the slots on a circle and records each slot's centre and touch
 * size in its CircleMenuParams, and onDraw reads those centres to draw rings. setCheckLocation
 * tests drops against the same stored centres, so its hits only match the screen after a layout
 * pass.
 */
package com.lanvalio.hongjie.mvp.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.entity.CircleMenuParams;
import com.lanvalio.hongjie.interfaces.CircleMenuItemTouchCallback;
import com.lanvalio.hongjie.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * A centre image with five slots on a circle around it. A slot's image stays hidden until a mode
 * is put in it; the empty slots are drawn as rings. Touches on a slot go to the callbacks with the
 * slot's index, and setCheckLocation tells the listener which slot a drop point hits.
 */
public class CircleMenuLayout extends ViewGroup {

    /**
     * Also sets the spacing in onLayout: 360 / 5 = 72 degrees between slots.
     */
    private static final int ITEM_COUNT = 5;

    private final ImageView mCenterView;
    private final List<CircleMenuParams> mViewList = new ArrayList<>();
    private final List<CircleMenuItemTouchCallback> mCallbacks = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSelectedLocationListener mOnSelectedLocationListener;
    private int mItemHeight;
    private int mCenterSize;

    public CircleMenuLayout(Context context) {
        this(context, null);
    }

    public CircleMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default; without this the rings would not appear.
        setWillNotDraw(false);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        mPaint.setColor(Util.getColor(R.color.colorAccent));

        mCenterView = new ImageView(context);
        // The centre image is child 0, so the slot images are children 1 to 5.
        addView(mCenterView);
        for (int i = 0; i < ITEM_COUNT; i++) {
            final int index = i;
            ImageView item = new ImageView(context);
            item.setVisibility(View.GONE);
            item.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    for (CircleMenuItemTouchCallback callback : mCallbacks) {
                        callback.cm_motionEvent(index, v, event);
                    }
                    // Returns true even with no callbacks, so the slot keeps the whole gesture and
                    // the later moves and the lift also reach here.
                    return true;
                }
            });
            addView(item);
            CircleMenuParams params = new CircleMenuParams();
            params.set_id(i);
            params.setItem(item);
            mViewList.add(params);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A 400 x 600 view gives size 400, slots 100 px square and a 160 px centre.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        mItemHeight = size / 4;
        mCenterSize = size * 2 / 5;
        int itemSpec = MeasureSpec.makeMeasureSpec(mItemHeight, MeasureSpec.EXACTLY);
        int centerSpec = MeasureSpec.makeMeasureSpec(mCenterSize, MeasureSpec.EXACTLY);
        mCenterView.measure(centerSpec, centerSpec);
        for (CircleMenuParams params : mViewList) {
            params.getItem().measure(itemSpec, itemSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cx = (r - l) / 2;
        int cy = (b - t) / 2;
        mCenterView.layout(cx - mCenterSize / 2, cy - mCenterSize / 2, cx + mCenterSize / 2, cy + mCenterSize / 2);
        // The first slot is at the top; the others follow clockwise, 72 degrees apart.
        int radius = Math.min(cx, cy) - mItemHeight / 2;
        for (int i = 0; i < ITEM_COUNT; i++) {
            // Angles start at -90 so slot 0 is at the top, and the radius is cut by half a slot so
            // each slot stays inside the view: on a 400 x 400 view, cx = cy = 200 and radius =
            // 150, so slot 0 lands at (200, 50) and slot 1, at -18 degrees, at (343, 154).
            double angle = Math.toRadians(-90 + i * 360.0 / ITEM_COUNT);
            int x = cx + (int) Math.round(radius * Math.cos(angle));
            int y = cy + (int) Math.round(radius * Math.sin(angle));
            CircleMenuParams params = mViewList.get(i);
            params.setCenter_pointx(x);
            params.setCenter_pointy(y);
            params.setTouch_visible_width(mItemHeight);
            params.setTouch_visible_height(mItemHeight);
            params.getItem().layout(x - mItemHeight / 2, y - mItemHeight / 2, x + mItemHeight / 2, y + mItemHeight / 2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rings sit inside the slot bounds, less one stroke width: with 100 px slots and a 6 px
        // stroke (density 2) the radius is 44.
        float ring = mItemHeight / 2f - mPaint.getStrokeWidth();
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, mCenterSize / 2f, mPaint);
        for (CircleMenuParams params : mViewList) {
            // Slots that are gone or invisible get a ring; a slot showing its image draws none.
            if (params.getItem().getVisibility() != View.VISIBLE) {
                canvas.drawCircle(params.getCenter_pointx(), params.getCenter_pointy(), ring, mPaint);
            }
        }
    }

    public View getCenterView() {
        return mCenterView;
    }

    public List<CircleMenuParams> getViewList() {
        // Returns the live list, so a caller's changes reach layout, drawing and hit tests.
        return mViewList;
    }

    public int getItemHeight() {
        return mItemHeight;
    }

    public void addCallback(CircleMenuItemTouchCallback callback) {
        mCallbacks.add(callback);
    }

    public void setOnSelectedLocationListener(OnSelectedLocationListener listener) {
        mOnSelectedLocationListener = listener;
    }

    /**
     * A drop at the screen point (rawX, rawY): the listener hears of the slot whose touch area
     * holds it, if any.
     */
    public void setCheckLocation(float rawX, float rawY) {
        int[] location = new int[2];
        // Stored centres are relative to this view, so the view's screen position is added to
        // compare them with raw coordinates.
        getLocationOnScreen(location);
        for (CircleMenuParams params : mViewList) {
            float dx = rawX - (location[0] + params.getCenter_pointx());
            float dy = rawY - (location[1] + params.getCenter_pointy());
            // The hit test is a square: with the view at screen (0, 300), slot 0's centre (200,
            // 50) becomes (200, 350), and a drop at (230, 330) gives dx 30 and dy -20, both within
            // 50, so it hits. The first matching slot is reported and the rest are not checked; a
            // miss reports nothing.
            if (Math.abs(dx) <= params.getTouch_visible_width() / 2f
                    && Math.abs(dy) <= params.getTouch_visible_height() / 2f) {
                if (mOnSelectedLocationListener != null) {
                    mOnSelectedLocationListener.onLocation(params.getItem(), params.get_id());
                }
                return;
            }
        }
    }

    public interface OnSelectedLocationListener {
        void onLocation(View parent, int index);
    }
}
