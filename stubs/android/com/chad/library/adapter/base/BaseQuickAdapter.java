// Stand-in for BaseRecyclerViewAdapterHelper's BaseQuickAdapter (com.chad.library.adapter.base):
// a RecyclerView adapter over a list, one layout per row, with item and child clicks and
// load-more. Load-more: binding the last row while the status is DEFAULT sets LOADING and asks
// the RequestLoadMoreListener for the next page; setNewData sets DEFAULT again, loadMoreEnd sets
// END and loadMoreFail sets FAIL. With a LoadMoreView set, a footer row shows the status.
package com.chad.library.adapter.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.loadmore.LoadMoreView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    /** View type of the load-more footer; no row type of the app takes it. */
    private static final int LOAD_MORE_VIEW = Integer.MIN_VALUE;

    protected Context mContext;
    protected List<T> mData;
    private final int layoutResId;

    private LoadMoreView loadMoreView;
    private int loadMoreStatus = LoadMoreView.STATUS_DEFAULT;
    private RequestLoadMoreListener requestLoadMoreListener;
    private OnItemClickListener onItemClickListener;
    private OnItemChildClickListener onItemChildClickListener;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.mData = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    /** Shows the given list and lets load-more run again. */
    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        loadMoreStatus = LoadMoreView.STATUS_DEFAULT;
        notifyDataSetChanged();
    }

    /** The last page came: no more loading. */
    public void loadMoreEnd() {
        loadMoreStatus = LoadMoreView.STATUS_END;
        notifyDataSetChanged();
    }

    /** Loading failed or was refused: no more automatic loading. */
    public void loadMoreFail() {
        loadMoreStatus = LoadMoreView.STATUS_FAIL;
        notifyDataSetChanged();
    }

    /** Sets the footer that shows the load-more status. */
    public void setLoadMoreView(LoadMoreView loadMoreView) {
        this.loadMoreView = loadMoreView;
        notifyDataSetChanged();
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener) {
        requestLoadMoreListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        onItemChildClickListener = listener;
    }

    public OnItemChildClickListener getOnItemChildClickListener() {
        return onItemChildClickListener;
    }

    private int footerCount() {
        if (loadMoreView == null || requestLoadMoreListener == null || mData.isEmpty()) {
            return 0;
        }
        return loadMoreStatus == LoadMoreView.STATUS_END && loadMoreView.isLoadEndGone() ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return mData.size() + footerCount();
    }

    @Override
    public int getItemViewType(int position) {
        return position >= mData.size() ? LOAD_MORE_VIEW : rowType(position);
    }

    /** The view type of a data row. */
    protected int rowType(int position) {
        return 0;
    }

    /** The layout of a data row of the given type. */
    protected int rowLayout(int viewType) {
        return layoutResId;
    }

    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        int layout = viewType == LOAD_MORE_VIEW ? loadMoreView.getLayoutId() : rowLayout(viewType);
        View view = LayoutInflater.from(mContext).inflate(layout, parent, false);
        final K holder = (K) new BaseViewHolder(view);
        holder.adapter = this;
        if (viewType != LOAD_MORE_VIEW) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(BaseQuickAdapter.this, v, holder.getLayoutPosition());
                    }
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (position == getItemCount() - 1) {
            requestLoadMore();
        }
        if (holder.getItemViewType() == LOAD_MORE_VIEW) {
            loadMoreView.setLoadMoreStatus(loadMoreStatus);
            loadMoreView.convert(holder);
        } else {
            convert(holder, mData.get(position));
        }
    }

    private void requestLoadMore() {
        if (requestLoadMoreListener == null || loadMoreStatus != LoadMoreView.STATUS_DEFAULT || mData.isEmpty()) {
            return;
        }
        loadMoreStatus = LoadMoreView.STATUS_LOADING;
        // Asked after this layout pass, so the listener may change the data at once.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                requestLoadMoreListener.onLoadMoreRequested();
            }
        });
    }
}
