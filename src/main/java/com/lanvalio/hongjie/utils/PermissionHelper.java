/*
 * Requests the location permission group through PermissionUtils and reports the result to two
 * listeners, either of which may be null.
 */
package com.lanvalio.hongjie.utils;

import com.blankj.utilcode.util.PermissionUtils;

/**
 * Runtime permission requests used by the screens, on PermissionUtils.
 */
public class PermissionHelper {

    /** Location, which BLE scanning needs; the rationale dialog is shown when Android asks for it. */
    public static void requestLocation(final OnPermissionGrantedListener grantedListener,
                                       final OnPermissionDeniedListener deniedListener) {
        PermissionUtils.permission("android.permission-group.LOCATION")
                .rationale(new PermissionUtils.OnRationaleListener() {
                    @Override
                    public void rationale(ShouldRequest shouldRequest) {
                        // The ShouldRequest is passed on, so going ahead with the request or
                        // stopping it is left to DialogHelper.
                        DialogHelper.showRationaleDialog(shouldRequest);
                    }
                })
                .callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        // A null listener is simply skipped, so a caller may pass only the branch
                        // it cares about.
                        if (grantedListener != null) {
                            grantedListener.onPermissionGranted();
                        }
                    }

                    @Override
                    public void onDenied() {
                        if (deniedListener != null) {
                            deniedListener.onPermissionDenied();
                        }
                    }
                })
                .request();
    }

    /**
     * Separate single-method listeners let a caller react to the granted case only, the denied
     * case only, or both.
     */
    public interface OnPermissionGrantedListener {
        void onPermissionGranted();
    }

    public interface OnPermissionDeniedListener {
        void onPermissionDenied();
    }
}
