/*
 * The Model fetches an avatar by path, the Presenter fills a passed TextView, and loadAvatarSucc
 * relays success to the View.
 */
package com.lanvalio.hongjie.mvp.contract;

import android.widget.TextView;

public interface MainThirdTabContract {

    interface Model {

        void getAvatar(String path);
    }

    interface View {

        void loadAvatarSucc();
    }

    interface Presenter {

        void loadUserInfo(TextView nickname);

        void loadAvatarSucc();
    }
}
