/*
 * Builds seven profile rows and fills their right-hand texts from the stored UserData. It turns
 * each edit into a one-field changeUserInfo request through UserInfoFragmentModel. The edited row
 * is remembered in mChangingRow until the model answers with updateSuccess or updateFailed; on
 * success all texts are refilled from storage and only that row is redrawn. Picking from the
 * gallery and taking a picture share the same compression, crop and target file, and the resulting
 * path goes to uploadPhoto.
 */
package com.lanvalio.hongjie.mvp.presenter;

import android.net.Uri;
import android.os.Environment;

import com.blankj.utilcode.util.ToastUtils;
import com.lanvalio.hongjie.conf.GreenDaoManager;
import com.lanvalio.hongjie.db.UserData;
import com.lanvalio.hongjie.entity.UserInfoItem;
import com.lanvalio.hongjie.event.ChangeNicknameEvent;
import com.lanvalio.hongjie.mvp.contract.UserInfoFragmentContract;
import com.lanvalio.hongjie.mvp.model.UserInfoFragmentModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.greenrobot.eventbus.EventBus;

/**
 * Presenter of the profile page: the rows come from the stored user, and each change is sent to
 * the server field by field; the row is redrawn once the server has accepted it.
 */
public class UserInfoFragmentPresenter implements UserInfoFragmentContract.Presenter {

    // Row positions, in the order UserInfoFragment switches on.
    private static final int ROW_NICKNAME = 1;
    /**
     * Index 0 is the avatar row and index 2 the spacer, so these constants match the add order in
     * initItemData; inserting a row there shifts them all.
     */
    private static final int ROW_AGE = 3;
    private static final int ROW_EMOTION = 4;
    private static final int ROW_HEIGHT = 5;
    private static final int ROW_WEIGHT = 6;
    // Emotion codes 1..3.
    private static final String[] EMOTIONS = {"已婚", "未婚", "恋爱"};

    private UserInfoFragmentContract.View mView;
    private UserInfoFragmentContract.Model mModel;
    /**
     * initItemData returns this same list and fillItems rewrites its rows in place, so an adapter
     * holding it sees the new texts without being handed a new list.
     */
    private List<UserInfoItem> mItems = new ArrayList<>();
    /** The row whose change is on its way to the server, or -1. */
    private int mChangingRow = -1;

    public UserInfoFragmentPresenter(UserInfoFragmentContract.View view) {
        mView = view;
        mModel = new UserInfoFragmentModel(this);
    }

    @Override
    public List<UserInfoItem> initItemData() {
        // Clearing first stops a repeated call from appending a second set of seven rows.
        mItems.clear();
        mItems.add(new UserInfoItem(1, "头像", false, null));
        mItems.add(new UserInfoItem(1, "昵称", true, null));
        mItems.add(new UserInfoItem(2, null, true, null));
        mItems.add(new UserInfoItem(1, "年龄", true, null));
        mItems.add(new UserInfoItem(1, "情感状态", true, null));
        mItems.add(new UserInfoItem(1, "身高", true, null));
        mItems.add(new UserInfoItem(1, "体重", true, null));
        fillItems();
        return mItems;
    }

    /** Sets the rows' right-hand texts from the stored user. */
    private void fillItems() {
        UserData userData = GreenDaoManager.getInstance().loadUserData();
        mItems.get(ROW_NICKNAME).setRightStr(userData.getNickName());
        mItems.get(ROW_AGE).setRightStr(getAge(userData.getBirth()));
        int emotion = userData.getEmotion();
        // A code outside 1..3, 0 included, gives an empty text; code 2, for example, picks
        // EMOTIONS[1].
        mItems.get(ROW_EMOTION).setRightStr(emotion >= 1 && emotion <= 3 ? EMOTIONS[emotion - 1] : "");
        // A value of 0 or less counts as unset; a height of 172 shows as 172cm.
        mItems.get(ROW_HEIGHT).setRightStr(userData.getHeight() > 0 ? userData.getHeight() + "cm" : "");
        mItems.get(ROW_WEIGHT).setRightStr(userData.getWeight() > 0 ? userData.getWeight() + "kg" : "");
    }

