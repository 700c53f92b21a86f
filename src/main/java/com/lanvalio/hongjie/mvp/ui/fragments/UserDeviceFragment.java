/*
 * Lists the user's bound devices and lets the user select some and delete them. After lazy init
 * the presenter reports back through loadEmptyData or loadDeviceSucc. The management label's text
 * also holds the screen's mode. While it reads the management string, taps on rows do nothing. In
 * the other modes a tap toggles a row's selection, except for the device that is connected over
 * BLE. A delete tap opens a confirmation dialog and hands the list to the presenter. On success,
 * deleteSucc removes the selected rows from the local database and the list and returns to browse
 * mode.
 */
package com.lanvalio.hongjie.mvp.ui.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.base.BaseMainFragment;
import com.lanvalio.hongjie.conf.GreenDaoManager;
import com.lanvalio.hongjie.entity.UserDeviceItemData;
import com.lanvalio.hongjie.mvp.contract.UserDeviceContract;
import com.lanvalio.hongjie.mvp.presenter.UserDevicePresenter;
import com.lanvalio.hongjie.mvp.ui.activitys.MainActivity;
import com.lanvalio.hongjie.mvp.ui.adapter.UserDeviceAdapter;
import com.lanvalio.hongjie.utils.BleUtils;
import com.lanvalio.hongjie.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe 设备管理界面
 */
