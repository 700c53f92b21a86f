package com.lanvalio.hongjie.base;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.lanvalio.hongjie.utils.BleUtils;
import com.lanvalio.hongjie.utils.Util;

/**
 * Application: sets up the helpers that the screens rely on before any of them starts.
 */
public class App extends Application {

    /**
     * True while a massage or heating session is running.
     */
    public static boolean isConservation = false;

    /**
     * The running massage mode: 0 none, 1 manual, 2 auto, 3 music.
     */
    public static int massageModelID = 0;

    @Override
    public void onCreate() {
        // Application.onCreate runs before any activity is created, so these helpers and the BLE
        // manager are ready before the first screen uses them.
        super.onCreate();
        Util.init(this);
        Utils.init(this);
        BleUtils.getInstance().init(this);
    }
}