    /** The age in whole years of a birth date in seconds; 0 means not set. */
    private static String getAge(long birth) {
        if (birth == 0) {
            return "";
        }
        Calendar born = Calendar.getInstance();
        born.setTimeInMillis(birth * 1000);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        // && binds before ||, so days are compared only when the months are equal. A person born
        // in June of year Y and checked in May of Y+30 gets 30, then 29, because the birthday has
        // not yet come.
        if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH) || now.get(Calendar.MONTH) == born.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        return age + "岁";
    }

    /**
     * Each request carries the stored username plus exactly one changed field. The row is set
     * before the model call, so an answer that arrives straight away already finds it. Starting
     * another change before the answer replaces the remembered row.
     */
    private void changeUserInfo(int row, String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put("username", GreenDaoManager.getInstance().loadUserName());
        map.put(key, value);
        mChangingRow = row;
        mModel.changeUserInfo(map);
    }

    @Override
    public void changeAge(Date date) {
        // Birth is kept in seconds.
        changeUserInfo(ROW_AGE, "birth", String.valueOf(date.getTime() / 1000));
    }

    @Override
    public void setNickname(String nickname) {
        String stored = GreenDaoManager.getInstance().loadUserData().getNickName();
        String escaped = StringEscapeUtils.escapeJava(nickname);
        // Skipping an unchanged nickname also drops the success event posted below, which carries
        // the stored (escaped) nickname and reaches UserInfoFragment too.
        if (nickname.equals(stored) || escaped.equals(stored)) {
            return;
        }
        changeUserInfo(ROW_NICKNAME, "nickname", escaped);
    }

    @Override
    public void setWeight(String weight) {
        changeUserInfo(ROW_WEIGHT, "weight", weight);
    }

    @Override
    public void setHeight(String height) {
        changeUserInfo(ROW_HEIGHT, "height", height);
    }

    @Override
    public void setEmotion(int nowEmotion) {
        changeUserInfo(ROW_EMOTION, "emotion", String.valueOf(nowEmotion));
    }

    @Override
    public void updateSuccess() {
        // The row is read and cleared before refilling, so a second answer for the same change
        // finds -1 and redraws nothing, although fillItems still runs.
        int row = mChangingRow;
        mChangingRow = -1;
        fillItems();
        if (row >= 0) {
            mView.getAdapter().notifyItemChanged(row);
        }
        if (row == ROW_NICKNAME) {
            // The event carries the nickname read back from storage, not the text the user typed.
            EventBus.getDefault().post(new ChangeNicknameEvent(GreenDaoManager.getInstance().loadUserData().getNickName(), true));
        }
    }

    @Override
    public void updateFailed(String message) {
        // fillItems is not called here, so the rows keep their previous texts.
        mChangingRow = -1;
        ToastUtils.showShort(message);
    }

    public void selectPhoto(TakePhoto takePhoto) {
        takePhoto.onEnableCompress(getCompressConfig(), false);
        takePhoto.onPickFromGalleryWithCrop(Uri.fromFile(getPhotoFile()), getCropOptions());
    }

    public void takePhoto(TakePhoto takePhoto) {
        takePhoto.onEnableCompress(getCompressConfig(), false);
        takePhoto.onPickFromCaptureWithCrop(Uri.fromFile(getPhotoFile()), getCropOptions());
    }

    public void uploadPhoto(String compressPath) {
        mModel.uploadUserPhoto(new File(compressPath));
    }

    /** The picked photo goes to /mofei/<account>.jpg on external storage. */
    private File getPhotoFile() {
        String accountId = GreenDaoManager.getInstance().loadUserName();
        // Picking and capturing write to this same per-account path, so a new photo takes the
        // place of the previous file.
        File file = new File(Environment.getExternalStorageDirectory(), "/mofei/" + accountId + ".jpg");
        // The mofei folder is created on first use so the crop has a directory to write into.
        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
        return file;
    }

    /** At most 100 KB and 300 pixels. */
    private CompressConfig getCompressConfig() {
        return new CompressConfig.Builder().setMaxSize(100 * 1024).setMaxPixel(300).create();
    }

    /** A square crop. */
    private CropOptions getCropOptions() {
        return new CropOptions.Builder().setAspectX(300).setAspectY(300).setWithOwnCrop(false).create();
    }
}
