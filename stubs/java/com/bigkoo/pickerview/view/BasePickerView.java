// Stand-in for Android-PickerView (com.bigkoo.pickerview): the pickers show their wheels (framework
// NumberPickers) in an android.app.AlertDialog whose confirm button reports the choice.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.OnDismissListener;

public abstract class BasePickerView {
    protected final PickerOptions mPickerOptions;
    protected final LinearLayout mContent;
    private AlertDialog mDialog;
    private OnDismissListener mOnDismissListener;

    protected BasePickerView(PickerOptions options) {
        mPickerOptions = options;
        mContent = new LinearLayout(options.context);
        mContent.setGravity(Gravity.CENTER);
    }

    protected NumberPicker addWheel() {
        NumberPicker wheel = new NumberPicker(mPickerOptions.context);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheel.setWrapSelectorWheel(false);
        // Text size and colour reach the wheels only on API 29 and up, where NumberPicker gained
        // setTextSize and setTextColor; on older devices both options are ignored here, unlike the
        // library, whose own wheels apply them on every version.
        if (Build.VERSION.SDK_INT >= 29) {
            wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mPickerOptions.textSizeContent,
                    mPickerOptions.context.getResources().getDisplayMetrics()));
            if (mPickerOptions.textColorCenter != 0) {
                wheel.setTextColor(mPickerOptions.textColorCenter);
            }
        }
        mContent.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return wheel;
    }

    /** Reports the wheels' values to the select listener; v is the confirm button. */
    protected abstract void returnData(View v);

    /**
     * withAnim is ignored and the dialog opens as usual; the library skips its show animation when
     * it is false.
     */
    public void show(boolean withAnim) {
        show();
    }

    public void show() {
        if (isShowing()) {
            return;
        }
        if (mContent.getParent() != null) {
            ((ViewGroup) mContent.getParent()).removeView(mContent);
        }
        // The picker always opens as a dialog with fixed button captions, whereas the library by
        // default slides in at the bottom of the activity's decor view and lets the captions be
        // set.
        mDialog = new AlertDialog.Builder(mPickerOptions.context)
                .setTitle(mPickerOptions.textContentTitle)
                .setView(mContent)
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", null)
                .create();
        mDialog.setCanceledOnTouchOutside(mPickerOptions.cancelable);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mOnDismissListener != null) {
                    mOnDismissListener.onDismiss(BasePickerView.this);
                }
            }
        });
        mDialog.show();
        mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnData(v);
                dismiss();
            }
        });
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    public Dialog getDialog() {
        return mDialog;
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }
}
