/*
 * Monthly statistics tab that shows the current month as a bold heading above a paged list of
 * history records. The list does not load when the view is created but on the first lazy init,
 * which creates the presenter and requests page 1. The presenter answers through the view
 * contract: setTotalCount stores the page limit, and upDateAdapterData appends rows and advances
 * the page cursor. Scrolling to the end asks the presenter for the page the cursor now points at,
 * until the cursor passes the total.
 */
package com.lanvalio.hongjie.mvp.ui.fragments.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.SpanUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.base.BaseMainFragment;
import com.lanvalio.hongjie.bean.AllHistoryBean;
import com.lanvalio.hongjie.mvp.contract.MainSecondTabContract;
import com.lanvalio.hongjie.mvp.presenter.MainSecondTabPresenter;
import com.lanvalio.hongjie.mvp.ui.adapter.MainSecondRecyclerAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 数理统计的界面
 */

public class MainSecondTabFragment extends BaseMainFragment implements MainSecondTabContract.View {

    private RecyclerView mRecyclerView;
    private MainSecondRecyclerAdapter mAdapter;
    /**
     * Turns the current time into a year-and-month label for the heading, using the device's
     * default locale.
     */
    private final DateFormat defaultFormat = new SimpleDateFormat("yyyy年MM月", Locale.getDefault());
    private TextView mTvDailyTime;
    private MainSecondTabPresenter mPresenter;
    /**
     * Cursor for the next page to request, starting at 1, and moved forward only in
     * upDateAdapterData.
     */
    private int page = 1;
    /**
     * Stays 0 until setTotalCount runs, so the presenter must report the total before the first
     * rows arrive, or paging stops after page 1.
     */
    private int mTotalCount;

    public static MainSecondTabFragment newInstance() {

        Bundle args = new Bundle();

        MainSecondTabFragment fragment = new MainSecondTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_second, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    private void initView(View view) {
        mTvDailyTime = view.findViewById(R.id.id_daily_time);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mAdapter = new MainSecondRecyclerAdapter(null);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        // The empty layout is attached to the RecyclerView's parent and appears while the adapter
        // holds no rows.
        mAdapter.setEmptyView(R.layout.main_second_empty_data, (ViewGroup) mRecyclerView.getParent());
        // The load-more callback is bound here but only fires after scrolling, by which time
        // onLazyInitView has created the presenter.
        mAdapter.setOnLoadMoreListener(mRequestLoadMoreListener, mRecyclerView);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The heading is filled here, at first visibility, so the month is read when the tab is
        // first shown.
        initDelayView();
        initData();
    }

    private void initDelayView() {
        String month = defaultFormat.format(System.currentTimeMillis());
        mTvDailyTime.setText(new SpanUtils().append(month).setBold().create());
    }

    private void initData() {
        mPresenter = new MainSecondTabPresenter(this);
        mPresenter.loadHistoryData(page);
    }

    private BaseQuickAdapter.RequestLoadMoreListener mRequestLoadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener() {
        @Override
        public void onLoadMoreRequested() {
            // Requests the page the cursor currently holds, which upDateAdapterData has already
            // moved past the page just shown.
            mPresenter.loadHistoryData(page);
        }
    };

    @Override
    public void upDateAdapterData(List<List<AllHistoryBean.DataBean>> data) {
        // Each page arrives as a list of groups and is appended to the rows already shown.
        mAdapter.addData(data);

        // With a total of 2: page 1 arrives and the cursor becomes 2, so load-more stays on; page
        // 2 arrives and the cursor becomes 3, so load-more turns off.
        if (page <= mTotalCount) {
            page = page + 1;
        }

        mAdapter.setEnableLoadMore(page <= mTotalCount);
        // Clears the loading footer so the next scroll to the end can trigger another request.
        mAdapter.loadMoreComplete();
    }

    @Override
    public void setTotalCount(double totalCount) {
        // The fractional part of the total is dropped, so 3.0 becomes 3 and 3.7 also becomes 3.
        this.mTotalCount = (int) totalCount;
    }
}
