/*
 * Hosts the device control screen, where a bottom bar switches among manual, automatic and music
 * massage child fragments. H003 devices get a fourth skin-detection tab that opens a separate
 * screen instead of switching. initView runs from onCreateView and sizes mFragments at three or
 * four slots from the device version; onActivityCreated then fills them with new children or with
 * those the fragment manager restored. mMusicListIsShow tracks a music list overlay and blocks
 * back navigation and the bluetooth details screen while it is open.
 */
package com.lanvalio.hongjie.mvp.ui.fragments.control;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.clj.fastble.data.BleDevice;
import com.jakewharton.rxbinding2.view.RxView;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.base.App;
import com.lanvalio.hongjie.base.BaseMainFragment;
import com.lanvalio.hongjie.event.MusicItemClickEvent;
import com.lanvalio.hongjie.mvp.contract.H001ControlContract;
import com.lanvalio.hongjie.mvp.presenter.H001ControlPresenter;
import com.lanvalio.hongjie.mvp.ui.activitys.ControlActivity;
import com.lanvalio.hongjie.mvp.ui.adapter.MusicItemRecyclerAdapter;
import com.lanvalio.hongjie.mvp.ui.fragments.DeviceDetailsFragment;
import com.lanvalio.hongjie.mvp.ui.fragments.EmptyFragment;
import com.lanvalio.hongjie.mvp.ui.fragments.massage.AutoMassageFragment;
import com.lanvalio.hongjie.mvp.ui.fragments.massage.ManualMassageFragment;
import com.lanvalio.hongjie.mvp.ui.fragments.massage.MusicMassageFragment;
import com.lanvalio.hongjie.mvp.ui.views.BottomBar;
import com.lanvalio.hongjie.mvp.ui.views.BottomBarTab;
import com.lanvalio.hongjie.utils.ActivitySwitch;
import com.lanvalio.hongjie.utils.Constant;
import com.lanvalio.hongjie.utils.Util;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * 设备操作页面
 */
