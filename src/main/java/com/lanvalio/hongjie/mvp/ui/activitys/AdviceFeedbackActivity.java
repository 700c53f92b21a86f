/*
 * Loads one root fragment at first creation, chosen from an int extra read off the starting
 * intent.
 */
package com.lanvalio.hongjie.mvp.ui.activitys;

import android.os.Bundle;

import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.base.BaseActivity;
import com.lanvalio.hongjie.mvp.ui.fragments.AdviceFeedbackFragment;
import com.lanvalio.hongjie.mvp.ui.fragments.ChangeNicknameFragment;
import com.lanvalio.hongjie.utils.Constant;

/**
 * Hosts one of two screens, picked by the extra START_ADVICE_FEEDBACK: 1 feedback, 2 the
 * nickname change.
 */
public class AdviceFeedbackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when the activity is re-created with saved state, so the fragment the system
        // restores stays the only one.
        if (savedInstanceState == null) {
            // A missing extra reads as 1; any value but 2, say 0 or 3, gives the feedback screen.
            int screen = getIntent().getIntExtra(Constant.Action.START_ADVICE_FEEDBACK, 1);
            if (screen == 2) {
                loadRootFragment(R.id.fl_container, ChangeNicknameFragment.newInstance());
            } else {
                loadRootFragment(R.id.fl_container, AdviceFeedbackFragment.newInstance());
            }
        }
    }
}
