/*
 * Scans for Bluetooth LE devices of the version passed to newInstance, lists them, and connects to
 * the one the user taps, then shows a connect result screen. Scans and bind checks are started
 * through the presenter, and the contract View methods here update the list and continue the
 * connect. After a connect succeeds, a Handler and an RxJava stream run a fixed handshake.
 * Notifications open two seconds later, a command is written once a packet with head byte -86
 * arrives, and success is reported once a battery packet follows that command. A 30-second handler
 * message ends the attempt as a failure if no result comes first.
 */
package com.lanvalio.hongjie.mvp.ui.fragments.scan;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.blankj.utilcode.util.CacheUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.clj.fastble.data.BleDevice;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.base.BaseMainFragment;
import com.lanvalio.hongjie.callback.BleConnectCallback;
import com.lanvalio.hongjie.callback.BleNotifyCallback;
import com.lanvalio.hongjie.entity.ScanDeviceItem;
import com.lanvalio.hongjie.mvp.contract.NewScanDeviceFragmentContract;
import com.lanvalio.hongjie.mvp.presenter.ScanDeviceFragmentPresenter;
import com.lanvalio.hongjie.mvp.ui.adapter.ScanDeviceRecyclerAdapter;
import com.lanvalio.hongjie.mvp.ui.fragments.ConnectResultFragment;
import com.lanvalio.hongjie.utils.ActivitySwitch;
import com.lanvalio.hongjie.utils.BleUtils;
import com.lanvalio.hongjie.utils.Constant;
import com.lanvalio.hongjie.utils.MassageCommand;
import com.lanvalio.hongjie.utils.SkinCommand;
import com.lanvalio.hongjie.utils.Util;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class ScanH003Fragment extends BaseMainFragment implements NewScanDeviceFragmentContract.View {

    /**
     * Handler message id that makes the handler write SkinCommand.OPEN_SLAVE_NOTIFY; it is only
     * sent with no delay.
     */
    protected static final int SEND_0C = 112;

    /**
     * Used both as the timeout message id and as its delay in milliseconds, so the timeout fires
     * 30 seconds after connectDevice posts it.
     */
    protected static final int CONNECT_TIMEOUT = 30000;
    /**
     * Likewise both message id and delay: notifications are opened 2000 ms after a connect
     * succeeds.
     */
    protected static final int OPEN_NOTIFY = 2000;
    protected View mIvScanDevice;
    protected RecyclerView mRecyclerView;
    protected ScanDeviceRecyclerAdapter mRecyclerAdapter;
    protected ObjectAnimator mAnimator;
    protected ScanDeviceFragmentPresenter mPresenter;
    protected ProgressDialog mProgressDialog;
    /**
     * Static, so it is shared by all instances; newInstance sets it before constructing the
     * fragment, and the title, scan name and result type all read it.
     */
    protected static String mDeviceVersion;
    /**
     * Set when the command is written and cleared by the first battery packet after it.
     */
    protected boolean isSend0c = false;
    /**
     * Subscription created by openNotify and disposed in connectResult.
     */
    protected Disposable mSubscribe;
    /**
     * Emitter captured on the subscribe thread; notify packets push 1 or 2 through it, and each
     * push is skipped while it is null.
     */
    protected ObservableEmitter<Integer> mEmitter;

    public static ScanH003Fragment newInstance(String version) {
        mDeviceVersion = version;
        return new ScanH003Fragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan_device, container, false);
        initView(view);
        return view;
    }

    protected void initView(View view) {
        TextView tvTitle = view.findViewById(R.id.toolbar_title);
        tvTitle.setText(getString(R.string.device_scan_title_version, mDeviceVersion));

        view.findViewById(R.id.id_back)
            .setOnClickListener(mOnClickListener);

        mIvScanDevice = view.findViewById(R.id.id_scan_device);
        mIvScanDevice.setOnClickListener(mOnClickListener);

        mRecyclerView = view.findViewById(R.id.device_recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        // Starts empty; startScan fills it.
        mRecyclerAdapter = new ScanDeviceRecyclerAdapter(null);
        mRecyclerView.setAdapter(mRecyclerAdapter);
        mRecyclerAdapter.setOnItemClickListener(mOnItemClickListener);
    }


    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The presenter is created on lazy init, so the first scan starts then without a button
        // press.
        mPresenter = new ScanDeviceFragmentPresenter(this);
        String[] deviceName = new String[]{mDeviceVersion};
        mPresenter.checkLocationIsPermission(deviceName);
    }

    protected View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();
           if (vId == R.id.id_back) {// 返回
                onBackPressedSupport();
            } else if (vId == R.id.id_scan_device) {// 扫描设备
                // A press while scanning only shows a toast, so a second scan is never started on
                // top of a running one.
                if (!BleUtils.getInstance().deviceIsScanning()) {
                    String[] deviceName = new String[]{mDeviceVersion};
                    mPresenter.checkLocationIsPermission(deviceName);
                } else {
                    ToastUtils.showShort(R.string.device_scanning);
                }
            }
        }
    };

    protected BaseQuickAdapter.OnItemClickListener mOnItemClickListener
            = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            clickAdapterItem(adapter, position);
        }
    };

    @Override
    public boolean onBackPressedSupport() {
        // Stops any running scan, then returns to the main activity and finishes this one;
        // returning false leaves the back event unconsumed.
        BleUtils.getInstance()
                .stopScanDevice();
        destroy();
        return false;
    }

    @Override
    public ScanDeviceRecyclerAdapter getAdapter() {
        return mRecyclerAdapter;
    }

    @Override
    public void connectResult(boolean isSuccess) {
        hideProgressDialog();
        // Once a result is shown the connect timeout no longer fires.
        mHandler.removeCallbacksAndMessages(null);
        // Disposing the stream stops further debounced values from reaching the consumer, so a
        // late packet cannot report a second result.
        if (mSubscribe != null) {
            mSubscribe.dispose();
            mEmitter = null;
        }
        // Replaces this fragment with the result screen; a version string containing the H003 name
        // maps to H003, any other to H001.
        startWithPop(ConnectResultFragment.newInstance(
                isSuccess ? ConnectResultFragment.CONNECT_SUCCESS : ConnectResultFragment.CONNECT_FAILURE,
                mDeviceVersion.contains(Constant.BLE_NAME.H003) ? Constant.BLE_NAME.H003 : Constant.BLE_NAME.H001));
    }

    @Override
    public void destroy() {
        // 返回MainActivity
        ActivitySwitch.gotoMainActivity();
        // 销毁当前Activiyt,将当前activity移出栈中
        _mActivity.finish();
    }

    @Override
    public void startScan() {
        // Clears the previous results, then inserts an item built with 1 at index 0 so it heads
        // the list during the scan.
        mRecyclerAdapter.setNewData(null);
        startPropertyAnim();
        ScanDeviceItem item = new ScanDeviceItem(1);
        mRecyclerAdapter.addData(0, item);
    }

    @Override
    public void stopScan(List<ScanDeviceItem> scanDeviceItems) {
        // Cancelling stops the rotation started by startPropertyAnim; the adapter then gets the
        // final list.
        mAnimator.cancel();
        mRecyclerAdapter.stopScan(scanDeviceItems);
    }

    @Override
    public void addItemData(ScanDeviceItem item) {
        mRecyclerAdapter.addData(item);
    }

    /**
     * 扫描按钮转动动画
     */
    protected void startPropertyAnim() {
        // Built once and reused, so repeated scans restart the same animator.
        if (mAnimator == null) {
            LinearInterpolator linearInterpolator = new LinearInterpolator();
            // Rotates from 0.5 to 359 degrees every 800 ms at a linear rate with infinite repeats,
            // giving a steady spin until stopScan cancels it.
            mAnimator = ObjectAnimator.ofFloat(mIvScanDevice,
                    "rotation", 0.5f, 359f);
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.setInterpolator(linearInterpolator);
            mAnimator.setDuration(800);
        }
        mAnimator.start();
    }

    /**
     * Show progressDialog
     *
     * @param title
     * @param msg
     */
    protected void showProgressDialog(String title, String msg) {
        // The dialog is built with its cancel button before it is shown, so the button appears.
        mProgressDialog = new ProgressDialog(getContext());
        // Not cancelable by back or outside touch, so the user can only close it with the 取消
        // button, which just dismisses it and does not stop the connect.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setTitle(title);
        mProgressDialog.setMessage(msg);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    /**
     * Hide progressDialog
     */
    protected void hideProgressDialog() {
        // The field is cleared only when the dialog was showing; a second call does nothing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Click adapter item
     */
    protected void clickAdapterItem(BaseQuickAdapter adapter, int position) {
        // 快速点击
        if (Util.isClickAllowed()) {
            // A network connection is checked before anything else; throttled clicks and items of
            // any view type other than 2 do nothing.
            if (!NetworkUtils.isConnected()) {
                ToastUtils.showShort(Util.getText(R.string.check_network));
                return;
            }
            // Item点击事件
            if (adapter.getItemViewType(position) == 2) {
                // Any running scan is stopped before connecting.
                BleUtils bleUtils = BleUtils.getInstance();
                if (bleUtils.deviceIsScanning()) {
                    bleUtils.stopScanDevice();
                }
                showProgressDialog(Util.getText(R.string.prompt), Util.getText(R.string.device_connecting));

                ScanDeviceItem scanDeviceItem = (ScanDeviceItem) adapter.getItem(position);
                if (scanDeviceItem == null) {
                    return;
                }
                BleDevice device = scanDeviceItem.getBleDevice();
                if (device == null) {
                    return;
                }
                // 检查设备是否已经绑定
                mPresenter.checkDeviceIsBind(device);
            }
        }
    }

    @Override
    public void deviceIsBind(boolean isBind, BleDevice bleDevice) {
        // A bound device is not connected here; the progress dialog is closed and the user is
        // offered the precise search screen instead. An unbound device goes straight to
        // connectDevice with the dialog still up.
        if (isBind) {
            hideProgressDialog();
            preciseSearchDialog(bleDevice);
        } else {
            connectDevice(bleDevice);
        }
    }

    @Override
    public void connectH003Device(BleDevice bleDevice) {
        connectDevice(bleDevice);
    }

    /**
     * 已经连接过的提示
     */
    protected void preciseSearchDialog(BleDevice bleDevice) {
        AlertDialog.Builder preciseSearchDialog = new AlertDialog.Builder(_mActivity);
        preciseSearchDialog.setTitle("提示").setMessage(R.string.precise_search_dialog_msg)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).setPositiveButton("搜索", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // Passes the device's advertised name to the precise search screen and removes
                // this fragment.
                startWithPop(PreciseSearchH003Fragment.newInstance(bleDevice.getDevice().getName()));
            }
        })
                .show()
                .setCanceledOnTouchOutside(false);
    }

    protected void connectDevice(BleDevice bleDevice) {
        // The timeout is armed before connecting; connectResult clears it with either result.
        mHandler.sendEmptyMessageDelayed(CONNECT_TIMEOUT, CONNECT_TIMEOUT);
        BleUtils.getInstance()
                .connectDevice("", bleDevice, new BleConnectCallback() {
                    @Override
                    public void onConnectSuccess() {
                        // On success the UUIDs are set, then notifications open 2 seconds later
                        // through the handler; the 30-second timeout stays armed until the
                        // handshake ends.
                        BleUtils.getInstance().setUUID();
                        mHandler.sendEmptyMessageDelayed(OPEN_NOTIFY, OPEN_NOTIFY);
                    }

                    @Override
                    public void onConnectFailure() {
                        // A failed connect reports failure at once, which also clears the pending
                        // timeout.
                        connectResult(false);
                    }
                });
    }


    protected BleNotifyCallback mBleNotifyCallback = new BleNotifyCallback() {
        @Override
        public void onNotifyCallback(byte[] data) {
            // Only the first byte selects the branch; a packet with any other head byte is
            // ignored.
            byte headByte0 = data[0];
            // Head byte -86 pushes 1, which after the debounce makes the handler write the
            // command.
            if (headByte0 == -86) {
                if (mEmitter != null) {
                    mEmitter.onNext(1);
                }
            } else if (headByte0 == MassageCommand.BATTERY_HEAD) {
                // 获取电量
                byte battery = data[2];
                // The third byte is cached as the battery level for every battery packet, whether
                // or not the handshake is waiting.
                CacheUtils.getInstance().put(Constant.BATTERY, battery);
                // Emits 2 only for the first battery packet after the command; clearing the flag
                // keeps later battery packets from emitting again.
                if (isSend0c) {
                    isSend0c = false;
                    if (mEmitter != null) {
                        mEmitter.onNext(2);
                    }
                }

            } else if (headByte0 == -62) {
                // Head byte -62 disconnects and reports failure directly, without going through
                // the debounced stream.
                BleUtils.getInstance()
                        .disconnectDevice();
                connectResult(false);
            }
        }
    };

    @SuppressLint("CheckResult")
    protected void openNotify() {
        // subscribe runs on a new thread, where it stores the emitter and opens notifications.
        // debounce passes a value only after 5 seconds with no newer one, so 1 followed by 2
        // within 5 seconds delivers only 2; values reach accept on the main thread. Example: a -86
        // packet at t=0 gives 1 at t=5 s and the command goes out; a battery packet at t=6 s gives
        // 2 at t=11 s.
        mSubscribe = Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                mEmitter = emitter;
                BleUtils.getInstance()
                        .openNotify(mBleNotifyCallback);
            }
        }).subscribeOn(Schedulers.newThread())
                .debounce(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // 1 means the device answered, so the command is written now.
                        if (integer == 1) { //  给操作指令的结果
                            mHandler.sendEmptyMessage(SEND_0C);
                        } else {
                            // Any other value ends the handshake: the pending timeout and messages
                            // are dropped and notifications stopped before the success screen is
                            // shown.
                            mHandler.removeCallbacksAndMessages(null);
                            BleUtils.getInstance()
                                    .stopNotify();
                            connectResult(true);
                        }
                    }
                });
    }

    /**
     * Handler built without an explicit Looper, so it uses the looper of the thread creating the
     * fragment; timeout, notify opening and command writing all pass through it in order.
     */
    protected Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int what = msg.what;
            // Timeout drops every other pending message, so a queued OPEN_NOTIFY or SEND_0C cannot
            // run after the failure, then disconnects and reports failure.
            if (what == CONNECT_TIMEOUT) {
                hideProgressDialog();
                mHandler.removeCallbacksAndMessages(null);
                BleUtils.getInstance()
                        .disconnectDevice();
                connectResult(false);
            } else if (what == OPEN_NOTIFY) {
                openNotify();
            } else if (what == SEND_0C) {
                // The flag is set after writing, so a battery packet arriving later completes the
                // handshake.
                BleUtils.getInstance()
                        .writeDevice(SkinCommand.OPEN_SLAVE_NOTIFY);
                isSend0c = true;
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });
}
