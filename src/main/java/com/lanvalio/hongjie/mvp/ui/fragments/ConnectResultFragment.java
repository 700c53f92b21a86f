/*
 * Shows the outcome of a device connection attempt, with a different layout for success and for
 * failure. newInstance packs the result code and the device version into the arguments, and
 * onCreate reads them back. On failure onCreateView blanks the saved connected device name; on
 * success onLazyInitView saves the device version under that key. The cached massage time is
 * zeroed whatever the result. Each button opens another screen and finishes the host activity,
 * passing the device version on where needed.
 */
package com.lanvalio.hongjie.mvp.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.blankj.utilcode.util.CacheUtils;
import com.blankj.utilcode.util.SPUtils;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.base.App;
import com.lanvalio.hongjie.base.BaseMainFragment;
import com.lanvalio.hongjie.utils.ActivitySwitch;
import com.lanvalio.hongjie.utils.Constant;

/**
 * 描述:连接结果
 */
public class ConnectResultFragment extends BaseMainFragment {
    private static final String ARG_RESULT = "connect_result";
    private static final String ARG_DEVICEVERSION = "deviceVersion";

    /**
     * Only CONNECT_SUCCESS selects the success layout. CONNECT_FAILURE, or any other int, gets the
     * failure layout.
     */
    public static final int CONNECT_SUCCESS = 1;
    public static final int CONNECT_FAILURE = 2;
    private String mDeviceVersion;
    private int mResult;

    public static ConnectResultFragment newInstance(int result, String deviceVersion) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_RESULT, result);
        bundle.putString(ARG_DEVICEVERSION, deviceVersion);
        ConnectResultFragment fragment = new ConnectResultFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created through newInstance, because getArguments() is used without
        // a null check. A missing result key falls back to failure.
        mResult = getArguments().getInt(ARG_RESULT, CONNECT_FAILURE);
        mDeviceVersion = getArguments().getString(ARG_DEVICEVERSION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        if (mResult == CONNECT_SUCCESS) {
            view = inflater.inflate(R.layout.fragment_connect_success, container, false);
            view.findViewById(R.id.id_start_massage).setOnClickListener(mOnClickListener);
        } else {
            // On failure the saved device name is cleared; only a success stores it (onLazyInitView).
            SPUtils.getInstance().put(Constant.CONNECT_DEVICENAME,"");
            view = inflater.inflate(R.layout.fragment_connect_failure, container, false);
            view.findViewById(R.id.id_search_again).setOnClickListener(mOnClickListener);
        }
        initView(view);
        return view;
    }

    private void initView(View view) {
        ((ImageView) view.findViewById(R.id.id_back)).setOnClickListener(mOnClickListener);
        // App.isConservation is cleared for both layouts, because initView runs on both paths.
        App.isConservation = false;
    }


    /**
     * 延迟加载数据，类似于Activity#onPostCreate()
     */
    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // Resets the cached massage time to zero and, on success, records this device version as
        // the connected device.
        CacheUtils.getInstance().put(Constant.MASSAGE_TIME, 0l);
        if (mResult == CONNECT_SUCCESS) {
            SPUtils.getInstance().put(Constant.CONNECT_DEVICENAME,mDeviceVersion);
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.id_back:
                    // Back opens the main activity and finishes this one, rather than returning to
                    // whatever screen came before.
                    ActivitySwitch.gotoMainActivity();
                    _mActivity.finish();
                    break;
                case R.id.id_search_again:
                    // The same device version is handed to the scan screen, so a retry carries it
                    // forward.
                    ActivitySwitch.gotoScanDeviceActivity(_mActivity, mDeviceVersion);
                    _mActivity.finish();
                    break;
                case R.id.id_start_massage:
                    // Starting a massage opens the control activity for this device version and
                    // removes the result screen from the task.
                    ActivitySwitch.gotoControlActivity(mDeviceVersion);
                    _mActivity.finish();
                    break;
                default:
                    break;
            }
        }
    };


}
