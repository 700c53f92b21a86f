/*
 * Runs the last step of a password reset, where the user enters a new password for the phone
 * number passed in through the arguments. A text subscription enables the next button once the
 * trimmed password has at least six characters, and a second one shows or hides the clear and
 * show-password icons. A throttled click on next checks the network and sends the change request
 * through MyHttp under a progress dialog. A response code of 200 opens the success screen; any
 * other result shows a toast. Every Rx subscription goes into one CompositeDisposable, which is
 * cleared when the view is destroyed.
 */
package com.lanvalio.hongjie.mvp.ui.fragments.login;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.base.BaseMainFragment;
import com.lanvalio.hongjie.callback.MyHttpCallback;
import com.lanvalio.hongjie.mvp.ui.activitys.LoginActivity;
import com.lanvalio.hongjie.utils.Constant;
import com.lanvalio.hongjie.utils.MyHttp;
import com.lanvalio.hongjie.utils.Util;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class ChangePwdFragment extends BaseMainFragment {
    /**
     * 密码长度
     */
    private static final int PASSWORD_LENGTH = 6;

    private EditText mETPassword;
    private ImageView mPasswordVisible;
    private Button mBtnNext;

    /**
     * Read from the arguments in onActivityCreated, then sent as the account in changePwd and
     * passed on to the success screen.
     */
    private String mUsername;

    /**
     * 用于取消事件发射
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    /**
     * Null whenever no dialog is shown, because hideProgressDialog drops the reference after
     * dismissing it.
     */
    private ProgressDialog mProgressDialog;

    /**
     * 实例化界面
     */
    public static ChangePwdFragment newInstance(String phone) {

        ChangePwdFragment fragment = new ChangePwdFragment();
        Bundle bundle = new Bundle();
        // The same key is read back in onActivityCreated, so both sides must use
        // Constant.Action.FORGETPASSWORD.
        bundle.putString(Constant.Action.FORGETPASSWORD, phone);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the text subscriptions already exist before the account is
        // known. The account is only needed once next is clicked.
        mUsername = getArguments().getString(Constant.Action.FORGETPASSWORD);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposes every text and click subscription so that none of them touches the views of a
        // destroyed layout.
        mDisposables.clear();
    }

    @Override
    public boolean onBackPressedSupport() {
        // Returning true consumes the back press. Instead of popping, it starts a login screen
        // with an empty account.
        start(LoginFragment.newInstance(""));
        return true;
    }

    /**
     * 初始化界面
     */
    private void initView(View view) {
        ImageView backView = view.findViewById(R.id.id_back);
        backView.setOnClickListener(mOnClickListener);
        // Pushes the back icon down by the status bar height so it is not drawn under the bar.
        BarUtils.addMarginTopEqualStatusBarHeight(backView);

        mETPassword = view.findViewById(R.id.ed_password);
        mBtnNext = view.findViewById(R.id.btn_next);

        mDisposables.add(initialValueEditText());

        ImageView deleteView = view.findViewById(R.id.id_password_delete);
        mPasswordVisible = view.findViewById(R.id.id_password_visible);

        deleteView.setOnClickListener(mOnClickListener);
        mPasswordVisible.setOnClickListener(mOnClickListener);

        mDisposables.add(initPasswordEditText(mETPassword, deleteView, mPasswordVisible));

        // throttleFirst lets one click through and drops the rest of that second: taps at 0 s, 0.4
        // s and 1.2 s send requests only at 0 s and 1.2 s.
        Disposable disposable = RxView.clicks(mBtnNext)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (NetworkUtils.isConnected()) {
                            changePwd();
                        } else {
                            // When offline, only the toast appears; no dialog is shown and no
                            // request is sent.
                            ToastUtils.showShort(R.string.check_network);
                        }
                    }
                });

        mDisposables.add(disposable);
    }

    /**
     * 观察正确的参数
     */
    private Disposable initialValueEditText() {
        // textChanges emits the current text on subscribe, so next starts disabled for an empty
        // field. The 1 ms debounce on the main thread sets the state just after each change.
        Disposable disposable = RxTextView.textChanges(mETPassword)
                .debounce(1, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(CharSequence input) throws Exception {
                        String password = input.toString().trim();
                        // Measured after trimming, so "  12345  " counts as 5 and keeps the button
                        // disabled.
                        mBtnNext.setEnabled(password.length() >= PASSWORD_LENGTH);
                    }
                });
        return disposable;
    }

    /**
     * 密码edittext的处理
     */
    private Disposable initPasswordEditText(final EditText edittext, final ImageView passwordDelete, final ImageView passwordVisible) {

        Disposable disposable = RxTextView.textChanges(edittext)
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(CharSequence input) throws Exception {
                        String password = input.toString().trim();
                        // Text made only of spaces trims to empty, so both icons stay hidden for
                        // it as well.
                        if (TextUtils.isEmpty(password)) {
                            passwordDelete.setVisibility(View.GONE);
                            passwordVisible.setVisibility(View.GONE);
                        } else {
                            passwordDelete.setVisibility(View.VISIBLE);
                            passwordVisible.setVisibility(View.VISIBLE);
                        }
                    }
                });
        return disposable;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.id_password_delete:
                    mETPassword.setText("");
                    break;
                case R.id.id_password_visible:
                    //监听明文密码密文密码的切换
                    TransformationMethod transformationMethod = mETPassword.getTransformationMethod();
                    HideReturnsTransformationMethod hideReturnsTransformationMethod = HideReturnsTransformationMethod.getInstance();
                    PasswordTransformationMethod passwordTransformationMethod = PasswordTransformationMethod.getInstance();

                    // Compared by identity with the shared instances. Any method other than
                    // HideReturns, including the layout's initial one, switches to plain text on
                    // the first tap. The icon's selected state mirrors whether the password is
                    // visible.
                    if (transformationMethod == hideReturnsTransformationMethod) {
                        mETPassword.setTransformationMethod(passwordTransformationMethod);
                        mPasswordVisible.setSelected(false);
                    } else {
                        mETPassword.setTransformationMethod(hideReturnsTransformationMethod);
                        mPasswordVisible.setSelected(true);
                    }
                    // Puts the cursor back at the end of the text after the transformation
                    // changes.
                    mETPassword.setSelection(mETPassword.length());
                    break;
                case R.id.id_back:
                    start(LoginFragment.newInstance(""));
                    break;
            }
        }
    };

    private void changePwd() {
        //修改密码
        showProgressDialog("", "正在修改密码...");
        // Trimmed the same way as in the enable rule, so the password sent is the one whose length
        // was checked.
        String password = mETPassword.getText().toString().trim();
        MyHttp.getInstance().changePassword(mUsername, password, new MyHttpCallback() {
            @Override
            public void onSuccess(String data) {
                hideProgressDialog();
                try {
                    // A body that fails to parse falls into the catch and shows the same failure
                    // toast as a non-200 code.
                    if (Util.fromJsonObject(data, Object.class).getCode() == 200) {
                        start(ChangePwdSuccFragment.newInstance(mUsername));
                    } else {
                        ToastUtils.showShort("密码修改失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShort("密码修改失败");
                }
            }

            @Override
            public void onError(String error) {
                hideProgressDialog();
                ToastUtils.showShort(R.string.server_failed);
            }
        });
    }


    public void showProgressDialog(String title, String message) {
        // Created on the first call. An existing dialog that is showing gets the new title and
        // message; one that exists but is hidden keeps its old text. Either way it is then shown.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(_mActivity, title, message,
                    false);
        } else {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.setTitle(title);
                mProgressDialog.setMessage(message);
            }
        }
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        // Dropping the reference means the next showProgressDialog builds a new dialog.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }


    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // The bar styling is applied again each time this screen becomes visible, in case another
        // screen changed it.
        setWhiteNavigationBar();
    }

    public void setWhiteNavigationBar() {
        // The host must be a LoginActivity; any other activity makes this cast throw.
        int navigationBarColor = ((LoginActivity) _mActivity).getNavigationBarColor();
        ((LoginActivity) _mActivity).getImmersionBar()
                .statusBarDarkFont(true, 0.2f)
                .navigationBarColorInt(navigationBarColor)
                .init();
        Util.setDarkNavigationIcon(getActivity(), true);
    }
}
