/*
 * Lets the user fill up to five slots with vibration mode tags, then plays them in a loop on the
 * connected device while the start checkbox is checked. The checkbox subscriber checks the
 * connection and the selection, and it respects the process-wide App.isConservation and
 * App.massageModelID flags, where 2 marks this fragment's session. checkedChanges starts or stops
 * a session. postDelayedSendData sends one mode through the presenter and, for H001 or H003
 * devices, schedules the next step on mHandler. EventBus events can stop the session or advance
 * it; registration happens in onCreateView and is undone in onDestroyView.
 */
package com.lanvalio.hongjie.mvp.ui.fragments.massage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ToastUtils;
import com.clj.fastble.data.BleDevice;
import com.jakewharton.rxbinding2.widget.RxCompoundButton;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.base.App;
import com.lanvalio.hongjie.base.BaseMainFragment;
import com.lanvalio.hongjie.conf.GreenDaoManager;
import com.lanvalio.hongjie.entity.BreastChirapsiaViewManager;
import com.lanvalio.hongjie.entity.CircleMenuParams;
import com.lanvalio.hongjie.entity.NewShockModeTag;
import com.lanvalio.hongjie.event.AutoMassageEvent;
import com.lanvalio.hongjie.event.BleDisConnectEvent;
import com.lanvalio.hongjie.event.DeviceDisconnectEvent;
import com.lanvalio.hongjie.event.MassageModeSwitchEvent;
import com.lanvalio.hongjie.mvp.contract.AutoMassageFragmentContract;
import com.lanvalio.hongjie.mvp.presenter.AutoMassageFragmentPresenter;
import com.lanvalio.hongjie.mvp.ui.fragments.control.H001ControlFragment;
import com.lanvalio.hongjie.mvp.ui.views.CircleMenuLayout;
import com.lanvalio.hongjie.utils.BleUtils;
import com.lanvalio.hongjie.utils.Constant;
import com.lanvalio.hongjie.utils.MassageCommand;
import com.lanvalio.hongjie.utils.Util;

