// Stand-in for AndroidUtilCode 1.x (com.blankj.utilcode.util): SPUtils over the app's default
// "spUtils" SharedPreferences file.
package com.blankj.utilcode.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Only the spUtils file, strings and booleans; the library handles other files and value types
 * too.
 */
public final class SPUtils {

    private static SPUtils sInstance;
    private final SharedPreferences mSp;

    private SPUtils(SharedPreferences sp) {
        mSp = sp;
    }

    public static synchronized SPUtils getInstance() {
        if (sInstance == null) {
            sInstance = new SPUtils(Utils.getApp().getSharedPreferences("spUtils", Context.MODE_PRIVATE));
        }
        return sInstance;
    }

    public void put(String key, String value) {
        mSp.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        mSp.edit().putBoolean(key, value).apply();
    }

    /** "" when the key is absent. */
    public String getString(String key) {
        return mSp.getString(key, "");
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mSp.getBoolean(key, defaultValue);
    }
}
