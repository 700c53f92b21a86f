/*
 * Listens to the connected device's notifications and dispatches them: battery frames go to the
 * cache, and all other frames become EventBus events. On disconnect it posts a
 * DeviceDisconnectEvent and offers a reconnect dialog. Confirming shows a cancelable progress
 * dialog and rescans, re-registering the callbacks on success or calling mView.destroy() on
 * failure. Dialogs attach to whichever activity is on top at that moment. Binding and massage-time
 * upload are handed to the model.
 */
package com.lanvalio.hongjie.mvp.presenter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.CacheUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.clj.fastble.data.BleDevice;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.callback.BleConnectCallback;
import com.lanvalio.hongjie.callback.BleDisConnectCallback;
import com.lanvalio.hongjie.callback.BleNotifyCallback;
import com.lanvalio.hongjie.event.AutoMassageEvent;
import com.lanvalio.hongjie.event.DeviceDisconnectEvent;
import com.lanvalio.hongjie.event.SkinDetectionDataEvent;
import com.lanvalio.hongjie.mvp.contract.H001ControlContract;
import com.lanvalio.hongjie.mvp.model.H001ControlModel;
import com.lanvalio.hongjie.utils.BleUtils;
import com.lanvalio.hongjie.utils.Constant;
import com.lanvalio.hongjie.utils.MassageCommand;

import org.greenrobot.eventbus.EventBus;

public class H001ControlPresenter implements H001ControlContract.Presenter {
    private H001ControlContract.View mView;
    private H001ControlModel mControlModel;

    public H001ControlPresenter(H001ControlContract.View view) {
        mView = view;
        mControlModel = new H001ControlModel(this);
    }


    private BleNotifyCallback mBleNotifyCallback = new BleNotifyCallback() {
        @Override
        public void onNotifyCallback(byte[] bytes) {
            // Dispatch is by the first byte. Any frame that is neither battery nor auto-massage is
            // forwarded whole as skin-detection data. A battery frame needs at least three bytes,
            // since the level is read from index 2.
            if (bytes[0] == MassageCommand.BATTERY_HEAD) {
                byte battery = bytes[2];
                CacheUtils.getInstance().put(Constant.BATTERY, battery);
            } else if (bytes[0] == MassageCommand.AUTOMASSAGE_HEAD) {
                EventBus.getDefault().post(new AutoMassageEvent());
            } else {
                EventBus.getDefault().post(new SkinDetectionDataEvent(bytes));
            }
        }
    };
    private BleDisConnectCallback mBleDisConnectCallback = new BleDisConnectCallback() {
        @Override
        public void onDisConnected() {
            showDisConnectDialog();
        }

        @Override
        public void onConnectFailure() {

        }

        @Override
        public void onConnectSuccess() {
        }
    };


    @Override
    public void openNotify() {
        BleUtils.getInstance().openNotify(mBleNotifyCallback);
        BleUtils.getInstance().setBleDisConnectCallback(mBleDisConnectCallback);

    }

    @Override
    public void closeNotify() {

    }

    @Override
    public void bindDevice(BleDevice bleDevice) {
        mControlModel.bindDevice(bleDevice);
    }


    @Override
    public void uploadMassageTime(long beginTime, long endTime) {
        // The cached massage time is reset to 0 before the upload starts, whatever the upload's
        // outcome.
        CacheUtils.getInstance().put(Constant.MASSAGE_TIME, 0L);
        mControlModel.uploadMassageTime( beginTime, endTime);
    }


    private void showDisConnectDialog() {
        // The event goes out first, so listeners react to the disconnect before the user answers
        // the dialog.
        EventBus.getDefault().post(new DeviceDisconnectEvent());
        showReconnectDialog();
    }

    private ProgressDialog mProgressDialog;

    private void showProgressDialog(String title, String msg) {
        mProgressDialog = new ProgressDialog(ActivityUtils.getTopActivity());
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setTitle(title);
        mProgressDialog.setMessage(msg);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // Cancelling the reconnect attempt dismisses the dialog and then calls mView.destroy().
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mView.destroy();
            }
        });
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    private void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            // Nulled, so a later hide does nothing until a new dialog is created.
            mProgressDialog = null;
        }
    }

    private void reconnect() {
        BleUtils.getInstance().initDisconnectScanRule(new BleConnectCallback() {
            @Override
            public void onConnectSuccess() {
                hideProgressDialog();
                String reconnect_success = "";
                ToastUtils.showShort(reconnect_success);
                // Calling openNotify again re-registers both the notify callback and the
                // disconnect callback on the new connection.
                openNotify();
            }

            @Override
            public void onConnectFailure() {
                hideProgressDialog();
                String reconnect_fail = "";
                ToastUtils.showShort(reconnect_fail);
                // A failed reconnect hands off to mView.destroy(), as the progress dialog's cancel
                // button does.
                mView.destroy();
            }
        });
    }

    /**
     * Declining only dismisses the dialog and leaves the device disconnected. Confirming shows the
     * progress dialog before the rescan, so the rescan's callbacks have a dialog to hide.
     */
    public void showReconnectDialog() {
        new AlertDialog.Builder(ActivityUtils.getTopActivity()).setTitle(null)
                .setMessage(R.string.dialog_message_connect)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showProgressDialog("", "正在尝试重连...");
                reconnect();
            }
        }).show().setCanceledOnTouchOutside(false);
    }
}
