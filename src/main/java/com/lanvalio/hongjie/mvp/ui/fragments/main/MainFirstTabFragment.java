/*
 * Drives the device tab. onCreateView binds the weather labels, shows the cached weather and sets
 * a 20-column grid whose span per card comes from the item, then has the presenter load the cards.
 * onLazyInitView asks the presenter for the user's device, the location weather and an update
 * check, whose results return through setWeatherInfo and showAppUpdateDialog. Each time the tab
 * becomes visible the cards are matched to the Bluetooth connection, and a tap opens either the
 * controls or the scan screen.
 */
package com.lanvalio.hongjie.mvp.ui.fragments.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.base.BaseMainFragment;
import com.lanvalio.hongjie.entity.MainFirstDeviceItem;
import com.lanvalio.hongjie.mvp.contract.MainFirstTabContract;
import com.lanvalio.hongjie.mvp.presenter.MainFirstTabFragmentPresenter;
import com.lanvalio.hongjie.mvp.ui.adapter.MainFirstDeviceAdapter;
import com.lanvalio.hongjie.utils.ActivitySwitch;
import com.lanvalio.hongjie.utils.BleUtils;
import com.lanvalio.hongjie.utils.Constant;
import com.lanvalio.hongjie.utils.Util;

import java.util.List;

/**
 * 设备页面: the three product cards, the local weather and the app update offer.
 */
public class MainFirstTabFragment extends BaseMainFragment implements MainFirstTabContract.View {

    /**
     * Made in onCreateView; onLazyInitView, onSupportVisible and onDestroy use it, so they need
     * the view to be created first.
     */
    private MainFirstTabFragmentPresenter mPresenter;
    /**
     * Starts empty; the presenter fills it through setRecyclerViewData and can reach it through
     * getRecyclerAdapter.
     */
    private MainFirstDeviceAdapter mAdapter;
    private TextView mTvCity;
    private TextView mTvWeather;
    private TextView mTvTemperature;

    public static MainFirstTabFragment newInstance() {
        Bundle args = new Bundle();
        MainFirstTabFragment fragment = new MainFirstTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_first, container, false);
        mTvCity = view.findViewById(R.id.id_tv_city);
        mTvWeather = view.findViewById(R.id.id_tv_weather);
        mTvTemperature = view.findViewById(R.id.id_tv_temperature);
        // The last weather shown, until the location brings a new one.
        SPUtils sp = SPUtils.getInstance();
        showWeather(sp.getString(Constant.SP_CITY), sp.getString(Constant.SP_WEATHER),
                sp.getString(Constant.SP_TEMPERATURE));

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        // With null data the adapter starts on an empty list, so the span lookup and clicks see no
        // items until setRecyclerViewData.
        mAdapter = new MainFirstDeviceAdapter(null);
        // Twenty columns: the H001 card takes the whole row, H003 and H004 share the next one.
        GridLayoutManager manager = new GridLayoutManager(_mActivity, 20);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The span is read from each item, so each value must be no more than 20 to fit
                // the grid.
                return mAdapter.getData().get(position).getSpanSize();
            }
        });
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(mOnItemClickListener);

        mPresenter = new MainFirstTabFragmentPresenter(this);
        // Cards load at view creation, before the lazy requests below.
        mPresenter.loadRecyclerViewData();
        return view;
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The three requests are started back to back; weather and update results come back
        // through setWeatherInfo and showAppUpdateDialog.
        mPresenter.loadUserDevice();
        mPresenter.getLocationData();
        mPresenter.checkForUpdates();
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Back from a device screen: the card of the connected device shows it with its battery,
        // and this tab listens to the device again.
        if (BleUtils.getInstance().deviceIsConnected()) {
            mPresenter.openNotify();
            mPresenter.updateItem();
        } else {
            // Not connected: every card drops its connected flag, which hides its battery line,
            // and all rows are redrawn.
            for (int i = 0; i < mAdapter.getData().size(); i++) {
                mAdapter.getData().get(i).setConnect(false);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the presenter release what it holds once the fragment is gone.
        mPresenter.onDestroy();
    }

    private BaseQuickAdapter.OnItemClickListener mOnItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // The version must be non-null, since equals is called on it below.
            String version = mAdapter.getData().get(position).getDeviceVersion();
            // The connected device's card goes straight to its controls; any other to the scan.
            if (BleUtils.getInstance().deviceIsConnected()
                    && version.equals(SPUtils.getInstance().getString(Constant.CONNECT_DEVICENAME))) {
                ActivitySwitch.gotoControlActivity(version);
            } else {
                // Bluetooth is turned on first when it is off, so that the scan finds the devices.
                if (!BleUtils.getInstance().isBlueEnable()) {
                    // The scan screen opens right after the request to enable, without waiting for
                    // Bluetooth to come on.
                    BleUtils.getInstance().enableBle();
                }
                ActivitySwitch.gotoScanDeviceActivity(_mActivity, version);
            }
        }
    };

    @Override
    public MainFirstDeviceAdapter getRecyclerAdapter() {
        return mAdapter;
    }

    @Override
    public void setRecyclerViewData(List<MainFirstDeviceItem> items) {
        // Replaces the whole list; the span lookup and click handler read mAdapter.getData(), so
        // they follow the new items at once.
        mAdapter.setNewData(items);
    }

    @Override
    public void showAppUpdateDialog(int versionCode, String versionName, String updateDetails) {
        // Cancel has no listener and just closes; the title is the new-version text followed by
        // versionName.
        new AlertDialog.Builder(_mActivity)
                .setTitle(Util.getText(R.string.main_new_version) + versionName)
                .setMessage(updateDetails)
                .setNegativeButton(Util.getText(R.string.str_cancel), null)
                .setPositiveButton(Util.getText(R.string.main_update_now), (dialog, which) -> {
                    // The app store page, in the QQ downloader when it is installed.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constant.APP_DOWN));
                    // getLaunchIntentForPackage gives null when the package is not installed; the
                    // intent then stays unbound and the system offers the apps that can open the
                    // link.
                    if (_mActivity.getPackageManager().getLaunchIntentForPackage(Constant.QQ_DOWN_PACKAGENAME) != null) {
                        intent.setPackage(Constant.QQ_DOWN_PACKAGENAME);
                    }
                    startActivity(intent);
                })
                .show();
    }

    @Override
    public void setWeatherInfo(String city, String weather, String temperature) {
        SPUtils sp = SPUtils.getInstance();
        // A null city is saved as an empty string.
        sp.put(Constant.SP_CITY, city == null ? "" : city);
        sp.put(Constant.SP_WEATHER, weather);
        sp.put(Constant.SP_TEMPERATURE, temperature);
        // Saved before showing, so the next onCreateView can show these values before a new
        // location arrives.
        showWeather(city, weather, temperature);
    }

    private void showWeather(String city, String weather, String temperature) {
        mTvCity.setText(city);
        mTvWeather.setText(weather);
        // The unit is added only to a non-empty value: 23 shows 23℃, while null or empty shows
        // nothing.
        mTvTemperature.setText(TextUtils.isEmpty(temperature) ? "" : temperature + "℃");
    }
}
