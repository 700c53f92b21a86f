/*
 * Fills the profile header: shows the nickname, or the username when the nickname is empty, in the
 * given TextView with Java escape sequences unescaped. It then either asks the model for the
 * avatar or, when there is no avatar URL, reports success to the view at once.
 */
package com.lanvalio.hongjie.mvp.presenter;

import android.text.TextUtils;
import android.widget.TextView;

import com.lanvalio.hongjie.conf.GreenDaoManager;
import com.lanvalio.hongjie.db.UserData;
import com.lanvalio.hongjie.mvp.contract.MainThirdTabContract;
import com.lanvalio.hongjie.mvp.model.MainThirdTabModel;

import org.apache.commons.lang3.StringEscapeUtils;

public class MainThirdTabPresenter implements MainThirdTabContract.Presenter {

    private MainThirdTabContract.View mView;
    private MainThirdTabContract.Model mModel;

    public MainThirdTabPresenter(MainThirdTabContract.View view) {
        this.mView = view;
        mModel = new MainThirdTabModel(this);
    }

    @Override
    public void loadUserInfo(TextView tv_username) {
        GreenDaoManager manager = GreenDaoManager.getInstance();
        UserData userData = manager.loadUserData();
        String nickName = userData.getNickName();
        if (TextUtils.isEmpty(nickName)) {
            nickName = userData.getUsername();
            // Only the loaded UserData object gets the fallback nickname here.
            userData.setNickName(nickName);
        }
        tv_username.setText(StringEscapeUtils.unescapeJava(nickName));
        String icon_url = userData.getAvatar();
        if (!TextUtils.isEmpty(icon_url)) {
            mModel.getAvatar(icon_url);
        } else {
            // With no avatar URL, the view gets the same success call that the model's avatar load
            // leads to.
            loadAvatarSucc();
        }
    }

    @Override
    public void loadAvatarSucc() {
        mView.loadAvatarSucc();
    }
}