public class UserDeviceFragment extends BaseMainFragment
        implements UserDeviceContract.View {

    private RecyclerView mRecyclerView;
    /**
     * Stays null until the first loadDeviceSucc, so the management click handler returns early
     * before any list has loaded.
     */
    private UserDeviceAdapter mDeviceAdapter;
    private TextView mTvManagement;
    private FrameLayout mFrameLayoutEmpty;
    /**
     * Created in initDelayData, so it is null until lazy init has run.
     */
    private UserDevicePresenter mPresenter;
    private Toolbar mToolbar;

    /**
     * Cached once when the class loads. The click handlers compare the management label's current
     * text against these strings to decide what a tap means.
     */
    private static final String cancel = Util.getText(R.string.cancel);
    private static final String management = Util.getText(R.string.management);
    private static final String delete = Util.getText(R.string.str_delete);

    public static UserDeviceFragment newInstance() {
        return new UserDeviceFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_userdevice, container, false);
        initView(view);
        return view;
    }

    /**
     * Creating the presenter and loading data are deferred to here, after onCreateView has found
     * every view the callbacks touch.
     */
    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        initDelayData();
    }

    private void initView(View view) {
        View ivBack = view.findViewById(R.id.id_back);
        ivBack.setOnClickListener(mOnClickListener);
        mTvManagement = (TextView) view.findViewById(R.id.id_management);
        mTvManagement.setOnClickListener(mOnClickListener);
        mFrameLayoutEmpty = (FrameLayout) view.findViewById(R.id.id_framelayout_empty);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.id_recyclerview);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
    }

    private void initDelayData() {
        // The presenter takes this fragment as its view and answers through the
        // UserDeviceContract.View methods below.
        mPresenter = new UserDevicePresenter(this);
        mPresenter.loadDeviceData();
    }

    /**
     * 加载无设备
     */
    @Override
    public void loadEmptyData() {
        // Hiding the management label as well means no selection mode can be entered while there
        // are no devices.
        mFrameLayoutEmpty.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        mTvManagement.setVisibility(View.GONE);
    }

    /**
     * A new adapter is built over the given list each time. The adapter keeps that list, so the
     * item flags changed by the click handlers live on its items.
     */
    @Override
    public void loadDeviceSucc(List<UserDeviceItemData> dataList) {
        mFrameLayoutEmpty.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        mTvManagement.setVisibility(View.VISIBLE);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        mDeviceAdapter = new UserDeviceAdapter(dataList);
        mRecyclerView.setAdapter(mDeviceAdapter);
        mDeviceAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                String label = mTvManagement.getText().toString();
                // While the label reads the management string the screen is in browse mode and
                // taps are ignored; a tap only toggles selection in the cancel or delete modes.
                if (!management.equals(label)) {
                    UserDeviceItemData itemData = (UserDeviceItemData) adapter.getItem(position);
                    if (itemData != null) {
                        String deviceMAC = itemData.getDeviceData().getDeviceMAC();
                        //不删除正在连接的device
                        if (BleUtils.getInstance().deviceIsConnected()){
                            // Stored MACs carry no colons, so the connected device's MAC is
                            // stripped of them before comparing, e.g. "AA:BB:CC:DD:EE:FF" becomes
                            // "AABBCCDDEEFF". A matching row can never be selected, so it never
                            // passes deleteSucc's isSelect filter.
                            if (!deviceMAC.equals(BleUtils.getInstance().getBleDevice().getMac().replace(":",""))){
                                itemData.setSelect(!itemData.isSelect());
                                adapter.notifyItemChanged(position);
                                // Recomputed after every toggle so the label switches between
                                // delete and cancel as the selection empties or fills.
                                updateManagementText();
                            }else{
                                ToastUtils.showShort("该设备正在连接，暂不能解绑");
                            }
                        }else{
                            itemData.setSelect(!itemData.isSelect());
                            adapter.notifyItemChanged(position);
                            updateManagementText();
                        }
                    }
                }
            }
        });
    }

    /**
     * 判断待删除按钮显示的文字，有选中项时显示删除，否则显示取消
     */
    private void updateManagementText() {
        // The loop stops at the first selected item with the delete text. If nothing is selected,
        // each item writes the cancel text. For example, flags [false, true, false] first set
        // cancel, then set delete and break. An empty list leaves the label as it was.
        if (mDeviceAdapter != null) {
            List<UserDeviceItemData> data = mDeviceAdapter.getData();
            for (UserDeviceItemData itemData :
                    data) {
                if (itemData.isSelect()) {
                    mTvManagement.setText(Util.getText(R.string.str_delete));
                    break;
                } else {
                    mTvManagement.setText(Util.getText(R.string.str_cancel));
                }
            }
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.id_back:
                    pop();
                    break;
                case R.id.id_management:
                    // Guards taps that arrive before any device list has loaded.
                    if (mDeviceAdapter == null) {
                        return;
                    }
                    String label = mTvManagement.getText().toString();
                    List<UserDeviceItemData> data = mDeviceAdapter.getData();
                    // Leaving select mode hides every row's selection marker, clears all
                    // selections and puts the label back to the management text.
                    if (cancel.equals(label)) {
                        for (UserDeviceItemData itemData : data) {
                            itemData.setShow(false);
                            itemData.setSelect(false);
                        }
                        mDeviceAdapter.notifyDataSetChanged();
                        mTvManagement.setText(management);// 管理
                    } else if (management.equals(label)) {
                        // Entering select mode shows the markers, starting with nothing selected.
                        for (UserDeviceItemData itemData : data) {
                            itemData.setShow(true);
                            itemData.setSelect(false);
                        }
                        mDeviceAdapter.notifyDataSetChanged();
                        mTvManagement.setText(cancel);// 取消
                    } else if (delete.equals(label)) {
                        // Passes the whole list, not just the selected rows; deleteSucc later
                        // keeps only the items whose isSelect is true.
                        deleteDevice(data);
                    }
                    break;
            }
        }
    };

    /**
     * Asks for confirmation first. The negative button only dismisses the dialog, so the selection
     * and label stay as they were.
     */
    private void deleteDevice(final List<UserDeviceItemData> itemDataList) {
        new AlertDialog.Builder(_mActivity)
                .setMessage("确定删除吗？")
                .setNegativeButton("取消",new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                    }

                })
                .setPositiveButton("确定",new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        // The presenter reports back through deleteSucc or deleteFailed; nothing
                        // changes locally until then.
                        mPresenter.deleteDevices(itemDataList);

                    }
                })
                .show();
    }

    /**
     * 删除设备失败
     */
    @Override
    public void deleteFailed() {
        // Selection and label are left untouched so the user can tap delete again.
        ToastUtils.showShort("删除失败，请重试");
    }

    /**
     * 删除设备成功
     */
    @Override
    public void deleteSucc(List<UserDeviceItemData> dataList) {
        // Selected items are gathered first and removed afterwards with removeAll, because
        // removing inside the for-each would throw ConcurrentModificationException. Each selected
        // device is also removed from the local database by its id.
        List<UserDeviceItemData> deleteds = new ArrayList<>();
        for (UserDeviceItemData itemData :
                dataList) {
            if (itemData.isSelect()) {
                deleteds.add(itemData);
                Long id = itemData.getDeviceData().getId();
                GreenDaoManager.getInstance().deleteBindDevice(id);
            }
        }
        dataList.removeAll(deleteds);
        // Survivors go back to browse mode with markers hidden and nothing selected. If no device
        // is left, the empty layout replaces the list.
        if (dataList.size() > 0) {
            for (UserDeviceItemData itemData :
                    dataList) {
                itemData.setShow(false);
                itemData.setSelect(false);
            }
        } else {
            loadEmptyData();
        }
        // Redraws every row from the adapter's data, then resets the label to the management text
        // whatever mode it was in.
        mDeviceAdapter.notifyDataSetChanged();
        mTvManagement.setText(Util.getText(R.string.management));
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        setWhiteNavigationBar();
    }

    /**
     * Casts the host to MainActivity, so this fragment must be hosted there. It uses mToolbar as
     * the title bar, so it relies on initView having run.
     */
    public void setWhiteNavigationBar() {
        int color = ((MainActivity) _mActivity).getNavigationBarColor();
        ((MainActivity) _mActivity).getImmersionBar()
                .titleBar(mToolbar)
                .navigationBarColor(R.color.control_bg)
                .keyboardEnable(true)   //解决软键盘与底部输入框冲突问题
                .navigationBarWithKitkatEnable(false)
                .statusBarDarkFont(true, .2f)
                .navigationBarColorInt(color)
                .init();
        Util.setDarkNavigationIcon(getActivity(), true);
    }

}
