/*
 * Builds the main screen: onCreateView adds three tabs to the bottom bar, onActivityCreated fills
 * mFragments with one child fragment per tab in the container, and a tab click swaps the shown
 * child through showHideFragment. The tab listener reads mFragments, so it depends on
 * onActivityCreated, which runs after onCreateView and before any click can arrive.
 */
package com.lanvalio.hongjie.mvp.ui.fragments.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.base.BaseMainFragment;
import com.lanvalio.hongjie.mvp.ui.views.BottomBar;
import com.lanvalio.hongjie.mvp.ui.views.BottomBarTab;

/**
 * The main screen's root: the three tabs (devices, history, me) in a child container, switched by
 * the bottom bar. Pages that a tab opens go over this fragment through startBrotherFragment.
 */
public class MainFragment extends BaseMainFragment {

    /**
     * These indices serve both as bottom-bar positions and as slots in mFragments, so the order of
     * the addItem calls must match them.
     */
    public static final int FIRST = 0;
    public static final int SECOND = 1;
    public static final int THIRD = 2;

    private BaseMainFragment[] mFragments = new BaseMainFragment[3];
    private BottomBar mBottomBar;

    public static MainFragment newInstance() {
        Bundle args = new Bundle();
        MainFragment fragment = new MainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        mBottomBar = view.findViewById(R.id.bottomBar);
        // Tab positions come from the order of these calls: device is 0, history 1, mine 2.
        mBottomBar.addItem(new BottomBarTab(_mActivity, R.drawable.main_tab_device_selector, getString(R.string.main_tab_device)))
                .addItem(new BottomBarTab(_mActivity, R.drawable.main_tab_history_selector, getString(R.string.main_tab_history)))
                .addItem(new BottomBarTab(_mActivity, R.drawable.main_tab_mine_selector, getString(R.string.main_tab_mine)));
        mBottomBar.setOnTabSelectedListener(new BottomBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position, int prePosition) {
                // prePosition is never -1 here, since adding the first tab already made position 0
                // current; tapping history while on devices passes 1 and 0, so mFragments[1] is
                // shown and mFragments[0] hidden.
                showHideFragment(mFragments[position], mFragments[prePosition]);
            }

            @Override
            public void onTabUnselected(int position) {
            }

            @Override
            public void onTabReselected(int position) {
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BaseMainFragment first = findChildFragment(MainFirstTabFragment.class);
        // A found first tab means the children already sit in the container, as after recreation,
        // so the three are looked up instead of made anew, keeping mFragments pointed at the
        // fragments actually there.
        if (first == null) {
            mFragments[FIRST] = MainFirstTabFragment.newInstance();
            mFragments[SECOND] = MainSecondTabFragment.newInstance();
            mFragments[THIRD] = MainThirdTabFragment.newInstance();
            loadMultipleRootFragment(R.id.fl_tab_container, FIRST, mFragments);
        } else {
            mFragments[FIRST] = first;
            mFragments[SECOND] = findChildFragment(MainSecondTabFragment.class);
            mFragments[THIRD] = findChildFragment(MainThirdTabFragment.class);
        }
    }

    /**
     * Opens a page over the main screen, in the activity's stack.
     */
    public void startBrotherFragment(BaseMainFragment targetFragment) {
        start(targetFragment);
    }
}
