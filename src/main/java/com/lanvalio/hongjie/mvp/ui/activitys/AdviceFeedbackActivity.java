package com.lanvalio.hongjie.mvp.ui.activitys;

import com.lanvalio.hongjie.base.BaseActivity;

public class AdviceFeedbackActivity extends BaseActivity {
}
