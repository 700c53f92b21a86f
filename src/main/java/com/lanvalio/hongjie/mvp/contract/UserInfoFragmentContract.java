/*
 * Declares profile-editing roles. Presenter setters take age as a Date, nickname, weight and
 * height as strings, and emotion as an int, while the Model takes changes as a string-to-string
 * map and photos as a File. Results return through updateSuccess or updateFailed, and initItemData
 * builds the rows for the View's adapter.
 */
package com.lanvalio.hongjie.mvp.contract;

import com.lanvalio.hongjie.entity.UserInfoItem;
import com.lanvalio.hongjie.mvp.ui.adapter.UserInfoRecyclerAdapter;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface UserInfoFragmentContract {
    interface Model {

        void changeUserInfo(Map<String, String> map);

        void uploadUserPhoto(File file);
    }

    interface View {

        UserInfoRecyclerAdapter getAdapter();
    }

    interface Presenter {

        void changeAge(Date date);

        void setNickname(String nickname);

        void setWeight(String weight);

        void setHeight(String height);

        void setEmotion(int nowEmotion);

        void updateSuccess();

        void updateFailed(String message);

        List<UserInfoItem> initItemData();
    }
}
