/*
 * User account tab that shows the avatar, nickname and app version and opens the account's
 * sub-pages. Clicks on the menu rows go through one shared listener, which pushes a sibling page
 * through the parent MainFragment, shows a toast for device update, or asks for logout
 * confirmation. The presenter fills the nickname view and calls back loadAvatarSucc once the
 * avatar is cached. EventBus subscriptions, registered with the view and dropped with it, refresh
 * the name and avatar when another page changes them. Confirming logout notifies the server, wipes
 * local data and cache, drops the Bluetooth link and replaces this activity with the login screen.
 */
package com.lanvalio.hongjie.mvp.ui.fragments.main;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.CacheUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.base.BaseMainFragment;
import com.lanvalio.hongjie.conf.GreenDaoManager;
import com.lanvalio.hongjie.event.ChangeNicknameEvent;
import com.lanvalio.hongjie.event.ChangeUserPhotoEvent;
import com.lanvalio.hongjie.mvp.contract.MainThirdTabContract;
import com.lanvalio.hongjie.mvp.presenter.MainThirdTabPresenter;
import com.lanvalio.hongjie.mvp.ui.fragments.AboutTeamFragment;
import com.lanvalio.hongjie.mvp.ui.fragments.AdviceFeedbackFragment;
import com.lanvalio.hongjie.mvp.ui.fragments.MassageRecordFragment;
import com.lanvalio.hongjie.mvp.ui.fragments.SkinRecordFragment;
import com.lanvalio.hongjie.mvp.ui.fragments.UserDeviceFragment;
import com.lanvalio.hongjie.mvp.ui.fragments.UserInfoFragment;
import com.lanvalio.hongjie.utils.ActivitySwitch;
import com.lanvalio.hongjie.utils.BleUtils;
import com.lanvalio.hongjie.utils.MyHttp;
import com.lanvalio.hongjie.utils.Util;

import org.apache.commons.lang3.StringEscapeUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用户页面
 */

public class MainThirdTabFragment extends BaseMainFragment implements
        MainThirdTabContract.View {

    private TextView mTvUserName;
    private TextView mTvLogout;
    private MainThirdTabPresenter mPresenter;
    private ImageView mIvUserAvatar;

    public static MainThirdTabFragment newInstance() {

        Bundle args = new Bundle();

        MainThirdTabFragment fragment = new MainThirdTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_third, container, false);
        // Registration is tied to the view lifecycle and paired with the unregister in
        // onDestroyView, so events reach this fragment only while its views exist.
        EventBus.getDefault().register(this);
        initView(view);
        initData();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void initView(View view) {
        mIvUserAvatar = view.findViewById(R.id.iv_user_avatar);
        //用户名字
        mTvUserName = view.findViewById(R.id.tv_username);

        mTvLogout = view.findViewById(R.id.log_out);

        mTvLogout.setOnClickListener(mOnClickListener);

        //版本号
        TextView tvAppVersion = view.findViewById(R.id.id_tv_app_version);
        // Shows the installed version name with a leading "V".
        tvAppVersion.setText("V" + AppUtils.getAppVersionName());
        view.findViewById(R.id.id_main_third_record).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.id_main_third_statistics).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.id_main_third_device).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.id_main_third_deviceupdate).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.id_main_third_advicefeedback).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.id_main_third_aboutteam).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.id_relativelayout_user_info)
                .setOnClickListener(mOnClickListener);

    }

    private void initData() {
        mPresenter = new MainThirdTabPresenter(this);
        // The presenter gets the name TextView and writes the nickname into it itself.
        mPresenter.loadUserInfo(mTvUserName);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.id_main_third_record:
                    //校正记录
                    gotoItemFragment(MassageRecordFragment.newInstance());
                    break;
                case R.id.id_main_third_statistics:
                    //皮肤统计
                    gotoItemFragment(SkinRecordFragment.newInstance());
                    break;
                case R.id.id_main_third_device:
                    //设备管理
                    gotoItemFragment(UserDeviceFragment.newInstance());
                    break;
                case R.id.id_relativelayout_user_info:
                    //个人资料
                    gotoItemFragment(UserInfoFragment.newInstance());
                    break;
                case R.id.id_main_third_deviceupdate:
                    //设备升级
                    if (BleUtils.getInstance().deviceIsConnected()){
                        ToastUtils.showShort("当前已是最 新版本");
                    }else {
                        ToastUtils.showShort(R.string.device_is_dissconnect);
                    }
                    break;
                case R.id.id_main_third_advicefeedback:
                    //意见反馈
                    gotoItemFragment(AdviceFeedbackFragment.newInstance());
                    break;
                case R.id.id_main_third_aboutteam:
                    //关于团队
                    gotoItemFragment(AboutTeamFragment.newInstance());
                    break;
                case R.id.log_out:
                    //退出登录
                    logout();
                    break;
            }
        }
    };

    private void gotoItemFragment(BaseMainFragment fragment) {
        // The new page is started from the parent fragment so it opens as a sibling of the main
        // container, not as a child of this tab; with any other parent the click does nothing.
        BaseMainFragment baseMainFragment = (BaseMainFragment) getParentFragment();
        if (baseMainFragment instanceof MainFragment) {
            ((MainFragment) baseMainFragment).startBrotherFragment(fragment);
        }
    }

    private void logout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(_mActivity);
        String message = Util.getText(R.string.logout_message);
        AlertDialog dialog = builder.setTitle(message)
                .setNegativeButton(Util.getText(R.string.str_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(Util.getText(R.string.str_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The stored user name is read for the logout request before
                        // deleteAllData, because after the wipe it would no longer be available
                        // locally.
                        MyHttp.getInstance().logout(GreenDaoManager.getInstance().loadUserName());
                        //清空本地数据
                        GreenDaoManager.getInstance().deleteAllData();
                        // Clearing the cache also removes the avatar bitmap that loadAvatarSucc
                        // reads.
                        CacheUtils.getInstance().clear();
                        //退出登录时断开蓝牙连接
                        BleUtils.getInstance().disconnectDevice();
                        ActivitySwitch.gotoLoginActivity();
                        // Finishing the current activity after opening login keeps the user from
                        // going back into the logged-in screens.
                        _mActivity.finish();
                    }
                }).show();
    }

    @Override
    public void loadAvatarSucc() {
        Drawable avatar = Util.getImages(R.drawable.iv_default_avatar);
        Bitmap defaultAvatar = ImageUtils.drawable2Bitmap(avatar);
        // Reads the avatar cached under the key "bitmap" and falls back to the bundled default
        // image when nothing is stored.
        Bitmap bitmap = CacheUtils.getInstance().getBitmap("bitmap", defaultAvatar);
        mIvUserAvatar.setImageBitmap(bitmap);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChangeUserPhotoEvent event) {
        // Registration happens before initData creates the presenter, so this guard covers an
        // event delivered in that window.
        if(mPresenter != null){
            mPresenter.loadUserInfo(mTvUserName);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeNicknameEvent(ChangeNicknameEvent event) {
        // A failed change leaves the shown name as it is.
        if(event.isChangeSucc()){
            String tvName = StringEscapeUtils.unescapeJava(event.getNickname());
            mTvUserName.setText(tvName);
        }
    }
}
