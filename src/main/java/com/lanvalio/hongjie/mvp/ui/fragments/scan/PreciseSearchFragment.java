/*
 * Rescans for the name of one chosen device only and lists only strong signals, reusing the base
 * scan screen with its own layout. Results are filtered twice, as each device arrives and again on
 * the final list, both times keeping RSSI above -70. A bound match is unbound and an unbound one
 * is connected.
 */
package com.lanvalio.hongjie.mvp.ui.fragments.scan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.clj.fastble.data.BleDevice;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.entity.ScanDeviceItem;

import java.util.Iterator;
import java.util.List;

import me.yokeyword.fragmentation.ISupportFragment;

public class PreciseSearchFragment extends BaseScanDeviceFragment {
    /**
     * RSSI cut-off: a device at -65 passes, while -70 and -80 are dropped, since only values
     * strictly above it are kept.
     */
    private static final int DEVICE_RSSI = -70;
    private TextView mTvPrecise;
    /**
     * Static, set by newInstance and read by getScanDeviceName, so the last factory call decides
     * which device is searched.
     */
    private static BleDevice mDevice;

    public static ISupportFragment newInstance(BleDevice bleDevice) {
        mDevice = bleDevice;
        return new PreciseSearchFragment();
    }

    @Override
    public String[] getScanDeviceName() {
        return new String[]{mDevice.getDevice().getName()};
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_precise_search, container, false);
        initView(view);
        // Hint text shown while scanning and hidden when nothing strong enough is found.
        mTvPrecise = view.findViewById(R.id.tv_precise_msg);
        return view;
    }

    @Override
    public void deviceIsBind(boolean isBind, BleDevice bleDevice) {
        if (isBind) mPresenter.unBindDevice(bleDevice);
        else mPresenter.connectDevice(bleDevice);
    }

    @Override
    public void startScan() {
        mRecyclerAdapter.setNewData(null);
        mTvPrecise.setVisibility(View.VISIBLE);
        startPropertyAnim();
    }

    @Override
    public void stopScan(List<ScanDeviceItem> scanDeviceItems) {
        // Drops the first entry of the final list before filtering; this screen's startScan adds
        // no header of its own.
        scanDeviceItems.remove(0);
        //去除信号较弱的
        for (Iterator<ScanDeviceItem> scanDeviceItemIterator = scanDeviceItems.iterator();
             scanDeviceItemIterator.hasNext(); ) {
            ScanDeviceItem scanDeviceItem = scanDeviceItemIterator.next();
            BleDevice bleDevice = scanDeviceItem.getBleDevice();
            if (bleDevice.getRssi() <= DEVICE_RSSI) {
                scanDeviceItemIterator.remove();
            }
        }
        mAnimator.end();
        // With nothing left, a single type 3 empty row takes the place of devices and the hint is
        // hidden.
        if (scanDeviceItems.size() == 0) {
            // 3: "no device found" item
            scanDeviceItems.add(new ScanDeviceItem(3));
            mTvPrecise.setVisibility(View.GONE);
        }
        mRecyclerAdapter.stopScan(scanDeviceItems);
    }

    @Override
    public void addItemData(ScanDeviceItem scanDeviceItem) {
        BleDevice bleDevice = scanDeviceItem.getBleDevice();
        if (bleDevice.getRssi() > DEVICE_RSSI) {
            mRecyclerAdapter.addData(scanDeviceItem);
        }
    }

    @Override
    public void connectH003Device(BleDevice bleDevice) {
    }
}
