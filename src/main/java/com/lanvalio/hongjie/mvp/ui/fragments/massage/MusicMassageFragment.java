/*
 * Runs a music-massage screen. It binds to MusicPlayerService for playback, keeps the current
 * track index in step with the parent fragment's list adapter, and starts or stops the massage
 * through the presenter as playback toggles. Prev/next buttons, the start checkbox, the seek bar
 * and list taps (delivered through EventBus) update mMusicItemPosition, the adapter and the player
 * proxy. A START_PLAY broadcast sets the position and starts a once-per-second ticker that copies
 * player progress into the time label and seek bar. The static App.isConservation and
 * App.massageModelID flags are shared with other massage modes, so starting another mode can stop
 * this one through MassageModeSwitchEvent.
 */
package com.lanvalio.hongjie.mvp.ui.fragments.massage;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.blankj.utilcode.util.ServiceUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.base.App;
import com.lanvalio.hongjie.base.BaseMainFragment;
import com.lanvalio.hongjie.event.BleDisConnectEvent;
import com.lanvalio.hongjie.event.DeviceDisconnectEvent;
import com.lanvalio.hongjie.event.MassageModeSwitchEvent;
import com.lanvalio.hongjie.event.MusicItemClickEvent;
import com.lanvalio.hongjie.mvp.contract.MusicMassageFragmentContract;
import com.lanvalio.hongjie.mvp.presenter.MusicMassageFragmentPresenter;
import com.lanvalio.hongjie.mvp.ui.adapter.MusicItemRecyclerAdapter;
import com.lanvalio.hongjie.mvp.ui.fragments.control.H001ControlFragment;
import com.lanvalio.hongjie.mvp.ui.views.MusicVisualizeView;
import com.lanvalio.hongjie.service.MusicPlayerService;
import com.lanvalio.hongjie.utils.Constant;
import com.lanvalio.hongjie.utils.ContentDataControl;
import com.lanvalio.hongjie.utils.FileItem;
import com.lanvalio.hongjie.utils.FileSystemType;
import com.lanvalio.hongjie.utils.ThreadPoolUtils;
import com.lanvalio.hongjie.utils.Util;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for the previous, next and open-list views, and as the contract view
 * the presenter calls back into.
 */
public class MusicMassageFragment extends BaseMainFragment implements View.OnClickListener, MusicMassageFragmentContract.View {

    private MusicVisualizeView mMusicVisualizeView;
    private CheckBox mCbStart;
    private MusicMassageFragmentPresenter mFragmentPresenter;
    private TextView mTvMusicInfo;
    private TextView mTvMusicLeftTime;
    private TextView mTvMusicRightTime;
    private SeekBar mSeekBar;
    /**
     * Period in milliseconds between progress refreshes of the ticker in mRunnable.
     */
    private static final int UPDATE_TIME_INTERVAL = 1000;
    private ThreadPoolUtils mPoolUtils;
    private List<FileItem> mMusicList;
    /**
     * Message what-code for the debounce unlock; the handler callback ignores every other code.
     */
    private static final int UNLOCK_START = 888;
    /**
     * Set on registration and cleared on unregistration, so onDestroyView and a final BLE
     * disconnect never both unregister the receiver, which would make unregisterReceiver throw.
     */
    private boolean mReceiverRegistered;

