// Stand-in for AndroidUtilCode 1.x (com.blankj.utilcode.util): PermissionUtils, the old runtime
// permission request (permission -> rationale -> callback -> request). Permission groups expand
// to their permissions; missing permissions are asked for through the framework (a headless
// fragment on the top activity), and the result is read back from the granted state.
package com.blankj.utilcode.util;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PermissionUtils {

    /**
     * Only the storage and location groups are expanded; any other group name is kept as one plain
     * string and asked for as is, unlike the library, which expands every dangerous-permission
     * group.
     */
    private static final Map<String, String[]> GROUPS = new HashMap<>();

    static {
        GROUPS.put("android.permission-group.STORAGE", new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        GROUPS.put("android.permission-group.LOCATION", new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
    }

    private static final String FRAGMENT_TAG = "PermissionUtils";
    private static final int REQUEST_CODE = 0x6e;

    /** The request waiting for the framework's answer. */
    private static PermissionUtils sPending;

    private final Set<String> mPermissions = new LinkedHashSet<>();
    private OnRationaleListener mOnRationaleListener;
    private FullCallback mFullCallback;
    private SimpleCallback mSimpleCallback;

    private final List<String> mGranted = new ArrayList<>();
    private final List<String> mToRequest = new ArrayList<>();
    private final List<String> mDenied = new ArrayList<>();
    private final List<String> mDeniedForever = new ArrayList<>();

    /**
     * Every name is kept even if the manifest does not declare it; the library drops undeclared
     * permissions before asking.
     */
    private PermissionUtils(String... permissions) {
        for (String p : permissions) {
            String[] group = GROUPS.get(p);
            if (group != null) {
                Collections.addAll(mPermissions, group);
            } else {
                mPermissions.add(p);
            }
        }
    }

    /** Permissions or permission groups ("android.permission-group.STORAGE", ...). */
    public static PermissionUtils permission(String... permissions) {
        return new PermissionUtils(permissions);
    }

    public static boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || Utils.getApp().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public PermissionUtils rationale(OnRationaleListener listener) {
        mOnRationaleListener = listener;
        return this;
    }

    public PermissionUtils callback(FullCallback callback) {
        mFullCallback = callback;
        return this;
    }

    public PermissionUtils callback(SimpleCallback callback) {
        mSimpleCallback = callback;
        return this;
    }

    public void request() {
        mGranted.clear();
        mToRequest.clear();
        mDenied.clear();
        mDeniedForever.clear();
        for (String p : mPermissions) {
            if (isGranted(p)) {
                mGranted.add(p);
            } else {
                mToRequest.add(p);
            }
        }
        if (mToRequest.isEmpty()) {
            deliver();
            return;
        }
        final Activity top = ActivityUtils.getTopActivity();
        if (mOnRationaleListener != null && top != null && shouldShowRationale(top)) {
            mOnRationaleListener.rationale(new OnRationaleListener.ShouldRequest() {
                @Override
                public void again(boolean again) {
                    if (again) {
                        startRequest();
                    } else {
                        readResult(top);
                        deliver();
                    }
                }
            });
            return;
        }
        startRequest();
    }

    private boolean shouldShowRationale(Activity activity) {
        for (String p : mToRequest) {
            if (activity.shouldShowRequestPermissionRationale(p)) {
                return true;
            }
        }
        return false;
    }

    private void startRequest() {
        Activity top = ActivityUtils.getTopActivity();
        // With no live activity the request ends at once as denied, without asking the user; the
        // library still asks, starting its own activity from the application.
        if (top == null) {
            readResult(null);
            deliver();
            return;
        }
        FragmentManager fm = top.getFragmentManager();
        Fragment old = fm.findFragmentByTag(FRAGMENT_TAG);
        if (old != null) {
            fm.beginTransaction().remove(old).commitAllowingStateLoss();
        }
        PermissionFragment fragment = new PermissionFragment();
        fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
        fm.executePendingTransactions();
        sPending = this;
        fragment.requestPermissions(mToRequest.toArray(new String[0]), REQUEST_CODE);
    }

    /** Sorts the asked-for permissions by their state now. */
    private void readResult(Activity activity) {
        mDenied.clear();
        mDeniedForever.clear();
        for (String p : mToRequest) {
            if (isGranted(p)) {
                mGranted.add(p);
            } else {
                mDenied.add(p);
                if (activity != null && !activity.shouldShowRequestPermissionRationale(p)) {
                    mDeniedForever.add(p);
                }
            }
        }
    }

    private void deliver() {
        if (mDenied.isEmpty()) {
            if (mSimpleCallback != null) {
                mSimpleCallback.onGranted();
            }
            if (mFullCallback != null) {
                mFullCallback.onGranted(new ArrayList<>(mGranted));
            }
        } else {
            if (mSimpleCallback != null) {
                mSimpleCallback.onDenied();
            }
            if (mFullCallback != null) {
                mFullCallback.onDenied(new ArrayList<>(mDeniedForever), new ArrayList<>(mDenied));
            }
        }
    }

    /** Receives the framework's answer for the pending request, then removes itself. */
    public static class PermissionFragment extends Fragment {

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            Activity activity = getActivity();
            if (isAdded()) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            PermissionUtils pending = sPending;
            sPending = null;
            if (pending != null) {
                pending.readResult(activity);
                pending.deliver();
            }
        }
    }

    public interface OnRationaleListener {

        void rationale(ShouldRequest shouldRequest);

        interface ShouldRequest {
            /** true asks the system again, false gives up (the callback gets the denial). */
            void again(boolean again);
        }
    }

    public interface FullCallback {
        void onGranted(List<String> permissionsGranted);

        void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied);
    }

    public interface SimpleCallback {
        void onGranted();

        void onDenied();
    }
}
