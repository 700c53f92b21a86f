/*
 * Shows an about screen with two parts: a version line built from the installed app's version
 * name, and a vertical list of three titles. Tapping a title opens a WebViewFragment with that
 * title's index. The view is built in onCreateView, but the list stays empty until the lazy-init
 * callback fills the adapter from titles. Each time the fragment becomes visible it restyles the
 * system bars through the hosting MainActivity, so it must be hosted by MainActivity.
 */
package com.lanvalio.hongjie.mvp.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.base.BaseMainFragment;
import com.lanvalio.hongjie.mvp.ui.activitys.MainActivity;
import com.lanvalio.hongjie.mvp.ui.adapter.AboutTeamRecyclerAdapter;
import com.lanvalio.hongjie.utils.Util;

import java.util.ArrayList;
import java.util.Collections;

public class AboutTeamFragment extends BaseMainFragment {
    private AboutTeamRecyclerAdapter mAboutTeamRecyclerAdapter;
    private Toolbar mToolbar;
    /**
     * The order matters because a title's list position is the index passed to WebViewFragment
     * when it is tapped, so position 0 opens page 0 and so on.
     */
    public static final String[] titles = {"产品团队","服务条例","隐私政策"};
    public static AboutTeamFragment newInstance() {
        return new AboutTeamFragment();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_aboutteam, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        TextView tvVersionInfo = (TextView) view.findViewById(R.id.tv_version);
        // The version name is formatted into the about_team_version string resource as its
        // argument.
        tvVersionInfo.setText(getString(R.string.about_team_version, AppUtils.getAppVersionName()));
        RecyclerView aboutteamRecyclerView = (RecyclerView) view.findViewById(R.id.about_team_recyclerView);
        aboutteamRecyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        // Created with no data, so the list shows no rows until initDelayData runs from
        // onLazyInitView.
        mAboutTeamRecyclerAdapter = new AboutTeamRecyclerAdapter(null);
        aboutteamRecyclerView.setAdapter(mAboutTeamRecyclerAdapter);
        mAboutTeamRecyclerAdapter.setOnItemClickListener(mOnItemClickListener);
        view.findViewById(R.id.id_back).setOnClickListener(mOnClickListener);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        
    }
    private BaseQuickAdapter.OnItemClickListener mOnItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // Positions map one to one to WebViewFragment indexes 0 to 2; any other position does
            // nothing.
            switch (position){
                case 0:
                    start(WebViewFragment.newInstance(0));
                    break;
                case 1:
                    start(WebViewFragment.newInstance(1));
                    break;
                case 2:
                    start(WebViewFragment.newInstance(2));
                    break;
            }
        }
    };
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
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // This runs after onCreateView, so the adapter assigned in initView already exists to
        // receive the data.
        initDelayData();
    }

    private void initDelayData() {
        ArrayList<String> lists = new ArrayList<>();
        // The titles are copied into a new ArrayList, so the adapter holds its own list rather
        // than the static array.
        Collections.addAll(lists,titles);
        mAboutTeamRecyclerAdapter.setNewData(lists);
    }
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // The bar style is reapplied whenever this screen comes back into view, for example after
        // a pushed WebViewFragment is popped.
        setWhiteNavigationBar();

    }
    public void setWhiteNavigationBar() {
        // Casting _mActivity to MainActivity throws if the fragment is hosted elsewhere; the
        // colour read here from the activity is passed to the builder below, and titleBar makes
        // room for mToolbar.
        int navigationBarColor = ((MainActivity)_mActivity).getNavigationBarColor();

        ((MainActivity)_mActivity).getImmersionBar()
                .titleBar(mToolbar)
                .navigationBarColor(R.color.control_bg)
                .keyboardEnable(true)
                .navigationBarWithKitkatEnable(false)
                .statusBarDarkFont(true,0.2f)
                .navigationBarColorInt(navigationBarColor)
                .init();
        Util.setDarkNavigationIcon(getActivity(),true);
    }

}
