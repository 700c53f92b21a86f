/*
 * Collects a nickname and a birth date during the welcome flow and writes both into the user info
 * held by WelcomeActivity, which must host this fragment. The date picker is built only once the
 * enter animation ends, so age taps before that do nothing. Choosing a date stores the birth time
 * in milliseconds and shows a year-difference age in the age field. The continue button is enabled
 * only while the nickname is non-blank and the age field no longer shows the please-select text.
 * It sends the changes through WelcomeActivity only when the network is connected.
 */
package com.lanvalio.hongjie.mvp.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnDismissListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.base.BaseMainFragment;
import com.lanvalio.hongjie.mvp.ui.activitys.WelcomeActivity;
import com.lanvalio.hongjie.utils.Util;

import io.reactivex.Observable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class AgeSettingFragment extends BaseMainFragment {
    private TextView mBtnSelectAge;
    private Button mBtnCarryOn;
    private EditText mETNickname;
    private RelativeLayout mRelativeLayout;
    private TimePickerView mTimePickerView;
    
    public static AgeSettingFragment newInstance() {
        return new AgeSettingFragment();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_age_setting, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        ImageView backView = (ImageView) view.findViewById(R.id.id_back);
        backView.setOnClickListener(mOnClickListener);
        mRelativeLayout = (RelativeLayout) view.findViewById(R.id.relativelayout);
        mBtnCarryOn = (Button) view.findViewById(R.id.btn_carry_on);
        mBtnSelectAge = (TextView) view.findViewById(R.id.btn_select_age);
        mETNickname = (EditText) view.findViewById(R.id.et_nickname);
        // throttleFirst passes the first tap and drops any others within the next second, so a
        // double tap cannot open the picker twice.
        RxView.clicks(mBtnSelectAge)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Making the nickname field unfocusable keeps it from taking focus and the
                        // keyboard while the picker is open; touching the field makes it focusable
                        // again.
                        mETNickname.setFocusable(false);
                        mETNickname.setFocusableInTouchMode(false);
                        selectAge();
                        
                    }
                });
        RxView.clicks(mBtnCarryOn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        ((WelcomeActivity)_mActivity).getUserInfo().setNickname(mETNickname.getText().toString().trim());
                        // When offline nothing is sent, and the user stays here with a network
                        // warning.
                        if (NetworkUtils.isConnected()) {
                            ((WelcomeActivity)_mActivity).changeUserInfo();
                        }else {
    
                            ToastUtils.showShort(R.string.check_network);
                        }
                    }
                });
        mETNickname.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mETNickname.setFocusable(true);
                mETNickname.setFocusableInTouchMode(true);
                // Returning false lets the EditText handle the touch normally, so the field still
                // gets focus and the cursor.
                return false;
            }
        });
        initialValueTextView();
    }

    /**
     * 修改按钮状态
     */
    private void initialValueTextView() {
        // textChanges emits each view's current text on subscribe, so combineLatest produces a
        // value at once and the button state is correct from the start. setAge's setText triggers
        // a new check. For example, a nickname of two spaces trims to empty, so the button stays
        // disabled whatever the age field shows.
        Observable.combineLatest(RxTextView.textChanges(mETNickname), RxTextView.textChanges(mBtnSelectAge), new BiFunction<CharSequence, CharSequence, Boolean>() {
            @Override
            public Boolean apply(CharSequence nicknameCharSequence, CharSequence ageCharSequence) throws Exception {
    
                    boolean isEmpty = TextUtils.isEmpty(nicknameCharSequence.toString().trim());
                        // The age text is compared with the please_select string, so this part
                        // passes once setAge has replaced that text with an age.
                        boolean isEqual = ageCharSequence.toString().equals(Util.getText(R.string.please_select));
                    return !isEmpty && !isEqual;//昵称不为空且已选择年龄 则返回true
    
            }
        }).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                mBtnCarryOn.setEnabled(aBoolean);
            }
        });
    }
    
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.id_back:
                    pop();
                    break;
            }
        }
    };
    
    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        // Because the picker is built here and not in onCreateView, mTimePickerView stays null
        // until the enter animation ends; selectAge checks for that.
        initTimePicker();
    }
    /**
     * 初始化时间选择器
     */
    private void initTimePicker() {
        Calendar selectedDate = Calendar.getInstance();
        // Calendar months are zero-based, so 0 here and in startDate means January; the time of
        // day stays as it was when this runs.
        selectedDate.set(1980,0,1);
        //开始时间 控件显示的最早时间
        Calendar startDate = Calendar.getInstance();
        startDate.set(1917,0,1);
        //结束时间 控件显示的最后时间 结束时间为当前时间 不能选择当前时间以后的时间
        Calendar endDate = Calendar.getInstance();
        // Setting year, month and day from the same calendar keeps today, so the range ends today
        // and later dates cannot be chosen.
        endDate.set(endDate.get(Calendar.YEAR),endDate.get(Calendar.MONTH),endDate.get(Calendar.DAY_OF_MONTH));
        //时间选择器
        mTimePickerView = new TimePickerBuilder(_mActivity, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                ((WelcomeActivity)_mActivity).getUserInfo().setBirth(date.getTime());
                setAge(date); //显示选中的时间
            }
        })
        .setType(new boolean[]{true, true, true, false, false, false})//只显示年月日
        .setLabel("年","月","日","","","")
        .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
        .setTitleText("选择年龄")
        .setContentTextSize(21)//滚轮文字大小
        .setDate(selectedDate)
        .setRangDate(startDate,endDate)//起始终止年月日设定
        .setLineSpacingMultiplier(1.5f)//设置间距倍数
        .setDecorView(mRelativeLayout)
        .build();
    }

    /**
     * 触发年龄选择
     */
    private void selectAge() {
        // Does nothing if the picker is not built yet or is already showing.
        if (mTimePickerView != null && !mTimePickerView.isShowing()) {
            mTimePickerView.show(true);
            // The continue button is hidden while the picker is open and made visible again in
            // this dismiss callback.
            mTimePickerView.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(Object o) {
                    mBtnCarryOn.setVisibility(View.VISIBLE);
                }
            });
            mBtnCarryOn.setVisibility(View.GONE);
            clearFocus();
        }
    }

    /**
     * 根据出生日期计算年龄（按年份差）并显示
     * @param date
     */
    private void setAge(Date date) {
        // 获取出生日期的时间
        Calendar calendarBirths = Calendar.getInstance();
        calendarBirths.setTimeInMillis(date.getTime());
        int yearBirth = calendarBirths.get(Calendar.YEAR);
        // 获取当前时间
        Calendar calendarNow = Calendar.getInstance();
        calendarNow.setTimeInMillis(System.currentTimeMillis());
        int yearNow = calendarNow.get(Calendar.YEAR);

        // Only the years are subtracted, so a birthday later in the current year still counts:
        // someone born in December and checked in January thirty years later sees 30, though only
        // 29 full years have passed.
        int age = yearNow - yearBirth;
        mBtnSelectAge.setText(age + "岁");
        // The darker text colour marks the field as filled in.
        mBtnSelectAge.setTextColor(Util.getColor(R.color.color_333));
    }
    private void clearFocus() {
        mETNickname.clearFocus();
        // Hides the soft keyboard using the window token of whichever view currently holds focus;
        // if no view does, the hide call is skipped.
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = getActivity().getCurrentFocus();
        if (focusView != null) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    
}
