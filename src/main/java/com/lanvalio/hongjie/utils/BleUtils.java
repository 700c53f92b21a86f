/*
 * Wraps the fastble BleManager as one shared instance for scanning, connecting, notify and writes,
 * with one device connected at a time. The connectDevice overload that takes only a device stores
 * it in mBleDevice. On success, setUUID picks the service, notify and write UUIDs from the device
 * name, and later notify and write calls use them. H003 devices need a handshake: the connect
 * callback is parked in mBleConnectCallback, notify is opened, and the first notified packet
 * decides success or failure. A Handler runs two delayed tasks. One writes
 * SkinCommand.OPEN_SLAVE_NOTIFY after a successful handshake, and the other reconnects after
 * reconnectDevice.
 */
package com.lanvalio.hongjie.utils;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Message;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleScanAndConnectCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.lanvalio.hongjie.callback.BleConnectCallback;
import com.lanvalio.hongjie.callback.BleDisConnectCallback;
import com.lanvalio.hongjie.callback.BleNotifyCallback;
import com.lanvalio.hongjie.callback.BleScanCallback;
import com.lanvalio.hongjie.event.BleDisConnectEvent;
import com.lanvalio.hongjie.event.DeviceDisconnectEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BleUtils {

    /**
     * Message code that makes the handler write SkinCommand.OPEN_SLAVE_NOTIFY; it is posted after
     * a successful H003 handshake.
     */
    private static final int H003_NOTIFY = 0x01;

    /**
     * Message code that makes the handler reconnect to mBleDevice with no connect callback;
     * reconnectDevice posts it and disReconnectDevice cancels it.
     */
    private static final int BLE_DISCONNECT = 0x02;

    /**
     * Built without a Looper argument, so it binds to the looper of the thread that first calls
     * getInstance; both delayed tasks run there.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case H003_NOTIFY:
                    writeDevice(SkinCommand.OPEN_SLAVE_NOTIFY);
                    break;
                case BLE_DISCONNECT:
                    connectDevice(mBleDevice, null);
                    break;
            }
            return false;
        }
    });


    /**
     * Connect callback held across the asynchronous H003 handshake. It is set before notify opens
     * and cleared once the handshake answers, so each outcome is reported once.
     */
    private BleConnectCallback mBleConnectCallback;

    private List<BleDevice> mScanDevice = new ArrayList<>();
    /**
     * Scan timeout in milliseconds, used by both scan rules: ten seconds.
     */
    private static final long SCAN_TIME = 10000;

    private static final String[] SCAN_DEVICE_NAME = new String[]{Constant.BLE_NAME.MOLI, Constant.BLE_NAME.H001, "H0031"};
    private BleDisConnectCallback mBleDisConnectCallback;

    /**
     * Set by setUUID from the connected device's name. They stay null until then, and keep their
     * old values for a name that matches none of its branches.
     */
    private String UUID_SERVICE;
    private String UUID_NOTIFY;
    private String UUID_WRITE;

    private BleDevice mBleDevice;
    private BleManager mBleManager;

    public static BleUtils getInstance() {
        return BleUtilsHolder.bleUtils;
    }

    private static class BleUtilsHolder {
        private static final BleUtils bleUtils = new BleUtils();
    }

    /**
     * Must run before the methods that use mBleManager, since it is assigned here; it also caps
     * connections at one and sets a 500 ms operation timeout.
     */
    public void init(Application application) {
        BleManager.getInstance().init(application);
        mBleManager = BleManager.getInstance();
        BleManager.getInstance()
                .enableLog(false)
                .setMaxConnectCount(1)
                .setOperateTimeout(500);
    }


    /**
     * 初始化扫描规则
     */
    private void initScanRule(String[] scanDeviceName) {
        // Passing true to setDeviceName turns on fuzzy matching, so a device name only has to
        // contain one of the given strings.
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setDeviceName(true, scanDeviceName)   // 只扫描指定广播名的设备
                .setAutoConnect(false)      // 连接时的autoConnect参数
                .setScanTimeOut(SCAN_TIME)              // 扫描超时时间
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
    }

    public boolean isSupportBle() {
        return mBleManager.isSupportBle();
    }

    public boolean isBlueEnable() {
        return mBleManager.isBlueEnable();
    }

    public void enableBle() {
        mBleManager.enableBluetooth();
    }

    public void disableBle() {
        mBleManager.disableBluetooth();
    }

    public List<BleDevice> getScanDeviceList() {
        return mScanDevice;
    }

    public void scanDevice(String[] scanDeviceName, final BleScanCallback callback) {
        // The scan rule is replaced on every call, so the names passed here decide what this scan
        // finds; each result is forwarded unchanged to the app's callback.
        initScanRule(scanDeviceName);
        BleManager.getInstance().scan(new com.clj.fastble.callback.BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                callback.onScanStarted(success);
            }

            @Override
            public void onScanning(BleDevice result) {
                callback.onScanning(result);
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                callback.onScanFinished(scanResultList);
            }
        });
    }

    public void stopScanDevice() {
        BleManager.getInstance().cancelScan();
    }


    public void connectDevice(String macAddress, BleDevice bleDevice, final BleConnectCallback callback) {
        mBleDevice = bleDevice;
        // Reports success as soon as the link is up; unlike the other overload, it neither sets
        // the UUIDs nor runs the H003 handshake.
        BleManager.getInstance().connect(mBleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                if (callback != null) {
                    callback.onConnectFailure();
                }
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                if (callback != null) {
                    callback.onConnectSuccess();
                }
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                // Only drops that this app did not start itself reach the disconnect callback.
                if (!isActiveDisConnected && mBleDisConnectCallback != null) {
                    mBleDisConnectCallback.onDisConnected();
                }
            }
        });
    }

    public void connectDevice(BleDevice bleDevice, final BleConnectCallback callback) {
        mBleDevice = bleDevice;
        BleManager.getInstance().connect(mBleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {

            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                if (callback != null) {
                    callback.onConnectFailure();
                }
                if (mBleDisConnectCallback != null) {
                    mBleDisConnectCallback.onConnectSuccess();
                }
            }

            @Override
            public void onConnectSuccess(BleDevice device, BluetoothGatt gatt, int status) {
                if (mBleDevice != null) {
                    // The UUIDs must be chosen before openNotify or any write, since those calls
                    // read them.
                    setUUID();
                    int count = Util.getFactoryCount(mBleDevice);
                    // Only a factory count equal to H003_COUNT holds back the result until the
                    // notify handshake; every other device is reported connected at once.
                    if (count == Constant.BLE_NAME_COUNT.H003_COUNT) {
                        //H003先打开Notify，收到设备应答后再回调连接结果
                        mBleConnectCallback = callback;
                        openNotify(null);
                    } else {
                        if (callback != null) {
                            callback.onConnectSuccess();
                        }
                    }
                }
                if (mBleDisConnectCallback != null) {
                    mBleDisConnectCallback.onConnectSuccess();
                }
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                if (!isActiveDisConnected && mBleDisConnectCallback != null) {
                    mBleDisConnectCallback.onDisConnected();
                }
            }
        });
    }

    public void setBleDisConnectCallback(BleDisConnectCallback bleDisConnectCallback) {
        mBleDisConnectCallback = bleDisConnectCallback;
    }

    public void unSetBleDisConnectCallback() {
        mBleDisConnectCallback = null;
    }

    public void openNotify(final BleNotifyCallback notifyCallback) {
        // Uses the UUIDs from setUUID, so it needs a connected device that has already gone
        // through setUUID.
        BleManager.getInstance().notify(mBleDevice, UUID_SERVICE, UUID_NOTIFY, new com.clj.fastble.callback.BleNotifyCallback() {
            @Override
            public void onNotifySuccess() {
                if (notifyCallback != null) {
                    notifyCallback.onNotifySuccess();
                }
            }

            @Override
            public void onNotifyFailure(BleException exception) {
                // Without notify the H003 handshake cannot happen: it ends as a refusal does.
                if (mBleDevice != null && mBleConnectCallback != null
                        && Util.getFactoryCount(mBleDevice) == Constant.BLE_NAME_COUNT.H003_COUNT) {
                    disconnectDevice();
                    mBleConnectCallback.onConnectFailure();
                    mBleConnectCallback = null;
                }
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                if (notifyCallback != null) {
                    notifyCallback.onNotifyCallback(data);
                }
                if (mBleDevice != null) {
                    int count = Util.getFactoryCount(mBleDevice);
                    if (count == Constant.BLE_NAME_COUNT.H003_COUNT && mBleConnectCallback != null) {
                        // The first notified byte decides the handshake. 0xAA counts as accepted,
                        // and the H003_NOTIFY command follows four seconds later; any other first
                        // byte disconnects and reports failure.
                        if (data[0] == (byte) 0xAA) {
                            mHandler.sendEmptyMessageDelayed(H003_NOTIFY, 4000);
                            mBleConnectCallback.onConnectSuccess();
                        } else {
                            disconnectDevice();
                            mBleConnectCallback.onConnectFailure();
                        }
                        // Clearing the callback means only the first packet after connecting is
                        // treated as the handshake; later packets only reach notifyCallback.
                        mBleConnectCallback = null;
                    }
                }
            }
        });
    }

    public void stopNotify() {
        BleManager.getInstance().stopNotify(mBleDevice, UUID_SERVICE, UUID_NOTIFY);
    }

    public void writeDevice(byte[] data) {
        // Neither the success nor the failure of a write is passed back to the caller.
        BleManager.getInstance().write(mBleDevice, UUID_SERVICE, UUID_WRITE, data, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {

            }

            @Override
            public void onWriteFailure(BleException exception) {

            }
        });
    }

    public boolean deviceIsScanning() {
        // The scan state is compared by its code, so this is true only while a scan is running.
        return BleManager.getInstance().getScanSate().getCode() == BleScanState.STATE_SCANNING.getCode();
    }


    public boolean deviceIsConnected() {
        if (mBleDevice != null) {
            return BleManager.getInstance().isConnected(mBleDevice);
        }
        return false;
    }

    public void disconnectDevice() {
        // The disconnect callback is cleared first, so a caller that wants drop reports again must
        // register with setBleDisConnectCallback anew.
        mBleDisConnectCallback = null;
        if (deviceIsConnected()) {
            BleManager.getInstance().disconnect(mBleDevice);
        }
    }

    public void onDestroy() {
        // Disconnects every device and then releases BleManager as a whole.
        BleManager.getInstance().disconnectAllDevice();
        BleManager.getInstance().destroy();
    }

    public void setUUID() {
        String name = mBleDevice.getName();
        // MOLI must match exactly, while the other models match when the name contains their
        // string. H001 and H003 share the BCD UUIDs.
        if (Constant.BLE_NAME.MOLI.equals(name)) {
            UUID_SERVICE = Constant.MOLI_UUID.UUID_SERVICE;
            UUID_NOTIFY = Constant.MOLI_UUID.UUID_NOTIFY;
            UUID_WRITE = Constant.MOLI_UUID.UUID_WRITE;
        } else if (name.contains(Constant.BLE_NAME.H001)) {
            UUID_SERVICE = Constant.BCD_UUID.UUID_SERVICE;
            UUID_NOTIFY = Constant.BCD_UUID.UUID_NOTIFY;
            UUID_WRITE = Constant.BCD_UUID.UUID_WRITE;
        } else if (name.contains(Constant.BLE_NAME.H003)) {
            UUID_SERVICE = Constant.BCD_UUID.UUID_SERVICE;
            UUID_NOTIFY = Constant.BCD_UUID.UUID_NOTIFY;
            UUID_WRITE = Constant.BCD_UUID.UUID_WRITE;
        } else if (name.contains(Constant.BLE_NAME.H004)) {
            UUID_SERVICE = Constant.HOT_COMPRESS_UUID.UUID_SERVICE;
            UUID_NOTIFY = Constant.HOT_COMPRESS_UUID.UUID_NOTIFY;
            UUID_WRITE = Constant.HOT_COMPRESS_UUID.UUID_WRITE;
        }
    }

    public BleDevice getBleDevice() {
        return mBleDevice;
    }

    public void reconnectDevice() {
        // Retries the connection to mBleDevice after five seconds, without a connect callback;
        // disReconnectDevice cancels a pending retry.
        mHandler.sendEmptyMessageDelayed(BLE_DISCONNECT, 5000);
    }

    public void disReconnectDevice() {
        mHandler.removeMessages(BLE_DISCONNECT);
    }

    /**
     * Scans only for the current device's MAC and reconnects to it. It needs mBleDevice to be set
     * already. The outcome is also posted as a BleDisConnectEvent (true: reconnected).
     */
    public void initDisconnectScanRule(final BleConnectCallback callback) {
        final String bleMac = mBleDevice.getMac();
        mBleConnectCallback = callback;
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setDeviceMac(bleMac)
                .setScanTimeOut(SCAN_TIME)              // 扫描超时时间
                .setAutoConnect(false)      // 连接时的autoConnect参数
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
        BleManager.getInstance().scanAndConnect(new BleScanAndConnectCallback() {
            @Override
            public void onScanStarted(boolean success) {

            }

            @Override
            public void onScanning(BleDevice result) {

            }

            @Override
            public void onScanFinished(BleDevice scanResult) {
                // A null result means the scan ended without finding the MAC; the failure goes to
                // both the event and the callback.
                if (scanResult == null) {
                    EventBus.getDefault().post(new BleDisConnectEvent(false));
                }
                if (scanResult == null && callback != null) {
                    callback.onConnectFailure();
                }
            }

            @Override
            public void onStartConnect() {

            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                EventBus.getDefault().post(new BleDisConnectEvent(false));
                if (callback != null) {
                    callback.onConnectFailure();
                }
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // The stored device is replaced with the reconnected instance, so later calls use
                // the new link.
                mBleDevice = bleDevice;
                EventBus.getDefault().post(new BleDisConnectEvent(true));
                // H003 devices skip success here because their result comes from the notify
                // handshake, which opens notify as connectDevice does.
                if (bleDevice.getName().contains(Constant.BLE_NAME.H003)) {
                    setUUID();
                    openNotify(null);
                } else if (callback != null) {
                    callback.onConnectSuccess();
                }
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                // Unexpected drops of the reconnected link are posted as a DeviceDisconnectEvent
                // instead of going through mBleDisConnectCallback.
                if (!isActiveDisConnected) {
                    EventBus.getDefault().post(new DeviceDisconnectEvent());
                }
            }
        });
    }
}
