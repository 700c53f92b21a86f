package com.lanvalio.hongjie.mvp.ui.activitys;

import android.os.Bundle;

import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.base.BaseActivity;
import com.lanvalio.hongjie.mvp.ui.fragments.control.H001ControlFragment;
import com.lanvalio.hongjie.mvp.ui.fragments.control.HotCompressFragment;
import com.lanvalio.hongjie.utils.Constant;

/**
 * The device control screen: the hot compress page for "H004", the massage page for the others
 * ("H001", "H003", or no version at all).
 */
public class ControlActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String version = getIntent().getStringExtra(Constant.Action.DEVICE_VERSION);
        // equals is called on the constant, so a null version, with no extra given, takes the
        // massage branch.
        if (Constant.BLE_NAME.H004.equals(version)) {
            // The findFragment checks keep a recreated activity from adding a second root over the
            // restored one.
            if (findFragment(HotCompressFragment.class) == null) {
                loadRootFragment(R.id.fl_container, HotCompressFragment.newInstance());
            }
        } else if (findFragment(H001ControlFragment.class) == null) {
            loadRootFragment(R.id.fl_container, H001ControlFragment.newInstance(version));
        }
    }
}
