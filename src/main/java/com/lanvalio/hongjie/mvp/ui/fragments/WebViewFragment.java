/*
 * Shows one of three bundled HTML pages, chosen by a position passed through the fragment's
 * arguments. The title text comes from AboutTeamFragment.titles at the same index. onCreateView
 * reads the position before initView uses it to pick the title and the page.
 */
package com.lanvalio.hongjie.mvp.ui.fragments;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.base.BaseMainFragment;
import com.lanvalio.hongjie.mvp.ui.activitys.MainActivity;
import com.lanvalio.hongjie.utils.Util;

/**
 * @describe 本地网页展示界面
 */
public class WebViewFragment extends BaseMainFragment {

    private static final String ARG_NUMBER = "WEB_VIEW_POSITION";
    private String mTitle;
    private int mPosition;
    private Toolbar mToolbar;

    /**
     * Storing the position in the arguments, rather than a field, lets it be read back when the
     * framework recreates the fragment.
     */
    public static WebViewFragment newInstance(int position) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_NUMBER, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The position indexes AboutTeamFragment.titles, so a value beyond that array throws.
            // Without arguments the position stays 0 and the title stays null.
            mPosition = arguments.getInt(ARG_NUMBER);
            mTitle = AboutTeamFragment.titles[mPosition];
        }

        initView(view);
        return view;
    }

    private void initView(View view) {
        TextView tvTittle = (TextView) view.findViewById(R.id.id_tv_title);
        tvTittle.setText(mTitle);
        View ivBack = view.findViewById(R.id.id_back);
        ivBack.setOnClickListener(mOnClickListener);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);

        WebView webView = (WebView) view.findViewById(R.id.id_webview);
        // This default also covers every position other than 1 and 2, so those load the about
        // page.
        String url = "file:///android_asset/about_team.html";
        switch (mPosition) {
            case 0:
                url = "file:///android_asset/about_team.html";
                break;
            case 1:
                url = "file:///android_asset/service.html";
                break;
            case 2:
                url = "file:///android_asset/private.html";
                break;
        }
        webView.loadUrl(url);
    }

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

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        setWhiteNavigationBar();
    }

    public void setWhiteNavigationBar() {
        // Requires a MainActivity host, and mToolbar must already be set by initView.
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
