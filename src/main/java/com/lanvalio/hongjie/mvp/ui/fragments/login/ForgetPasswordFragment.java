/*
 * Runs the first step of a password reset: the user enters a phone number and a verification code,
 * and a presenter requests and checks the code. The fragment serves as the contract view. The
 * presenter reads getUsername and getCheckCode and reports back through the dialog, toast and
 * success callbacks. Text subscriptions enable next only for an 11-character phone and a
 * 4-character code, and enable get-code for an 11-character trimmed phone. A code sent
 * successfully starts a 60-second countdown on the button. A code that checks out opens
 * ChangePwdFragment with the phone.
 */
package com.lanvalio.hongjie.mvp.ui.fragments.login;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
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
import com.lanvalio.hongjie.mvp.contract.ForgetPasswordContract;
import com.lanvalio.hongjie.mvp.presenter.ForgetPasswordPresenter;
import com.lanvalio.hongjie.utils.Constant;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class ForgetPasswordFragment extends BaseMainFragment implements ForgetPasswordContract.View {

    /**
     * 验证码最长时间
     */
    private static final long MAX_COUNT_TIME = 60L;
    /**
     * 验证码长度
     */
    private static final int CODE_LENGTH = 4;
    /**
     * 手机号码长度
     */
    private static final int PHONE_LENGTH = 11;

    private EditText mETPhone;
    private EditText mETCode;
    private Button mBtnGetCode;
    private Button mBtnNext;

    /**
     * 用于取消事件发射
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();
    /**
     * p层
     */
    private ForgetPasswordPresenter mPresenter;
    private ProgressDialog mProgressDialog;

    /**
     * 实例化界面
     */
    public static ForgetPasswordFragment newInstance(String phone) {

        ForgetPasswordFragment fragment = new ForgetPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putString(Constant.Action.FORGETPASSWORD, phone);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forget_password, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String phone = getArguments().getString(Constant.Action.FORGETPASSWORD);
        // The text subscriptions were added in onCreateView, so this prefill immediately sets the
        // button states and the delete icon.
        mETPhone.setText(phone);
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        //初始化p层
        mPresenter = new ForgetPasswordPresenter(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mDisposables.clear();
    }

    /**
     * 初始化界面
     */
    private void initView(View view) {
        ImageView backView = view.findViewById(R.id.id_back);
        backView.setOnClickListener(mOnClickListener);
        BarUtils.addMarginTopEqualStatusBarHeight(backView);

        mETPhone = view.findViewById(R.id.ed_phone);
        mETCode = view.findViewById(R.id.ed_code);
        mBtnNext = view.findViewById(R.id.btn_next);
        mBtnGetCode = view.findViewById(R.id.btn_get_code);

        mBtnGetCode.setSelected(true);

        initialValueEditText();

        ImageView phoneDeleteView = view.findViewById(R.id.phone_delete);
        phoneDeleteView.setOnClickListener(mOnClickListener);

        mDisposables.add(initPhoneEditText(mETPhone, phoneDeleteView));

        ImageView codeDeleteView = view.findViewById(R.id.code_delete);
        codeDeleteView.setOnClickListener(mOnClickListener);

        mDisposables.add(initCodeEditText(mETCode, codeDeleteView));

        Disposable disposable = RxView.clicks(mBtnGetCode)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // The presenter takes the phone number from getUsername.
                        mPresenter.getCheckCode();
                    }
                });

        Disposable nextDisposable = RxView.clicks(mBtnNext)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        mPresenter.checkCode();
                    }
                });

        mDisposables.add(disposable);
        mDisposables.add(nextDisposable);
    }

    /**
     * 观察正确的参数
     */
    private void initialValueEditText() {
        // combineLatest waits for both fields, and textChanges emits the current text at once, so
        // next gets a state right away. An 11-character phone with code "123" gives false.
        Disposable disposable = Observable.combineLatest(RxTextView.textChanges(mETPhone), RxTextView.textChanges(mETCode), new BiFunction<CharSequence, CharSequence, Boolean>() {
            @Override
            public Boolean apply(CharSequence phone, CharSequence code) throws Exception {
                // Raw lengths are compared here without trimming, unlike the get-code rule below.
                boolean isClickable = phone.length() == PHONE_LENGTH
                        && code.length() == CODE_LENGTH;
                return isClickable;
            }
        }).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean enable) throws Exception {
                mBtnNext.setEnabled(enable);
            }
        });

        Disposable getCode = RxTextView.textChanges(mETPhone)
                .debounce(1, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(CharSequence input) throws Exception {
                        String phone = input.toString().trim();
                        // After trimming, "1381234567 " counts as 10 and leaves get-code disabled.
                        mBtnGetCode.setEnabled(phone.length() == PHONE_LENGTH);
                    }
                });
        mDisposables.add(disposable);
        mDisposables.add(getCode);
    }

    /**
     * 手机号edittext的处理
     */
    private Disposable initPhoneEditText(final EditText edittext, final ImageView phoneDelete) {

        Disposable disposable = RxTextView.textChanges(edittext)
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(CharSequence input) throws Exception {
                        String phone = input.toString().trim();
                        if (TextUtils.isEmpty(phone)) {
                            phoneDelete.setVisibility(View.GONE);
                        } else {
                            // A non-digit first character gives a value other than 1.
                            int firstCode = phone.charAt(0) - '0';
                            // The leading digit is checked only when the field holds a single
                            // character. Typing "5" first clears the field, and typing "1" shows
                            // the delete icon. Longer text, such as a prefilled or pasted number,
                            // is not checked.
                            if (phone.length() == 1) {
                                if (firstCode == 1) {
                                    phoneDelete.setVisibility(View.VISIBLE);
                                } else {
                                    // Clearing emits empty text to this same consumer, which then
                                    // hides the delete icon.
                                    mETPhone.setText("");
                                }
                            } else {
                                phoneDelete.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
        return disposable;
    }

    /**
     * 验证码edittext的处理
     */
    private Disposable initCodeEditText(final EditText edittext, final ImageView codeDelete) {
        Disposable disposable = RxTextView.textChanges(edittext)
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(CharSequence input) throws Exception {
                        String code = input.toString().trim();
                        if (TextUtils.isEmpty(code)) {
                            codeDelete.setVisibility(View.GONE);
                        } else {
                            codeDelete.setVisibility(View.VISIBLE);
                        }
                    }
                });
        return disposable;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.code_delete:
                    mETCode.setText("");
                    break;
                case R.id.phone_delete:
                    mETPhone.setText("");
                    break;
                case R.id.id_back:
                    // The current phone goes back to the login screen so it can be shown there.
                    start(LoginFragment.newInstance(getUsername()));
                    break;
            }
        }
    };

    @Override
    public String getUsername() {
        // Trimmed, so the presenter and the next screen get the number without surrounding spaces.
        return mETPhone.getText().toString().trim();
    }

    @Override
    public String getCheckCode() {
        return mETCode.getText().toString().trim();
    }

    @Override
    public void showToast(String toast) {
        // Concatenating with "" turns a null message into the text "null" instead of passing null.
        ToastUtils.showShort("" + toast);
    }

    @Override
    public void showProgressDialog(String title, String message) {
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

    @Override
    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public void getCheckCodeSuccess() {
        // Closes the dialog before the countdown takes over the button.
        hideProgressDialog();
        showToast("获取验证码成功");
        mDisposables.add(clickGetCode());
    }

    @Override
    public void checkCodeStateSuccess() {
        // Passes the trimmed phone, which becomes the account for the password change.
        start(ChangePwdFragment.newInstance(getUsername()));
    }


    /**
     * 获取验证码后的倒计时
     */
    private Disposable clickGetCode() {
        // Disabled at once so the code cannot be requested again while the timer runs.
        mBtnGetCode.setEnabled(false);

        // intervalRange emits 61 values, 0 through 60, one per second starting at once. The label
        // shows 60 minus the value, so 60, 59, … 0. About 60 seconds after the tap, completion
        // re-enables the button and restores its label. observeOn moves these view updates to the
        // main thread.
        Disposable disposable = Flowable.intervalRange(0L, MAX_COUNT_TIME + 1, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        mBtnGetCode.setText(getString(R.string.get_checkcode, String.valueOf(MAX_COUNT_TIME - aLong)));
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        mBtnGetCode.setEnabled(true);
                        mBtnGetCode.setText(getString(R.string.register_acquire_checkcode));
                    }
                })
                .subscribe();

        return disposable;
    }
}
