package com.lanvalio.hongjie.mvp.ui.activitys;

import android.os.Bundle;

import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.base.BaseActivity;
import com.lanvalio.hongjie.mvp.ui.fragments.main.MainFragment;

/**
 * The main screen: MainFragment with its three tabs, and the pages they open over it.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the restored MainFragment is kept; loading another would stack a
        // second copy with its tabs.
        if (findFragment(MainFragment.class) == null) {
            loadRootFragment(R.id.fl_container, MainFragment.newInstance());
        }
    }
}
