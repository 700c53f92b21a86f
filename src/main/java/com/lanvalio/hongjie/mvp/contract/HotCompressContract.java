package com.lanvalio.hongjie.mvp.contract;

import com.clj.fastble.data.BleDevice;
import com.lanvalio.hongjie.mvp.presenter.HotCompressPresenter;

/**
 * MVP contract for the hot compress screen, covering heating, reconnection and restoring a
 * previous session.
 */
public interface HotCompressContract {
    interface View {
        void setTvMassageTime(long time);

        void stopHotCompress();

        void showReconnectDialog();

        void showBatteryLowDialog();

        void showDisReconnectDialog();

        /**
         * Offers to resume the heating recorded in the given saved state.
         */
        void showRestoreLastHotCompressStateDialog(HotCompressPresenter.LastHotCompressData mLastHotCompressData);

        void hideProgressDialog();

        void showNotConnectHeatingDialog();
    }

    interface Model {

        /**
         * Uploads one heating session for the given device: its time range plus heating time,
         * temperature and gear.
         */
        void uploadHotCompressTime(BleDevice device, long beginTime, long endTime, long heatingTime, long heatingTemp, long gear);

        void bindDevice(BleDevice mBleDevice);
    }

    interface Presenter {
        /**
         * 开启设备通知
         */
        void openNotify();

        /**
         * 开始热敷
         */
        void startHotCompress(final int level);

        void stopHotCompress();

        /**
         * 恢复上一次热敷状态
         */
        void startLastHotCompress(int level, long startTime);

        /**
         * temperature is the heating temperature of the level the user picked.
         */
        void updateHotCompressLevel(int temperature);

        void onDestroy();
    }
}
