/*
 * Drives manual massage on the connected BLE device. Strength and side choices are built into the
 * shared MassageCommand and written to the device. A session is timed by a task on a single-thread
 * pool that runs once a second: it shows the elapsed time and, after a minute, asks the view to
 * bind the device if it is not bound yet. The start time is cached under MASSAGE_TIME, so a later
 * startMassage resumes the same session. stopMassage uploads sessions of at least a minute and
 * clears the cache. onDestroy stops the timer and shuts the pool, after which the timer cannot run
 * again.
 */
package com.lanvalio.hongjie.mvp.presenter;

import android.support.annotation.IntDef;

import com.blankj.utilcode.util.CacheUtils;
import com.blankj.utilcode.util.SPUtils;
import com.clj.fastble.data.BleDevice;
import com.lanvalio.hongjie.conf.GreenDaoManager;
import com.lanvalio.hongjie.mvp.contract.ManualMassageContract;
import com.lanvalio.hongjie.utils.BleUtils;
import com.lanvalio.hongjie.utils.Constant;
import com.lanvalio.hongjie.utils.MassageCommand;
import com.lanvalio.hongjie.utils.ThreadPoolUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ManualMassagePresenter implements ManualMassageContract.Presenter {

    private ManualMassageContract.View mView;

    /**
     * These values also serve as the command byte for side selection (type 102).
     */
    public static final int LEFT = 0;
    public static final int DOUBLE = 1;
    public static final int RIGHT = 2;
    @IntDef({LEFT, DOUBLE, RIGHT})
    @Retention(RetentionPolicy.SOURCE)
    private @interface Type{}

    public int mDirection = DOUBLE;
    private long mStartTime = 0;
    /**
     * Non-null only while the timer is scheduled, which keeps startTimer from scheduling it twice.
     */
    private ScheduledFuture<?> mScheduledFuture;
    private final ThreadPoolUtils mPoolUtils;

    public int getDirection() {
        return mDirection;
    }

    public void setDirection(int direction) {
        this.mDirection = direction;
    }

    public ManualMassagePresenter(ManualMassageContract.View view) {
        this.mView = view;
        mPoolUtils = new ThreadPoolUtils(ThreadPoolUtils.SINGLE_THREAD, 1);
    }

    public void setMassageTime(long startTime) {
        this.mStartTime = startTime;
    }

    @Override
    public void startMassage() {
        // The cached start time lets a session continue across screens; 0, or nothing cached,
        // means no session is running.
        long data = (Long) CacheUtils.getInstance().getSerializable(Constant.MASSAGE_TIME, 0L);
        if (data != 0L) {
            mStartTime = data;
        } else {
            mStartTime = System.currentTimeMillis();
            CacheUtils.getInstance().put(Constant.MASSAGE_TIME, mStartTime);
        }
        // Does nothing if the timer is already running.
        startTimer();

    }

    @Override
    public void stopMassage() {
        long currentTime = System.currentTimeMillis();
        // Sessions shorter than one minute are not uploaded, nor is a stop with no session
        // running (start 0), such as the second stop when another mode takes over.
        if (mStartTime != 0 && currentTime - mStartTime >= 60000) {
            mView.uploadMassageTime(mStartTime, currentTime);
        }
        stopTimer();
        mStartTime = 0;
        // Resetting to 0 makes the view show zero time, and writing 0 to the cache marks that no
        // session is running.
        mView.setTvMassageTime(mStartTime);
        CacheUtils.getInstance().put(Constant.MASSAGE_TIME, mStartTime);
    }

    private void startTimer() {
        if (mScheduledFuture ==  null) {
            // The first tick comes one second after start, and each later tick comes one second
            // after the previous one ends.
            mScheduledFuture = mPoolUtils.scheduleWithFixedDelay(mRunnable, 1000, 1000, TimeUnit.MILLISECONDS );
        }
    }

    private void stopTimer() {
        if (mScheduledFuture != null) {
            // cancel(true) also interrupts a tick that is in progress.
            mScheduledFuture.cancel(true);
            mScheduledFuture = null;
        }

    }

    private Runnable mRunnable = new Runnable() {


        @Override
        public void run() {
            long currentTime = System.currentTimeMillis();
            long delTime = currentTime - mStartTime;
            mView.setTvMassageTime(delTime);
            // From the one-minute mark, every tick checks the binding again, so bindDevice is
            // called once a second until the device is stored as bound. The MAC is compared
            // without colons: AA:BB:CC becomes AABBCC. This assumes a device is connected, because
            // getMac is called on the returned device.
            if (delTime >= 60000) {
                BleDevice currDevice = BleUtils.getInstance().getBleDevice();
                String mac = currDevice.getMac();
                mac = mac.replace(":", "");
                if (!GreenDaoManager.getInstance().checkDeviceIsBind(mac)) {
                    mView.bindDevice(currDevice);
                }
            }
        }
    };

    // 设置强度命令
    @Override
    public void setMassageValue(int position) {
        byte command;
        // Level 1 sends strength 50, 2 sends 80, 3 sends 100. Any other level, 0 included, sends
        // NC, which updateCommand treats as off.
        switch (position) {
            default:
                command = MassageCommand.NC;
                break;
            case 1:
                command = 50;
                break;
            case 2:
                command = 80;
                break;
            case 3:
                command = 100;
                break;
        }
        updateCommand(command);
    }

    public void setLeftOrRightMassage(@Type int leftOrRight) {
        // Any value other than LEFT or RIGHT sends DOUBLE, while mDirection keeps the raw value
        // that was passed in.
        byte command = DOUBLE;
        switch (leftOrRight) {
            case RIGHT:
                command = RIGHT;
                break;
            case LEFT:
                command = LEFT;
                break;
        }
        this.mDirection = leftOrRight;
        MassageCommand.getInstance().buildCommandByType(102, command);
        writeData();
    }

    @Override
    public void updateCommand(byte command) {
        MassageCommand instance = MassageCommand.getInstance();
        // A strength builds a type-104 command and stores false under "H001". NC resets the whole
        // command and stores true.
        if (command != MassageCommand.NC) {
            instance.buildCommandByType(104, command);
            SPUtils.getInstance().put("H001", false);
        }else {
            instance.reset();
            SPUtils.getInstance().put("H001", true);
        }
        writeData();
    }

    private void writeData(){
         // Sends the shared MassageCommand buffer exactly as it is now built.
         byte[] data = MassageCommand.getInstance().getData();
        BleUtils.getInstance().writeDevice(data);
    }

    @Override
    public void onDestroy() {
        // The timer is stopped before the pool is shut down, so no tick is left scheduled on it.
        stopTimer();
        mPoolUtils.shutDown();
    }
}
