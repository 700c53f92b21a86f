/*
 * Shared base for BLE device-scan screens: subclasses supply the device names to look for, and the
 * base builds the list UI, runs the presenter and turns list taps into a bind check and a
 * connection. When the enter animation ends, a ScanDeviceFragmentPresenter is created with this
 * fragment as its view and asked to check location permission for the subclass's names. The
 * contract callbacks startScan, addItemData and stopScan then refresh the adapter and the spinning
 * scan icon. A tap on a found device stops scanning, shows a progress dialog and asks the
 * presenter whether the device is bound; deviceIsBind and connectResult close that dialog and move
 * on.
 */
package com.lanvalio.hongjie.mvp.ui.fragments.scan;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.lanvalio.hongjie.utils.Util;

import java.util.List;

public abstract class BaseScanDeviceFragment extends BaseMainFragment implements NewScanDeviceFragmentContract.View {

    /**
     * Null until onEnterAnimationEnd, so every path that uses it (icon clicks, list taps,
     * deviceIsBind) assumes the enter animation has finished.
     */
    protected ScanDeviceFragmentPresenter mPresenter;
    public ScanDeviceRecyclerAdapter mRecyclerAdapter;
    private ImageView mIvScanDevice;
    protected ObjectAnimator mAnimator;
    private ProgressDialog mProgressDialog;
    /**
     * Static, so it is shared by every subclass instance: the newInstance factories write it and
     * the title and ConnectResultFragment read it, so the most recent factory call decides the
     * value.
     */
    protected static String mDeviceVersion;