public class H001ControlFragment extends BaseMainFragment implements H001ControlContract.View {
    /**
     * Tab titles ordered to match the FIRST to FOURTH indexes below.
     */
    private static final int[] TAB_TITLES = new int[]{
            R.string.manual_massage,
            R.string.auto_massage,
            R.string.music_massage,
            R.string.skin_detection};
    /**
     * Tab positions; they also index mFragments and TAB_TITLES, and the tabs are added in this
     * order so the positions line up.
     */
    public static final int FIRST = 0;
    public static final int SECOND = 1;
    public static final int THIRD = 2;
    public static final int FOURTH = 3;
    public H001ControlPresenter mPresenter;
    /**
     * Sized for three tabs; initView replaces it with a four-slot array for H003 devices, so index
     * FOURTH exists only there.
     */
    private BaseMainFragment[] mFragments = new BaseMainFragment[3];
    /**
     * Read from the arguments in initView; only the value Constant.BLE_NAME.H003 adds the fourth
     * tab and slot.
     */
    private String mDeviceVersion;
    private BottomBar mBottomBar;
    private RelativeLayout mIDLayoutMusicItem;  //播放界面
    /**
     * Changed only through setMusicListIsShow; while true, back and the bluetooth button only show
     * a hint.
     */
    private boolean mMusicListIsShow = false;  //播放弹框是否显示
    private MusicItemRecyclerAdapter mMusicItemAdapter;
    private Toolbar mToolbar;
    private BottomBar.OnTabSelectedListener mOnTabSelectedListener = new BottomBar.OnTabSelectedListener() {
        @Override
        public void onTabSelected(int position, int prePosition) {
            // Slot FOURTH holds only an EmptyFragment placeholder, so that tab never switches
            // children and always hands selection back to the previous tab.
            if (position != FOURTH) {
                showHideFragment(mFragments[position], mFragments[prePosition]);
            } else {
                // 如果当前正在按摩，则弹出提示；无论如何都恢复先前选中的标签
                if (!App.isConservation) {
                    start(SkinDetectionLoadingFragment.newInstance());
                } else {
                    ToastUtils.showShort("请先暂停当前按摩操作");
                }
                mBottomBar.setCurrentItem(prePosition);
            }
        }

        @Override
        public void onTabUnselected(int position) {

        }

        @Override
        public void onTabReselected(int position) {

        }
    };
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.id_back) {
                onBackPressedSupport();
            }
        }
    };
    private BaseQuickAdapter.OnItemClickListener mOnItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // Only the position travels; whatever subscribes to MusicItemClickEvent on the default
            // EventBus resolves the track.
            EventBus.getDefault().post(new MusicItemClickEvent(position));
        }
    };

    /**
     * The version goes into the arguments so it survives recreation; initView reads it back.
     */
    public static H001ControlFragment newInstance(String deviceVersion) {
        H001ControlFragment fragment = new H001ControlFragment();
        Bundle bundle = new Bundle();
        bundle.putString(Constant.Action.DEVICE_VERSION, deviceVersion);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_control_new, container, false);
        // Runs before onActivityCreated, which relies on mFragments already being sized for the
        // device.
        initView(view);
        return view;
    }

    private void initView(View view) {
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // getArguments is non-null only when the fragment was built through newInstance.
        mDeviceVersion = getArguments().getString(Constant.Action.DEVICE_VERSION);
        mBottomBar = (BottomBar) view.findViewById(R.id.bottomBar);
        BottomBar bottomBar = mBottomBar.addItem(new BottomBarTab(_mActivity, R.drawable.manual_massage_tab_selector, getString(TAB_TITLES[FIRST])))
                .addItem(new BottomBarTab(_mActivity, R.drawable.auto_massage_tab_selector, getString(TAB_TITLES[SECOND])))
                .addItem(new BottomBarTab(_mActivity, R.drawable.music_massage_tab_selector, getString(TAB_TITLES[THIRD])));
        // Calling equals on the constant means a missing version simply gives three tabs.
        if (Constant.BLE_NAME.H003.equals(mDeviceVersion)) {
            mFragments = new BaseMainFragment[4];
            BottomBarTab skinDetectionTab = new BottomBarTab(_mActivity, R.drawable.skin_detection_tab_selector, getString(TAB_TITLES[FOURTH]));
            bottomBar.addItem(skinDetectionTab);
        }

        mBottomBar.setOnTabSelectedListener(mOnTabSelectedListener);
        view.findViewById(R.id.id_back).setOnClickListener(mOnClickListener);
        RxView.clicks(view.findViewById(R.id.iv_bluetooth))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (!mMusicListIsShow) {
                            startBrotherFragment(DeviceDetailsFragment.newInstance());
                        } else {
                            ToastUtils.showShort(R.string.please_close_music_list);
                        }

                    }
                });

        {
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.music_recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
            // Starts with no rows; they are supplied through getAdapter.
            mMusicItemAdapter = new MusicItemRecyclerAdapter(null);
            recyclerView.setAdapter(mMusicItemAdapter);
            mMusicItemAdapter.setOnItemClickListener(mOnItemClickListener);
            mIDLayoutMusicItem = (RelativeLayout) view.findViewById(R.id.id_layout_music_item);
            view.findViewById(R.id.tv_music_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Going through showRecyclerView also clears mMusicListIsShow.
                    showRecyclerView(View.GONE);
                }
            });
        }

        mPresenter = new H001ControlPresenter(this);  //设备操作逻辑类
        // Notifications are opened as soon as the presenter exists, once per view creation.
        mPresenter.openNotify();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A ManualMassageFragment already among the children means the fragment manager restored
        // them; null means a first creation.
        BaseMainFragment fragment = findChildFragment(ManualMassageFragment.class);
        if (fragment == null) {
            //初始化按摩的fragment
            mFragments[FIRST] = ManualMassageFragment.newInstance();  //手动
            mFragments[SECOND] = AutoMassageFragment.newInstance();  //自动
            mFragments[THIRD] = MusicMassageFragment.newInstance();  //音乐
            if (Constant.BLE_NAME.H003.equals(mDeviceVersion)) {
                // The placeholder keeps the fourth slot non-null for loadMultipleRootFragment; it
                // is never shown because the FOURTH tab does not switch children.
                mFragments[FOURTH] = EmptyFragment.newInstance();  //占位
            }

            // FIRST makes the manual tab the one shown initially.
            loadMultipleRootFragment(R.id.fl_tab_container, FIRST,
                    mFragments);
        } else {
            // 这里库已经做了Fragment的恢复,所有不需要额外的处理了, 不会出现重叠问题

            // 这里我们需要拿到mFragments的引用,也可以通过getChildFragmentManager.getFragments()自行进行判断查找(效率更高些),用下面的方法忽略异常
            mFragments[FIRST] = fragment;
            mFragments[SECOND] = findChildFragment(AutoMassageFragment.class);
            mFragments[THIRD] = findChildFragment(MusicMassageFragment.class);
            if (Constant.BLE_NAME.H003.equals(mDeviceVersion)) {
                mFragments[FOURTH] = findChildFragment(EmptyFragment.class);
            }
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Reapplied on each return to visibility, not just the first.
        setWhiteNavigationBar();
    }

    @Override
    public boolean onBackPressedSupport() {
        // Back goes to the main screen unless the music list is open, in which case it only shows a hint.
        if (!mMusicListIsShow) {
            ActivitySwitch.gotoMainActivity();
            return true;
        } else {
            ToastUtils.showShort(R.string.please_close_music_list);
            // mMusicListIsShow is true in this branch, so back is consumed and the screen stays.
            return mMusicListIsShow;
        }
    }

    /**
     * 跳转同级fragment
     */
    public void startBrotherFragment(BaseMainFragment fragment) {
        start(fragment);
    }

    public void bindDevice(BleDevice bleDevice) {
        mPresenter.bindDevice(bleDevice);
    }

    /**
     * 退出当前activity，返回主页
     */
    @Override
    public void destroy() {
        // Opens the main activity first, then finishes the hosting activity.
        ActivitySwitch.gotoMainActivity();
        _mActivity.finish();
    }

    public MusicItemRecyclerAdapter getAdapter() {
        // Lets other code fill the music list this fragment displays.
        return mMusicItemAdapter;
    }

    /**
     * 显示或者隐藏音乐播放布局
     *
     * @param visibility 显示或者隐藏音乐播放布局
     */
    public void showRecyclerView(int visibility) {
        // Only GONE clears the flag; VISIBLE and INVISIBLE both count as shown.
        setMusicListIsShow(visibility != View.GONE);
        mIDLayoutMusicItem.setVisibility(visibility);
    }

    public void setWhiteNavigationBar() {
        // Assumes the host is a ControlActivity; under any other activity the cast throws a
        // ClassCastException.
        int navigationBarColor = ((ControlActivity) _mActivity).getNavigationBarColor();

        ((ControlActivity) _mActivity).getImmersionBar()
                .titleBar(mToolbar)
                .navigationBarColor(R.color.control_bg)
                .keyboardEnable(true)
                .navigationBarWithKitkatEnable(false)
                .navigationBarColorInt(navigationBarColor)
                .init();
        // Asks for dark navigation icons after the bar colours are applied.
        Util.setDarkNavigationIcon(getActivity(), true);
    }

    /**
     * 音乐列表是否显示
     *
     * @param musicListIsShow true显示  false  隐藏
     */
    public void setMusicListIsShow(boolean musicListIsShow) {
        this.mMusicListIsShow = musicListIsShow;
    }
}
