/*
 * Lets the user edit their nickname. The current nickname is read from the user record, unescaped
 * and put in an edit field. A stream of text changes marks the OK button as selected whenever the
 * trimmed text is not empty. OK posts a ChangeNicknameEvent with the trimmed text on the default
 * EventBus and finishes the host activity. Cancel finishes without posting, and the clean icon
 * empties the field. Each time the fragment becomes visible it restyles the status and navigation
 * bars through the host, which must be an AdviceFeedbackActivity.
 */
package com.lanvalio.hongjie.mvp.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.base.BaseMainFragment;
import com.lanvalio.hongjie.conf.GreenDaoManager;
import com.lanvalio.hongjie.event.ChangeNicknameEvent;
import com.lanvalio.hongjie.mvp.ui.activitys.AdviceFeedbackActivity;
import com.lanvalio.hongjie.utils.Util;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringEscapeUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * 描述:修改昵称
 */
public class ChangeNicknameFragment extends BaseMainFragment {
    private View mToolbar;
    private EditText mEditText;
    private TextView mTvRightOk;

    public static ChangeNicknameFragment newInstance() {
        return new ChangeNicknameFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_device_nickname, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // The nickname comes from the user record that GreenDaoManager loads. The listeners are
        // attached before the field is filled, and all of them share the one mOnClickListener
        // below.
        String nickName = GreenDaoManager.getInstance().loadUserData().getNickName();
        view.findViewById(R.id.tv_left_cancel).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.id_iv_clean).setOnClickListener(mOnClickListener);
        mToolbar = view.findViewById(R.id.toolbar);
        mTvRightOk = view.findViewById(R.id.tv_right_ok);
        mTvRightOk.setOnClickListener(mOnClickListener);

        mEditText = view.findViewById(R.id.id_change_nickname_edit_text);
        // unescapeJava turns Java escape sequences, such as a backslash-u code, back into the
        // characters they stand for, so the field shows readable text rather than the escaped
        // form.
        nickName = StringEscapeUtils.unescapeJava(nickName);
        mEditText.setText(nickName);
        // This places the cursor after the last character, so typing continues the existing name
        // instead of inserting at the start.
        mEditText.setSelection(nickName.length());
        // RxTextView.textChanges emits the field's current text as soon as it is subscribed, so
        // the OK state is set right away for the loaded nickname. After that it updates on edits,
        // with a 1 ms debounce delivered on the main thread.
        RxTextView.textChanges(mEditText).debounce(1L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(CharSequence charSequence) throws Exception {
                        String nickname = charSequence.toString().trim();
                        // Only whitespace counts as empty here, so "  " leaves OK unselected. This
                        // state is only visual: the click handler checks emptiness again on its
                        // own.
                        mTvRightOk.setSelected(!TextUtils.isEmpty(nickname));
                    }
                });
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // The bar styling is applied again on every return to visibility, not just once in
        // onCreateView.
        setWhiteNavigationBar();
    }

    /**
     * 设置状态栏，导航栏背景色和navigation的模式(light or dark )
     */
    public void setWhiteNavigationBar() {
        // The cast requires the host activity to be an AdviceFeedbackActivity; any other host
        // throws ClassCastException. The host's own navigation bar colour is applied after the
        // control_bg colour, so it is the colour that takes effect.
        int navigationBarColor = ((AdviceFeedbackActivity) _mActivity).getNavigationBarColor();
        ((AdviceFeedbackActivity) _mActivity).getImmersionBar()
                .titleBar(mToolbar)
                .navigationBarColor(R.color.control_bg)
                .keyboardEnable(true)
                .navigationBarWithKitkatEnable(false)
                .statusBarDarkFont(true, 0.2f)
                .navigationBarColorInt(navigationBarColor)
                .init();
        // The dark navigation icons are set to match the dark status-bar font set above.
        Util.setDarkNavigationIcon(getActivity(),true);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left_cancel:
                    _mActivity.finish();
                    break;
                case R.id.tv_right_ok:
                    // The text is trimmed before it is sent, so " Tom " is posted as "Tom". The
                    // activity finishes only after the event is posted.
                    String changeNickname = mEditText.getText().toString().trim();
                    if (!TextUtils.isEmpty(changeNickname)) {
                        EventBus.getDefault().post(new ChangeNicknameEvent(changeNickname,false));
                        _mActivity.finish();
                    }else {
                        // An empty or blank entry keeps the screen open and only shows a short
                        // prompt.
                        ToastUtils.showShort("请输入您的内容");
                    }
                    break;
                case R.id.id_iv_clean:
                    // Clearing the field emits a text change, which in turn deselects the OK
                    // button through the subscription above.
                    mEditText.setText("");
                    break;
                default:
                    break;
            }
        }
    };
}
