/*
 * Sends the current massage command, built from a byte chosen in the fragment, to the BLE device.
 * When a boolean stored in SPUtils is set, the write is delayed. A handler chain writes two fixed
 * frames 200 ms apart and clears the flag, then writes the command 200 ms later, about 600 ms
 * after the request.
 */
package com.lanvalio.hongjie.mvp.presenter;

import android.os.Handler;
import android.os.Message;

import com.blankj.utilcode.util.SPUtils;
import com.lanvalio.hongjie.mvp.contract.AutoMassageFragmentContract;
import com.lanvalio.hongjie.utils.BleUtils;
import com.lanvalio.hongjie.utils.MassageCommand;

public class AutoMassageFragmentPresenter implements AutoMassageFragmentContract.Presenter {
    private static final long DELAY_MILLIS_1 = 3700;
    private static final long DELAY_MILLIS = 200;
    private static final int FINISH = 1002;
    private static final int SECOND = 1001;
    private static final int FIRST = 1000;
    private AutoMassageFragmentContract.View mView;
    private final BleUtils mBleUtils;
    /**
     * Built on the constructing thread's looper. Each step posts the next one: FIRST, then SECOND,
     * then FINISH.
     */
    private  Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what){
                case FIRST:
                    mBleUtils.writeDevice(new byte[]{});
                    mHandler.sendEmptyMessageDelayed(SECOND,DELAY_MILLIS );
                    // Clearing the flag here is what lets FINISH's call to writeData write the
                    // command instead of starting the chain again.
                    SPUtils.getInstance().put("",false);
                    break;
                case SECOND:
                    mBleUtils.writeDevice(new byte[]{});
                    mHandler.sendEmptyMessageDelayed(FINISH,DELAY_MILLIS );
                    break;
                case FINISH:
                    writeData();
                    break;
            }
            return false;
        }
    });

    public AutoMassageFragmentPresenter(AutoMassageFragmentContract.View view) {
        mView = view;
        mBleUtils = BleUtils.getInstance();
    }

    /**
     * NC clears the whole command, and any other byte is set under type 101. The result is written
     * at once, or after the preliminary frames.
     */
    public void updateCommand(byte command) {
        if (command == MassageCommand.NC) {
            MassageCommand.getInstance().reset();
        } else {
            MassageCommand.getInstance().buildCommandByType(101, command);
        }
       writeData();
    }


    /**
     * 向设备写入当前按摩指令
     */
    private void writeData() {
            // While the device is disconnected nothing is written or queued, and the stored flag
            // is left untouched.
            if (mBleUtils.deviceIsConnected()) {
              if(SPUtils.getInstance().getBoolean("",false)){
                  mHandler.sendEmptyMessageDelayed(FIRST,DELAY_MILLIS );
              }else {
                  byte[] data = MassageCommand.getInstance().getData();
                  mBleUtils.writeDevice(data);
              }
            }
    }

    @Override
    public void onDestroyView() {
        // Drops any pending chain steps. If FIRST had not run yet, the stored flag stays set.
        mHandler.removeCallbacksAndMessages(null);
    }
}
