/*
 * Hosts two child record fragments, a day view and a week view, in one container and switches
 * between them with a radio group. On first creation both children are created and loaded together
 * with the day view shown. After a state restore, the children the library saved are looked up and
 * reused instead. Each time the fragment becomes visible, it reapplies the host MainActivity's
 * immersion bar setup around the toolbar.
 */
package com.lanvalio.hongjie.mvp.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.base.BaseMainFragment;
import com.lanvalio.hongjie.mvp.ui.activitys.MainActivity;
import com.lanvalio.hongjie.utils.Util;

public class MassageRecordFragment extends BaseMainFragment {

    /**
     * Indices into mFragments and the initial index passed to loadMultipleRootFragment.
     */
    public static final int DAY = 0;
    public static final int WEEK = 1;

    private Toolbar mToolbar;
    private BaseMainFragment[] mFragments = new BaseMainFragment[2];

    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            // Each branch shows one child and hides the other, so exactly one is visible after any
            // switch.
            if (checkedId == R.id.radiobutton_day) {
                showHideFragment(mFragments[DAY], mFragments[WEEK]);
                setToolbarTitle(Util.getText(R.string.history_day_title));
            } else if (checkedId == R.id.radiobutton_week) {
                showHideFragment(mFragments[WEEK], mFragments[DAY]);
                setToolbarTitle(Util.getText(R.string.history_week_title));
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.id_back) {
                pop();
            }
        }
    };

    public static MassageRecordFragment newInstance() {
        return new MassageRecordFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_massagerecord, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Finding an existing day child means the fragments were restored with saved state, so new
        // ones are not created.
        BaseMainFragment dayMassageRecordFragment = findChildFragment(DayMassageRecordFragment.class);
        if (dayMassageRecordFragment == null) {
            mFragments[DAY] = DayMassageRecordFragment.newInstance();
            mFragments[WEEK] = WeekMassageRecordFragment.newInstance();
            // Both children are added to fl_container at once, and index DAY decides which one
            // starts visible.
            loadMultipleRootFragment(R.id.fl_container, DAY, mFragments[DAY], mFragments[WEEK]);
        } else {
            // 这里库已经做了Fragment状态的保存，[这里]列举出保存的Fragment,并给他们赋值
            mFragments[DAY] = dayMassageRecordFragment;
            // Only the day child is checked above, so this lookup assumes the week child was
            // restored alongside it.
            mFragments[WEEK] = findChildFragment(WeekMassageRecordFragment.class);

        }
    }

    private void initView(View view) {
        view.findViewById(R.id.id_back).setOnClickListener(mOnClickListener);

        setToolbarTitle(Util.getText(R.string.history_day_title));

        RadioGroup radioGroup = view.findViewById(R.id.massage_record_radiogroup);
        radioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);

        // mToolbar is bound here, so it is set before onSupportVisible hands it to the immersion
        // bar.
        mToolbar = view.findViewById(R.id.toolbar);
    }

    public void setToolbarTitle(String title) {
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        setWhiteNavigationBar();
    }

    public void setWhiteNavigationBar(){
        // Requires the host to be MainActivity; the cast throws ClassCastException for any other
        // activity.
        int colorInt = ((MainActivity)_mActivity).getNavigationBarColor();
        ((MainActivity)_mActivity).getImmersionBar().titleBar(mToolbar)
                .navigationBarColor(R.color.control_bg)
                .keyboardEnable(true)
                .navigationBarWithKitkatEnable(false) //默认含有导航栏，false表示不包含导航栏
                .statusBarDarkFont(true, 0.2f)//状态栏字体是深色，不写默认为亮色
                .navigationBarColorInt(colorInt)
                .init();
        Util.setDarkNavigationIcon(getActivity(), true); //是否需要设置导航栏图标
    }
}
