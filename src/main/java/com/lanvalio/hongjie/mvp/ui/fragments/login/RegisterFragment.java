/*
 * Shows a registration form for a phone number, password and verification code, and passes button
 * clicks to a RegisterPresenter through the RegisterContract.View methods. The presenter reads the
 * form through the getters and answers through the toast, progress-dialog and success callbacks.
 * Every RxBinding subscription and the resend countdown go into one CompositeDisposable, which is
 * cleared when the view is destroyed. The register button is enabled only while all three fields
 * have valid lengths. After a successful registration, LoginFragment replaces this screen with the
 * phone number filled in.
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
import com.blankj.utilcode.util.ToastUtils;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.base.BaseMainFragment;
import com.lanvalio.hongjie.mvp.contract.RegisterContract;
import com.lanvalio.hongjie.mvp.presenter.RegisterPresenter;
import com.lanvalio.hongjie.utils.Constant;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function3;

import java.util.concurrent.TimeUnit;

public class RegisterFragment extends BaseMainFragment implements RegisterContract.View {
    /*获取验证码倒计时时间*/
    private static final long MAX_COUNT_TIME = 60;
    // 手机号长度
    private static final int PHONE_LENGTH = 11;
    // 密码长度
    private static final int PASSWORD_LENGTH = 6;
    // 验证码长度
    private static final int CODE_LENGTH = 4;
    /**
     * Holds every subscription made for the current view, including the countdown; onDestroyView
     * clears it so no callback touches views that are gone.
     */
    private CompositeDisposable mDisposables = new CompositeDisposable();

    private EditText mETPhone;
    private EditText mETPassword;
    private EditText mETCode;
    private Button mBtnRegister;
    private Button mBtnGetCode;
    /**
     * Null whenever no dialog is showing, because hideProgressDialog drops the reference after
     * dismissing it.
     */
    private ProgressDialog mProgressDialog;
    private ImageView mPasswordVisible;
    /**
     * Stays null until onLazyInitView runs; the click consumers read it only when a click arrives,
     * not when they subscribe.
     */
    private RegisterPresenter mPresenter;

    /**
     * @param phone 预填的手机号
     */
    public static RegisterFragment newInstance(String phone) {
        RegisterFragment fragment = new RegisterFragment();
        Bundle args = new Bundle();
        // The phone number is stored under the REGISTER action key, and onActivityCreated reads it
        // back with the same key.
        args.putString(Constant.Action.REGISTER, phone);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_new, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reading the phone here, after onCreateView, guarantees that mETPhone already exists; an
        // empty or missing value leaves the field blank.
        String phone = getArguments().getString(Constant.Action.REGISTER);
        if (!TextUtils.isEmpty(phone)) {
            mETPhone.setText(phone);
        }
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        mPresenter = new RegisterPresenter(this);
    }

    /**
     * 初始化UI
     */
    private void initView(View view) {
        // 获取给状态栏占的位置
        ImageView backView = (ImageView) view.findViewById(R.id.id_back);
        backView.setOnClickListener(mOnClickListener);
        // Adds a top margin equal to the status bar height so the back icon is not drawn under the
        // status bar.
        BarUtils.addMarginTopEqualStatusBarHeight(backView);

        mETPhone = (EditText) view.findViewById(R.id.ed_phone);
        mETPassword = (EditText) view.findViewById(R.id.ed_password);
        mETCode = (EditText) view.findViewById(R.id.ed_code);
        mBtnRegister = (Button) view.findViewById(R.id.btn_register);
        mBtnGetCode = (Button) view.findViewById(R.id.btn_get_code);
        mBtnGetCode.setSelected(true);

        // 根据输入长度控制注册按钮是否可用
        initialValueEditText();

        // 验证手机号码
        ImageView phoneDelete = (ImageView) view.findViewById(R.id.phone_delete);
        phoneDelete.setOnClickListener(mOnClickListener);
        mDisposables.add(initPhoneEditText(mETPhone, phoneDelete));

        // 验证密码
        ImageView passwordDelete = (ImageView) view.findViewById(R.id.id_password_delete);
        mPasswordVisible = (ImageView) view.findViewById(R.id.id_password_visible);
        passwordDelete.setOnClickListener(mOnClickListener);
        mPasswordVisible.setOnClickListener(mOnClickListener);
        mDisposables.add(initPasswordEditText(mETPassword, passwordDelete, mPasswordVisible));

        // 验证码
        ImageView codeDelete = (ImageView) view.findViewById(R.id.code_delete);
        codeDelete.setOnClickListener(mOnClickListener);
        mDisposables.add(initCodeEditText(mETCode, codeDelete));

        // 获取验证码
        Disposable disposableBtnGetCode = RxView.clicks(mBtnGetCode)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        mPresenter.getCheckCode();
                    }
                });
        // 注册
        Disposable disposableBtnRegister = RxView.clicks(mBtnRegister)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        mPresenter.register();
                    }
                });
        mDisposables.add(disposableBtnGetCode);
        mDisposables.add(disposableBtnRegister);
    }

    /**
     * 手机号、密码、验证码长度均符合要求时才启用注册按钮
     */
    private void initialValueEditText() {
        // combineLatest emits only after all three fields have emitted; RxTextView.textChanges
        // emits the current text on subscribe, so the button state is set at once and not on the
        // first keystroke.
        Disposable disposableTextChanges = Observable.combineLatest(
                RxTextView.textChanges(mETPhone),
                RxTextView.textChanges(mETPassword),
                RxTextView.textChanges(mETCode), new Function3<CharSequence, CharSequence, CharSequence, Boolean>() {
                    @Override
                    public Boolean apply(CharSequence numberCharSequence, CharSequence passwordCharSequence, CharSequence codeCharSequence) throws Exception {
                        // Phone and code must match their lengths exactly, but the password only
                        // needs a minimum length. For example, 11 phone digits, a 7-character
                        // password and a 4-digit code enable the button, and a 5-digit code
                        // disables it.
                        boolean isNumberLength = numberCharSequence.length() == PHONE_LENGTH;
                        boolean isPasswordLength = passwordCharSequence.length() >= PASSWORD_LENGTH;
                        boolean isCodeLength = codeCharSequence.length() == CODE_LENGTH;
                        return isNumberLength && isPasswordLength && isCodeLength;
                    }
                })
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean enable) throws Exception {
                        mBtnRegister.setEnabled(enable);
                    }
                });
        mDisposables.add(disposableTextChanges);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.id_back:
                    pop();
                    break;
                case R.id.phone_delete:
                    mETPhone.setText("");
                    break;
                case R.id.id_password_delete:
                    mETPassword.setText("");
                    break;
                case R.id.id_password_visible:
                    // Both transformation methods are singletons, so an identity comparison is
                    // enough. Any method other than the hide-returns one, including the default
                    // password masking, switches the field to plain text.
                    TransformationMethod method = mETPassword.getTransformationMethod();
                    HideReturnsTransformationMethod hide = HideReturnsTransformationMethod.getInstance();
                    PasswordTransformationMethod password = PasswordTransformationMethod.getInstance();
                    if (method == hide) {
                        mETPassword.setTransformationMethod(password);
                        mPasswordVisible.setSelected(false);
                    } else {
                        mETPassword.setTransformationMethod(hide);
                        mPasswordVisible.setSelected(true);
                    }
                    // Moves the cursor back to the end of the text after the transformation is
                    // switched.
                    mETPassword.setSelection(mETPassword.length());
                    break;
                case R.id.code_delete:
                    mETCode.setText("");
                    break;
            }
        }
    };

    @Override
    public String getUsername() {
        return mETPhone.getText().toString();
    }

    @Override
    public String getPassWord() {
        return mETPassword.getText().toString();
    }

    @Override
    public String getCheckCode() {
        return mETCode.getText().toString();
    }

    @Override
    public void showToast(String toast) {
        // Concatenating with an empty string makes a null message display as the text null instead
        // of passing null to ToastUtils.
        ToastUtils.showShort(toast + "");
    }

    @Override
    public void showProgressDialog(String title, String message) {
        // A first call creates and shows the dialog with the given texts. A later call updates the
        // title and message only if the dialog is still showing.
        if (null == mProgressDialog) {
            mProgressDialog = ProgressDialog.show(_mActivity, title, message, false);
        } else if (mProgressDialog.isShowing()) {
            mProgressDialog.setTitle(title);
            mProgressDialog.setMessage(message);
        }
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    @Override
    public void hideProgressDialog() {
        // Dropping the reference after dismissing it makes the next showProgressDialog build a
        // fresh dialog.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public void getCheckCodeSuccess() {
        hideProgressDialog();
        showToast("获取验证码成功");
        // Starts the resend countdown only after the presenter reports success; the countdown is
        // added to mDisposables so it stops with the view.
        mDisposables.add(clickGetCode());
    }

    @Override
    public void registerSuccess() {
        // Replaces this fragment with the login screen, passing the phone number typed here as the
        // username.
        startWithPop(LoginFragment.newInstance(getUsername()));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear disposes every subscription but leaves the container usable, so a recreated view
        // can add new ones.
        mDisposables.clear();
    }

    /**
     * 检查账号栏
     */
    private Disposable initPhoneEditText(final EditText etPhone, final ImageView deletePhone) {
        // Shows the clear icon only when the trimmed text is non-empty, so a field holding only
        // spaces keeps the icon hidden.
        return RxTextView.textChanges(etPhone).subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(CharSequence charSequence) throws Exception {
                String phone = charSequence.toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    deletePhone.setVisibility(View.GONE);
                } else {
                    // Only the first character is read, as a digit value; a typed first character
                    // that is not '1' (a non-digit included) is cleared, so the field can only ever
                    // start with 1.
                    int code = phone.charAt(0) - '0';
                    // This check runs only while exactly one character is typed. Later edits, and
                    // a pasted longer value, are not re-checked; they show the delete icon.
                    if (phone.length() == 1) {
                        if (code == 1) {
                            deletePhone.setVisibility(View.VISIBLE);
                        } else {
                            // Clearing the field makes textChanges emit an empty value, and that
                            // emission hides the delete icon through the branch above.
                            mETPhone.setText("");
                        }
                    } else {
                        deletePhone.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * 检查密码栏
     */
    private Disposable initPasswordEditText(final EditText etPassword, final ImageView deletePassword, final ImageView imgPasswordVisible) {
        // The clear and show-password icons appear and disappear together, both driven by whether
        // the trimmed password is empty.
        return RxTextView.textChanges(etPassword).subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(CharSequence charSequence) throws Exception {
                String password = charSequence.toString().trim();
                if (TextUtils.isEmpty(password)) {
                    deletePassword.setVisibility(View.GONE);
                    imgPasswordVisible.setVisibility(View.GONE);
                } else {
                    deletePassword.setVisibility(View.VISIBLE);
                    imgPasswordVisible.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 检查验证码栏
     */
    private Disposable initCodeEditText(final EditText etCode, final ImageView deleteCode) {
        return RxTextView.textChanges(etCode).subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(CharSequence charSequence) throws Exception {
                String code = charSequence.toString().trim();
                if (TextUtils.isEmpty(code)) {
                    deleteCode.setVisibility(View.GONE);
                } else {
                    deleteCode.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Disables the button, then emits counts 0 through 60 one second apart, starting at once. Each
     * count shows 60 minus the count, so the label runs from 60 down to 0. Completion, about 60
     * seconds later, re-enables the button and restores its label.
     */
    private Disposable clickGetCode() {
        mBtnGetCode.setEnabled(false);
        // intervalRange ticks off the main thread, so observeOn moves the label updates to the
        // Android main thread before they touch the button.
        Flowable<Long> countFlowable = Flowable.intervalRange(0, MAX_COUNT_TIME + 1, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long count) throws Exception {
                        mBtnGetCode.setText(getString(R.string.get_checkcode, String.valueOf(MAX_COUNT_TIME - count)));
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        mBtnGetCode.setEnabled(true);
                        mBtnGetCode.setText(getString(R.string.register_acquire_checkcode));
                    }
                });
        return countFlowable.subscribe();
    }

}
