/*
 * Runs a heat-compress session on the BLE device. It turns a level into a heating temperature,
 * times the session with a countdown, and uploads time and energy figures when a session longer
 * than one minute stops. Every command goes through writeData, which hex-encodes it onto a list
 * that an RxJava interval drains at one item per 500 ms. Once notifications work, a chain of
 * queries (state, heating time, setting time) rebuilds the last session, and the user is offered a
 * restore if the device is bound. Notify frames also refresh the cached battery level.
 */
package com.lanvalio.hongjie.mvp.presenter;

import com.blankj.utilcode.util.CacheUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.utils.HexUtil;
import com.lanvalio.hongjie.callback.BleConnectCallback;
import com.lanvalio.hongjie.callback.BleDisConnectCallback;
import com.lanvalio.hongjie.callback.BleNotifyCallback;
import com.lanvalio.hongjie.conf.GreenDaoManager;
import com.lanvalio.hongjie.mvp.contract.HotCompressContract;
import com.lanvalio.hongjie.mvp.model.HotCompressModel;
import com.lanvalio.hongjie.utils.BleUtils;
import com.lanvalio.hongjie.utils.Constant;
import com.lanvalio.hongjie.utils.CountDownTimerUtil;
import com.lanvalio.hongjie.utils.HotCompressCommand;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class HotCompressPresenter implements HotCompressContract.Presenter {
    private HotCompressContract.View mView;
    private long mStartTime = 0;
    private static final long ONE_SECOND = 1000;
    private CountDownTimerUtil mCountDownTimerUtil;
    private final HotCompressCommand mHotCompressCommand;
    private int mHeatingTemperature;
    private Disposable mSendDeviceObservable;
    /**
     * Lets the low-battery dialog appear only once per presenter instance.
     */
    private boolean showBatteryLowDialog = true;
    private BleNotifyCallback mBleNotifyCallback = new BleNotifyCallback() {
        @Override
        public void onNotifyCallback(byte[] bytes) {
            // Only frames whose first byte is 0x06 are parsed; all others are ignored.
            if (bytes[0] == 0x06) {
                parseReceivedData(bytes);
            }
        }

        @Override
        public void onNotifySuccess() {
            // Starts the restore query chain as soon as notifications are working.
            getLastHotCompressState();
        }
    };
    private int mLastHotCompressLevel = 0;
    private BleDisConnectCallback mBleDisConnectCallback = new BleDisConnectCallback() {
        @Override
        public void onDisConnected() {
            mView.showReconnectDialog();
        }

        @Override
        public void onConnectFailure() {

        }

        @Override
        public void onConnectSuccess() {
        }
    };
    private HotCompressModel mModel;
    /**
     * Queue of hex-encoded commands. Entry i is sent on interval tick i, so the order of writeData
     * calls is the send order.
     */
    private ArrayList<String> mSendDataLists = new ArrayList<>();

    public HotCompressPresenter(HotCompressContract.View view) {
        mView = view;
        mHotCompressCommand = HotCompressCommand.getInstance();
        mModel = new HotCompressModel(this);
    }

    @Override
    public void openNotify() {
        BleUtils.getInstance().openNotify(mBleNotifyCallback);
        BleUtils.getInstance().setBleDisConnectCallback(mBleDisConnectCallback);

    }

    @Override
    public void startHotCompress(int level) {
        // Level maps linearly to temperature: level 0 gives 30, and level 2 gives 30 + 14 = 44.
        mHeatingTemperature = 30 + (7 * level);
        startTimer(System.currentTimeMillis());
        writeData(mHotCompressCommand.heating(mHeatingTemperature));

    }

    @Override
    public void startLastHotCompress(int level, long startTime) {
        mHeatingTemperature = 30 + (7 * level);
        // Resumes a session without sending a heating command; the timer measures from the given
        // start time.
        startTimer(startTime);
    }

    @Override
    public void stopHotCompress() {
        if (mStartTime != 0) {
            long curTime = System.currentTimeMillis();
            // Sessions of a minute or less stop without an upload. For level 2 held 120 s, level =
            // (44 − 30) / 7 = 2, and kcal = 120 × 44 × 4 / 100 = 211 in integer math.
            if ((curTime - mStartTime) > 60000L) {
                int level = (mHeatingTemperature - 30) / 7;
                long massageTime = (curTime - mStartTime) / 1000;
                long kcal = massageTime * (30 + (7 * level)) * 4 / (100);
                BleDevice bleDevice = BleUtils.getInstance().getBleDevice();
                mModel.uploadHotCompressTime(bleDevice, mStartTime, curTime, massageTime, kcal, level);
            }
            stopTimer();
            mStartTime = 0;
            mView.setTvMassageTime(mStartTime);
        }
        // Both branches leave mStartTime at 0, so this always sends heating(0), even when no
        // session was running.
        byte[] data = mHotCompressCommand.heating((int) mStartTime);
        writeData(data);
    }

    @Override
    public void updateHotCompressLevel(int temperature) {
        // Stores the temperature as given, and stopHotCompress later derives the level from it as
        // (t − 30) / 7.
        mHeatingTemperature = temperature;
        byte[] data = mHotCompressCommand.heating(temperature);
        writeData(data);
    }

    private void parseReceivedData(byte[] data) {
        byte head = data[0];
        byte type = data[1];
        // Index 3 is read before the type is checked, so every parsed frame needs at least four
        // bytes; type 0x2 also reads index 5.
        byte parameter = data[3];
        if (type == 0xf) {
            byte battery = data[2];
            CacheUtils.getInstance().put(Constant.BATTERY, battery);
            // The level is cached on every battery frame, and the dialog fires at 20 or below.
            if (battery <= 20 && showBatteryLowDialog) {
                mView.showBatteryLowDialog();
                showBatteryLowDialog = false;
            }
        } else {
            // A parameter of -1 on any non-battery frame shows the not-connected dialog and stops
            // parsing.
            if (parameter == -1) {
                mView.showNotConnectHeatingDialog();
                return;
            }
            if (type == 0x2) {
                byte state = data[2];
                // State 0x2 with a nonzero level starts a fresh restore record and asks for the
                // heating time. The battery at index 5 is cached either way.
                if (state == 0x2) {
                    if (parameter != 0) {
                        mHotCompressData = new LastHotCompressData();
                        mHotCompressData.mLevel = parameter;
                        getLastHotCompressTime();
                    }
                }
                byte battery = data[5];
                CacheUtils.getInstance().put(Constant.BATTERY, battery);
            } else if (type == 0x4) {
                if (mHotCompressData != null) {
                    mHotCompressData.mTimeLeft = parameter;
                }
                // The setting-time query is sent even when no restore record exists.
                getLastHotCompressSettingTime();

            } else if (type == 0x5) {
                if (mHotCompressData != null) {
                    mHotCompressData.mSettingTime = parameter;
                    // The record is complete only here, after the type 0x2 and 0x4 replies have
                    // filled the level and the time left.
                    showRestoreLastHotCompressStateDialog(mHotCompressData);
                }
            }

        }
    }

    /**
     * Filled step by step by the query replies: level, time left, then set time.
     */
    public class LastHotCompressData {
        public int mLevel;
        public int mTimeLeft;
        public int mSettingTime;

    }

    private LastHotCompressData mHotCompressData;

    private void startTimer(long startTime) {
        mStartTime = startTime;
        // The countdown is built and started only on the first call, running ten minutes (600000
        // ms) with one tick per second. Later calls only move mStartTime.
        if (mCountDownTimerUtil == null) {
            //用于计数
            mCountDownTimerUtil = new CountDownTimerUtil(10 * 60 * 1000, ONE_SECOND) {
                @Override
                public void onTick(long millisUntilFinished) {
                    mView.setTvMassageTime(millisUntilFinished);
                    long curTime = System.currentTimeMillis();
                    // From one minute into the session, each tick binds the device through the
                    // model unless its colon-free MAC is already recorded as bound.
                    if ((curTime - mStartTime) >= 60000L) {
                        BleDevice bleDevice = BleUtils.getInstance().getBleDevice();
                        String mac = bleDevice.getMac().replace(":", "");
                        if(!GreenDaoManager.getInstance().checkDeviceIsBind(mac)){
                            mModel.bindDevice(bleDevice);
                        }
                    }
                }

                @Override
                public void onFinish() {
                    // When the countdown runs out, the view is told to stop the session.
                    mView.stopHotCompress();
                    mView.setTvMassageTime(0L);
                }
            };
            mCountDownTimerUtil.start();
        }
    }

    private void stopTimer() {
        if (mCountDownTimerUtil != null) {
            // 停止计数
            mCountDownTimerUtil.cancel();
        }
    }

    @Override
    public void onDestroy() {
        stopTimer();
        sendDataObservableDispose();
    }

    /**
     * 获取热敷仪上次状态
     */
    private void getLastHotCompressState() {
        byte[] data = HotCompressCommand.getInstance().getLastHotCompressState();
        writeData(data);
    }

    /**
     * 获取上次状态为开时，获取加热时间查询
     */
    private void getLastHotCompressTime() {
        byte[] data = HotCompressCommand.getInstance().getLastHotCompressTime();
        writeData(data);
    }

    /**
     * 获取上次状态为开时，获取设置时间查询
     */
    private void getLastHotCompressSettingTime() {
        byte[] data = HotCompressCommand.getInstance().getLastHotCompressSettingTime();
        writeData(data);
    }

    /**
     * Commands are never written directly. They join the queue, so at most one goes out per 500 ms
     * tick.
     */
    private void writeData(byte[] data) {
        String sendData = HexUtil.encodeHexStr(data);
        mSendDataLists.add(sendData);
        sendDataObservable();
    }

    /**
     * 设定时间
     */
    public void settingHotCompressTime(int minute) {
        // Needs the countdown to exist, so startTimer must have run first. The countdown restarts
        // with the new length; for example, 15 minutes gives 15 × 60 × 1000 = 900000 ms.
        byte[] data = mHotCompressCommand.settingHotCompressTime(minute);
        writeData(data);
        mCountDownTimerUtil.cancel();
        mCountDownTimerUtil.setCountdownInterval(ONE_SECOND);
        mCountDownTimerUtil.setMillisInFuture(minute * 60 * 1000);
        mCountDownTimerUtil.start();
    }

    public void reconnect() {
        BleUtils.getInstance().initDisconnectScanRule(new BleConnectCallback() {

            @Override
            public void onConnectSuccess() {
                mView.hideProgressDialog();
                String reconnect_success = "";
                ToastUtils.showShort(reconnect_success);
                openNotify();
            }

            @Override
            public void onConnectFailure() {
                mView.hideProgressDialog();
                String reconnect_fail = "";
                ToastUtils.showShort(reconnect_fail);
                // On failure the view shows its own dialog instead of closing.
                mView.showDisReconnectDialog();
            }
        });
    }

    private void sendDataObservable() {
        if (mSendDeviceObservable == null) {
            // Each tick is handled on the main thread, where the commands are queued, so the list
            // and this field are never touched from two threads.
            mSendDeviceObservable = Observable.interval(500, 500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            // Tick numbers start at 0 and only grow, so the tick number is the
                            // list index. For example, three queued commands go out at 500, 1000
                            // and 1500 ms, and the tick at 2000 ms finds index 3 ≥ size 3 and
                            // disposes. Commands added before the index passes them are still
                            // sent.
                            int index = aLong.intValue();
                            if (index < mSendDataLists.size()) {
                                String hexData = mSendDataLists.get(index);
                                byte[] data = HexUtil.hexStringToBytes(hexData);
                                BleUtils.getInstance().writeDevice(data);
                            } else {
                                sendDataObservableDispose();
                            }

                        }
                    });
        }
    }

    private void sendDataObservableDispose() {
        if (mSendDeviceObservable != null) {
            // Clearing the list lets the next subscription start again from index 0.
            mSendDataLists.clear();
            mSendDeviceObservable.dispose();
            mSendDeviceObservable = null;
        }
    }

    private void showRestoreLastHotCompressStateDialog(LastHotCompressData data) {
        // Unbound devices get no restore offer; their last session is stopped instead.
        String mac = BleUtils.getInstance().getBleDevice().getMac().replace(":", "");
        if(GreenDaoManager.getInstance().checkDeviceIsBind(mac)){
            mView.showRestoreLastHotCompressStateDialog(data);
        }else {
            stopHotCompress();
        }


    }


}