    // Re-enables the start checkbox after the debounce delay
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == UNLOCK_START) {
                mCbStart.setClickable(true);
                mCbStart.setFocusable(true);
            }
            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // here; Runnables posted to this handler bypass the callback entirely.
            return false;
        }
    });
    /**
     * Index of the current track, shared by prev/next, list taps, broadcasts and setMusicInfo;
     * reset to 0 after every scan.
     */
    private int mMusicItemPosition = 0;


    public static MusicMassageFragment newInstance() {
        return new MusicMassageFragment();
    }


    @Nullable
    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_message, container, false);
        // Registered here and unregistered in onDestroyView, so the @Subscribe methods only
        // receive events while the view exists.
        EventBus.getDefault().register(this);
        initView(view);
        // Binding is asynchronous: mMusicPlayerProxy stays null until onServiceConnected runs, and
        // every player call in the handlers relies on that having happened.
        initService();
        return view;
    }


    private void initView(View view) {
        mMusicVisualizeView = (MusicVisualizeView) view.findViewById(R.id.id_music_player_visualizer_view);
        view.findViewById(R.id.id_music_pre).setOnClickListener(this);
        view.findViewById(R.id.ic_music_next).setOnClickListener(this);
        view.findViewById(R.id.tv_music_open).setOnClickListener(this);
        mCbStart = (CheckBox) view.findViewById(R.id.cb_music_start);
        mCbStart.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mTvMusicInfo = (TextView) view.findViewById(R.id.id_music_info);
        mTvMusicLeftTime = (TextView) view.findViewById(R.id.id_tv_music_left_time);
        mTvMusicRightTime = (TextView) view.findViewById(R.id.id_tv_music_right_time);
        mSeekBar = (SeekBar) view.findViewById(R.id.id_music_player_seekbar);
        mSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
    }


    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        initDelayView();
        // The presenter is created just above and reports back through onMusicScanFinish.
        mFragmentPresenter.startLoadMusicData(this);
    }

    private MusicPlayerService.MusicPlayerProxy mMusicPlayerProxy;

    private void initService() {
        // BIND_AUTO_CREATE makes the bind create the service if it is not already running.
        ServiceUtils.bindService(MusicPlayerService.class, mServiceConnection, Context.BIND_AUTO_CREATE);
        // Registered on the host activity, so every unregister in this class uses _mActivity as
        // well.
        registerReceiver(_mActivity);
    }


    private void initDelayView() {
        mFragmentPresenter = new MusicMassageFragmentPresenter(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The time ticker and a delayed start are both dropped.
        mHandler.removeCallbacksAndMessages(null);
        mMusicVisualizeView.shutDown();
        if (mReceiverRegistered) {
            _mActivity.unregisterReceiver(mBroadcastReceiver);
            mReceiverRegistered = false;
        }
        ServiceUtils.unbindService(mServiceConnection);
        // The pool exists only if a scan found no music and assets were loaded.
        if (mPoolUtils != null) {
            mPoolUtils.shutDown();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_music_next:
                nextMusic();
                break;
            case R.id.id_music_pre:
                previousMusic();
                break;
            case R.id.tv_music_open:
                // Casts without a check; this fragment must be hosted by an H001ControlFragment.
                H001ControlFragment parentFragment = (H001ControlFragment) getParentFragment();
                parentFragment.showRecyclerView(View.VISIBLE);
                break;
        }
    }

    /**
     * Wraps backwards: with 5 tracks, position 0 becomes -1 and then 4. The count comes from
     * ContentDataControl rather than mMusicList, and setMusicInfo's range check keeps the labels
     * unchanged when the two differ.
     */
    private void previousMusic() {
        int typeCount = ContentDataControl.getTypeCount(FileSystemType.music);
        mMusicItemPosition--;
        if (mMusicItemPosition < 0) {
            mMusicItemPosition = typeCount - 1;
        }
        setMusicInfo();
        getAdapter().setMusicItemPosition(mMusicItemPosition);
        // The proxy gets the new index before playPre.
        mMusicPlayerProxy.setCurrentPosition(mMusicItemPosition);
        mMusicPlayerProxy.playPre();
    }

    /**
     * Wraps forwards: with 5 tracks, position 4 becomes 5 and then 0; with 0 tracks the index
     * stays 0.
     */
    private void nextMusic() {
        int typeCount = ContentDataControl.getTypeCount(FileSystemType.music);
        mMusicItemPosition++;
        if (mMusicItemPosition >= typeCount) {
            mMusicItemPosition = 0;
        }
        setMusicInfo();
        getAdapter().setMusicItemPosition(mMusicItemPosition);
        mMusicPlayerProxy.setCurrentPosition(mMusicItemPosition);
        mMusicPlayerProxy.playNext();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first requested permission is checked; a grant restarts the scan that a denial
        // left unfinished.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mFragmentPresenter.startLoadMusicData(this);
        }
    }

    @Override
    public void onMusicScanFinish(List<FileItem> musicList) {
        mMusicList = musicList;
        // Resets to the first track so the labels and the adapter start from a known item.
        mMusicItemPosition = 0;
        if (mMusicList == null) {  //手机中没有音乐，加载本地验证数据
            loadAssetsMusic();
        } else if (mMusicList.size() == 0) {
            loadAssetsMusic();
        } else {
            getAdapter().setNewData(mMusicList);
        }
        // For a null or empty list this returns at once, leaving the labels as they were.
        setMusicInfo();
    }

    private void loadAssetsMusic() {
        // Created once and reused on later scans; the single worker keeps asset loading off the
        // main thread.
        if (mPoolUtils == null) {
            mPoolUtils = new ThreadPoolUtils(ThreadPoolUtils.SINGLE_THREAD, 1);
        }
        mPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                mFragmentPresenter.loadAssetsMusic(_mActivity);
            }
        });
    }


    /**
     * Returns without touching any view when the list is null or empty, the index is out of range,
     * or the item is null.
     */
    private void setMusicInfo() {
        if (mMusicList == null)
            return;
        if (mMusicList.size() <= 0) {
            return;
        }
        if (mMusicItemPosition < 0 || mMusicItemPosition >= mMusicList.size()) {
            return;
        }
        FileItem fileItem = mMusicList.get(mMusicItemPosition);
        if (fileItem == null) {
            return;
        }
        long duration = fileItem.getDuration();
        // The FileItem duration is used both as the right-hand label and as the seek bar maximum,
        // so seek progress is measured in the same unit as that duration.
        mTvMusicRightTime.setText(Util.parseTime((int) duration));
        mTvMusicLeftTime.setText(Util.parseTime(0));
        initTextView(fileItem.getFileName(), fileItem.getArtist());
        mSeekBar.setProgress(0);
        mSeekBar.setMax((int) duration);
    }


    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra yields -1, which the range check below rejects.
            int position = intent.getIntExtra(Constant.Extra.MUSIC_POSITION, -1);
            List<FileItem> fileItemListByType = ContentDataControl.getFileItemListByType(FileSystemType.music);
            // The position is checked against ContentDataControl's music list, not mMusicList.
            if (fileItemListByType == null || position < 0 || position >= fileItemListByType.size()) {
                return;
            }
            mMusicItemPosition = position;
            getAdapter().setMusicItemPosition(mMusicItemPosition);
            // Refreshes the time at once, then queues the first tick of the self-rescheduling
            // mRunnable.
            updateTime();
            startUpdateTime();
            setMusicInfo();
        }
    };

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The proxy is kept for every later player call; onServiceDisconnected leaves it as it
            // is.
            mMusicPlayerProxy = (MusicPlayerService.MusicPlayerProxy) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };


    /**
     * Public so the receiver can be registered again later; it sets mReceiverRegistered so
     * teardown knows to unregister.
     */
    public void registerReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter(Constant.Action.START_PLAY);
        context.registerReceiver(mBroadcastReceiver, intentFilter);
        mReceiverRegistered = true;
    }

    /**
     * Self-rescheduling tick: each run refreshes the time and posts itself again every
     * UPDATE_TIME_INTERVAL ms. It stops only when onDestroyView clears the handler or on a final
     * BLE disconnect.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            updateTime();
            startUpdateTime();
        }
    };

    private void startUpdateTime() {
        mHandler.postDelayed(mRunnable, UPDATE_TIME_INTERVAL);
    }

    private void updateTime() {
        // Reads live progress and duration from the player on each tick and resets the seek bar
        // maximum every time.
        int progress = mMusicPlayerProxy.getProgress();
        int duration = mMusicPlayerProxy.getDuration();
        mTvMusicLeftTime.setText(Util.parseTime(progress));
        // Setting progress from code reports fromUser as false, so the seek listener does not send
        // it back to the player.
        mSeekBar.setProgress(progress);
        mSeekBar.setMax(duration);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDisConnectEvent(BleDisConnectEvent event) {
        boolean reConnectedState = event.getReConnectedState();
        // Only a disconnect with no reconnect stops the ticker, the visualizer and the receiver;
        // the service binding and the EventBus registration remain until onDestroyView.
        if (!reConnectedState) {
            mHandler.removeCallbacks(mRunnable);
            mMusicVisualizeView.shutDown();
            if (mReceiverRegistered) {
                _mActivity.unregisterReceiver(mBroadcastReceiver);
                mReceiverRegistered = false;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMassageModeSwitchEvent(MassageModeSwitchEvent event) {
        // Acts only when this fragment's mode ID, 3, is the active one. The flags are cleared
        // before the uncheck, so if the box was checked, its listener takes the not-conserving
        // branch: it stops the massage again and calls togglePlay, pausing playback.
        if (App.massageModelID == 3) {
            mMusicVisualizeView.stopTimer();
            getAdapter().setIsMusicPlay(false);
            mFragmentPresenter.stopMassage();
            App.isConservation = false;
            App.massageModelID = 0;
            mCbStart.setChecked(false);
        }
    }

    private void initTextView(String fileName, String artist) {
        // Starts with a blank line, then shows the file name at 18sp and the artist at 12sp, both
        // bold and white.
        mTvMusicInfo.setText(
                new SpanUtils()
                        .appendLine()
                        .appendLine(fileName)
                        .setFontSize(18, true)
                        .setBold()
                        .setForegroundColor(Color.WHITE)
                        .appendLine(artist)
                        .setFontSize(12, true)
                        .setBold()
                        .setForegroundColor(Color.WHITE)
                        .create()
        );
    }

    @Override
    public void uploadMassageTime(long totalTime, long leftTime) {
        // Forwards the times to the parent fragment's presenter; this also requires an
        // H001ControlFragment parent.
        H001ControlFragment parentFragment = (H001ControlFragment) getParentFragment();
        parentFragment.mPresenter.uploadMassageTime(totalTime, leftTime);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceDisconnectEvent(DeviceDisconnectEvent event) {
        // Gated on the checkbox rather than the mode ID; the final setChecked(false) triggers the
        // listener, which calls togglePlay just as in onMassageModeSwitchEvent.
        if (mCbStart.isChecked()) {
            mMusicVisualizeView.stopTimer();
            getAdapter().setIsMusicPlay(false);
            mFragmentPresenter.stopMassage();
            App.isConservation = false;
            App.massageModelID = 0;
            mCbStart.setChecked(false);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicItemClickEvent(MusicItemClickEvent event) {
        int position = event.getPosition();
        // Reuses the adapter's click listener, passing null for the adapter and view, which that
        // listener never reads.
        mOnItemClickListener.onItemClick(null, null, position);
    }


    private BaseQuickAdapter.OnItemClickListener mOnItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // Tapping the current track flips the adapter's play flag and sets the checkbox to
            // match; the checkbox listener then starts or stops the massage and toggles the
            // player.
            if (mMusicItemPosition == position) {
                boolean isMusicPlay = getAdapter().getIsMusicPlay();
                getAdapter().setIsMusicPlay(!isMusicPlay);
                if (!isMusicPlay) {
                    mCbStart.setChecked(true);
                } else {
                    mCbStart.setChecked(false);
                }
            } else {
                mMusicItemPosition = position;
                getAdapter().setMusicItemPosition(mMusicItemPosition);
                // If the box was unchecked, this runs the checkbox listener, including its
                // togglePlay, before startPlay switches to the new track; if the box was already
                // checked, no listener runs.
                mCbStart.setChecked(true);
                mMusicPlayerProxy.startPlay(mMusicItemPosition);
                setMusicInfo();
                mMusicVisualizeView.startTimer();
            }
        }
    };


    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Debounce: the checkbox is locked for 1000 ms and unlocked by the UNLOCK_START message
            // in mHandler. Rapid taps therefore cannot start and stop the massage and the player
            // out of order.
            mCbStart.setClickable(false);
            mCbStart.setFocusable(false);
            // Sends the unlock message for 1000 ms later.
            mHandler.sendEmptyMessageDelayed(UNLOCK_START, 1000);
            // Three cases: with no massage active, isChecked decides between start and stop, and
            // the player is toggled either way.
            if (!App.isConservation) {
                if (isChecked) {
                    mMusicVisualizeView.startTimer();
                    getAdapter().setIsMusicPlay(true);
                    mFragmentPresenter.startMassage();
                    App.isConservation = true;
                    App.massageModelID = 3;
                } else {
                    mMusicVisualizeView.stopTimer();
                    getAdapter().setIsMusicPlay(false);
                    mFragmentPresenter.stopMassage();
                    App.isConservation = false;
                    App.massageModelID = 0;
                }
                mMusicPlayerProxy.togglePlay();
            } else {
                // This mode is already active, so it stops whatever isChecked says.
                if (App.massageModelID == 3) {
                    mMusicVisualizeView.stopTimer();
                    getAdapter().setIsMusicPlay(false);
                    mFragmentPresenter.stopMassage();
                    App.isConservation = false;
                    App.massageModelID = 0;
                    mMusicPlayerProxy.togglePlay();
                } else {
                    // Another mode is active: the event tells it to stop, and this mode starts
                    // 1000 ms later. This fragment's own subscriber ignores the event because the
                    // mode ID is not 3 here.
                    EventBus.getDefault().post(new MassageModeSwitchEvent());
                    // Posted on mHandler, so onDestroyView's removeCallbacksAndMessages also
                    // cancels a start that is still pending.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mMusicVisualizeView.startTimer();
                            getAdapter().setIsMusicPlay(true);
                            mFragmentPresenter.startMassage();
                            App.isConservation = true;
                            App.massageModelID = 3;
                            mMusicPlayerProxy.togglePlay();
                        }
                    }, 1000);
                }
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only drags by the user seek the player, and only once a media player exists.
            if (fromUser && !mMusicPlayerProxy.mediaPlayIsNull()) {
                mMusicPlayerProxy.setProgress(progress);
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (!mMusicPlayerProxy.mediaPlayIsNull()) {
                mMusicPlayerProxy.isPlaying();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (!mMusicPlayerProxy.mediaPlayIsNull()) {

                mMusicPlayerProxy.isPlaying();
            }
        }
    };

    /**
     * Used throughout the handlers; it assumes a parent H001ControlFragment is attached.
     */
    private MusicItemRecyclerAdapter getAdapter() {
        return ((H001ControlFragment) getParentFragment()).getAdapter();
    }

    /**
     * Public hook that shows or hides the parent's music list.
     */
    public void setMusicListIsShow(boolean isShow) {
        H001ControlFragment parentFragment = (H001ControlFragment) getParentFragment();
        // Unlike getAdapter, this tolerates being called while detached from a parent.
        if (parentFragment != null) {
            parentFragment.setMusicListIsShow(isShow);
        }
    }
}
