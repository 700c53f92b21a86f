/*
 * Runs the phone-and-password login screen and hands the login work to LoginPresenter, which calls
 * back through the LoginContract.View methods here to read the fields, show or hide progress,
 * report success or offer registration. Reactive text and click streams keep the delete icons, the
 * password-visibility icon and the login button's enabled state in step with what is typed. Lazy
 * init creates the presenter, then either refills both fields from stored login data and logs in
 * at once, or only prefills the phone from preferences. Every subscription goes into one
 * CompositeDisposable, which is cleared when the view is destroyed.
 */
package com.lanvalio.hongjie.mvp.ui.fragments.login;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.CacheUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.base.BaseMainFragment;
import com.lanvalio.hongjie.conf.GreenDaoManager;
import com.lanvalio.hongjie.db.LoginData;
import com.lanvalio.hongjie.mvp.contract.LoginContract;
import com.lanvalio.hongjie.mvp.presenter.LoginPresenter;
import com.lanvalio.hongjie.mvp.ui.activitys.LoginActivity;
import com.lanvalio.hongjie.utils.ActivitySwitch;
import com.lanvalio.hongjie.utils.Constant;
import com.lanvalio.hongjie.utils.Util;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class LoginFragment extends BaseMainFragment implements LoginContract.View {

    private static final String TAG = "LoginFragment";
    /**
     * Exact phone length the login button needs; the check counts raw characters without trimming.
     */
    private static final int PHONE_LENGTH = 11;
    /**
     * Minimum password length for enabling the login button, so six or more characters pass.
     */
    private static final int PASSWORD_LENGTH = 6;

    /**
     * Stays null until initData runs from onLazyInitView, and every login call goes through it.
     */
    private LoginPresenter mPresenter;

    private Button mBtnLogin;
    private EditText mETPhone;
    private EditText mETPassword;

    private ImageView mPhoneDelete;
    private ImageView mPasswordDelete;
    private ImageView mPasswordVisible;

    private ProgressDialog mProgressDialog;
    private Toolbar mToolbar;

    /**
     * Collects the click and text-change subscriptions so onDestroyView can drop them all with a
     * single clear.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    /**
     * The phone is stored under Constant.Action.REGISTER, the same key that onActivityCreated and
     * onNewBundle read back.
     */
    public static LoginFragment newInstance(String phone) {
        Bundle bundle = new Bundle();
        LoginFragment fragment = new LoginFragment();
        bundle.putString(Constant.Action.REGISTER, phone);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_new, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Relies on arguments having been set, as newInstance does; a fragment built any other way
        // has none here.
        String phone = getArguments().getString(Constant.Action.REGISTER);
        mETPhone.setText(phone);
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        initData();
    }

    private void initView(View view) {

        Button btnRegister = view.findViewById(R.id.id_register);
        TextView btnForgetPassword = view.findViewById(R.id.id_forget_password);
        btnForgetPassword.setOnClickListener(mOnClickListener);
        // Widens the small forget-password link's touch area by 30 pixels on every side.
        expandViewTouchDelegate(btnForgetPassword, 30, 30, 30, 30);

        mToolbar = view.findViewById(R.id.toolbar);

        mETPhone = view.findViewById(R.id.ed_phone);
        mETPassword = view.findViewById(R.id.ed_password);
        mBtnLogin = view.findViewById(R.id.btn_login);

        initEditText(view);

        // throttleFirst keeps only the first tap in each one-second window, so a quick double tap
        // starts a single login request.
        Disposable clicksDisposable = RxView.clicks(mBtnLogin).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(o -> {
            mPresenter.login();
        });
        Disposable registerDisposable = RxView.clicks(btnRegister).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(o -> {
            // Registration opens with an empty phone here, unlike the dialog path, which passes
            // the typed number.
            start(RegisterFragment.newInstance(""));
        });

        mDisposables.add(clicksDisposable);
        mDisposables.add(registerDisposable);
    }

    private void initEditText(View view) {
        mPhoneDelete = view.findViewById(R.id.phone_delete);
        mPhoneDelete.setOnClickListener(mOnClickListener);
        initPhoneEditText(mETPhone, mPhoneDelete);

        mPasswordDelete = view.findViewById(R.id.id_password_delete);
        mPasswordVisible = view.findViewById(R.id.id_password_visible);
        mPasswordDelete.setOnClickListener(mOnClickListener);
        mPasswordVisible.setOnClickListener(mOnClickListener);
        initPasswordEditText(mETPassword, mPasswordDelete, mPasswordVisible);

        // combineLatest waits until both fields have emitted, and textChanges emits the current
        // text on subscribe, so the button state is set right away. With phone "13800000000" (11
        // chars) and password "abc123" (6), it is enabled; with password "abc12", it is disabled.
        Disposable signIn = Observable.combineLatest(RxTextView.textChanges(mETPhone),
                RxTextView.textChanges(mETPassword),
                (CharSequence phone, CharSequence password) -> {
                    boolean phoneIsValid = phone.length() == PHONE_LENGTH;
                    boolean passwordIsValid = password.length() >= PASSWORD_LENGTH;
                    return phoneIsValid && passwordIsValid;
                }).subscribe(b -> mBtnLogin.setEnabled(b));
        mDisposables.add(signIn);
    }

    private void initPhoneEditText(EditText editText, ImageView delete) {
        // Text is trimmed first, so input made only of spaces counts as empty and hides the delete
        // icon.
        Disposable phoneDisposable = RxTextView.textChanges(editText).subscribe(s -> {
            String phone = s.toString().trim();
            if (TextUtils.isEmpty(phone)) {
                delete.setVisibility(View.GONE);
            } else {
                // The first character's digit value; a non-digit such as "+" gives a value other
                // than 1 instead of throwing.
                int phone0 = phone.charAt(0) - '0';
                // Only a one-character entry is checked, so a first digit other than 1 is rejected
                // as it is typed; pasted or restored longer text skips this check and shows the
                // delete icon.
                if (phone.length() == 1){
                    if (phone0 == 1) {
                        delete.setVisibility(View.VISIBLE);
                    }else{
                        // Clearing the field fires this subscriber again with empty text, which
                        // then hides the delete icon.
                        mETPhone.setText("");
                    }
                } else {
                    delete.setVisibility(View.VISIBLE);
                }

            }
        });
        mDisposables.add(phoneDisposable);
    }

    private void initPasswordEditText(EditText editText, ImageView delete, ImageView visible) {
        // The delete and visibility icons are shown and hidden together, depending only on whether
        // the trimmed password is empty.
        Disposable passwordDisposable = RxTextView.textChanges(editText).subscribe(s -> {
            String password = s.toString().trim();
            if (TextUtils.isEmpty(password)) {
                delete.setVisibility(View.GONE);
                visible.setVisibility(View.GONE);
            } else {
                delete.setVisibility(View.VISIBLE);
                visible.setVisibility(View.VISIBLE);
            }
        });
        mDisposables.add(passwordDisposable);
    }

    @Override
    public String getUsername() {
        return mETPhone.getText().toString();
    }

    @Override
    public String getPassWord() {
        return mETPassword.getText().toString();
    }

    @Override
    public void onSuccess() {
        ToastUtils.showShort("登录成功");
        // A stored user flag picks the next screen: is_show equal to 1 opens the welcome screen,
        // and any other value opens the main screen. The host activity is then finished, so Back
        // does not return to login.
        if (GreenDaoManager.getInstance().loadUserData().getIs_show() == 1) {
            ActivitySwitch.gotoWelcomeActivity();
        } else {
            ActivitySwitch.gotoMainActivity();
        }
        _mActivity.finish();
    }

    @Override
    public void showToast(String s) {
        // Concatenating with "" turns a null message into the text "null" instead of passing null
        // on.
        ToastUtils.showShort("" + s);
    }

    @Override
    public void showProgressDialog(String title, String msg) {
        // The first call creates and shows the dialog. Later calls update title and message only
        // while it is showing; a dialog that exists but is hidden keeps its old text.
        if (null == mProgressDialog) {
            mProgressDialog = ProgressDialog.show(_mActivity, title, msg, false);
        } else if (mProgressDialog.isShowing()) {
            mProgressDialog.setTitle(title);
            mProgressDialog.setMessage(msg);
        }
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    @Override
    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            // Reset to null so the next showProgressDialog builds a fresh dialog.
            mProgressDialog = null;
        }
    }

    @Override
    public void showRegisterDialog() {

        new AlertDialog.Builder(_mActivity)
                .setMessage("该手机号未注册")
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("去注册", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Registration opens with whatever is in the phone field now.
                start(RegisterFragment.newInstance(getUsername()));
            }
        }).show();
    }

    @Override
    public void appUpdateState(boolean isUpdate) {
        // The isUpdate flag is ignored; every call of this method starts a login.
        mPresenter.login();
    }

    /**
     * One listener serves four views, told apart by view id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.phone_delete:
                    mETPhone.setText("");
                    break;
                case R.id.id_password_delete:
                    mETPassword.setText("");
                    break;
                case R.id.id_password_visible:
                    TransformationMethod method = mETPassword.getTransformationMethod();
                    TransformationMethod visible = HideReturnsTransformationMethod.getInstance();
                    TransformationMethod invisible = PasswordTransformationMethod.getInstance();
                    // Identity comparison against the shared singleton instances. A field still
                    // using its layout's initial transformation does not match the visible one, so
                    // the first tap reveals the password.
                    if (method == visible) {
                        mETPassword.setTransformationMethod(invisible);
                        mPasswordVisible.setSelected(false);
                    } else {
                        mETPassword.setTransformationMethod(visible);
                        mPasswordVisible.setSelected(true);
                    }
                    // Changing the transformation method moves the cursor, so it is put back at
                    // the end of the text.
                    mETPassword.setSelection(mETPassword.length());
                    break;
                case R.id.id_forget_password:
                    String phone = "";
                    // A phone is passed on only when it matches the exact mobile pattern;
                    // otherwise the reset screen gets an empty string.
                    if (RegexUtils.isMobileExact(getUsername())) {
                        phone = getUsername();
                    }
                    start(ForgetPasswordFragment.newInstance(phone));
                    break;
            }
        }
    };

    //延长点击事件点击模式
    public static void expandViewTouchDelegate(final View view, final int top,
                                               final int bottom, final int left, final int right) {

        ((View) view.getParent()).post(new Runnable() {
            @Override
            public void run() {

                // Posting to the parent delays this until after layout, when getHitRect returns
                // real bounds. For example, a hit rect of left 100, top 200, right 300, bottom 250
                // with 30 on each side becomes 70, 170, 330, 280. A parent holds only one
                // TouchDelegate, so this replaces any it had before.
                Rect bounds = new Rect();
                view.setEnabled(true);
                view.getHitRect(bounds);

                bounds.top -= top;
                bounds.bottom += bottom;
                bounds.left -= left;
                bounds.right += right;

                TouchDelegate touchDelegate = new TouchDelegate(bounds, view);

                // Only a View parent can take a TouchDelegate, so the assignment is skipped for
                // any other parent.
                if (View.class.isInstance(view.getParent())) {
                    ((View) view.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog is dismissed with the view, so it does not stay on screen after the
        // fragment's view is gone.
        hideProgressDialog();
        // clear() disposes the subscriptions but leaves the composite usable, so a recreated view
        // can add new ones to it.
        mDisposables.clear();
    }

    private void initData() {
        mPresenter = new LoginPresenter(this);
        // Stored credentials fill both fields, make the icons visible and log in at once. Without
        // them, only a remembered username from preferences is filled in, if there is one.
        LoginData loginData = GreenDaoManager.getInstance().loadLoginData();
        if (loginData != null) {
            String username = loginData.getMUsername();
            mETPhone.setText(username);
            // Puts the cursor after the restored number.
            mETPhone.setSelection(username.length());
            mETPassword.setText(loginData.getMPassword());
            mPhoneDelete.setVisibility(View.VISIBLE);
            mPasswordDelete.setVisibility(View.VISIBLE);
            mPasswordVisible.setVisibility(View.VISIBLE);
            mPresenter.login();
        } else {
            String username = SPUtils.getInstance().getString("username");
            if (!TextUtils.isEmpty(username)) {
                mETPhone.setText(username);
                mETPhone.setSelection(username.length());
                mPhoneDelete.setVisibility(View.VISIBLE);
            }
        }
        // Resets the cached Constant.MASSAGE_TIME entry to 0L each time lazy init runs.
        CacheUtils.getInstance().put(Constant.MASSAGE_TIME, 0L);
    }

    @Override
    public void onNewBundle(Bundle args) {
        super.onNewBundle(args);
        // A new bundle can arrive before the view exists; in that case it is ignored here. The
        // phone string must be non-null, because its length sets the cursor position.
        if (mETPhone != null) {
            String newPhone = args.getString(Constant.Action.REGISTER);
            mETPhone.setText(newPhone);
            mETPhone.setSelection(newPhone.length());
            // The password is cleared because it belongs to the phone number that was shown
            // before.
            mETPassword.setText("");
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // The bar styling is applied again each time the fragment becomes visible.
        setWhiteNavigationBar();
    }

    public void setWhiteNavigationBar() {
        // Casts the host to LoginActivity, so the fragment must be hosted by that activity.
        int color = ((LoginActivity) _mActivity).getNavigationBarColor();
        ((LoginActivity) _mActivity).getImmersionBar()
                .titleBar(mToolbar)
                .statusBarDarkFont(true, 0.2f)
                .navigationBarColorInt(color)
                .init();
        // Asks for dark navigation-bar icons to match the light navigation bar.
        Util.setDarkNavigationIcon(getActivity(), true);
    }
}
