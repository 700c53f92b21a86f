// Stand-in for AndroidUtilCode 1.x (com.blankj.utilcode.util): Utils, the application holder the
// other utils read their context and top activity from.
package com.blankj.utilcode.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.LinkedList;

/**
 * Keeps the application and the live activities only; the library's public accessors for the top
 * activity are absent, so ACTIVITY_LIST can be reached only from this package.
 */
public final class Utils {

    private static Application sApplication;
    /** Live activities, the most recently created or resumed last. */
    static final LinkedList<Activity> ACTIVITY_LIST = new LinkedList<>();

    private static final Application.ActivityLifecycleCallbacks CALLBACKS = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            setTop(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            setTop(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            ACTIVITY_LIST.remove(activity);
        }
    };

    private Utils() {
    }

    public static void init(Application app) {
        if (sApplication != null) {
            sApplication.unregisterActivityLifecycleCallbacks(CALLBACKS);
            ACTIVITY_LIST.clear();
        }
        sApplication = app;
        app.registerActivityLifecycleCallbacks(CALLBACKS);
    }

    public static Application getApp() {
        if (sApplication == null) {
            throw new NullPointerException("Utils.init(Application) has not been called");
        }
        return sApplication;
    }

    private static void setTop(Activity activity) {
        ACTIVITY_LIST.remove(activity);
        ACTIVITY_LIST.addLast(activity);
    }
}
