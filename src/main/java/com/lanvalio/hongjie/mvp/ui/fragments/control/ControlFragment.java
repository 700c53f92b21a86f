/*
 * Inflates the fragment_control_new layout and passes the view to initView. The device version
 * given to newInstance travels in the argument bundle.
 */
package com.lanvalio.hongjie.mvp.ui.fragments.control;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.base.BaseMainFragment;
import com.lanvalio.hongjie.utils.Constant;

public class ControlFragment extends BaseMainFragment {
    public static ControlFragment newInstance(String deviceVersion) {
        // Stores the version under Constant.Action.DEVICE_VERSION in a new argument bundle before
        // returning the fragment.
        ControlFragment fragment = new ControlFragment();
        Bundle bundle = new Bundle();
        bundle.putString(Constant.Action.DEVICE_VERSION, deviceVersion);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_control_new, container, false);
        initView(view);

        return view;
    }

    private void initView(View view) {

    }


}
