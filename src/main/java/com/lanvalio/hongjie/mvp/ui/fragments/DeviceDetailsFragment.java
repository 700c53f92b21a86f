/*
 * Shows the connected device's battery level and a display name, refreshed each time the fragment
 * becomes visible. The battery value comes from CacheUtils, is capped at 100 and drives both the
 * arc progress bar and a styled text block. The name is built from the BLE device's advertised
 * name and a MAC-derived suffix from Util.getId. The switch button asks for confirmation, then
 * disconnects the device, opens the main activity and finishes the host. The host must be a
 * ControlActivity, because the bar styling casts to it.
 */
package com.lanvalio.hongjie.mvp.ui.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.CacheUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.clj.fastble.data.BleDevice;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.base.BaseMainFragment;
import com.lanvalio.hongjie.mvp.ui.activitys.ControlActivity;
import com.lanvalio.hongjie.mvp.ui.views.ColorArcProgressBar;
import com.lanvalio.hongjie.utils.ActivitySwitch;
import com.lanvalio.hongjie.utils.BleUtils;
import com.lanvalio.hongjie.utils.Constant;
import com.lanvalio.hongjie.utils.Util;

/**
 * 描述:产品详情
 */
public class DeviceDetailsFragment extends BaseMainFragment {

    private ColorArcProgressBar mProgressBar;
    private TextView mTvDeviceBattery;
    private View mToolbar;
    private TextView mTvDeviceName;
    private TextView mTvDeviceVersion;
    /**
     * "-" serves two purposes: split uses it to cut the advertised name, and the same character
     * joins that name to the MAC-derived suffix.
     */
    private static final String SYMBOL = "-";


    public static DeviceDetailsFragment newInstance() {
        return new DeviceDetailsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_details, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        initTextView();
        setWhiteNavigationBar();
    }

    private void initView(View view) {
        mProgressBar = (ColorArcProgressBar) view.findViewById(R.id.id_progressbar);
        mTvDeviceBattery = (TextView) view.findViewById(R.id.id_device_battery);
        mTvDeviceName = (TextView) view.findViewById(R.id.id_device_name);
        mTvDeviceVersion = (TextView) view.findViewById(R.id.id_device_version);
        view.findViewById(R.id.id_back).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.id_device_switch).setOnClickListener(mOnClickListener);
        mToolbar = view.findViewById(R.id.toolbar);
    }

    private void initTextView() {
        // The battery value is cached as a Serializable Byte and defaults to 0 when it is absent.
        // Reading is done in onSupportVisible, so every return to this screen shows the latest
        // cached value.
        Byte battery = (Byte) CacheUtils.getInstance().getSerializable(Constant.BATTERY, (byte) 0);
        // Values above 100 are capped, so a cached 120 shows as 100 on both the bar and the text.
        if (battery > 100) {
            battery = 100;
        }
        mProgressBar.setCurrentValues(battery);
        // The text is built as three white bold spans: the number at size 50, then "%" and a label
        // line at size 18, each ending a line.
        mTvDeviceBattery.setText(new SpanUtils()
                .append(String.valueOf(battery)).setFontSize(50, true).setBold().setForegroundColor(0xffffffff)
                .appendLine("%").setFontSize(18, true).setBold().setForegroundColor(0xffffffff)
                .appendLine("剩余电量").setFontSize(18, true).setBold().setForegroundColor(0xffffffff)
                .create());
        setDeviceName();
    }

    private void setDeviceName() {
        BleDevice bleDevice = BleUtils.getInstance().getBleDevice();
        // This default is what shows when no device is held or the advertised name is empty.
        String name = "未知";
        if (bleDevice != null) {
            String mac = bleDevice.getMac();
            String bleName = bleDevice.getName();
            if (!TextUtils.isEmpty(bleName)) {
                // Only an exact MOLI name calls getId with true; every other name calls it with
                // false.
                if (Constant.BLE_NAME.MOLI.equals(bleName)) {
                    name = Constant.DisplayName.DEFAULT_NICKNAME + SYMBOL + Util.getId(mac, true);
                } else {
                    String lastValue = "";
                    if (bleName.contains(Constant.BLE_NAME.H001)) {
                        lastValue = Util.getId(mac, false);
                        // H001ML is only tested inside the H001 branch, and a match gets the
                        // default nickname prefix. The H003 branch and the final else build the
                        // name the same way.
                        if (bleName.contains(Constant.BLE_NAME.H001ML)) {
                            name = Constant.DisplayName.DEFAULT_NICKNAME + SYMBOL + lastValue;
                        } else {
                            // split treats "-" as a literal here, so "ABC-12" gives "ABC" and the
                            // result is "ABC-" plus the suffix. A name with no "-" is kept whole.
                            name = bleName.split(SYMBOL)[0] + SYMBOL + lastValue;
                        }
                    } else if (bleName.contains(Constant.BLE_NAME.H003)) {
                        lastValue = Util.getId(mac, false);
                        name = bleName.split(SYMBOL)[0] + SYMBOL + lastValue;
                    } else {
                        lastValue = Util.getId(mac, false);
                        name = bleName.split(SYMBOL)[0] + SYMBOL + lastValue;
                    }

                }
            }
        }
        // The chosen name is put into the device_details_name format string.
        mTvDeviceName.setText(String.format(getResources().getString(R.string.device_details_name), name));
    }

    public void setWhiteNavigationBar() {
        // The cast throws ClassCastException if the host is not a ControlActivity. As elsewhere,
        // the host's own navigation bar colour is applied after control_bg.
        int navigationBarColor = ((ControlActivity) _mActivity).getNavigationBarColor();
        ((ControlActivity) _mActivity).getImmersionBar()
                .titleBar(mToolbar)
                .navigationBarColor(R.color.control_bg)
                .keyboardEnable(true)
                .navigationBarWithKitkatEnable(false)
                .statusBarDarkFont(true, 0.2f)
                .navigationBarColorInt(navigationBarColor)
                .init();
        Util.setDarkNavigationIcon(getActivity(), true);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.id_back:
                    // Back only pops this fragment, while the confirmed switch below finishes the
                    // whole activity.
                    pop();
                    break;
                case R.id.id_device_switch:
                    new AlertDialog
                            .Builder(getActivity())
                            .setTitle(null)
                            .setMessage(R.string.change_pro)
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    // The device is disconnected before moving to the main
                                    // activity, so no connection outlives the control screen.
                                    BleUtils.getInstance().disconnectDevice();
                                    ActivitySwitch.gotoMainActivity();
                                    _mActivity.finish();
                                }
                            })
                            .show().setCanceledOnTouchOutside(false);
                    break;
                default:
                    break;
            }
        }
    };
}
