// Stand-in for the FastBle library (com.clj.fastble): BleManager over a simulated radio. Scans find
// the devices of SimulatedDevices; connect, notify and write work against them; every callback is
// posted on the main looper.
package com.clj.fastble;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanAndConnectCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BleManager {

    private static final BleManager sInstance = new BleManager();

    /**
     * A connection: the device, the app's connection callback and its notify callback, if open.
     */
    private static class Link {
        final BleDevice device;
        final BleGattCallback gattCallback;
        BleNotifyCallback notifyCallback;

        Link(BleDevice device, BleGattCallback gattCallback) {
            this.device = device;
            this.gattCallback = gattCallback;
        }
    }

    private interface ScanListener {
        void onStarted(boolean success);

        void onFound(BleDevice device);

        void onFinished(List<BleDevice> found);
    }

    private BleScanRuleConfig mScanRule = new BleScanRuleConfig.Builder().build();
    private int mMaxConnectCount = 7;
    private boolean mEnabled = true;
    /** Oldest connection first. */
    private final Map<String, Link> mLinks = new LinkedHashMap<>();
    /** Ends the running scan; null when no scan runs. */
    private Runnable mScanFinish;

    public static BleManager getInstance() {
        return sInstance;
    }

    /**
     * The simulated radio needs nothing from the application.
     */
    public void init(Application application) {
    }

    public BleManager enableLog(boolean enable) {
        // Ignored here; the library turns its own logging on or off.
        return this;
    }

    /**
     * Connecting beyond the count disconnects the oldest connection.
     */
    public synchronized BleManager setMaxConnectCount(int count) {
        mMaxConnectCount = count;
        return this;
    }

    /**
     * The simulated radio answers at once, so there is nothing to time out.
     */
    public BleManager setOperateTimeout(int timeout) {
        return this;
    }

    public synchronized void initScanRule(BleScanRuleConfig config) {
        mScanRule = config;
    }

    public boolean isSupportBle() {
        // Always true here, whereas the library asks the system whether the device has Bluetooth
        // LE.
        return true;
    }

    public synchronized boolean isBlueEnable() {
        // Reads the stub's own flag, not the system adapter's state as the library does.
        return mEnabled;
    }

    public synchronized void enableBluetooth() {
        // Only sets the flag at once; the library asks the system adapter to turn Bluetooth on,
        // which finishes later.
        mEnabled = true;
    }

    /**
     * Ends any scan and loses every connection.
     */
    public synchronized void disableBluetooth() {
        mEnabled = false;
        cancelScan();
        for (String mac : new ArrayList<>(mLinks.keySet())) {
            dropLink(mac, false);
        }
    }

    public void scan(final BleScanCallback callback) {
        startScan(false, new ScanListener() {
            @Override
            public void onStarted(boolean success) {
                callback.onScanStarted(success);
            }

            @Override
            public void onFound(BleDevice device) {
                callback.onScanning(device);
            }

            @Override
            public void onFinished(List<BleDevice> found) {
                callback.onScanFinished(found);
            }
        });
    }

    /**
     * Stops at the first device that matches the rule and connects to it.
     */
    public void scanAndConnect(final BleScanAndConnectCallback callback) {
        startScan(true, new ScanListener() {
            @Override
            public void onStarted(boolean success) {
                callback.onScanStarted(success);
            }

            @Override
            public void onFound(BleDevice device) {
                callback.onScanning(device);
            }

            @Override
            public void onFinished(List<BleDevice> found) {
                BleDevice device = found.isEmpty() ? null : found.get(0);
                callback.onScanFinished(device);
                if (device != null) {
                    connect(device, callback);
                }
            }
        });
    }

    /**
     * Ends the running scan now; onScanFinished gets the devices found so far.
     */
    public synchronized void cancelScan() {
        if (mScanFinish != null) {
            post(mScanFinish);
        }
    }

    public synchronized BleScanState getScanSate() {
        return mScanFinish != null ? BleScanState.STATE_SCANNING : BleScanState.STATE_IDLE;
    }

    private synchronized void startScan(final boolean firstOnly, final ScanListener listener) {
        if (mScanFinish != null || !mEnabled) {
            post(() -> listener.onStarted(false));
            return;
        }
        final List<BleDevice> found = new ArrayList<>();
        final Runnable finish = new Runnable() {
            @Override
            public void run() {
                synchronized (BleManager.this) {
                    if (mScanFinish != this) {
                        return;
                    }
                    mScanFinish = null;
                }
                listener.onFinished(new ArrayList<>(found));
            }
        };
        mScanFinish = finish;
        post(() -> listener.onStarted(true));
        for (final BleDevice device : SimulatedDevices.inRange()) {
            if (mScanRule.matches(device)) {
                post(() -> {
                    synchronized (BleManager.this) {
                        if (mScanFinish != finish) {
                            return;
                        }
                        found.add(device);
                    }
                    listener.onFound(device);
                    if (firstOnly) {
                        finish.run();
                    }
                });
            }
        }
        new Handler(Looper.getMainLooper()).postDelayed(finish, mScanRule.getScanTimeOut());
    }

    public synchronized void connect(final BleDevice device, final BleGattCallback callback) {
        post(callback::onStartConnect);
        if (device == null || !mEnabled || !SimulatedDevices.isInRange(device.getMac())) {
            post(() -> callback.onConnectFail(device, new BleException("device not found")));
            return;
        }
        String mac = key(device.getMac());
        mLinks.remove(mac);
        while (mLinks.size() >= mMaxConnectCount && !mLinks.isEmpty()) {
            dropLink(mLinks.keySet().iterator().next(), true);
        }
        mLinks.put(mac, new Link(device, callback));
        // Reports a null BluetoothGatt and status 0, where the library passes the live gatt, so
        // callers must not use the gatt argument with this stub.
        post(() -> callback.onConnectSuccess(device, null, 0));
    }

    public synchronized boolean isConnected(BleDevice device) {
        return link(device) != null;
    }

    public synchronized void disconnect(BleDevice device) {
        if (device != null) {
            dropLink(key(device.getMac()), true);
        }
    }

    public synchronized void disconnectAllDevice() {
        for (String mac : new ArrayList<>(mLinks.keySet())) {
            dropLink(mac, true);
        }
    }

    /**
     * Disconnects everything and forgets the running scan without reporting it.
     */
    public synchronized void destroy() {
        disconnectAllDevice();
        mScanFinish = null;
    }

    public synchronized void notify(BleDevice device, String uuidService, String uuidNotify,
                                    final BleNotifyCallback callback) {
        Link link = link(device);
        // Only null UUIDs fail here; the stub never checks that the service and characteristic
        // exist, as the library does.
        if (link == null || uuidService == null || uuidNotify == null) {
            post(() -> callback.onNotifyFailure(new BleException("not connected or no such characteristic")));
            return;
        }
        link.notifyCallback = callback;
        post(callback::onNotifySuccess);
    }

    public synchronized void stopNotify(BleDevice device, String uuidService, String uuidNotify) {
        Link link = link(device);
        if (link != null) {
            link.notifyCallback = null;
        }
    }

    public synchronized void write(BleDevice device, String uuidService, String uuidWrite, final byte[] data,
                                   final BleWriteCallback callback) {
        Link link = link(device);
        if (link == null || uuidService == null || uuidWrite == null || data == null) {
            post(() -> callback.onWriteFailure(new BleException("not connected or nothing to write")));
            return;
        }
        SimulatedDevices.received(key(device.getMac()), data.clone());
        // Reports the whole array as packet 1 of 1, whereas the library by default splits data
        // longer than 20 bytes into packets and reports each one.
        post(() -> callback.onWriteSuccess(1, 1, data));
    }

    /**
     * The device sends a notify packet; false when the app has no notify open on it.
     */
    synchronized boolean deviceNotify(String mac, byte[] data) {
        Link link = mLinks.get(key(mac));
        if (link == null || link.notifyCallback == null) {
            return false;
        }
        final BleNotifyCallback callback = link.notifyCallback;
        final byte[] packet = data.clone();
        post(() -> callback.onCharacteristicChanged(packet));
        return true;
    }

    /**
     * The device drops the link; false when it was not connected.
     */
    synchronized boolean deviceDisconnect(String mac) {
        return dropLink(key(mac), false);
    }

    /**
     * Forgets connections, scan and settings without calling anyone back.
     */
    synchronized void reset() {
        mLinks.clear();
        mScanFinish = null;
        mScanRule = new BleScanRuleConfig.Builder().build();
        mEnabled = true;
    }

    private boolean dropLink(String mac, final boolean active) {
        final Link link = mLinks.remove(mac);
        if (link == null) {
            return false;
        }
        // Passes a null gatt and status 0 here too, unlike the library.
        post(() -> link.gattCallback.onDisConnected(active, link.device, null, 0));
        return true;
    }

    private Link link(BleDevice device) {
        return device == null ? null : mLinks.get(key(device.getMac()));
    }

    static String key(String mac) {
        return mac.toUpperCase(Locale.ROOT);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