    /**
     * One listener serves both the back view and the scan icon. Any id other than the scan icon is
     * treated as back. The icon restarts the permission-then-scan path only when BleUtils reports
     * no scan running; otherwise it shows a toast.
     */
    protected OnMultiClickListener mOnMultiClickListener = new OnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            if (v.getId() != R.id.id_scan_device) {
                onBackPressedSupport();
                return;
            }
            if (!BleUtils.getInstance().deviceIsScanning()) {
                mPresenter.checkLocationIsPermission(getScanDeviceName());
            } else ToastUtils.showShort(R.string.device_scanning);
        }
    };

    /**
     * Routes list taps to the overridable clickAdapterItem, so subclasses can change tap handling
     * without registering a new listener.
     */
    protected BaseQuickAdapter.OnItemClickListener mOnItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            clickAdapterItem(adapter, position);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan_device, container, false);
        initView(view);
        return view;
    }

    /**
     * The presenter is created here rather than in onCreateView, so the first permission check and
     * scan start only after the transition finishes.
     */
    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        mPresenter = new ScanDeviceFragmentPresenter(this);
        mPresenter.checkLocationIsPermission(getScanDeviceName());
    }

    /**
     * Lazily builds one looping rotation of the scan icon, linear from 0.5 to 359 degrees every
     * 800 ms and repeating without end. Later calls reuse and restart the same animator, and
     * stopScan ends it.
     */
    protected void startPropertyAnim() {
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
     * Names handed to the presenter with every permission check, both at start and on each
     * scan-icon tap.
     */
    public abstract String[] getScanDeviceName();

    @Override
    public boolean onBackPressedSupport() {
        BleUtils.getInstance().stopScanDevice();
        destroy();
        return false;
    }

    /**
     * Also used for subclass layouts, so they must contain toolbar_title, id_back, id_scan_device
     * and device_recyclerView. The adapter starts with no data. The title embeds mDeviceVersion,
     * so the factory must have set it before the view is built.
     */
    protected void initView(View view) {
        TextView txt_title = view.findViewById(R.id.toolbar_title);
        txt_title.setText(getString(R.string.device_scan_title_version, mDeviceVersion));
        View menu = view.findViewById(R.id.id_back);
        menu.setOnClickListener(mOnMultiClickListener);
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
     * Closes the connecting dialog, then replaces this screen with a success or failure result
     * page carrying mDeviceVersion; startWithPop removes this fragment from the back stack.
     */
    @Override
    public void connectResult(boolean result) {
        hideProgressDialog();
        startWithPop(ConnectResultFragment.newInstance(result ? ConnectResultFragment.CONNECT_SUCCESS : ConnectResultFragment.CONNECT_FAILURE, mDeviceVersion));
    }

    @Override
    public void connectH003Device(BleDevice bleDevice) {

    }

    /**
     * A bound device closes the connecting dialog and offers a precise search for it. An unbound
     * one goes straight to the presenter's connect, whose outcome arrives through connectResult.
     */
    @Override
    public void deviceIsBind(boolean isBind, BleDevice bleDevice) {
        if (isBind) {
            hideProgressDialog();
            preciseSearchDialog(bleDevice);
        } else mPresenter.connectDevice(bleDevice);
    }

    /**
     * Leaves scanning entirely by opening the main activity and finishing the host activity.
     */
    @Override
    public void destroy() {
        ActivitySwitch.gotoMainActivity();
        _mActivity.finish();
    }

    /**
     * Ignores rapid repeat taps via Util.isClickAllowed and needs a network connection, else it
     * shows a toast. Only view type 2 rows start a connection; headers and other rows do nothing.
     * Any running scan is stopped before the dialog and the bind check.
     */
    protected void clickAdapterItem(BaseQuickAdapter adapter, int position) {
        if (!Util.isClickAllowed()) return;
        if (NetworkUtils.isConnected()) {
            int type = adapter.getItemViewType(position);
            // 2: found device item
            if (type == 2) {
                BleUtils bleUtils = BleUtils.getInstance();
                if (bleUtils.deviceIsScanning()) bleUtils.stopScanDevice();
                showProgressDialog(Util.getText(R.string.prompt), Util.getText(R.string.device_connecting));
                ScanDeviceItem deviceItem = (ScanDeviceItem) adapter.getItem(position);
                if (deviceItem != null) {
                    BleDevice bleDevice = deviceItem.getBleDevice();
                    if (bleDevice != null) mPresenter.checkDeviceIsBind(bleDevice);
                }
            }
        } else ToastUtils.showShort(Util.getText(R.string.check_network));
    }

    /**
     * The first call creates the dialog; later calls while it is showing only swap the title and
     * message. Touches outside never dismiss it.
     */
    protected void showProgressDialog(String title, String msg) {
        if (mProgressDialog == null)
            mProgressDialog = ProgressDialog.show(getContext(), title, msg, false);
        else if (mProgressDialog.isShowing()) {
            mProgressDialog.setTitle(title);
            mProgressDialog.setMessage(msg);
        }
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    /**
     * Nulls the field after dismissing, so the next showProgressDialog builds a fresh dialog
     * instead of reusing the dismissed one.
     */
    protected void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Clears the list and restarts the spinner, then pins a type 1 scanning header at position 0.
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
     * Ends the spinner and hands the final list to the adapter's stopScan. startPropertyAnim must
     * have run first, because mAnimator is only created there.
     */
    @Override
    public void stopScan(List<ScanDeviceItem> scanDeviceItems) {
        mAnimator.end();
        mRecyclerAdapter.stopScan(scanDeviceItems);
    }

    /**
     * Offers a precise search for a bound device. Confirming replaces this screen with
     * PreciseSearchFragment for that device, and an outside touch cannot dismiss the dialog.
     */
    protected void preciseSearchDialog(BleDevice bleDevice) {
        final AlertDialog alertDialog = new AlertDialog.Builder(_mActivity)
                .setTitle("提示")
                .setMessage(R.string.precise_search_dialog_msg)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("搜索", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startWithPop(PreciseSearchFragment.newInstance(bleDevice));
                    }
                }).show();
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Appends each device as it is found, below the header added by startScan.
     */
    @Override
    public void addItemData(ScanDeviceItem scanDeviceItem) {
        mRecyclerAdapter.addData(scanDeviceItem);
    }
}