import io.reactivex.functions.Consumer;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AutoMassageFragment extends BaseMainFragment implements AutoMassageFragmentContract.View {
    private BreastChirapsiaViewManager mChirapsiaViewManager;
    private CircleMenuLayout mCircleMenuLayout;
    private AutoMassageFragmentPresenter mFragmentPresenter;
    /**
     * Delay before the handler moves on to the next mode for H001 and H003 devices; stopMassage
     * also waits this long before sending NC.
     */
    private static final long DELAY_MILLIS = 3700;
    /**
     * Built on each start from the selection with Util.removeZero; the handler and writeNextData
     * index it modulo its size.
     */
    private List<Integer> mSelectItems;
    /**
     * Index into mSelectItems of the mode now playing; it wraps to 0 after the last entry.
     */
    private int mCurrentItemPosition;
    /**
     * Set when a session starts and reset to 0 on every stop; 0 means no timed session.
     */
    private long mStartTime;
    private CheckBox mCbStart;

    public AutoMassageFragment() {
    }

    public static AutoMassageFragment newInstance() {
        return new AutoMassageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auto_message, container, false);
        EventBus.getDefault().register(this);
        initView(view);
        return view;
    }

    private TextView mTvPrepare;

    private void initView(View view) {
        mCircleMenuLayout = (CircleMenuLayout) view.findViewById(R.id.id_breast_selected_item_view);
        mTvPrepare = (TextView) view.findViewById(R.id.prepare);
        // The manager gets the shared click listener as well, so its slot views are handled by the
        // same edit logic as the five mode buttons.
        mChirapsiaViewManager = new BreastChirapsiaViewManager(_mActivity, view,
                mCircleMenuLayout, defaultTags, mOnClickListener);
        view.findViewById(R.id.id_bf_shock_mode_soft).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.id_bf_shock_mode_water_wave).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.id_bf_shock_mode_innervation).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.id_bf_shock_mode_tapping).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.id_bf_shock_mode_strong).setOnClickListener(mOnClickListener);
        mCbStart = view.findViewById(R.id.id_auto_message_selector_launch);
        // skip(1) drops the emission RxBinding makes on subscribe with the current state, so only
        // real check changes reach the consumer.
        RxCompoundButton.checkedChanges(mCbStart).skip(1).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean isChecked) throws Exception {
                // The box is locked for 1000 ms so rapid toggles cannot queue overlapping
                // start/stop commands; the UNLOCK_START message in mHandler unlocks it.
                mCbStart.setClickable(false);
                mCbStart.setFocusable(false);
                // re-enable the start button after a short lock
                mHandler.sendEmptyMessageDelayed(UNLOCK_START, 1000);
                // checkBleIsConnect shows the disconnect toast itself; here the box is only reset.
                if (checkBleIsConnect()) {
                    if (mChirapsiaViewManager.getSelectItems() == null) {
                        // Unchecking fires the consumer again with false and takes this same
                        // branch, but the box is already false, so it does not fire a third time.
                        mCbStart.setChecked(false);
                        Toast.makeText(getContext(), "还没有选择振动模式", Toast.LENGTH_SHORT).show();
                        App.isConservation = false;
                        App.massageModelID = 0;
                    } else {
                        // If nothing is running, or the running session is this fragment's own (id
                        // 2), the change is handled directly; this path is how a stop reaches
                        // checkedChanges(false).
                        if (!App.isConservation) {
                            checkedChanges(isChecked);
                        } else {
                            if (App.massageModelID == 2) {
                                checkedChanges(isChecked);
                            } else {
                                // stop the other running mode first, then start this one
                                EventBus.getDefault().post(new MassageModeSwitchEvent());
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Passes true rather than isChecked, so after the other
                                        // mode stops this session always starts.
                                        checkedChanges(true);
                                    }
                                }, 1000);
                            }
                        }
                    }
                } else {
                    mCbStart.setChecked(false);
                }

            }
        });
    }

    /**
     * On true, starts a session with the current selection, or refuses and unchecks when nothing
     * is selected. On false, cancels the cycle, sends NC, may upload the session time, and clears
     * the shared flags.
     */
    private void checkedChanges(Boolean isChecked) {
        int[] selectItems = mChirapsiaViewManager.getSelectItems();
        if (isChecked) {
            if (selectItems == null) {
                mCbStart.setChecked(false);
                Toast.makeText(getContext(), "还没有选择振动模式", Toast.LENGTH_SHORT).show();
                App.isConservation = false;
                App.massageModelID = 0;
            } else {
                mStartTime = System.currentTimeMillis();
                mTvPrepare.setVisibility(View.GONE);
                // State 1 locks the slots; the click listener refuses edits while it is set.
                mChirapsiaViewManager.setState(1);
                mSelectItems = Util.removeZero(selectItems);
                mCurrentItemPosition = 0;
                // The first mode is sent at once; later steps come from AUTO_MASSAGE or
                // writeNextData.
                postDelayedSendData(mCurrentItemPosition);
                App.isConservation = true;
                App.massageModelID = 2;
            }
        } else {
            if (selectItems != null) {
                mChirapsiaViewManager.setState(0);
                mTvPrepare.setVisibility(View.VISIBLE);
                mChirapsiaViewManager.setCurrentViewColor(android.R.color.transparent);
                // Without this, a queued AUTO_MASSAGE would keep sending modes after the stop.
                mHandler.removeMessages(AUTO_MASSAGE);
            }
            // NC is sent on every stop, even when no selection exists.
            mFragmentPresenter.updateCommand(MassageCommand.NC);
            long currentTimeMillis = System.currentTimeMillis();
            // Only sessions longer than 60000 ms (one minute) are uploaded and may trigger device
            // binding. mStartTime is set on start and cleared here, so a stop with no session
            // running (such as the second one when another mode takes over) uploads nothing.
            if (mStartTime != 0 && currentTimeMillis - mStartTime > 60000) {
                H001ControlFragment parentFragment = (H001ControlFragment) getParentFragment();
                if (parentFragment != null) {
                    parentFragment.mPresenter.uploadMassageTime(mStartTime, currentTimeMillis);

                    BleDevice bleDevice = BleUtils.getInstance().getBleDevice();
                    // The MAC without colons is the key for the bind check, for example
                    // "12:34:56:78:9A:BC" becomes "123456789ABC".
                    String mac = bleDevice.getMac().replace(":", "");
                    if (!GreenDaoManager.getInstance().checkDeviceIsBind(mac)) {
                        parentFragment.mPresenter.bindDevice(bleDevice);
                    }
                }
            }
            mStartTime = 0;
            App.isConservation = false;
            App.massageModelID = 0;
        }
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        // The presenter is created here, after the enter animation, not in onCreateView.
        initDelayView();
    }

    private void initDelayView() {
        mFragmentPresenter = new AutoMassageFragmentPresenter(this);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is only created in onEnterAnimationEnd, so it is null if the view is
        // destroyed before that runs.
        if (mFragmentPresenter != null)
            mFragmentPresenter.onDestroyView();
        // Passing null drops every pending message and runnable, including a queued AUTO_MASSAGE,
        // UNLOCK_START, or the delayed checkedChanges(true).
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    private static final int UNLOCK_START = 888;

    private static final int AUTO_MASSAGE = 1000;
    /**
     * Tags for the five mode buttons, in the order the click listener indexes them.
     */
    private int[] defaultTags = new int[]{1, 2, 3, 4, 5};

    /**
     * Sends the mode at position and shows its image, then for H001 or H003 devices queues
     * AUTO_MASSAGE after DELAY_MILLIS. For any other device category nothing is queued here, so
     * the sequence moves on only through writeNextData.
     */
    private void postDelayedSendData(int position) {
        int currentTag = mSelectItems.get(position);
        int modeShowResId = NewShockModeTag.getModeShowResId(currentTag);
        mChirapsiaViewManager.setCurrentViewSource(modeShowResId);
        int modeId = NewShockModeTag.getModeId(currentTag);
        // The mode id is narrowed to a byte for the device command.
        mFragmentPresenter.updateCommand((byte) modeId);
        int deviceCategory = Util.getFactoryCount(BleUtils.getInstance().getBleDevice());
        if (deviceCategory == Constant.BLE_NAME_COUNT.H001_COUNT) {
            mHandler.sendEmptyMessageDelayed(AUTO_MASSAGE, DELAY_MILLIS);
        } else if (deviceCategory == Constant.BLE_NAME_COUNT.H003_COUNT) {
            mHandler.sendEmptyMessageDelayed(AUTO_MASSAGE, DELAY_MILLIS);
        }
    }

    /**
     * Returns the current connection state and shows a short toast when the device is not
     * connected.
     */
    private boolean checkBleIsConnect() {
        boolean deviceIsConnected = BleUtils.getInstance().deviceIsConnected();
        if (!deviceIsConnected) {
            ToastUtils.showShort(Util.getText(R.string.device_is_dissconnect));
        }
        return deviceIsConnected;
    }


    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // State 1 is set while a session runs (see checkedChanges).
            if (mChirapsiaViewManager.getState() == 1) {
                ToastUtils.showShort(Util.getText(R.string.cannot_move));
                return;
            }
            int[] selectItems = mChirapsiaViewManager.getSelectItems();
            // selectedCount becomes the index of the first empty (0) slot, for example [2, 5, 0,
            // 0, 0] gives 2. It stays -1 when every slot is filled, which makes setSelectTag do
            // nothing, and it is 0 when there is no selection yet.
            int selectedCount = -1;
            if (selectItems != null) {
                for (int i = 0, length = selectItems.length; i < length; i++) {
                    if (selectItems[i] == 0) {
                        selectedCount = i;
                        break;
                    }
                }
            } else {
                selectedCount = 0;
            }
            switch (v.getId()) {
                case R.id.id_bf_shock_mode_soft:
                    Log.i("gzw", "id_bf_shock_mode_soft");
                    setSelectTag(selectedCount, defaultTags[0]);
                    break;
                case R.id.id_bf_shock_mode_water_wave:
                    Log.i("gzw", "id_bf_shock_mode_water_wave");
                    setSelectTag(selectedCount, defaultTags[1]);
                    break;
                case R.id.id_bf_shock_mode_innervation:
                    Log.i("gzw", "id_bf_shock_mode_innervation");
                    setSelectTag(selectedCount, defaultTags[2]);
                    break;
                case R.id.id_bf_shock_mode_tapping:
                    Log.i("gzw", "id_bf_shock_mode_tapping");
                    setSelectTag(selectedCount, defaultTags[3]);
                    break;
                case R.id.id_bf_shock_mode_strong:
                    Log.i("gzw", "id_bf_shock_mode_strong");
                    setSelectTag(selectedCount, defaultTags[4]);
                    break;
                default:
                    break;
            }
            mChirapsiaViewManager.setState(0);
        }
    };

    /**
     * This handler drives the timed cycling (AUTO_MASSAGE) and the start button unlock
     * (UNLOCK_START); returning false lets Handler.handleMessage also run.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case AUTO_MASSAGE:
                    // Pre-increment and then modulo: with 3 items, position 2 becomes 0, so the
                    // playlist loops.
                    mCurrentItemPosition = (++mCurrentItemPosition) % mSelectItems.size();
                    postDelayedSendData(mCurrentItemPosition);
                    break;
                case UNLOCK_START:
                    mCbStart.setClickable(true);
                    mCbStart.setFocusable(true);
                    break;
            }
            // Returning false also lets Handler.handleMessage run.
            return false;
        }
    });

    /**
     * Moves to the next mode 500 ms after an AutoMassageEvent, only while a selection exists and
     * the box is checked. Unlike postDelayedSendData it queues no AUTO_MASSAGE, so each event
     * advances exactly one step.
     */
    public void writeNextData() {
        if (mSelectItems != null) {
            if (mCbStart.isChecked()) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mCurrentItemPosition = (++mCurrentItemPosition) % mSelectItems.size();
                        int currentTag = mSelectItems.get(mCurrentItemPosition);
                        int modeShowResId = NewShockModeTag.getModeShowResId(currentTag);
                        mChirapsiaViewManager.setCurrentViewSource(modeShowResId);
                        int modeId = NewShockModeTag.getModeId(currentTag);
                        mFragmentPresenter.updateCommand((byte) modeId);
                    }
                }, 500);
            }
        }
    }

    /**
     * Sends the NC command through the presenter once DELAY_MILLIS has passed.
     */
    private void stopMassage() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mFragmentPresenter.updateCommand(MassageCommand.NC);
            }
        }, DELAY_MILLIS);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDisConnectEvent(BleDisConnectEvent event) {
        boolean reConnectedState = event.getReConnectedState();
        // When the disconnect event says no reconnect happened, the presenter is torn down, the
        // cycle stops, and the box is unchecked.
        if (!reConnectedState) {
            mFragmentPresenter.onDestroyView();
            mHandler.removeMessages(AUTO_MASSAGE);
            mCbStart.setChecked(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMassageModeSwitchEvent(MassageModeSwitchEvent event) {
        // Acts only when this fragment's session is the one currently running (id 2).
        if (App.massageModelID == 2) {
            checkedChanges(false);
            // setChecked(false) also emits to the checkedChanges subscriber, so stop logic runs
            // again through the consumer; with no session left it uploads nothing.
            mCbStart.setChecked(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAutoMassageEvent(AutoMassageEvent event) {
        writeNextData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceDisconnectEvent(DeviceDisconnectEvent event) {
        // Stops a running session and unchecks the box; when the box is not checked, nothing
        // happens.
        if (mCbStart.isChecked()) {
            checkedChanges(false);
            mCbStart.setChecked(false);
        }
    }

    /**
     * Writes modeTag into the slot at selectedCount: marks the slot as holding a mode, makes its
     * image visible, sets the image and tag, and records the pair in the manager's selection. A
     * selectedCount of -1 (no empty slot) is ignored.
     */
    private void setSelectTag(int selectedCount, int modeTag) {
        if (selectedCount != -1) {
            CircleMenuParams view = mChirapsiaViewManager.getViewList().get(selectedCount);
            view.setHasGetMode(true);
            ImageView item = view.getItem();
            int selectedId = view.get_id();
            // An empty slot's image can be GONE, so it is made visible before the mode image is
            // shown.
            if (item.getVisibility() == View.GONE) {
                item.setVisibility(View.VISIBLE);
            }
            item.setTag(modeTag);
            item.setImageResource(NewShockModeTag.getModeDesDrawableId(modeTag));
            mChirapsiaViewManager.addSelectView(selectedId, modeTag);
        }
    }
}
