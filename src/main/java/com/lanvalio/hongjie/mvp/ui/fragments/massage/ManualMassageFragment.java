/*
 * Runs manual massage on a connected Bluetooth device. The screen has a start toggle, gear buttons
 * limited to 1–3 and an image that cycles the massage side. Each toggle change locks the toggle
 * for one second and checks the connection. It then reads the shared App.isConservation and
 * App.massageModelID flags before switchMassage sends the gear and a start or stop to the
 * presenter and runs the wave animation. EventBus mode-switch and disconnect events stop manual
 * massage and uncheck the toggle. Time and device updates from the presenter are passed on to the
 * parent H001ControlFragment's presenter.
 */
package com.lanvalio.hongjie.mvp.ui.fragments.massage;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.clj.fastble.data.BleDevice;
import com.jakewharton.rxbinding2.widget.RxCompoundButton;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.base.App;
import com.lanvalio.hongjie.base.BaseMainFragment;
import com.lanvalio.hongjie.event.DeviceDisconnectEvent;
import com.lanvalio.hongjie.event.MassageModeSwitchEvent;
import com.lanvalio.hongjie.mvp.contract.ManualMassageContract;
import com.lanvalio.hongjie.mvp.presenter.ManualMassagePresenter;
import com.lanvalio.hongjie.mvp.ui.fragments.control.H001ControlFragment;
import com.lanvalio.hongjie.mvp.ui.views.ManualWaveView;
import com.lanvalio.hongjie.utils.BleUtils;
import com.lanvalio.hongjie.utils.Util;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 手动按摩
 */

public class ManualMassageFragment extends BaseMainFragment implements ManualMassageContract.View {
    private static final int LESS_GEAR = 1;//1档
    private static final int TOP_GEAR = 3;//3档
    /**
     * Message code matched only in mHandler's callback, where it re-enables the start toggle.
     */
    private static final int UNLOCK_START = 888;

