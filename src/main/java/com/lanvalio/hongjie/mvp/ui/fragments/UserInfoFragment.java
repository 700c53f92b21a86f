/*
 * Profile editing screen. A list of profile rows comes from the presenter, and a tap is dispatched
 * by row position to one editor: a photo-source sheet, a rename screen, a birth-date picker, or
 * option pickers for emotional status, height and weight. The pickers are built once in
 * onLazyInitView from the stored user record, and each choice is sent to the presenter. Photo
 * results arrive through the inherited takeSuccess and takeFail callbacks. Nickname and photo
 * changes arrive as EventBus events, with registration tied to the view's lifetime.
 */
package com.lanvalio.hongjie.mvp.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.conf.GreenDaoManager;
import com.lanvalio.hongjie.entity.UserInfoItem;
import com.lanvalio.hongjie.event.ChangeNicknameEvent;
import com.lanvalio.hongjie.event.ChangeUserPhotoEvent;
import com.lanvalio.hongjie.mvp.contract.UserInfoFragmentContract;
import com.lanvalio.hongjie.mvp.presenter.UserInfoFragmentPresenter;
import com.lanvalio.hongjie.mvp.ui.activitys.MainActivity;
import com.lanvalio.hongjie.mvp.ui.adapter.UserInfoRecyclerAdapter;
import com.lanvalio.hongjie.utils.ActivitySwitch;
import com.lanvalio.hongjie.utils.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.devio.takephoto.model.TResult;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserInfoFragment extends MyTakePhotoFragment
        implements UserInfoFragmentContract.View {

    /**
     * These are adapter positions, not ids. Position 2 and anything above 6 match no case and do
     * nothing when tapped.
     */
    private static final int ITEM_REPLACE_PICTURE = 0;  // 替换图片
    private static final int ITEM_CHANGE_NICKNAME = 1;  // 修改昵称
    private static final int ITEM_CHANGE_AGE = 3;   //修改年龄
    private static final int ITEM_CHANGE_EMOTION = 4;   //修改情感状态
    private static final int ITEM_CHANGE_HEIGHT = 5;    //修改身高
    private static final int ITEM_CHANGE_WEIGHT = 6;    //修改体重

    /**
     * Created in loadUserInfo. The picker callbacks, the nickname event and the photo buttons all
     * call into it.
     */
    private UserInfoFragmentPresenter mInfoFragmentPresenter;
    private UserInfoRecyclerAdapter mRecyclerAdapter;
    private TimePickerView mTimePickerView;
    /**
     * The pickers stay null until onLazyInitView builds them, and each change method checks for
     * that.
     */
    private OptionsPickerView<String> mEmotionPickerView;
    private OptionsPickerView<String> mHeightPicker;
    private OptionsPickerView<String> mWeightPicker;
    /**
     * Every picker is attached into this layout through setDecorView. It is found in onCreateView,
     * which runs before onLazyInitView builds the pickers.
     */
    private LinearLayout mFrameLayout;
    /**
     * Replaced each time replacePicture runs; the sheet's button handlers dismiss whichever dialog
     * is current.
     */
    private Dialog mDialog;
    private Toolbar mToolbar;

    public static UserInfoFragment newInstance() {
        return new UserInfoFragment();
    }

    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_userinfo, container, false);
        // Registered here and unregistered in onDestroyView so the pair matches one view lifetime;
        // EventBus throws if the same subscriber registers twice.
        EventBus.getDefault().register(this);
        initView(view);
        return view;
    }

    private void initView(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.user_info_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        // Starts with no data; loadUserInfo fills it once the presenter exists.
        mRecyclerAdapter = new UserInfoRecyclerAdapter(null);
        recyclerView.setAdapter(mRecyclerAdapter);
        mRecyclerAdapter.setOnItemClickListener(mOnItemClickListener);
        mFrameLayout = (LinearLayout) view.findViewById(R.id.framelayout);
        view.findViewById(R.id.id_back).setOnClickListener(mOnClickListener);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        // The presenter is created before the pickers because their selection listeners call it.
        // The pickers also read the stored user record to preselect values.
        super.onLazyInitView(savedInstanceState);
        loadUserInfo();
        initTimePicker();
        initEmotionPicker();
        initHeightPicker();
        initWeightPicker();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void loadUserInfo() {
        mInfoFragmentPresenter = new UserInfoFragmentPresenter(this);
        List<UserInfoItem> itemDataList = mInfoFragmentPresenter.initItemData();
        // Replaces the adapter's data with the rows the presenter builds.
        mRecyclerAdapter.setNewData(itemDataList);
    }

    /**
     * 修改昵称事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeNicknameEvent(ChangeNicknameEvent event) {
        String nickname = event.getNickname();
        // Runs on the main thread because of ThreadMode.MAIN; the presenter applies the new name.
        mInfoFragmentPresenter.setNickname(nickname);
    }


    private BaseQuickAdapter.OnItemClickListener mOnItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // Dispatches on the tapped row's position using the constants above.
            switch (position) {
                case ITEM_REPLACE_PICTURE:  //修改头像
                    replacePicture();
                    break;
                case ITEM_CHANGE_NICKNAME:  //修改昵称
                    changeNickName();
                    break;
                case ITEM_CHANGE_AGE:       //修改年龄
                    changeAge();
                    break;
                case ITEM_CHANGE_EMOTION:   //修改情感状态
                    changeEmotion();
                    break;
                case ITEM_CHANGE_HEIGHT:    //修改身高
                    changeHeight();
                    break;
                case ITEM_CHANGE_WEIGHT:    //修改体重
                    changeWeight();
                    break;
            }
        }
    };

    /**
     * Builds a bottom action sheet with choose-photo, take-photo and cancel buttons, all wired to
     * mOnClickListener.
     */
    private void replacePicture() {
        mDialog = new Dialog(_mActivity, R.style.ActionSheetDialogStyle);//底部弹出框样式
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_layout, null);
        inflate.findViewById(R.id.abroad_choosephoto).setOnClickListener(mOnClickListener);
        inflate.findViewById(R.id.abroad_takephoto).setOnClickListener(mOnClickListener);
        inflate.findViewById(R.id.abroad_choose_cancel).setOnClickListener(mOnClickListener);
        mDialog.setContentView(inflate);
        Window dialogWindow = mDialog.getWindow();
        if (mDialog != null && dialogWindow != null) {
            // Zero decor padding together with MATCH_PARENT width lets the sheet span the full
            // screen width, and BOTTOM gravity pins it to the lower edge.
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
            if (attributes != null) {
                attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
                attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                attributes.gravity = Gravity.BOTTOM;
                dialogWindow.setAttributes(attributes);
            }
        }
        mDialog.show();
    }

    private void changeNickName() {
        // The name is edited in another activity; the result comes back as a ChangeNicknameEvent.
        ActivitySwitch.gotoChangeUserNameActivity();
    }

    private void changeAge() {
        // A tap before onLazyInitView has built the picker does nothing.
        if (mTimePickerView != null) {
            mTimePickerView.show(true);
        }
    }

    private void changeEmotion() {
        if (mEmotionPickerView != null) {
            mEmotionPickerView.show(true);
        }
    }

    private void changeHeight() {
        if (mHeightPicker != null) {
            mHeightPicker.show(true);
        }
    }

    private void changeWeight() {
        if (mWeightPicker != null) {
            mWeightPicker.show(true);
        }
    }

    /**
     * Builds the date picker with the stored birth date preselected, limited to 1 January 1917 up
     * to today.
     */
    private void initTimePicker() {
        //当前设置的时间（存储的是秒数）
        long userBirth = GreenDaoManager.getInstance().loadUserData().getBirth();

        Calendar selectedDate = Calendar.getInstance();
        // Seconds are converted to milliseconds. For example, a stored 86400 becomes 86400000 ms,
        // one day after the epoch. userBirth is a long, so the product cannot overflow int.
        selectedDate.setTimeInMillis(userBirth * 1000);

        //起始时间
        Calendar startDate = Calendar.getInstance();
        // Calendar months are 0-based, so 0 is January. Only year, month and day are set; the time
        // of day stays at the current time.
        startDate.set(1917, 0, 1);
        //结束时间
        Calendar endDate = Calendar.getInstance();
        endDate.set(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), endDate.get(Calendar.DAY_OF_MONTH));

        // Only the year, month and day columns are shown, and the picker is drawn inside
        // mFrameLayout.
        mTimePickerView = new TimePickerBuilder(_mActivity, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The chosen Date is passed unchanged; the presenter does any conversion.
                mInfoFragmentPresenter.changeAge(date);
            }
        })
                //年月日时分秒 的显示与否，不设置则默认全部显示
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("年", "月", "日", "", "", "")
                .isCenterLabel(false)
                .setContentTextSize(21)
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setLineSpacingMultiplier(1.5f)
                .setDecorView(mFrameLayout)
                .build();
    }

    /**
     * Three fixed status options; the first is always preselected, not the stored value.
     */
    private void initEmotionPicker() {
        String[] emotionNames = {"已婚", "未婚", "恋爱"};
        final ArrayList<String> emotions = new ArrayList<>();
        Collections.addAll(emotions, emotionNames);

        mEmotionPickerView = new OptionsPickerBuilder(_mActivity, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // options1 is a 0-based index, so adding 1 yields codes 1 to 3; the third choice,
                // index 2, sends 3.
                mInfoFragmentPresenter.setEmotion(options1 + 1);
            }
        })
                .setContentTextSize(21)
                .setLineSpacingMultiplier(2.0f)
                .setDecorView(mFrameLayout)
                .build();
        mEmotionPickerView.setPicker(emotions);
        mEmotionPickerView.setSelectOptions(0);
    }

    /**
     * Height choices run from 100 to 299, 200 entries, so index equals height minus 100.
     */
    private void initHeightPicker() {
        final ArrayList<String> heightList = new ArrayList<>();
        for (int i = 100; i < 300; i++) {
            heightList.add(String.valueOf(i));
        }

        int userHeight = GreenDaoManager.getInstance().loadUserData().getHeight();
        // A stored height outside 100..299, for example 0 when unset, selects the nearest end of
        // the list.
        int selectOption = Math.max(0, Math.min(userHeight - 100, heightList.size() - 1));

        mHeightPicker = new OptionsPickerBuilder(_mActivity, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int option1, int option2, int option3, View v) {
                // The chosen index maps back through the same list and is sent as text; index 75
                // sends "175".
                String height = heightList.get(option1);
                mInfoFragmentPresenter.setHeight(height);
            }
        })
                .setContentTextSize(21)
                .setLineSpacingMultiplier(2.0f)
                .setSelectOptions(selectOption)
                .setDecorView(mFrameLayout)
                .build();
        mHeightPicker.setPicker(heightList);
    }

    /**
     * Weight choices run from 20 to 199, 180 entries, so index equals weight minus 20.
     */
    private void initWeightPicker() {
        final ArrayList<String> weightList = new ArrayList<>();
        for (int i = 20; i < 200; i++) {
            weightList.add(String.valueOf(i));
        }

        int userWeight = GreenDaoManager.getInstance().loadUserData().getWeight();
        // Clamped into 0..179. A stored 65 selects index 45; a stored 0 gives -20 and selects
        // "20"; a stored 250 gives 230 and selects "199".
        int selectOption = Math.max(0, Math.min(userWeight - 20, weightList.size() - 1));

        mWeightPicker = new OptionsPickerBuilder(_mActivity, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int option1, int option2, int option3, View v) {
                // Sent to the presenter as the list's string, not as a number.
                String weight = weightList.get(option1);
                mInfoFragmentPresenter.setWeight(weight);
            }
        })
                .setContentTextSize(21)
                .setSelectOptions(selectOption)
                .setLineSpacingMultiplier(2.0f)
                .setDecorView(mFrameLayout)
                .build();
        mWeightPicker.setPicker(weightList);
    }

    /**
     * Handles the back button and the three buttons of the photo sheet.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.id_back:
                    pop();
                    break;
                case R.id.abroad_choosephoto:
                    // The TakePhoto helper from MyTakePhotoFragment is handed to the presenter;
                    // the outcome returns through takeSuccess or takeFail. The sheet is closed
                    // once the action starts.
                    mInfoFragmentPresenter.selectPhoto(getTakePhoto());
                    mDialog.dismiss();
                    break;
                case R.id.abroad_takephoto:
                    mInfoFragmentPresenter.takePhoto(getTakePhoto());
                    mDialog.dismiss();
                    break;
                case R.id.abroad_choose_cancel:
                    mDialog.dismiss();
                    break;
            }
        }
    };

    @Override
    public UserInfoRecyclerAdapter getAdapter() {
        return mRecyclerAdapter;
    }

    /**
     * 拍照成功回调
     */
    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // Uploads the compressed copy's path, not the original image's.
        String photoPath = result.getImage().getCompressPath();
        mInfoFragmentPresenter.uploadPhoto(photoPath);
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
        // Only reports the failure; the current photo row is left as it was.
        ToastUtils.showShort(R.string.change_photo_failed);
    }

    /**
     * 更换头像成功事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChangeUserPhotoEvent event) {
        // Only row 0, the photo row at ITEM_REPLACE_PICTURE, is redrawn.
        mRecyclerAdapter.notifyItemChanged(0);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        setWhiteNavigationBar();
    }

    public void setWhiteNavigationBar() {
        // Casts the host to MainActivity and uses mToolbar as the title bar, so initView must have
        // run first.
        int color = ((MainActivity) _mActivity).getNavigationBarColor();
        ((MainActivity) _mActivity).getImmersionBar()
                .titleBar(mToolbar)
                .navigationBarColor(R.color.control_bg)
                .keyboardEnable(true)   //解决软键盘与底部输入框冲突问题
                .navigationBarWithKitkatEnable(false)
                .statusBarDarkFont(true, .2f)
                .navigationBarColorInt(color)
                .init();
        Util.setDarkNavigationIcon(getActivity(), true);
    }
}
