/*
 * Shows permission prompts as alert dialogs on whichever activity ActivityUtils reports on top:
 * one lets the user ask again or give up through the ShouldRequest callback, the other sends them
 * to the app's details page in system settings. When no activity is on top, neither dialog is
 * shown.
 */
package com.lanvalio.hongjie.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.PermissionUtils;

/**
 * Permission dialogs, shown on the top activity.
 */
public class DialogHelper {

    /** Explains why the permission is needed; 确定 asks again, 取消 gives up. */
    public static void showRationaleDialog(final PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
        Activity topActivity = ActivityUtils.getTopActivity();
        // With no activity to show on, the request is still answered with false, so the permission
        // flow is not left waiting.
        if (topActivity == null) {
            shouldRequest.again(false);
            return;
        }
        // Not cancelable, so back and outside taps cannot close it unanswered; each button calls
        // again exactly once.
        new AlertDialog.Builder(topActivity)
                .setTitle("提示")
                .setMessage("您已拒绝该权限，该功能需要此权限才能正常使用，是否重新申请？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shouldRequest.again(true);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shouldRequest.again(false);
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /** For a permission denied for good: offers the app's system settings page. */
    public static void showOpenAppSettingDialog() {
        final Activity topActivity = ActivityUtils.getTopActivity();
        if (topActivity == null) {
            return;
        }
        // The negative button has no listener and only closes the dialog.
        new AlertDialog.Builder(topActivity)
                .setTitle("提示")
                .setMessage("您已禁止该权限，请到应用设置中打开。")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package: URI names this app, so the settings screen opens on its own
                        // details page.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + topActivity.getPackageName()));
                        topActivity.startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null)
                .setCancelable(false)
                .create()
                .show();
    }
}
