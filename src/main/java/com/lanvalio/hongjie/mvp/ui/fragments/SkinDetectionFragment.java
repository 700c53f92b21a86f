/*
 * Shows a single oil and water skin reading, uploads it, and runs the dialogs around taking a new
 * reading. A reading arrives in one of two ways. The first is the Bundle from newInstance(wet,
 * oil), which onLazyInitView draws and hands to the presenter for upload. The second is raw bytes
 * through setSkinData, which the presenter decodes. The presenter is created in onLazyInitView,
 * and setSkinData and the alert dialog's button both use it. The alert and progress dialogs are
 * built once and reused, each hides the other before it shows, and a BleDisConnectEvent whose
 * reconnect state is false dismisses both.
 */
package com.lanvalio.hongjie.mvp.ui.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.CacheUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.base.BaseMainFragment;
import com.lanvalio.hongjie.conf.GreenDaoManager;
import com.lanvalio.hongjie.event.BleDisConnectEvent;
import com.lanvalio.hongjie.mvp.contract.SkinDetectionFragmentContract;
import com.lanvalio.hongjie.mvp.presenter.SkinDetectionFragmentPresenter;
import com.lanvalio.hongjie.mvp.ui.activitys.ControlActivity;
import com.lanvalio.hongjie.mvp.ui.fragments.control.SkinDetectionLoadingFragment;
import com.lanvalio.hongjie.utils.Constant;
import com.lanvalio.hongjie.utils.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.apache.commons.lang3.StringEscapeUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SkinDetectionFragment extends BaseMainFragment implements SkinDetectionFragmentContract.Presenter {
    /**
     * Month-day and hour:minute with no year, shared by every instance, used for the time stamp in
     * the record-state line.
     */
    @SuppressLint("SimpleDateFormat")
    public static final DateFormat DEFAULT_FORMAT = new SimpleDateFormat("MM-dd HH:mm");
    private TextView mSkinInfo;

    private TextView mWetProgressbarTxt, mOilProgressbarTxt;
    private ProgressBar mWetProgressbar, mOilProgressbar;
    private FrameLayout mBtnAgain;
    private TextView mTvSkinTestReport;
    private View mToolbar;
    /**
     * Null until onLazyInitView runs; setSkinData and the alert button call through it.
     */
    private SkinDetectionFragmentPresenter mPresenter;
    /**
     * Built on first show and kept for reuse; null means it has never been shown.
     */
    private ProgressDialog mProgressDialog;
    private AlertDialog mAlertDialog;

    public static SkinDetectionFragment newInstance() {
        return new SkinDetectionFragment();
    }

    /**
     * Only this factory sets arguments, which hold the reading. onLazyInitView reads "skin_wet"
     * and "skin_oil" back from getArguments(), so the keys must match on both sides.
     */
    public static SkinDetectionFragment newInstance(int wet, int oil) {
        SkinDetectionFragment skinDetectionFragment = new SkinDetectionFragment();
        Bundle args = new Bundle();
        args.putInt(Constant.Action.SKIN_WET, wet);
        args.putInt(Constant.Action.SKIN_OIL, oil);
        skinDetectionFragment.setArguments(args);
        return skinDetectionFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_skindetection, container, false);
        initView(view);
        return view;
    }

    /**
     * Looks up each view once and keeps the ones later methods update. The avatar comes from the
     * cache under the key "bitmap". The nickname comes from the stored user record, with
     * unescapeJava turning Java escape sequences back into characters.
     */
    private void initView(View view) {
        ImageView userImage = view.findViewById(R.id.user_image);
        userImage.setImageBitmap(CacheUtils.getInstance().getBitmap("bitmap"));
        TextView userName = view.findViewById(R.id.user_name);
        userName.setText(StringEscapeUtils.unescapeJava(GreenDaoManager.getInstance().loadUserData().getNickName()));
        mSkinInfo = view.findViewById(R.id.skin_info);
        TextView tvSkinCondition = view.findViewById(R.id.tv_skin_condition);
        tvSkinCondition.setText(getTextViewTitle(Util.getText(R.string.skin_trend_conditio)));

        TextView tvSkinCondition1 = view.findViewById(R.id.tv_skin_conditions);
        tvSkinCondition1.setText(getTextViewTitle(Util.getText(R.string.skin_skin_condition)));
        mTvSkinTestReport = view.findViewById(R.id.tv_skin_testreport);
        mOilProgressbar = view.findViewById(R.id.id_oil_progress);
        mOilProgressbarTxt = view.findViewById(R.id.id_oil_progress_txt);
        mWetProgressbar = view.findViewById(R.id.id_wet_progress);
        mWetProgressbarTxt = view.findViewById(R.id.id_wet_progress_txt);
        mBtnAgain = view.findViewById(R.id.btn_test_again);
        // Both clickable views share one listener that switches on the view id.
        mBtnAgain.setOnClickListener(mOnClickListener);
        view.findViewById(R.id.id_back).setOnClickListener(mOnClickListener);
        mToolbar = view.findViewById(R.id.toolbar);
    }

    /**
     * The bar styling is reapplied every time the fragment becomes visible, not once at view
     * creation.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        setWhiteNavigationBar();
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The presenter is created before the argument check, so it exists even for the
        // no-argument factory, where setSkinData and the alert button still reach it.
        mPresenter = new SkinDetectionFragmentPresenter(this);
        // Without a reading (the no-argument factory) there is nothing to show or upload.
        if (getArguments() == null) {
            return;
        }
        // getInt returns 0 for a missing key, so a Bundle without these keys draws and uploads 0
        // and 0.
        int wet = getArguments().getInt(Constant.Action.SKIN_WET);
        int oil = getArguments().getInt(Constant.Action.SKIN_OIL);
        //设置油分水分数据
        setWetAndOilData(wet, oil);
        //上传服务器
        mPresenter.uploadSkinData(wet, oil);
    }

    /**
     * Test-again starts a new loading fragment through startWithPop, which also pops this one, so
     * back does not return here; the back icon just pops.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_test_again:
                    startWithPop(SkinDetectionLoadingFragment.newInstance());
                    break;
                case R.id.id_back:
                    pop();
                    break;
            }
        }
    };

    /**
     * Shows the current time and the number of skin records in the local database. Unlike
     * SkinRecordFragment, the count is used as is, so 3 stored records shows 3. mSkinInfo must
     * already be bound by onCreateView.
     */
    public void initDelayData() {
        int count = GreenDaoManager.getInstance().loadSkinData().size();
        long currentTimeMillis = System.currentTimeMillis();
        mSkinInfo.setText(setTvSkinRecordState(currentTimeMillis, count));
    }

    /**
     * Builds, in order: the time, a spacer, the state image, a spacer, and then either a no-data
     * notice or the count in large black text framed by two grey words. Each style call applies to
     * the piece appended just before it. Spaces are 100 px wide with colour 0, which is fully
     * transparent.
     */
    private SpannableStringBuilder setTvSkinRecordState(long currentTimeMillis, int count) {
        String time = TimeUtils.millis2String(currentTimeMillis, DEFAULT_FORMAT);
        SpanUtils builder = new SpanUtils()
                .append(time).setForegroundColor(Util.getColor(R.color.black6666_50)).setFontSize(12, true).setAlign(Layout.Alignment.ALIGN_CENTER)
                .appendSpace(100, 0)
                .appendImage(R.drawable.skin_record_image_shape_state, 1)
                .appendSpace(100, 0);
        // count is a list size, so it is never negative; only zero takes the notice branch.
        if (count == 0) {
            builder.append("你还没有水油数据").setForegroundColor(Util.getColor(R.color.black6666_50)).setFontSize(12, true);
        } else {
            builder.append("第").setForegroundColor(Util.getColor(R.color.black6666_50)).setFontSize(12, true).setAlign(Layout.Alignment.ALIGN_CENTER)
                    .appendSpace(10, 0)
                    .append(String.valueOf(count)).setForegroundColor(Util.getColor(R.color.color_black)).setFontSize(20, true)
                    .appendSpace(10, 0)
                    .append("次检测").setForegroundColor(Util.getColor(R.color.black6666_50)).setFontSize(12, true).setAlign(Layout.Alignment.ALIGN_CENTER);
        }
        return builder.create();
    }

    /**
     * Prefixes a section title with a decorative image and a 20 px gap, in 16sp grey text.
     */
    private SpannableStringBuilder getTextViewTitle(String title) {
        return new SpanUtils().appendImage(R.drawable.skin_record_image_shape_title, 2).appendSpace(20, 0)
                .append(title).setForegroundColor(Util.getColor(R.color.black6666)).setFontSize(16, true).create();
    }

    /**
     * Draws a reading: shows the test-again button, sets both percentage labels and bars, then
     * rebuilds the report. The labels print the values as given, while the bars hold them within
     * their range; for example, 120 on a bar with maximum 100 reads "120%" over a full bar.
     */
    public void setWetAndOilData(int wet, int oil) {
        mBtnAgain.setVisibility(View.VISIBLE);

        //设置文字信息

        mOilProgressbarTxt.setText("油分 " + oil + "%");
        mWetProgressbarTxt.setText("水分 " + wet + "%");

        mWetProgressbar.setProgress(wet);
        mOilProgressbar.setProgress(oil);

        setTestReportText(wet, oil);

    }

    private SpannableStringBuilder getProgressPercentage(int wet) {
        return new SpanUtils()
                .append(String.valueOf(wet))
                .setFontProportion(1.75f)
                .append("%")
                .create();
    }

    /**
     * Picks one of three condition, feature and care text sets. Water is tested first, so it wins
     * over oil. For example, wet 40 and oil 30 gives set 1, wet 30 and oil 25 gives set 2, and wet
     * 32 and oil 20 gives set 3, because both limits are strict.
     */
    private void setTestReportText(int wet, int oil) {
        SpanUtils builder = new SpanUtils().append("你的肌肤为").appendSpace(20, 0);
        String condition;
        String feature;
        String maintenance;
        if (wet > 32) {
            condition = Util.getText(R.string.skin_test_condition1);
            feature = Util.getText(R.string.skin_test_text_feature1);
            maintenance = Util.getText(R.string.skin_test_text_maintenance1);
        } else if (oil > 20) {
            condition = Util.getText(R.string.skin_test_condition2);
            feature = Util.getText(R.string.skin_test_text_feature2);
            maintenance = Util.getText(R.string.skin_test_text_maintenance2);
        } else {
            condition = Util.getText(R.string.skin_test_condition3);
            feature = Util.getText(R.string.skin_test_text_feature3);
            maintenance = Util.getText(R.string.skin_test_text_maintenance3);
        }
        // The style calls after appendLine(condition) style only the condition line, making it
        // larger, bold and coloured. The titled feature and care lines keep the default style.
        builder.appendLine(condition)
                .setFontProportion(1.3f)
                .setBold()
                .setForegroundColor(Util.getColor(R.color.bra_font_1))
                .append(Util.getText(R.string.skin_test_feature_title))
                .appendSpace(20, 0)
                .appendLine(feature)
                .append(Util.getText(R.string.skin_test_maintenance_title))
                .appendSpace(20, 0)
                .appendLine(maintenance);
        mTvSkinTestReport.setText(builder.create());
    }

    /**
     * Hides the alert first, so only one of the two dialogs is up. setCancelable(false) blocks
     * back, and the key listener also swallows the search key. The dialog stays until
     * hideProgressDialog runs, which the disconnect handler also calls.
     */
    public void showProgressDialog() {
        hideAlertDialog();
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(_mActivity);
            mProgressDialog.setTitle(null);
            mProgressDialog.setMessage("正在生成数据报告...");
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.show();
    }

    /**
     * Does nothing if the dialog was never built or is not showing.
     */
    public void hideProgressDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * Asks for skin contact, after hiding the progress dialog. The dialog's only button switches
     * to the progress dialog and asks the presenter to load device data, so mPresenter must be set
     * by then. The cancel flags are set after show, on every call, so outside taps and back cannot
     * close it.
     */
    public void showAlertDialog() {
        hideProgressDialog();
        if (mAlertDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(_mActivity);
            builder.setTitle(null);
            builder.setMessage("请把设备接触皮肤。");
            builder.setPositiveButton(R.string.skin_btn_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showProgressDialog();
                    mPresenter.loadBleData();
                }
            });

            mAlertDialog = builder.create();
        }
        mAlertDialog.show();
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.setCancelable(false);
    }

    public void hideAlertDialog() {
        if (mAlertDialog != null) {
            if (mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
            }
        }
    }

    /**
     * Hands raw bytes to the presenter to decode; calling this before onLazyInitView throws,
     * because mPresenter is still null.
     */
    public void setSkinData(byte[] value) {
        mPresenter.resolveSkinData(value);
    }

    /**
     * Registered only between onStart and onStop, so disconnect events sent while stopped are not
     * received and the dialogs stay as they were.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, as the dialog calls require. A reconnected state leaves the
     * dialogs open; otherwise both are dismissed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDisConnectEvent(BleDisConnectEvent event) {
        if (!event.getReConnectedState()) {
            hideAlertDialog();
            hideProgressDialog();
        }
    }

    /**
     * Casts the host to ControlActivity, so this fragment must live in that activity or the cast
     * throws. Binds the toolbar as the title bar, sets a dark status-bar font with the activity's
     * current navigation-bar colour, then makes the navigation icons dark.
     */
    public void setWhiteNavigationBar() {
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
}
