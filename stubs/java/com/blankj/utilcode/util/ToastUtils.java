// Stand-in for AndroidUtilCode 1.x (com.blankj.utilcode.util): ToastUtils, a short Toast shown on
// the main thread, replacing the one still on screen.
package com.blankj.utilcode.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Only the platform's default short Toast; the library's gravity, colour and custom view settings
 * are absent here.
 */
public final class ToastUtils {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static Toast sToast;

    private ToastUtils() {
    }

    public static void showShort(final CharSequence text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show(text);
        } else {
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    show(text);
                }
            });
        }
    }

    public static void showShort(int resId) {
        showShort(Utils.getApp().getResources().getText(resId));
    }

    private static void show(CharSequence text) {
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(Utils.getApp(), text == null ? "null" : text, Toast.LENGTH_SHORT);
        sToast.show();
    }
}
