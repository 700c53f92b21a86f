/*
 * Standalone scan screen for a fixed set of three device names, with its own copy of the list,
 * spinner and dialog handling instead of the shared base. It starts the permission-then-scan path
 * after the enter animation, lets the scan icon toggle the spinner, and turns taps on found
 * devices into a bind check. Bound devices are refused with a toast; free ones are connected, and
 * the outcome opens a result page labelled with the H001 name. Back is refused while a scan runs.
 */
package com.lanvalio.hongjie.mvp.ui.fragments.scan;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.clj.fastble.data.BleDevice;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.base.BaseMainFragment;
import com.lanvalio.hongjie.callback.OnMultiClickListener;
import com.lanvalio.hongjie.entity.ScanDeviceItem;
import com.lanvalio.hongjie.mvp.contract.NewScanDeviceFragmentContract;
import com.lanvalio.hongjie.mvp.presenter.ScanDeviceFragmentPresenter;
import com.lanvalio.hongjie.mvp.ui.adapter.ScanDeviceRecyclerAdapter;
import com.lanvalio.hongjie.mvp.ui.fragments.ConnectResultFragment;
import com.lanvalio.hongjie.utils.ActivitySwitch;
import com.lanvalio.hongjie.utils.BleUtils;
import com.lanvalio.hongjie.utils.Constant;
import com.lanvalio.hongjie.utils.Util;

import java.util.List;

public class ScanDeviceFragment extends BaseMainFragment implements NewScanDeviceFragmentContract.View {

    private ScanDeviceFragmentPresenter mPresenter;
    /**
     * Passed to every permission check: the MOLI and H001 constants plus one literal name.
     */
    private static final String[] SCAN_DEVICE_NAME = {Constant.BLE_NAME.MOLI, Constant.BLE_NAME.H001, "H0031"};
    public ScanDeviceRecyclerAdapter mRecyclerAdapter;
    private ImageView mIvScanDevice;
    private ObjectAnimator mAnimator;
    private ProgressDialog mProgressDialog;

