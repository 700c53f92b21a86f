/*
 * The Presenter drives a manual massage session: start, stop, an int from setMassageValue and
 * single byte commands. Upload and bind sit on the View, and the Model is empty.
 */
package com.lanvalio.hongjie.mvp.contract;

import com.clj.fastble.data.BleDevice;

public interface ManualMassageContract {
    interface Model {

    }

    interface View {
        void uploadMassageTime(long beginTime, long endTime);

        void setTvMassageTime(long time);

        void bindDevice(BleDevice mBleDevice);
    }

    interface Presenter {

        void onDestroy();

        void stopMassage();

        void setMassageValue(int progress);

        void startMassage();

        void updateCommand(byte command);
    }
}
