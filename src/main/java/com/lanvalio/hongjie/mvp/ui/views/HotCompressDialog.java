/*
 * Creates a dialog with the given theme and content view, then resizes its window from dp to
 * pixels.
 */
package com.lanvalio.hongjie.mvp.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.StyleRes;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog that shows the given layout in a window of the given size in dp.
 */
public class HotCompressDialog extends Dialog {

    public HotCompressDialog(Context context, int width, int height, View layout, @StyleRes int style) {
        super(context, style);
        setContentView(layout);
        Window window = getWindow();
        // The window's attributes are fetched, edited and written back; only width and height
        // change.
        WindowManager.LayoutParams params = window.getAttributes();
        // Fractions are truncated: 300 dp at density 2.625 is 787.5, stored as 787.
        params.width = dp(context, width);
        params.height = dp(context, height);
        window.setAttributes(params);
    }

    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