    /**
     * While a scan runs, a tap on the scan icon only shows a toast. Otherwise the result depends
     * on the animator: with none created yet, nothing happens; if it is running, it is ended; if
     * it is stopped, it restarts and the permission-then-scan path runs again. Any other view,
     * such as the toolbar navigation, acts as back.
     */
    private OnMultiClickListener mOnMultiClickListener = new OnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            if (v.getId() != R.id.id_scan_device) {
                onBackPressedSupport();
                return;
            }
            if (BleUtils.getInstance().deviceIsScanning()) {
                ToastUtils.showShort(R.string.device_scanning);
                return;
            }
            if (mAnimator != null) {
                if (mAnimator.isRunning()) {
                    mAnimator.end();
                } else {
                    mAnimator.start();
                    mPresenter.checkLocationIsPermission(SCAN_DEVICE_NAME);
                }
            }
        }
    };

    /**
     * Same gate as the base list tap: debounce via Util.isClickAllowed and a required network
     * connection. Only type 2 rows stop the scan, show the connecting dialog and ask whether the
     * device is bound.
     */
    private BaseQuickAdapter.OnItemClickListener mOnItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            if (!Util.isClickAllowed()) {
                return;
            }
            if (NetworkUtils.isConnected()) {
                int type = adapter.getItemViewType(position);
                // 2: found device item
                if (type == 2) {
                    BleUtils bleUtils = BleUtils.getInstance();
                    if (bleUtils.deviceIsScanning()) bleUtils.stopScanDevice();
                    showProgressDialog(Util.getText(R.string.prompt),
                            Util.getText(R.string.device_connecting));
                    ScanDeviceItem deviceItem = (ScanDeviceItem) adapter.getItem(position);
                    if (deviceItem != null) {
                        BleDevice bleDevice = deviceItem.getBleDevice();
                        if (bleDevice != null) mPresenter.checkDeviceIsBind(bleDevice);
                    }
                }
            } else ToastUtils.showShort(Util.getText(R.string.check_network));
        }
    };

    public static ScanDeviceFragment newInstance() {
        return new ScanDeviceFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan_device, container, false);
        initView(view);
        return view;
    }

    /**
     * The presenter is created only here, so it is null before the enter animation ends.
     */
    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        mPresenter = new ScanDeviceFragmentPresenter(this);
        mPresenter.checkLocationIsPermission(SCAN_DEVICE_NAME);
    }

    /**
     * On first use, creates one infinite linear rotation from 0.5 to 359 degrees every 800 ms;
     * later calls restart it. The click listener acts only once it exists.
     */
    private void startPropertyAnim() {
        if (mAnimator == null) {
            LinearInterpolator linearInterpolator = new LinearInterpolator();
            mAnimator = ObjectAnimator.ofFloat(mIvScanDevice, "rotation", 0.5f, 359f);
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.setInterpolator(linearInterpolator);
            mAnimator.setDuration(800);
        }
        mAnimator.start();
    }

    /**
     * While a scan runs, this returns true, consuming back and showing a toast; otherwise it
     * leaves for the main activity and returns false.
     */
    @Override
    public boolean onBackPressedSupport() {
        if (BleUtils.getInstance().deviceIsScanning()) {
            ToastUtils.showShort(R.string.device_scanning);
            return true;
        }
        destroy();
        return false;
    }

    /**
     * The toolbar navigation icon and the scan icon share the multi-click listener, which tells
     * them apart by view id.
     */
    private void initView(View view) {
        TextView txt_title = view.findViewById(R.id.toolbar_title);
        txt_title.setText(R.string.device_scan_title);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.iv_main_back);
        toolbar.setNavigationOnClickListener(mOnMultiClickListener);
        mIvScanDevice = view.findViewById(R.id.id_scan_device);
        mIvScanDevice.setOnClickListener(mOnMultiClickListener);
        RecyclerView recyclerView = view.findViewById(R.id.device_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        mRecyclerAdapter = new ScanDeviceRecyclerAdapter(null);
        recyclerView.setAdapter(mRecyclerAdapter);
        mRecyclerAdapter.setOnItemClickListener(mOnItemClickListener);
    }

    @Override
    public ScanDeviceRecyclerAdapter getAdapter() {
        return mRecyclerAdapter;
    }

    /**
     * Always labels the result with the H001 name, whichever device was connected.
     */
    @Override
    public void connectResult(boolean result) {
        hideProgressDialog();
        startWithPop(ConnectResultFragment.newInstance(
                result ? ConnectResultFragment.CONNECT_SUCCESS : ConnectResultFragment.CONNECT_FAILURE,
                Constant.BLE_NAME.H001));
    }

    @Override
    public void connectH003Device(BleDevice bleDevice) {

    }

    @Override
    public void deviceIsBind(boolean isBind, BleDevice bleDevice) {
        // A device bound to an account shows a toast and closes the dialog; a free one is
        // connected.
        if (isBind) {
            ToastUtils.showShort(R.string.device_is_bind);
            hideProgressDialog();
        } else {
            mPresenter.connectDevice(bleDevice);
        }
    }

    @Override
    public void destroy() {
        ActivitySwitch.gotoMainActivity();
        _mActivity.finish();
    }

    /**
     * The first call creates the dialog; later calls update the text only if it is showing.
     * Outside touches never close it.
     */
    private void showProgressDialog(String msgTitle, String msg) {
        if (mProgressDialog == null)
            mProgressDialog = ProgressDialog.show(getContext(), msgTitle, msg, false);
        else if (mProgressDialog.isShowing()) {
            mProgressDialog.setTitle(msgTitle);
            mProgressDialog.setMessage(msg);
        }
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    /**
     * Clearing the field forces a new dialog on the next show.
     */
    private void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Resets the list and restarts the spinner, then puts a type 1 header at the top.
     */
    @Override
    public void startScan() {
        mRecyclerAdapter.setNewData(null);
        startPropertyAnim();
        // 1: scanning header item
        ScanDeviceItem deviceItem = new ScanDeviceItem(1);
        mRecyclerAdapter.addData(0, deviceItem);
    }

    /**
     * Ends the spinner; mAnimator must already exist, which startScan ensures.
     */
    @Override
    public void stopScan(List<ScanDeviceItem> scanDeviceItems) {
        mAnimator.end();
        mRecyclerAdapter.stopScan(scanDeviceItems);
    }

    /**
     * Devices found one by one are not shown; the list changes only through the final list passed
     * to stopScan.
     */
    @Override
    public void addItemData(ScanDeviceItem scanDeviceItem) {

    }

}
