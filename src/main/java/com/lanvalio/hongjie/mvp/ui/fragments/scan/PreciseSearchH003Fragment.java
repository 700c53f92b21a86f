/*
 * Precise-search variant of the H003 scan screen. It reuses that screen's flow but shows a generic
 * title, shows a hint while scanning and lists only devices with RSSI above -70. A bound device is
 * unbound through the presenter, and an unbound one is passed to the inherited connectDevice.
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

public class PreciseSearchH003Fragment extends ScanH003Fragment {
    private static final int DEVICE_RSSI = -70;
    private View mTvPrecise;

    /**
     * Stores the version in mDeviceVersion before the fragment is created, so it is set before any
     * view setup reads it.
     */
    public static PreciseSearchH003Fragment newInstance(String deviceVersion) {
        mDeviceVersion = deviceVersion;
        return new PreciseSearchH003Fragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_precise_search, container, false);
        initView(view);
        return view;
    }

    /**
     * The parent's initView runs first, then its title is overwritten with the plain scan title.
     */
    @Override
    protected void initView(View view) {
        super.initView(view);
        TextView txt_title = view.findViewById(R.id.toolbar_title);
        txt_title.setText(getString(R.string.device_scan_title));
        mTvPrecise = view.findViewById(R.id.tv_precise_msg);
    }

    @Override
    public void startScan() {
        mRecyclerAdapter.setNewData(null);
        startPropertyAnim();
        mTvPrecise.setVisibility(View.VISIBLE);
    }

    /**
     * Live filter: an item at -72 is skipped, while one at -60 is added.
     */
    @Override
    public void addItemData(ScanDeviceItem scanDeviceItem) {
        BleDevice bleDevice = scanDeviceItem.getBleDevice();
        if (bleDevice.getRssi() > DEVICE_RSSI) mRecyclerAdapter.addData(scanDeviceItem);
    }

    @Override
    public void stopScan(List<ScanDeviceItem> scanDeviceItems) {
        mAnimator.end();
        // The first entry is dropped before the RSSI filter, as on the other precise screen. An
        // empty result becomes a single type 3 row and hides the hint.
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
        if (scanDeviceItems.size() == 0) {
            // 3: "no device found" item
            scanDeviceItems.add(new ScanDeviceItem(3));
            mTvPrecise.setVisibility(View.GONE);
        }
        mRecyclerAdapter.stopScan(scanDeviceItems);
    }

    @Override
    public void deviceIsBind(boolean isBind, BleDevice bleDevice) {
        if (isBind) mPresenter.unBindDevice(bleDevice);
        else connectDevice(bleDevice);
    }
}
