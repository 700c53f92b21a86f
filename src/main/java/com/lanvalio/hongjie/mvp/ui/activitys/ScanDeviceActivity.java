package com.lanvalio.hongjie.mvp.ui.activitys;

import android.os.Bundle;

import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.base.BaseActivity;
import com.lanvalio.hongjie.mvp.ui.fragments.scan.ScanH001Fragment;
import com.lanvalio.hongjie.mvp.ui.fragments.scan.ScanH003Fragment;
import com.lanvalio.hongjie.mvp.ui.fragments.scan.ScanH004Fragment;
import com.lanvalio.hongjie.utils.Constant;

import me.yokeyword.fragmentation.ISupportFragment;

/**
 * The scan screen for the device version in the DEVICE_VERSION extra ("H001", "H003" or "H004").
 */
public class ScanDeviceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start; after a restore the scan fragment that was shown comes back by
        // itself.
        if (savedInstanceState == null) {
            String version = getIntent().getStringExtra(Constant.Action.DEVICE_VERSION);
            ISupportFragment fragment;
            if (Constant.BLE_NAME.H003.equals(version)) {
                fragment = ScanH003Fragment.newInstance(version);
            } else if (Constant.BLE_NAME.H004.equals(version)) {
                fragment = ScanH004Fragment.newInstance(version);
            } else {
                // Any other value, null included, opens the H001 scan; the version is passed on
                // unchanged.
                fragment = ScanH001Fragment.newInstance(version);
            }
            loadRootFragment(R.id.fl_container, fragment);
        }
    }
}
