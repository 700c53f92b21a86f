/*
 * Puts the login screen in the container as the root fragment, passing it an empty string.
 */
package com.lanvalio.hongjie.mvp.ui.activitys;

import android.os.Bundle;

import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.base.BaseActivity;
import com.lanvalio.hongjie.mvp.ui.fragments.login.LoginFragment;

public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when a LoginFragment already exists, as after a re-creation.
        if (findFragment(LoginFragment.class) == null) {
            loadRootFragment(R.id.fl_container, LoginFragment.newInstance(""));
        }
    }
}
