// Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library.adapter.base): a RecyclerView.Adapter
// over a list, binding each item in convert(), with item and child click listeners, an empty view
// shown while the list is empty, and a load-more footer that asks for the next page when it shows.
package com.chad.library.adapter.base;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    public static final int LOADING_VIEW = 0x00000222;
    public static final int EMPTY_VIEW = 0x00000555;

    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    protected List<T> mData;
    private final int mLayoutResId;

    private OnItemClickListener mOnItemClickListener;
    private OnItemChildClickListener mOnItemChildClickListener;
    private FrameLayout mEmptyLayout;
    private RequestLoadMoreListener mRequestLoadMoreListener;
    private RecyclerView mRecyclerView;
    private boolean mLoadMoreEnable;
    private boolean mLoading;

    public BaseQuickAdapter(@LayoutRes int layoutResId, @Nullable List<T> data) {
        mLayoutResId = layoutResId;
        mData = data == null ? new ArrayList<T>() : data;
    }

    public BaseQuickAdapter(@Nullable List<T> data) {
        this(0, data);
    }

    public BaseQuickAdapter(@LayoutRes int layoutResId) {
        this(layoutResId, null);
    }

    /**
     * Fills the item's views from item.
     */
    protected abstract void convert(K helper, T item);

    public void setNewData(@Nullable List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        mLoading = false;
        notifyDataSetChanged();
    }

    public void addData(int position, T data) {
        mData.add(position, data);
        // Like the other addData overloads and remove, refreshes the whole list, where the library
        // notifies only the inserted or removed items, so no item animations run here.
        notifyDataSetChanged();
    }

    public void addData(T data) {
        mData.add(data);
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> newData) {
        mData.addAll(newData);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        mData.remove(position);
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return mData;
    }

    @Nullable
    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        mOnItemChildClickListener = listener;
    }

    public OnItemChildClickListener getOnItemChildClickListener() {
        return mOnItemChildClickListener;
    }

    /**
     * The layout is shown as the only item while the list is empty.
     */
    public void setEmptyView(@LayoutRes int layoutResId, ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        mEmptyLayout = new FrameLayout(parent.getContext());
        mEmptyLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mEmptyLayout.addView(view);
        notifyDataSetChanged();
    }

    /**
     * Turns load-more on: once the footer below the last item is shown, the listener is asked
     * for more, and not again until loadMoreComplete().
     */
    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        mRequestLoadMoreListener = listener;
        mRecyclerView = recyclerView;
        mLoadMoreEnable = true;
        mLoading = false;
        notifyDataSetChanged();
    }

    public void setEnableLoadMore(boolean enable) {
        mLoadMoreEnable = enable;
        notifyDataSetChanged();
    }

    public void loadMoreComplete() {
        mLoading = false;
        notifyDataSetChanged();
    }

    private boolean isEmptyShown() {
        return mEmptyLayout != null && mData.isEmpty();
    }

    private boolean isLoadMoreShown() {
        return mRequestLoadMoreListener != null && mLoadMoreEnable && !mData.isEmpty();
    }

    @Override
    public int getItemCount() {
        if (isEmptyShown()) {
            return 1;
        }
        return mData.size() + (isLoadMoreShown() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (isEmptyShown()) {
            return EMPTY_VIEW;
        }
        // No header or footer views: positions map straight onto mData, unlike the library, which
        // offsets them by its header count.
        return position < mData.size() ? getDefItemViewType(position) : LOADING_VIEW;
    }

    /**
     * The view type of the item at position; one type unless a subclass has several.
     */
    protected int getDefItemViewType(int position) {
        return 0;
    }

    /**
     * The item layout for a view type.
     */
    protected int getItemLayoutId(int viewType) {
        return mLayoutResId;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        mLayoutInflater = LayoutInflater.from(mContext);
        View view;
        if (viewType == EMPTY_VIEW) {
            if (mEmptyLayout.getParent() != null) {
                ((ViewGroup) mEmptyLayout.getParent()).removeView(mEmptyLayout);
            }
            view = mEmptyLayout;
        } else if (viewType == LOADING_VIEW) {
            // A plain text footer, where the library inflates its load-more view with a progress
            // bar and states for failure and end, which this stub lacks.
            TextView loading = new TextView(mContext);
            loading.setGravity(Gravity.CENTER);
            int padding = (int) (16 * mContext.getResources().getDisplayMetrics().density);
            loading.setPadding(0, padding, 0, padding);
            loading.setText("正在加载...");
            loading.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            view = loading;
        } else {
            view = mLayoutInflater.inflate(getItemLayoutId(viewType), parent, false);
        }
        // Always a plain BaseViewHolder, whereas the library creates the K subclass by reflection,
        // so an adapter declared with a BaseViewHolder subclass as K cannot be used with this
        // stub.
        K holder = (K) new BaseViewHolder(view);
        holder.adapter = this;
        if (viewType != EMPTY_VIEW && viewType != LOADING_VIEW) {
            view.setOnClickListener(v -> {
                if (mOnItemClickListener != null && holder.getLayoutPosition() != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(this, v, holder.getLayoutPosition());
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType == LOADING_VIEW) {
            requestLoadMore();
        } else if (viewType != EMPTY_VIEW) {
            convert(holder, mData.get(position));
        }
    }

    private void requestLoadMore() {
        if (mLoading) {
            return;
        }
        mLoading = true;
        mRecyclerView.post(() -> mRequestLoadMoreListener.onLoadMoreRequested());
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }
}