    private TextView mMassageLevel, mTvMassageTime;
    private CheckBox mCheckBoxStart;
    /**
     * Current gear, starting at 1; the click listener keeps it between LESS_GEAR and TOP_GEAR.
     */
    private int mMassageGearCount = 1;
    private ImageView mMassage2;
    private ManualMassagePresenter mPresenter;
    private ManualWaveView mManualWaveView;
    /**
     * Read only in the isConservation branch of the toggle handler. A positive value starts
     * massage and is then set to -1, so the next toggle in that branch stops instead.
     */
    private long mMassageTime;//按摩时间
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    /**
     * The callback returns false, so Handler's own handleMessage also runs after it.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == UNLOCK_START) {
                mCheckBoxStart.setClickable(true);
                mCheckBoxStart.setFocusable(true);
            }
            return false;
        }
    });


    /**
     * The arguments bundle is empty and nothing in this class reads it.
     */
    public static ManualMassageFragment newInstance() {
        ManualMassageFragment fragment = new ManualMassageFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manual_message, container, false);
        // Registered here and unregistered in onDestroyView, so the two subscriber methods receive
        // events only while the view exists.
        EventBus.getDefault().register(this);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mMassageLevel = (TextView) view.findViewById(R.id.id_manual_massage_level);
        mTvMassageTime = (TextView) view.findViewById(R.id.id_manual_massage_time);
        mCheckBoxStart = (CheckBox) view.findViewById(R.id.id_manual_massage_bottom_start);
        mMassageLevel.setText(getMassageLevel(mMassageGearCount));
        view.findViewById(R.id.id_manual_massage_bottom_less).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.id_manual_massage_bottom_add).setOnClickListener(mOnClickListener);
        mMassage2 = (ImageView) view.findViewById(R.id.id_manual_iv_massage2);
        mMassage2.setOnClickListener(mOnClickListener);

        // skip(1) drops the value RxCompoundButton emits at subscription time, so only later
        // changes run this consumer. That includes the setChecked(false) calls made elsewhere in
        // this class.
        Disposable checkedChanges = RxCompoundButton.checkedChanges(mCheckBoxStart).skip(1).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean isChecked) throws Exception {
                // The toggle is locked for one second to stop rapid taps from sending overlapping
                // start and stop commands. The UNLOCK_START message in mHandler unlocks it.
                mCheckBoxStart.setClickable(false);
                mCheckBoxStart.setFocusable(false);
                mHandler.sendEmptyMessageDelayed(UNLOCK_START, 1000);
                // When the device is not connected, the toggle is forced back to unchecked. If it
                // was checked, that change runs this consumer once more with false, which shows
                // the toast again.
                if (checkBleIsConnect()) {
                    // Outside the conservation state, the toggle maps directly to start or stop.
                    if (!App.isConservation) {
                        if (isChecked) {//开始手动按摩
                            switchMassage(true);
                        } else {//结束手动按摩
                            switchMassage(false);
                        }
                    } else {
                        // massageModelID 1 means manual massage is the active mode.
                        if (App.massageModelID == 1) {//当前是手动按摩
                            if (mMassageTime > 0) {
                                switchMassage(true);
                                mMassageTime = -1;
                            } else {
                                switchMassage(false);
                            }
                        } else {//其他模式,先切换模式,再开始手动按摩
                            // Posting this event also reaches onMassageModeSwitchEvent here, but
                            // that handler does nothing because the mode is not 1. Manual massage
                            // then starts one second later.
                            EventBus.getDefault().post(new MassageModeSwitchEvent());
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    switchMassage(true);
                                }
                            }, 1000);
                        }
                    }
                } else {
                    mCheckBoxStart.setChecked(false);
                }
            }
        });

        // Kept so that onDestroyView can dispose the subscription.
        mDisposables.add(checkedChanges);
        mManualWaveView = (ManualWaveView) view.findViewById(R.id.manual_wave_view);
        initWaveView();
    }

    /**
     * wave
     */
    private void initWaveView() {
        mManualWaveView.setDuration(4000);
        mManualWaveView.setSpeed(250);
        mManualWaveView.setMaxRadiusRate(1.2f);
        mManualWaveView.setStyle(Paint.Style.FILL);
        mManualWaveView.setMaxRadius(720f);
        mManualWaveView.setColor(ContextCompat.getColor(_mActivity, R.color.color_white));
        mManualWaveView.setInterpolator(new LinearOutSlowInInterpolator());
    }

    /**
     * 切换按摩状态
     *
     * @param isStart t:开始按摩    f:结束按摩
     */
    private void switchMassage(boolean isStart) {
        if (isStart) {

            // The gear is sent before startMassage. On stop, 0 is sent before stopMassage.
            mPresenter.setMassageValue(mMassageGearCount);
            mPresenter.startMassage();
            mManualWaveView.start();
            App.massageModelID = 1;
        } else {//结束按摩
            mPresenter.setMassageValue(0);
            mPresenter.stopMassage();
            mManualWaveView.stop();
            App.massageModelID = 0;
        }
        // Mirrors the last switch: true after a start, false after a stop.
        App.isConservation = isStart;
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The presenter exists only after lazy init. Until then, mPresenter is null.
        mPresenter = new ManualMassagePresenter(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null check, because onLazyInitView may never have run for this view.
        if (mPresenter != null)
            mPresenter.onDestroy();
        // clear() disposes the checked-change subscription but leaves the container usable, so a
        // recreated view can add a new one. Pending handler messages, a delayed start included,
        // are removed too.
        mDisposables.clear();
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setTvMassageTime(final long time) {
        // Posting to the TextView sets the text on the UI thread whichever thread calls this. The
        // cast to int keeps only the low 32 bits of the time.
        mTvMassageTime.post(new Runnable() {
            @Override
            public void run() {
                mTvMassageTime.setText(Util.parseMassageTime((int) time));
            }
        });
    }

    /**
     * messagelevel
     */
    private SpannableStringBuilder getMassageLevel(int level) {
        // For level 2, the result is "2" at font size 80 (dp) followed by a 20-unit space, then
        // "档" at size 23. Both parts are bold and white.
        return new SpanUtils().append(String.valueOf(level)).setFontSize(80, true).setBold().setForegroundColor(Color.WHITE).appendSpace(20).append("档").setFontSize(23, true).setBold().setForegroundColor(Color.WHITE).create();
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // While the toggle is unchecked, a gear change is only shown. switchMassage sends it
            // at the next start.
            boolean isClickStart = mCheckBoxStart.isChecked();
            if (id == R.id.id_manual_massage_bottom_less) {
                // At gear 1, "less" shows a toast and the gear stays 1. At gear 2, it drops to 1
                // before it is displayed.
                if (mMassageGearCount > LESS_GEAR) {
                    mMassageLevel.setText(getMassageLevel(--mMassageGearCount));
                    if (isClickStart)
                        mPresenter.setMassageValue(mMassageGearCount);
                } else {
                    ToastUtils.showShort("当前已经是最低档");
                }

            } else if (id == R.id.id_manual_massage_bottom_add) {
                // At gear 3, "add" shows a toast. Below 3, the gear is incremented first and then
                // displayed.
                if (mMassageGearCount < TOP_GEAR) {
                    mMassageLevel.setText(getMassageLevel(++mMassageGearCount));
                    if (isClickStart)
                        mPresenter.setMassageValue(mMassageGearCount);
                } else {
                    ToastUtils.showShort("当前已经是最高档");
                }
            } else if (id == R.id.id_manual_iv_massage2) {
                // Changing the side is only allowed while the toggle is checked.
                if (isClickStart) {
                    clickMassage2();
                } else {
                    ToastUtils.showShort("请先开始按摩");
                }
            }
        }
    };


    /**
     * 点击massage2
     */
    private void clickMassage2() {
        int direction = mPresenter.getDirection();
        // Moves to the next of three directions: 0→1, 1→2, 2→0.
        setMessage2Background((direction + 1) % 3);
    }

    /**
     * 设置背景
     */
    private void setMessage2Background(int direction) {
        int res;
        // 0 and 2 get the two highlighted images. Any other value, 1 included, gets the default
        // image and sends 1 to the presenter.
        switch (direction) {
            case 0:
                res = R.drawable.manual_iv_message2_check1;
                mPresenter.setLeftOrRightMassage(0);
                break;
            case 2:
                res = R.drawable.manual_iv_message2_check;
                mPresenter.setLeftOrRightMassage(2);
                break;
            default:
                res = R.drawable.manual_iv_message2;
                mPresenter.setLeftOrRightMassage(1);
                break;
        }

        mMassage2.setImageDrawable(ContextCompat.getDrawable(_mActivity, res));
    }

    @Override
    public void bindDevice(BleDevice bindDevice) {
        // Casts the parent, so this throws ClassCastException unless the fragment is hosted inside
        // H001ControlFragment.
        H001ControlFragment fragment = (H001ControlFragment) getParentFragment();
        fragment.mPresenter.bindDevice(bindDevice);
    }


    @Override
    public void uploadMassageTime(long time, long maxTime) {
        // Hands time and maxTime unchanged to the parent's presenter.
        H001ControlFragment fragment = (H001ControlFragment) getParentFragment();
        fragment.mPresenter.uploadMassageTime(time, maxTime);
    }

    /**
     * 检测设备是否已连接
     *
     * @return false : 没有链接    true:连接中
     */
    private boolean checkBleIsConnect() {
        // A toast is shown only in the disconnected case. The caller decides how to reset the
        // toggle.
        boolean deviceIsConnected = BleUtils.getInstance().deviceIsConnected();
        if (!deviceIsConnected)
            ToastUtils.showShort(Util.getText(R.string.device_is_dissconnect));
        return deviceIsConnected;
    }

    /**
     * 按摩模式切换,如果当前是手动按摩,就结束手动按摩
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMassageModeSwitchEvent(MassageModeSwitchEvent event) {
        // Acts only when manual mode is active. Other modes ignore the event here.
        if (App.massageModelID == 1) {
            switchMassage(false);
            mCheckBoxStart.setChecked(false);
        }
    }

    /**
     * 监听断开连接
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceDisconnectEvent(DeviceDisconnectEvent event) {
        // Keyed on the toggle state rather than massageModelID, so a checked toggle is always
        // stopped and unchecked when the device disconnects.
        if (mCheckBoxStart.isChecked()) {
            switchMassage(false);
            mCheckBoxStart.setChecked(false);
        }
    }
}
