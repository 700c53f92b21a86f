package com.lanvalio.hongjie.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.clj.fastble.data.BleDevice;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanvalio.hongjie.mvp.model.BaseModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 工具类: the application context and resources, server JSON parsing, device names and time texts.
 * App.onCreate must call init first.
 */
public class Util {

    /** Clicks closer together than this are repeats. */
    private static final long CLICK_INTERVAL = 1000;

    /**
     * One Gson instance is shared; Gson may be used from several threads.
     */
    private static final Gson GSON = new Gson();

    private static Context sContext;
    private static long sLastClickTime;
    private static boolean sClicked;

    public static void init(Context context) {
        // Keeps the application context, not the one passed, so the static field never holds an
        // activity.
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getText(int resId) {
        return sContext.getString(resId);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(sContext, resId);
    }

    public static Drawable getImages(int resId) {
        return ContextCompat.getDrawable(sContext, resId);
    }

    public static PackageInfo getPackageInfo() {
        try {
            return sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Null when the package cannot be found; callers must check.
            return null;
        }
    }

    /**
     * Parses {"code","message","data"} with data as clazz, e.g. Integer.class gives an Integer.
     * Malformed JSON throws.
     */
    public static <T> BaseModel<T> fromJsonObject(String json, Class<T> clazz) {
        // Generics are erased, so the type BaseModel<clazz> is built at runtime. With plain
        // BaseModel.class, Gson would give data as a map.
        return GSON.fromJson(json, TypeToken.getParameterized(BaseModel.class, clazz).getType());
    }

    /** Parses {"code","message","data"} with data as a list of clazz. Malformed JSON throws. */
    public static <T> BaseModel<List<T>> fromJsonArray(String json, Class<T> clazz) {
        return GSON.fromJson(json, TypeToken.getParameterized(BaseModel.class,
                TypeToken.getParameterized(List.class, clazz).getType()).getType());
    }

    /**
     * Constant.BLE_NAME_COUNT of the device: MoLi_WX 1, names with H001 2, names with H003 3,
     * anything else 0.
     */
    public static int getFactoryCount(BleDevice device) {
        String name = device == null ? null : device.getName();
        if (name == null) {
            return Constant.BLE_NAME_COUNT.DEFAULT_COUNT;
        }
        // The order matters: the exact MoLi_WX name is checked first, and H001 before H003, so a
        // name holding both counts as 2.
        if (Constant.BLE_NAME.MOLI.equals(name)) {
            return Constant.BLE_NAME_COUNT.MOLI_COUNT;
        } else if (name.contains(Constant.BLE_NAME.H001)) {
            return Constant.BLE_NAME_COUNT.H001_COUNT;
        } else if (name.contains(Constant.BLE_NAME.H003)) {
            return Constant.BLE_NAME_COUNT.H003_COUNT;
        }
        return Constant.BLE_NAME_COUNT.DEFAULT_COUNT;
    }

    /**
     * The factory sent to the server, matching the prefix the scan lists show: "MoLi_WX" as it
     * is, names with H001ML as "H001MF", others the part of the name before the first "-".
     */
    public static String getDeviceFactory(BleDevice device) {
        String name = device == null ? null : device.getName();
        if (name == null) {
            return "";
        }
        if (Constant.BLE_NAME.MOLI.equals(name)) {
            return Constant.BLE_NAME.MOLI;
        } else if (name.contains(Constant.BLE_NAME.H001ML)) {
            return Constant.DisplayName.DEFAULT_NICKNAME;
        }
        // A name without "-" is returned whole, e.g. "H003-1A2B" gives "H003".
        return name.split("-")[0];
    }

    /**
     * The short device id shown after "PREFIX-": the last 4 hex digits of the MAC (the last 6 for
     * MoLi_WX), upper case. Takes the MAC with or without colons.
     */
    public static String getId(String mac, boolean moli) {
        if (mac == null) {
            return "";
        }
        // "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF", giving "EEFF", or "DDEEFF" for MoLi_WX. A
        // shorter string is returned whole.
        String hex = mac.replace(":", "").toUpperCase(Locale.US);
        int length = moli ? 6 : 4;
        return hex.length() <= length ? hex : hex.substring(hex.length() - length);
    }

    /** True when the click is allowed, false for a repeat within CLICK_INTERVAL of the last one. */
    public static boolean isClickAllowed() {
        // elapsedRealtime is not moved by changes to the wall clock, so the throttle keeps
        // working.
        long now = SystemClock.elapsedRealtime();
        // sClicked lets the very first click through even when the uptime is under CLICK_INTERVAL.
        // A refused click does not restart the interval. One throttle serves every view.
        if (sClicked && now - sLastClickTime < CLICK_INTERVAL) {
            return false;
        }
        sClicked = true;
        sLastClickTime = now;
        return true;
    }

    /** {start of today, end of today} in ms (00:00:00.000 and 23:59:59.999). */
    public static long[] getTodayMillis() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long start = cal.getTimeInMillis();
        // Adding a day and taking off 1 ms gives 23:59:59.999, even on days that are not 24 hours
        // long.
        cal.add(Calendar.DAY_OF_MONTH, 1);
        return new long[]{start, cal.getTimeInMillis() - 1};
    }

    /** Milliseconds as "mm:ss" (music position and length). */
    public static String parseTime(int ms) {
        // A negative time shows as "00:00". Minutes are not capped: 3,725,000 ms gives "62:05".
        int seconds = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Milliseconds as "HH:mm:ss" (massage and heating clocks). */
    public static String parseMassageTime(int ms) {
        int seconds = Math.max(ms, 0) / 1000;
        // 3,725,000 ms gives "01:02:05"; past 99 hours the hour field grows beyond two digits.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** The non-zero values, in order. */
    public static List<Integer> removeZero(int[] values) {
        // A null or empty array gives an empty list, never null.
        List<Integer> list = new ArrayList<>();
        if (values != null) {
            for (int value : values) {
                if (value != 0) {
                    list.add(value);
                }
            }
        }
        return list;
    }

    /** Dark (true) or light navigation bar icons, on Android 8.0 and later. */
    public static void setDarkNavigationIcon(Activity activity, boolean dark) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            // The light navigation bar flag is what makes the icons dark.
            flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
