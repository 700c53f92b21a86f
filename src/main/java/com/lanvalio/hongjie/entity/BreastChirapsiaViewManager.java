/*
 * Lets the user drag mode icons from a palette into the slots of a CircleMenuLayout and drag
 * placed icons back out. The constructor wires each palette ImageView to this touch listener. It
 * also adds one hidden floating ImageView to the RelativeLayout, and that view follows the finger
 * during a drag. On release the raw drop point goes to the layout through setCheckLocation. If the
 * point hits a slot, the layout calls onLocation, which fills that slot and records the tag in
 * select. A drag out of the circle arrives through cm_motionEvent and clears its select entry
 * first.
 */
package com.lanvalio.hongjie.entity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.interfaces.CircleMenuItemTouchCallback;
import com.lanvalio.hongjie.mvp.ui.views.CircleMenuLayout;
import com.lanvalio.hongjie.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class BreastChirapsiaViewManager implements View.OnTouchListener, CircleMenuLayout.OnSelectedLocationListener, CircleMenuItemTouchCallback {
    /**
     * Offset between the finger's raw position and the floating view's margins, fixed at press
     * time so the icon keeps its grip point while it moves.
     */
    private int _xDelta;
    private int _yDelta;
    private int modeHeight;
    /**
     * While this is 0, presses start drags; any other value blocks them, and the value 1 also
     * makes a palette drag of more than 20dp show a toast.
     */
    private int state = 0;
    private Context mContext;
    private View contentView;
    private int[] tags;
    private CircleMenuLayout mCircleMenuLayout;
    private List<ImageView> imgList = new ArrayList<>();
    private ImageView motionImageView;
    private boolean isMoveCircleMenuItem = false;
    /**
     * Tag placed in each of the five circle slots, with 0 meaning empty; slot indexes coming from
     * the layout must be 0–4 or writes here throw.
     */
    private int[] select = new int[5];
    /**
     * Set from the pressed view's tag in touchInit and written into the slot by onLocation, so it
     * must not change between press and drop.
     */
    private int currentOperationTag = 0;//当前操作的tag
    boolean isMoved = false;

    View.OnClickListener listener;
    public BreastChirapsiaViewManager(Context context, View contentView, CircleMenuLayout circleMenuLayout, int[] tags, View.OnClickListener listener) {
        mContext = context;
        this.contentView = contentView;
        this.mCircleMenuLayout = circleMenuLayout;
        this.tags = tags;
        this.listener = listener;
        // loadView runs before initData, so modeHeight is still 0 when the floating view is first
        // sized; touchInit resizes it on every press before showing it.
        loadView();
        initData();
    }

    private void initData() {
        modeHeight = (int) mContext.getResources().getDimension(R.dimen.bf_shock_mode_size);
        mCircleMenuLayout.setOnSelectedLocationListener(this);
        mCircleMenuLayout.addCallback(this);
    }

    /**
     * Returns the live select array, not a copy, once any slot is filled: {0,3,0,0,0} comes back
     * as is, while all zeros gives null.
     */
    public int[] getSelectItems() {
        for (int i = 0; i < select.length; i++) {
            if (select[i] != 0)
                return select;
        }
        return null;
    }

    private int getToolbarheight() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
    }

    public void setCurrentViewSource(int resId) {
        ImageView imageView = (ImageView) mCircleMenuLayout.getCenterView();
        imageView.setBackgroundResource(resId);
    }

    public void setCurrentViewColor(int color) {
        ImageView imageView = (ImageView) mCircleMenuLayout.getCenterView();
        imageView.setBackgroundColor(color);
    }

    /**
     * Each tag needs a matching ImageView in the content view or Activity, since getImageView uses
     * the found view directly.
     */
    private void loadView() {
        for (int value : tags) {
            int id = NewShockModeTag.getModeSrcResId(value);
            imgList.add(getImageView(value, id));
        }


        RelativeLayout layout = null;
        if (contentView != null) {
            layout = contentView.findViewById(R.id.id_bf_shock_mode_layout);
        } else {
            // With no content view, the context must be an Activity for this lookup.
            layout = ((Activity) mContext).findViewById(R.id.id_bf_shock_mode_layout);
        }
        // One floating view serves every drag; it stays hidden until touchInit shows it.
        motionImageView = getMotionImageView();
        motionImageView.setVisibility(View.GONE);
        layout.addView(motionImageView);
    }

    private ImageView getMotionImageView() {
        ImageView iv = new ImageView(mContext);
        iv.setLayoutParams(getParams(modeHeight, 0, 0, true));

        return iv;
    }

    /**
     * Builds square params with side height; with applyMargins the icon is placed by its left and
     * top margins only.
     */
    private RelativeLayout.LayoutParams getParams(int height, int xMargin, int yMargin, boolean applyMargins) {

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(height, height);
        if (applyMargins) {

            params.leftMargin = xMargin;
            params.topMargin = yMargin;
            params.bottomMargin = 0;
            params.rightMargin = 0;
        }
        return params;
    }

    private ImageView getImageView(int value, int id) {
        ImageView img;
        if (contentView != null) {
            img = (ImageView) contentView.findViewById(id);
        } else {
            img = (ImageView) ((Activity) mContext).findViewById(id);
        }
        if (listener != null)
            img.setOnClickListener(listener);
        img.setOnTouchListener(this);
        img.setTag(value);
        return img;
    }

    private boolean hasPressed = false;
    private Handler handler = new Handler();

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // When state is not 0 no drag starts and hasPressed stays false, so the matching
                // release reports no drop.
                if (state == 0) {
                    isMoveCircleMenuItem = false;
                    touchDown(v, event, modeHeight);
                }
                //记录起始坐标
                mx = event.getX();
                my = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The drop point of a drag that this press started (state 0) is reported, even for a
                // plain tap, so the layout decides whether a slot was hit.
                if (hasPressed) {
                    checkLocation(event.getRawX(), event.getRawY());
                }
                touchUp();
                // Example: at density 2, where 20dp is 40px, a release 70px from the press passes
                // bound and shows the toast.
                if (state == 1) {
                    if (bound(event.getX(), event.getY(), mx, my)) {
                        Toast.makeText(mContext, Util.getText(R.string.cannot_move), Toast.LENGTH_SHORT).show();
                    }
                }
                isMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                isMoved = true;
                if (state == 0) {
                    touchMove(event, modeHeight);
                }

                break;
        }
        // Returning false leaves the gesture unconsumed, so the click listener set in getImageView
        // can still fire.
        return false;
    }

    /**
     * View-local press position, recorded on every ACTION_DOWN whatever the state, for the 20dp
     * test on release.
     */
    float mx;
    float my;

    /**
     * True when either axis moved more than 20dp; abs makes the argument order irrelevant.
     */
    private boolean bound(float startX, float startY, float endX, float endY) {
        return Math.abs(endX - startX) > ConvertUtils.dp2px(20) || Math.abs(endY - startY) > ConvertUtils.dp2px(20);
    }

    private void checkLocation(float x, float y) {
        mCircleMenuLayout.setCheckLocation(x, y);
    }

    private void touchDown(View v, MotionEvent event, int height) {
        // Marks a live drag for both touch paths until touchUp clears it, so only a press that
        // started a drag can report a drop.
        hasPressed = true;
        RelativeLayout.LayoutParams params = touchInit(v, height);
        // Example: a press at rawX 300 on an icon whose window x is 260 gives leftMargin 260 and
        // _xDelta 40; touchMove at rawX 350 then sets leftMargin 310.
        _xDelta = (int) (event.getRawX() - params.leftMargin);
        _yDelta = (int) (event.getRawY() - params.topMargin);
        touchX = event.getRawX();
        touchY = event.getRawY() - getToolbarheight();

    }

    private void touchMove(MotionEvent event, int height) {
        RelativeLayout.LayoutParams parms = getParams(height, (int) event.getRawX() - _xDelta,
                (int) event.getRawY() - _yDelta, true);
        motionImageView.setLayoutParams(parms);
        touchX = event.getRawX();
        touchY = event.getRawY();
    }

    private void touchUp() {
        hasPressed = false;
        motionImageView.setVisibility(View.GONE);
    }

    private float touchX;
    private float touchY;

    /**
     * The pressed view's tag must be an Integer, as the cast unboxes it; palette drags show the
     * move image, and drags out of the circle show the slot image.
     */
    private RelativeLayout.LayoutParams touchInit(View v, int height) {
        currentOperationTag = (int) v.getTag();
        int id;
        if (!isMoveCircleMenuItem) {
            id = NewShockModeTag.getModeSrcDrawableId(currentOperationTag);
            motionImageView.setImageResource(id);
        } else {
            id = NewShockModeTag.getModeDesDrawableId(currentOperationTag);
            motionImageView.setImageResource(id);
        }
        int[] xy = getWindowXY(v);
        int x = xy[0];
        // Subtracts the action bar and status bar heights from the window y, so the top margin is
        // measured from below those bars.
        int y = xy[1] - BarUtils.getActionBarHeight() - BarUtils.getStatusBarHeight();
        RelativeLayout.LayoutParams parms = getParams(height, x, y, true);
        motionImageView.setLayoutParams(parms);
        motionImageView.setVisibility(View.VISIBLE);
        return parms;
    }

    @Override
    public void onLocation(View parent, int index) {
        final View view = parent;
        // The slot update is posted to the handler created on the thread that built this manager,
        // so it runs there after the current callback returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                motionImageView.setVisibility(View.GONE);

                ImageView child = (ImageView) view;
                // A slot hidden by cm_motionEvent at the start of a drag becomes visible again
                // when an icon is dropped on it.
                if (child.getVisibility() == View.GONE) {
                    child.setVisibility(View.VISIBLE);
                }
                child.setTag(currentOperationTag);
                child.setImageResource(NewShockModeTag.getModeDesDrawableId(currentOperationTag));
                select[index] = currentOperationTag;
            }
        });
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    private float topDownX;
    private float topDownY;
    private float topUpX;
    private float topUpY;

    @Override
    public void cm_motionEvent(int index, View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The slot view is hidden and its entry cleared at once, so the slot stays empty
                // until a drop refills one.
                if (state == 0) {
                    topDownX = event.getRawX();
                    topDownY = event.getRawY();
                    isMoveCircleMenuItem = true;
                    view.setVisibility(View.GONE);
                    select[index] = 0;
                    touchDown(view, event, mCircleMenuLayout.getItemHeight());
                } else {
                    Toast.makeText(view.getContext(), "请先停止按摩", Toast.LENGTH_SHORT).show();
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                topUpX = event.getRawX();
                topUpY = event.getRawY();
                float offsetX = Math.abs(topUpX - topDownX);
                float offsetY = Math.abs(topUpY - topDownY);
                // A drop is reported only for a drag that this press started (state 0), and only if
                // the finger moved more than 10px on both axes. A purely horizontal or vertical
                // drag is not reported, and the slot stays empty.
                if (hasPressed && offsetX > 10 && offsetY > 10) {
                    checkLocation(event.getRawX(), event.getRawY());
                }

                touchUp();
                break;
            case MotionEvent.ACTION_MOVE:
                // Uses the layout's item height, so the floating copy matches the circle item size
                // rather than modeHeight.
                touchMove(event, mCircleMenuLayout.getItemHeight());
                break;
        }

    }

    /**
     * Window coordinates, not screen coordinates; touchInit turns them into layout margins.
     */
    public int[] getWindowXY(View v) {
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        return xy;
    }

    public List<CircleMenuParams> getViewList() {
        return mCircleMenuLayout.getViewList();
    }

    /**
     * Records a tag for a slot index without changing any view; index must be 0–4.
     */
    public void addSelectView(int index, int tag) {
        select[index] = tag;
    }
}
