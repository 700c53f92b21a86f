/*
 * Presenter and Model both declare uploadMassageTime and bindDevice with identical signatures, so
 * the Presenter can forward them unchanged. Only the Presenter adds openNotify and closeNotify,
 * and the View has only destroy.
 */
package com.lanvalio.hongjie.mvp.contract;

import com.clj.fastble.data.BleDevice;

public interface H001ControlContract {
    interface View {

        void destroy();
    }

    interface Model {

        void uploadMassageTime(long beginTime, long endTime);

        void bindDevice(BleDevice mBleDevice);
    }

    interface Presenter {

        void uploadMassageTime(long beginTime, long endTime);

        void openNotify();

        void closeNotify();

        void bindDevice(BleDevice mBleDevice);
    }
}
