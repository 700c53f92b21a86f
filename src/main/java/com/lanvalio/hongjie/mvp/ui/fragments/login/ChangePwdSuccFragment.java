/*
 * Shows the confirmation screen after a password change and takes the user back to login with the
 * phone number that was reset. A throttled back button looks for a LoginFragment already in the
 * stack. If one is found, the number is handed to it in a new bundle and it is started in
 * single-task mode; otherwise a new login screen is started with the number and this screen is
 * popped. Subscriptions are cleared with the view, and the bar styling is reapplied whenever the
 * screen becomes visible.
 */
package com.lanvalio.hongjie.mvp.ui.fragments.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jakewharton.rxbinding2.view.RxView;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.base.BaseMainFragment;
import com.lanvalio.hongjie.mvp.ui.activitys.LoginActivity;
import com.lanvalio.hongjie.utils.Constant;
import com.lanvalio.hongjie.utils.Util;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class ChangePwdSuccFragment extends BaseMainFragment {

    /**
     * 用于取消事件发射
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    /**
     * Set in onActivityCreated from the arguments and forwarded to the login screen.
     */
    private String mUsername;

    /**
     * 实例化界面
     */
    public static ChangePwdSuccFragment newInstance(String phone) {

        ChangePwdSuccFragment fragment = new ChangePwdSuccFragment();
        Bundle bundle = new Bundle();
        bundle.putString(Constant.Action.FORGETPASSWORD, phone);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_pwdsucc, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read with the same key that newInstance writes.
        mUsername = getArguments().getString(Constant.Action.FORGETPASSWORD);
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
        Button btnBack = view.findViewById(R.id.btn_back);

        // Only the first click in each one-second window navigates, so a double tap does not start
        // login twice.
        Disposable disposable = RxView.clicks(btnBack)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        LoginFragment loginFragment = findFragment(LoginFragment.class);
                        if (loginFragment != null) {
                            Bundle bundle = new Bundle();
                            // The existing login screen receives the number under the REGISTER key
                            // through putNewBundle, not under the key used for this fragment's
                            // arguments.
                            bundle.putString(Constant.Action.REGISTER, mUsername);
                            loginFragment.putNewBundle(bundle);
                            start(loginFragment, LoginFragment.SINGLETASK);
                        } else {
                            // No LoginFragment is found, so a new one prefilled with the number is
                            // started and this success screen is removed.
                            startWithPop(LoginFragment.newInstance(mUsername));
                        }
                    }
                });
        mDisposables.add(disposable);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        setWhiteNavigationBar();
    }

    public void setWhiteNavigationBar() {
        // Needs a LoginActivity host, as the cast shows.
        int navigationBarColor = ((LoginActivity) _mActivity).getNavigationBarColor();
        ((LoginActivity) _mActivity).getImmersionBar()
                .statusBarDarkFont(true, 0.2f)
                .navigationBarColorInt(navigationBarColor)
                .init();
        Util.setDarkNavigationIcon(getActivity(), true);
    }

}
