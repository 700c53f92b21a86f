// Stand-in for the FastBle library (com.clj.fastble): the device side of the simulated radio, for
// tests and the launcher. It invents no reply: the devices send only what is given here.
package com.clj.fastble;

import com.clj.fastble.data.BleDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimulatedDevices {

    /** Signal strength of a device whose entry gives none. */
    private static final int DEFAULT_RSSI = -50;

    private static final Map<String, List<byte[]>> sWritten = new HashMap<>();

    /**
     * The devices in range, read at each use from the system property "ble.devices":
     * "name=mac" pairs separated by ';', e.g. "H001=11:22:33:44:55:01"; an entry may add
     * "=rssi", e.g. "H003-1=11:22:33:44:55:03=-80".
     */
    static List<BleDevice> inRange() {
        List<BleDevice> devices = new ArrayList<>();
        String property = System.getProperty("ble.devices", "");
        for (String entry : property.split(";")) {
            String[] parts = entry.trim().split("=");
            if (parts.length >= 2) {
                int rssi = parts.length > 2 ? Integer.parseInt(parts[2].trim()) : DEFAULT_RSSI;
                devices.add(new BleDevice(parts[0].trim(), BleManager.key(parts[1].trim()), rssi));
            }
        }
        return devices;
    }

    static boolean isInRange(String mac) {
        for (BleDevice device : inRange()) {
            if (device.getMac().equals(BleManager.key(mac))) {
                return true;
            }
        }
        return false;
    }

    static synchronized void received(String mac, byte[] data) {
        List<byte[]> list = sWritten.get(mac);
        if (list == null) {
            list = new ArrayList<>();
            sWritten.put(mac, list);
        }
        list.add(data);
    }

    /**
     * What the app wrote to the device, oldest first.
     */
    public static synchronized List<byte[]> written(String mac) {
        List<byte[]> list = sWritten.get(BleManager.key(mac));
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /**
     * The device notifies these bytes; the app's notify callback gets them on the main looper.
     * Returns false, and delivers nothing, when the app is not connected with notify open.
     */
    public static boolean notify(String mac, byte[] data) {
        return BleManager.getInstance().deviceNotify(mac, data);
    }

    /**
     * The device drops the link; the app's onDisConnected(false, ...) runs on the main looper.
     * Returns false when it was not connected.
     */
    public static boolean disconnect(String mac) {
        return BleManager.getInstance().deviceDisconnect(mac);
    }

    /**
     * Forgets the writes, the connections and any scan, without callbacks (between tests).
     */
    public static void reset() {
        synchronized (SimulatedDevices.class) {
            sWritten.clear();
        }
        BleManager.getInstance().reset();
    }
}
