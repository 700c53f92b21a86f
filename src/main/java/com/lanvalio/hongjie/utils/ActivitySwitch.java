/*
 * Static helpers that open the app's screens through ActivityUtils and add extras where the target
 * screen needs them. The feedback screen and the user name screen are the same activity. They are
 * told apart by the START_ADVICE_FEEDBACK extra: 1 opens feedback and 2 opens the user name
 * change.
 */
package com.lanvalio.hongjie.utils;

import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.ActivityUtils;
import com.lanvalio.hongjie.mvp.ui.activitys.AdviceFeedbackActivity;
import com.lanvalio.hongjie.mvp.ui.activitys.ControlActivity;
import com.lanvalio.hongjie.mvp.ui.activitys.LoginActivity;
import com.lanvalio.hongjie.mvp.ui.activitys.MainActivity;
import com.lanvalio.hongjie.mvp.ui.activitys.ScanDeviceActivity;
import com.lanvalio.hongjie.mvp.ui.activitys.WelcomeActivity;

public class ActivitySwitch {

    public static void gotoLoginActivity() {
        ActivityUtils.startActivity(LoginActivity.class);
    }

    public static void gotoScanDeviceActivity(Context context, String deviceVersion) {
        Intent intent = new Intent(context, ScanDeviceActivity.class);
        // The scan screen receives the device version under the DEVICE_VERSION key.
        intent.putExtra(Constant.Action.DEVICE_VERSION, deviceVersion);
        ActivityUtils.startActivity(intent);
    }

    public static void gotoAdviceFeedbackActivity() {
        // The topmost activity serves as the intent's context, so no Context argument is needed.
        Intent intent = new Intent(ActivityUtils.getTopActivity(), AdviceFeedbackActivity.class);
        intent.putExtra(Constant.Action.START_ADVICE_FEEDBACK, 1);
        ActivityUtils.startActivity(intent);
    }

    public static void gotoChangeUserNameActivity() {
        Intent intent = new Intent(ActivityUtils.getTopActivity(), AdviceFeedbackActivity.class);
        intent.putExtra(Constant.Action.START_ADVICE_FEEDBACK, 2);
        ActivityUtils.startActivity(intent);
    }

    public static void gotoMainActivity() {
        ActivityUtils.startActivity(MainActivity.class);
    }

    public static void gotoWelcomeActivity() {
        ActivityUtils.startActivity(WelcomeActivity.class);
    }

    public static void gotoControlActivity(String deviceVersion) {
        Intent intent = new Intent(ActivityUtils.getTopActivity(), ControlActivity.class);
        // The control screen gets the version under the same DEVICE_VERSION key that the scan
        // screen uses.
        intent.putExtra(Constant.Action.DEVICE_VERSION, deviceVersion);
        ActivityUtils.startActivity(intent);
    }

    /**
     * Overload without the version extra, so the control screen finds no DEVICE_VERSION in its
     * intent.
     */
    public static void gotoControlActivity() {
        ActivityUtils.startActivity(new Intent(ActivityUtils.getTopActivity(), ControlActivity.class));
    }

}
