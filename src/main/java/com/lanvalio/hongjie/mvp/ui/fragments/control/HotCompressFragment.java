/*
 * Drives the heated neck-wrap control screen: start-box toggles, gear buttons and the timer seek
 * bar become calls on a HotCompressPresenter, and the presenter calls back through the view
 * methods here to update the remaining time, show connection, battery and fit prompts, or untick
 * the start box. The gear shown on screen, held in mGear, is turned into a temperature of 30 plus
 * 7 per gear when it is sent. Gear and timer changes reach the presenter only while the start box
 * is checked. A restore flag and the shared App.isConservation value decide whether a checked
 * change really sends start or stop. Click, toggle and gear subscriptions are collected in one
 * CompositeDisposable and cleared when the view is destroyed.
 */
package com.lanvalio.hongjie.mvp.ui.fragments.control;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxCompoundButton;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.base.App;
import com.lanvalio.hongjie.base.BaseMainFragment;
import com.lanvalio.hongjie.mvp.contract.HotCompressContract;
import com.lanvalio.hongjie.mvp.presenter.HotCompressPresenter;
import com.lanvalio.hongjie.mvp.ui.activitys.ControlActivity;
import com.lanvalio.hongjie.mvp.ui.fragments.DeviceDetailsFragment;
import com.lanvalio.hongjie.mvp.ui.fragments.HotCompressDialogFragment;
import com.lanvalio.hongjie.mvp.ui.views.HotCompressDialog;
import com.lanvalio.hongjie.utils.ActivitySwitch;
import com.lanvalio.hongjie.utils.BleUtils;
import com.lanvalio.hongjie.utils.Constant;
import com.lanvalio.hongjie.utils.Util;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;
import com.xw.repo.BubbleSeekBar;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class HotCompressFragment extends BaseMainFragment implements HotCompressContract.View {

    private TextView mHotCompressTvTime, mTvTemp;
    /**
     * Current gear, kept between 1 and 10 by the add and less buttons; the restore path sets it
     * from the device's level, which can lie outside that range.
     */
    private int mGear = 1;
    /**
     * Holds the Rx subscriptions made in initView so onDestroyView can cancel them in one clear
     * call.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();
    private HotCompressPresenter mPresenter;
    private HotCompressDialog mHotCompressDialog;
    /**
     * Set when the user accepts restoring a previous session, so the next start-box change takes
     * the restore branch of the checked-change subscriber instead of sending start directly; that
     * branch clears it again.
     */
    private boolean isHaveLastHotCompressState = false;
    private IndicatorSeekBar mSeekBar;
    private CheckBox mCheckBoxStart;
    private ProgressDialog mProgressDialog;
    /**
     * Non-null only while the not-fitted prompt is open, which stops a second copy from being
     * shown; both of its buttons reset it to null.
     */
    private HotCompressDialogFragment mDialogFragment;
    private Toolbar mToolbar;

    public static HotCompressFragment newInstance() {
        return new HotCompressFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hot_compress, container, false);
        initView(view);
        mPresenter = new HotCompressPresenter(this);
        return view;
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        SPUtils.getInstance().getBoolean(Constant.HOT_COMPRESS_SHOWDIALOG, true);

        // 开启通知，等待接收加热颈托的数据
        mPresenter.openNotify();
    }

    private void initView(View view) {
        // The back arrow runs the same navigation as the system back key.
        Disposable disposableBack = RxView.clicks(view.findViewById(R.id.id_back))
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // 设置界面监听返回按钮
                        onBackPressedSupport();
                    }
                });
        // The Bluetooth icon opens the device details screen through startBrotherFragment.
        Disposable disposableBlue = RxView.clicks(view.findViewById(R.id.iv_bluetooth)).subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                //点击了蓝牙图标
                startBrotherFragment(DeviceDetailsFragment.newInstance());
            }
        });

        mDisposables.add(disposableBack);
        mDisposables.add(disposableBlue);
        mTvTemp = view.findViewById(R.id.id_hot_compress_temp);
        mHotCompressTvTime = view.findViewById(R.id.id_hot_compress_time);
        // Initial display is gear 1 and a zero remaining time until the presenter reports one.
        mTvTemp.setText(getMassageLevel(1));
        mHotCompressTvTime.setText(Util.parseMassageTime(0));

        mCheckBoxStart = view.findViewById(R.id.cb_hot_compress_start);
        // checkedChanges emits the current state as soon as it is subscribed; skip(1) drops that
        // value so only real toggles send start or stop.
        Disposable disposableStart = RxCompoundButton.checkedChanges(mCheckBoxStart).skip(1).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {

                // 判断是否存在上次加热颈托状态
                if (!isHaveLastHotCompressState) {
                    switchHotCompress(aBoolean);
                } else {
                    // 当设备之前处于保温加温状态时也需要处理开启和关闭的指令
                    if (App.isConservation) {
                        switchHotCompress(aBoolean);
                    }
                    // After restore, the first checked change sends start only if
                    // App.isConservation was already true; clearing the flag here sends later
                    // toggles down the normal branch.
                    isHaveLastHotCompressState = false;
                    App.isConservation = true;
                }
            }
        });
        mDisposables.add(disposableStart);
        // 显示 1 档并按默认档位发送温度
        showGear(mGear);
        sendGearTemperature(mGear);

        // share() gives each button one upstream subscription, so the gear changes once per tap
        // even though the merged gearClick stream is subscribed twice, by buffer and by debounce.
        Observable<Object> addClick = RxView.clicks(view.findViewById(R.id.id_hot_compress_iv_add))
                .doOnNext(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Upper limit: at gear 10 a tap only shows a toast and mGear stays 10.
                        if (mGear >= 10) {
                            ToastUtils.showShort(R.string.highes_gear);
                        } else {
                            showGear(++mGear);
                        }
                    }
                }).share();

        Observable<Object> lowClick = RxView.clicks(view.findViewById(R.id.id_hot_compress_iv_less))
                .doOnNext(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Lower limit: at gear 1 a tap only shows a toast and mGear stays 1.
                        if (mGear <= 1) {
                            ToastUtils.showShort(R.string.lowest_gear);
                        } else {
                            showGear(--mGear);
                        }
                    }
                }).share();
        // 联结加减按钮的观察者

        Observable<Object> gearClick = Observable.merge(lowClick, addClick);

        // 加减按钮发送的事件被防抖动操作符处理，将过了500毫秒的事件返回并将事件缓存到集合中

        Observable<List<Object>> debounce = gearClick.buffer(gearClick.debounce(500, TimeUnit.MILLISECONDS));
        // buffer collects taps and releases them once 500 ms pass with no new tap; the list is
        // dropped and only the gear at that moment is sent. Example: three quick taps on add from
        // gear 2 show 3, 4 and 5 at once but send one temperature, 30 + 5 * 7 = 65.
        Disposable disposable = debounce.map(new Function<List<Object>, Integer>() {
            @Override
            public Integer apply(List<Object> o) throws Exception {
                return mGear;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                sendGearTemperature(integer);

            }
        });

        mDisposables.add(disposable);
        mToolbar = view.findViewById(R.id.toolbar);

        mSeekBar = view.findViewById(R.id.id_not_compress_IndicatorSeekBar);
        // Only the released position is used; intermediate seek positions send nothing.
        mSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // 获取最终结果并发送给 mPresenter,
                // 需当按钮开启后才可以修改并发送设置时间
                int progress = seekBar.getProgress();
                if (mCheckBoxStart.isChecked()) {
                    mPresenter.settingHotCompressTime(progress);
                }
            }
        });

    }

    private BubbleSeekBar.OnProgressChangedListenerAdapter mOnProgressChangedListenerAdapter = new BubbleSeekBar.OnProgressChangedListenerAdapter() {
        @Override
        public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
            super.getProgressOnActionUp(bubbleSeekBar, progress, progressFloat);
            if (mCheckBoxStart.isChecked()) {
                mPresenter.settingHotCompressTime(progress);
            }
        }
    };

    // 显示当前档位
    public void showGear(int gear) {
        mTvTemp.setText(getMassageLevel(gear));
    }

    // 根据档位计算温度值，开启状态下发送给设备
    private void sendGearTemperature(int gear) {
        // Maps gear to temperature linearly: gear 1 gives 37 and gear 10 gives 100; the restore
        // dialog inverts this with (level - 30) / 7.
        int temperature = 30 + gear * 7;
        if (mCheckBoxStart.isChecked()) {
            mPresenter.updateHotCompressLevel(temperature);
        }
    }

    // 发送开关加热颈托指令
    private void switchHotCompress(Boolean isCheck) {
        // Starting also sends the seek bar's current timer, so the device gets gear and duration
        // together; App.isConservation records the on state for other code that reads it.
        if (isCheck) {
            // 发送默认档位
            // startHotCompress receives the gear number, not the temperature that
            // sendGearTemperature computes.
            mPresenter.startHotCompress(mGear);
            // 发送定时事件给 Presenter
            int progress = mSeekBar.getProgress();
            mPresenter.settingHotCompressTime(progress);
            App.isConservation = true;
        } else {
            mPresenter.stopHotCompress();
            App.isConservation = false;
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        // Always opens the main activity and consumes the back press by returning true; the host
        // activity is finished only when the Bluetooth device is not connected.
        ActivitySwitch.gotoMainActivity();
        BleUtils bleUtils = BleUtils.getInstance();
        if (!bleUtils.deviceIsConnected()) {
            _mActivity.finish();
        }
        return true;
    }

    private SpannableStringBuilder getMassageLevel(int position) {
        // Builds the gear label: the number at 80 dp, a 20-unit gap, then the unit character at 23
        // dp, all bold and white.
        SpanUtils spanUtils = new SpanUtils()
                .append(String.valueOf(position)).setFontSize(80, true).setBold().setForegroundColor(Color.WHITE)
                .appendSpace(20).append("档").setFontSize(23, true).setBold().setForegroundColor(Color.WHITE);
        return spanUtils.create();
    }

    private void showDialog() {
        if (mHotCompressDialog == null) {
            View dialogView = View.inflate(_mActivity, R.layout.layout_hot_compress_dialog, null);
            mHotCompressDialog = new HotCompressDialog(_mActivity, 100, 200, dialogView, R.style.HotCompress_dialog);
            final CheckBox checkBox = dialogView.findViewById(R.id.id_dialog_selected);
            View tvDismiss = dialogView.findViewById(R.id.id_dialog_dismiss);
            tvDismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean selected = checkBox.isChecked();
                    SPUtils.getInstance().put(Constant.HOT_COMPRESS_SHOWDIALOG, !selected);
                    mHotCompressDialog.dismiss();
                }
            });
        }
        mHotCompressDialog.show();
    }

    public void startBrotherFragment(BaseMainFragment targetFragment) {
        start(targetFragment);

    }

    private void hideDialog() {
        if (mHotCompressDialog != null) {
            mHotCompressDialog.dismiss();
        }
    }

    // 刷新加热颈托界面剩余时间
    @Override
    public void setTvMassageTime(final long differenceTime) {
        // Posting through the TextView makes the update run on the UI thread whichever thread
        // calls this; the long is cut to int before formatting.
        mHotCompressTvTime.post(new Runnable() {
            @Override
            public void run() {
                mHotCompressTvTime.setText(Util.parseMassageTime((int) differenceTime));
            }
        });
    }

    //  处理未贴合 / 中途断开 贴合的弹窗
    @Override
    public void showNotConnectHeatingDialog() {
        // Unticking runs the checked-change subscriber, which sends stop when no restore is
        // pending; the positive button ticks the box again, sending a fresh start with the current
        // gear and timer.
        mCheckBoxStart.setChecked(false);
        if (mDialogFragment == null) {
            mDialogFragment = new HotCompressDialogFragment();
            mDialogFragment.show(Util.getText(R.string.prompt), "加热膜未贴合好", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mCheckBoxStart.setChecked(true);
                    dialog.dismiss();
                    mDialogFragment = null;
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    mDialogFragment = null;
                }
            }, getFragmentManager());
        }
    }

    // 加热结束(时间到 / 温度过高) 关闭加热
    @Override
    public void stopHotCompress() {
        // Only unticks the box; the checked-change subscriber then sends stop and clears
        // App.isConservation, unless a restore is pending.
        mCheckBoxStart.setChecked(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Presenter teardown and clear run together so no click, toggle or gear subscription
        // outlives the view.
        mPresenter.onDestroy();
        mDisposables.clear();
    }

    @Override
    public void showReconnectDialog() {
        // Cancel leaves the screen through onBackPressedSupport; the reconnect button shows a
        // progress dialog that cannot be dismissed by touching outside and stays until
        // hideProgressDialog is called.
        new AlertDialog.Builder(_mActivity)
                .setTitle(null)
                .setMessage(R.string.dialog_message_connect)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onBackPressedSupport();
                    }
                })
                .setPositiveButton("去连接", new DialogInterface.OnClickListener() {
                    // 重连设备
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showProgressDialog("提示", "正在尝试重连...");
                        mPresenter.reconnect();
                    }
                }).show().setCanceledOnTouchOutside(false);
    }

    private void showProgressDialog(String title, String message) {
        // One dialog is reused: it is created on the first call against the top activity, and
        // updated in place when it is already showing.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(ActivityUtils.getTopActivity(), title, message, false);
        } else if (mProgressDialog.isShowing()) {
            mProgressDialog.setTitle(title);
            mProgressDialog.setMessage(message);
        }
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    /**
     * 取消 ProgressDialog
     */
    @Override
    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            // Clearing the reference makes the next showProgressDialog build a new dialog.
            mProgressDialog = null;
        }
    }

    @Override
    public void showDisReconnectDialog() {
        // Both choices finish the host activity: cancel goes to the main screen, OK to device
        // scanning for the H004 device type.
        new AlertDialog.Builder(_mActivity)
                .setTitle(null)
                .setMessage(R.string.dialog_message_disconnect)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        ActivitySwitch.gotoMainActivity();

                        _mActivity.finish();
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // 跳转到设备选择页面
                        ActivitySwitch.gotoScanDeviceActivity(_mActivity, Constant.BLE_NAME.H004);
                        _mActivity.finish();
                    }
                }).show().setCanceledOnTouchOutside(false);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        setWhiteNavigationBar();
    }

    public void setWhiteNavigationBar() {
        // Casts the host to ControlActivity, so this fragment must be hosted there; the toolbar
        // serves as the title bar for the immersion setup.
        int colorInt = ((ControlActivity) _mActivity).getNavigationBarColor();
        ((ControlActivity) _mActivity).getImmersionBar()
                .titleBar(mToolbar)
                .keyboardEnable(true)
                .navigationBarWithKitkatEnable(false)
                .navigationBarColorInt(colorInt)
                .init();
        Util.setDarkNavigationIcon(getActivity(), true);
    }

    @Override
    public void showRestoreLastHotCompressStateDialog(final HotCompressPresenter.LastHotCompressData hotCompressData) {
        new AlertDialog.Builder(_mActivity)
                .setTitle(null)
                .setMessage(R.string.dialog_message_last_hotcompress_state)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining sends stop to the device and leaves the screen state
                        // unchanged.
                        mPresenter.stopHotCompress();
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Set before ticking the box so the resulting checked change takes the
                        // restore branch.
                        isHaveLastHotCompressState = true;
                        dialog.dismiss();
                        int lastLevel = hotCompressData.mLevel;
                        // Turns the saved temperature back into a gear by inverting 30 + gear * 7;
                        // integer division rounds down, so 51 gives (51 - 30) / 7 = 3.
                        int level = (lastLevel - 30) / 7;
                        mGear = level;
                        showGear(level);
                        mCheckBoxStart.setChecked(true);
                        int lastTime = hotCompressData.mSettingTime;
                        int deviceTime = hotCompressData.mTimeLeft;
                        mSeekBar.setProgress(lastTime);
                        // Back-dates the start by the minutes already used so the presenter's
                        // countdown matches the device. Example: a 30 minute setting with 10 left
                        // gives a start 20 minutes, 1,200,000 ms, before now.
                        long startTime = System.currentTimeMillis() - (lastTime - deviceTime) * 60 * 1000;
                        mPresenter.startLastHotCompress(level, startTime);
                        // The device's remaining minutes, not the original setting, are sent as
                        // the new timer.
                        mPresenter.settingHotCompressTime(deviceTime);
                    }
                }).show().setCanceledOnTouchOutside(false);
    }

    @Override
    public void showBatteryLowDialog() {
        new AlertDialog.Builder(getActivity())
                .setMessage("设备电量低于20%，为不影响正常使用，请尽快充电")
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }
}
