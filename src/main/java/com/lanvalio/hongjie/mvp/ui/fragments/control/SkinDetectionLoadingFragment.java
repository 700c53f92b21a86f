/*
 * Runs one skin measurement: when first shown it writes a command to the Bluetooth device and
 * animates a progress arc to 100 over PROGRESS_TIME, while an EventBus subscriber waits for the
 * device's reply. A result within the accepted moisture and oil ranges replaces this screen with
 * the result screen. An out-of-range result, a no-contact reply, or reaching 100 with no reply at
 * all opens a retry dialog. Retrying repeats the sequence through initLazyData, and leaving sets a
 * fragment result of -1.
 */
package com.lanvalio.hongjie.mvp.ui.fragments.control;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SpanUtils;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.base.BaseMainFragment;
import com.lanvalio.hongjie.event.SkinDetectionDataEvent;
import com.lanvalio.hongjie.mvp.ui.activitys.ControlActivity;
import com.lanvalio.hongjie.mvp.ui.fragments.SkinDetectionFragment;
import com.lanvalio.hongjie.mvp.ui.fragments.SkinRetryDialogFragment;
import com.lanvalio.hongjie.mvp.ui.views.ColorArcProgressBar;
import com.lanvalio.hongjie.utils.BleUtils;
import com.lanvalio.hongjie.utils.MassageCommand;
import com.lanvalio.hongjie.utils.Util;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SkinDetectionLoadingFragment extends BaseMainFragment {
    private ColorArcProgressBar mProgressBar;
    private TextView mTvProgress;
    private static final int PROGRESS_VALUE = 100;
    private static final int PROGRESS_TIME = 7000;
    private int mSkinWet;
    private int mSkinOil;
    /**
     * Cleared at each start and set by any incoming data event; checked when the arc reaches 100
     * to decide on the timeout prompt.
     */
    private boolean receiveData;
    private View mToolbar;

    public static SkinDetectionLoadingFragment newInstance() {
        return new SkinDetectionLoadingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_skindetection_loading, container, false);
        // Registered here and unregistered in onDestroyView, so events are delivered only while
        // the view exists.
        EventBus.getDefault().register(this);
        initView(view);
        return view;
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        initLazyData();
    }

    /**
     * Also the retry entry point: it resets the flag and the arc before writing the command again.
     */
    private void initLazyData() {
        receiveData = false;
        mProgressBar.restartProgress();
        writeSkinData();

        mProgressBar.setCurrentValues(PROGRESS_VALUE, PROGRESS_TIME);
        mProgressBar.setOnProgressListener(new ColorArcProgressBar.OnProgressListener() {
            @Override
            public void onProgressListener(float currentValue) {
                setProgress((int) currentValue);
                // Exact comparison with the end value; the dialog appears only when no data event
                // arrived during the run.
                if (currentValue == PROGRESS_VALUE) {
                    if (!receiveData) {
                        showRetryDialog("肤质检测数据异常，请重新检测");
                    }
                }
            }
        });
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        setWhiteNavigationBar();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds a type 101 command with argument 7 in the shared MassageCommand instance and writes
     * its bytes to the device.
     */
    private void writeSkinData() {
        MassageCommand massageCommand = MassageCommand.getInstance();
        massageCommand.buildCommandByType(101, (byte) 7);
        BleUtils.getInstance().writeDevice(massageCommand.getData());
        massageCommand.buildCommandByType(101, (byte) 0x01);
    }

    private void initView(View view) {
        ImageView ivBack = view.findViewById(R.id.id_back);
        ivBack.setOnClickListener(mOnClickListener);

        mProgressBar = view.findViewById(R.id.id_progressbar);
        mTvProgress = view.findViewById(R.id.id_tv_progress);
        mToolbar = view.findViewById(R.id.toolbar);
    }

    private void setProgress(int progress) {

        SpanUtils spanUtils = new SpanUtils()
                .append(String.valueOf(progress)).setFontSize(50, true).setBold().setForegroundColor(Util.getColor(R.color.daily_color_1))
                .append("%").setFontSize(18, true).setBold().setForegroundColor(Util.getColor(R.color.daily_color_1));
        mTvProgress.setText(spanUtils.create());
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.id_back) {
                // Both back paths report -1 as the fragment result before leaving.
                setFragmentResult(-1, null);
                pop();
            }
        }
    };

    @Override
    public boolean onBackPressedSupport() {
        // Returns false so the back press is not consumed here and the default back handling goes
        // on.
        setFragmentResult(-1, null);
        return false;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSkinDetectionDataEvent(SkinDetectionDataEvent skinDetectionDataEvent) {
        receiveData = true;
        byte[] skinData = skinDetectionDataEvent.getSkinData();
        // Java bytes are signed, which is why the tested values are negative.
        byte data = skinData[0];
        // 0xCE：检测结果，0xCA：设备未与皮肤接触
        if (data == -50) {
            // Moisture and oil come from indexes 2 and 4, so a result packet must hold at least
            // five bytes.
            mSkinWet = skinData[2];
            mSkinOil = skinData[4];
            // Accepted ranges are oil 11 to 47 and moisture 19 to 98, both inclusive; for example
            // oil 50 fails and opens the retry dialog.
            if (11 <= mSkinOil && mSkinOil <= 47 && 19 <= mSkinWet && mSkinWet <= 98) {
                // startWithPop replaces this loading screen, so back from the result screen does
                // not return here.
                startWithPop(SkinDetectionFragment.newInstance(mSkinWet, mSkinOil));
            } else {
                showRetryDialog("肤质检测数据异常，请重新检测");

            }
        } else if (data == -54) {
            showRetryDialog("设备未与皮肤接触，无法进行肤质检测");
        }
    }


    /**
     * Retry reruns initLazyData on this same fragment; the other button pops the screen.
     */
    private void showRetryDialog(String msg) {
        SkinRetryDialogFragment skinDialogFragment = new SkinRetryDialogFragment();
        skinDialogFragment.show(msg, "重新检测", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                initLazyData();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                pop();
            }
        }, getFragmentManager());
    }

    public void setWhiteNavigationBar() {
        // Requires a ControlActivity host; status bar icons are set dark and the toolbar is used
        // as the title bar.
        int colorInt = ((ControlActivity) _mActivity).getNavigationBarColor();
        ((ControlActivity) _mActivity).getImmersionBar()
                .titleBar(mToolbar)
                .navigationBarColor(R.color.control_bg)
                .keyboardEnable(true)
                .navigationBarWithKitkatEnable(false)
                .statusBarDarkFont(true, 0.2f)
                .navigationBarColorInt(colorInt)
                .init();
        Util.setDarkNavigationIcon(getActivity(), true);
    }
}
