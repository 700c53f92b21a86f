/*
 * Collects the user's height and weight through two wheel pickers, stores each choice on the host
 * WelcomeActivity's user info, and then moves on to AgeSettingFragment. initView binds the views
 * and click streams when the view is created, and onLazyInitView builds both pickers afterwards.
 * Opening a picker hides the continue button, and the shared dismiss listener shows it again. The
 * continue button is enabled only once neither label still shows the placeholder text.
 */
package com.lanvalio.hongjie.mvp.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnDismissListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.base.BaseMainFragment;
import com.lanvalio.hongjie.mvp.ui.activitys.WelcomeActivity;
import com.lanvalio.hongjie.utils.Util;

import io.reactivex.Observable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class HeiWeiSettingFragment extends BaseMainFragment {

    /**
     * Hidden while either picker is open and shown again on dismiss; its enabled state is driven
     * only by initialValueTextView.
     */
    private Button mBtnCarryOn;

    private RelativeLayout mRelativelayout;
    private TextView mBtnSelectHeight, mBtnSelectWeight;

    /**
     * Stay null until onLazyInitView builds them, so selectHeight and selectWeight do nothing on a
     * tap that comes earlier.
     */
    private OptionsPickerView<String> mHeightPicker;
    private OptionsPickerView<String> mWeightPicker;


    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.id_back:
                    pop();
                    break;
            }
        }
    };

    /**
     * Shared by both pickers, so whichever one closes brings the continue button back.
     */
    private OnDismissListener mOnDismissListener = new OnDismissListener() {
        @Override
        public void onDismiss(Object o) {
            mBtnCarryOn.setVisibility(View.VISIBLE);
        }
    };

    public static HeiWeiSettingFragment newInstance() {
        return new HeiWeiSettingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_heiwei_setting, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // Runs after onCreateView, so mRelativelayout is already bound when the pickers use it as
        // their decor view.
        initHeightPicker();
        initWeightPicker();
    }

    private void initView(final View view) {
        ImageView backView = view.findViewById(R.id.id_back);
        backView.setOnClickListener(mOnClickListener);

        mRelativelayout = view.findViewById(R.id.relativelayout);
        mBtnCarryOn = view.findViewById(R.id.btn_carry_on);
        mBtnSelectHeight = view.findViewById(R.id.btn_select_height);
        mBtnSelectWeight = view.findViewById(R.id.btn_select_weight);

    //btn_select_weight
        RxView.clicks(mBtnSelectWeight).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                selectWeight();
            }
        });

        RxView.clicks(mBtnSelectHeight).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                selectHeight();
            }
        });

        RxView.clicks(mBtnCarryOn).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // Pushes the next setup step onto the fragment stack; this fragment stays
                // underneath it.
                start(AgeSettingFragment.newInstance());
            }
        });

        initialValueTextView();
    }

    private void initialValueTextView() {
        // combineLatest emits only after both label streams have produced a value, and
        // RxTextView.textChanges emits the current text when subscribed, so the button state is
        // set right away and then again on every later label change.
        Observable.combineLatest(
                RxTextView.textChanges(mBtnSelectHeight),
                RxTextView.textChanges(mBtnSelectWeight),
                new BiFunction<CharSequence, CharSequence, Boolean>() {
                    @Override
                    public Boolean apply(CharSequence heightText, CharSequence weightText) throws
                            Exception {
                        // A label counts as unset while it still equals the please_select string;
                        // once a picker writes a value such as "170cm", it no longer matches.
                        boolean heightUnset = heightText.toString().equals(Util.getText(R.string.please_select));
                        boolean weightUnset = weightText.toString().equals(Util.getText(R.string.please_select));
                        return !heightUnset && !weightUnset;
                    }
                })
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        mBtnCarryOn.setEnabled(aBoolean);
                    }
                });

    }

    private void initHeightPicker() {
        // The null check keeps a repeat lazy init from rebuilding the picker and its list.
        if (mHeightPicker == null) {
            final ArrayList<String> heightList = new ArrayList<>();
            // Yields 100 entries, "100" to "199", so the wheel index maps to height as 100 +
            // index; index 75 gives "175".
            for (int i = 100; i < 200; i++) {
                heightList.add(String.valueOf(i));
            }

            mHeightPicker = new OptionsPickerBuilder(_mActivity, new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                    //返回的分别是三个级别的选中位置
                    String height = heightList.get(options1);
                    ((WelcomeActivity) _mActivity).getUserInfo().setHeight(Integer.parseInt(height));
                    // The stored value is the bare number, and the "cm" suffix is added for
                    // display only; the label then stops matching the placeholder, which
                    // re-evaluates the continue button.
                    mBtnSelectHeight.setText(height + "cm");
                    mBtnSelectHeight.setTextColor(Util.getColor(R.color.color_333));
                }
            }).setTitleText("选择身高")
                    .setContentTextSize(21)//设置滚轮文字大小
                    .setLineSpacingMultiplier(2.0f)
                    .setSelectOptions(60)
                    .setDecorView(mRelativelayout)
                    .setOutSideCancelable(false)
                    .build();
            mHeightPicker.setPicker(heightList);
        }
    }

    private void initWeightPicker() {
        if (mWeightPicker == null) {
            final ArrayList<String> weightList = new ArrayList<>();
            // Yields 130 entries, "20" to "149", so weight = 20 + index; index 50 gives "70".
            for (int i = 20; i < 150; i++) {
                weightList.add(String.valueOf(i));
            }

            mWeightPicker = new OptionsPickerBuilder(_mActivity, new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                    //返回的分别是三个级别的选中位置
                    String weight = weightList.get(options1);
                    ((WelcomeActivity) _mActivity).getUserInfo().setWeight(Integer.parseInt(weight));
                    mBtnSelectWeight.setText(weight + "kg");
                    mBtnSelectWeight.setTextColor(Util.getColor(R.color.color_333));
                }
            }).setTitleText("选择体重")
                    .setContentTextSize(21)
                    .setSelectOptions(40)
                    .setLineSpacingMultiplier(2.0f)
                    .setDecorView(mRelativelayout)
                    .setOutSideCancelable(false)
                    .build();

            mWeightPicker.setPicker(weightList);
        }
    }

    private void selectHeight() {
        if (mHeightPicker != null) {
            // The listener is attached again before each show, so it is in place whenever the
            // picker closes.
            mHeightPicker.setOnDismissListener(mOnDismissListener);
            mHeightPicker.show(true);
            // The button is hidden after show, and mOnDismissListener is the only code here that
            // makes it visible again.
            mBtnCarryOn.setVisibility(View.GONE);
        }
    }

    private void selectWeight() {
        if (mWeightPicker != null) {
            mWeightPicker.setOnDismissListener(mOnDismissListener);
            mWeightPicker.show(true);
            mBtnCarryOn.setVisibility(View.GONE);
        }
    }

}
