/*
 * Builds its child views in code: a SwipeRefreshLayout wrapping a RecyclerView, plus an optional
 * empty view added to this FrameLayout. One data observer on the current adapter sends changed,
 * inserted and removed events to onDataChanged. That method stops the refresh spinner, clears
 * loadingMore and recomputes the empty view's visibility. The scroll listener sets loadingMore
 * before calling onLoadMore, so no further call happens until the data changes. The footer and the
 * empty policy are stored here and pushed into whichever adapter is set, so the enable and set
 * calls work before or after setAdapter.
 */
package com.ly.gjcar.driver.twoview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.twoview.visible.VisibleItemHelper;

/**
 * A RecyclerView inside a SwipeRefreshLayout, with an empty view and load-more: scrolling down to
 * the last row calls the load-more listener once, and a change of the adapter's data ends both
 * the refresh spinner and the pending load-more.
 */
public class UltimateRecyclerView extends FrameLayout {

    public interface OnLoadMoreListener {
        void onLoadMore(int itemsCount, int maxLastVisiblePosition);
    }

    /**
     * Bit flags tested against the policy: bit 1 shows the empty view and bit 2 keeps the list
     * visible beside it, so policy 3 sets both.
     */
    private static final int EMPTY_SHOW = 1;
    private static final int EMPTY_KEEP_LIST = 2;

    private final SwipeRefreshLayout swipeRefreshLayout;
    private final RecyclerView recyclerView;
    private View emptyView;
    private int emptyViewPolicy;
    private View loadMoreView;
    private UltimateViewAdapter adapter;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * True from a load-more call until the next data change; it stops repeated calls while the
     * list keeps scrolling.
     */
    private boolean loadingMore;

    /**
     * Range-changed and moved events are not overridden, so they leave the spinner and loadingMore
     * as they are.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            onDataChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onDataChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onDataChanged();
        }
    };

    public UltimateRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        // Pull to refresh starts off; enableDefaultSwipeRefresh turns it on.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(swipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Loading can start only on a downward scroll, with the footer on, no load
                // pending, and both a listener and an adapter set.
                if (dy <= 0 || loadMoreView == null || loadingMore || onLoadMoreListener == null || adapter == null) {
                    return;
                }
                int lastVisible = VisibleItemHelper.of(recyclerView).getLastVisiblePosition();
                // The layout manager's count includes the footer row. Example: 20 rows plus the
                // footer give 21 items, so lastVisible must reach 20, the footer itself.
                if (lastVisible >= recyclerView.getLayoutManager().getItemCount() - 1) {
                    loadingMore = true;
                    // Passes the row count without the footer, 20 in that example.
                    onLoadMoreListener.onLoadMore(adapter.getAdapterItemCount(), lastVisible);
                }
            }
        });
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setHasFixedSize(boolean hasFixedSize) {
        recyclerView.setHasFixedSize(hasFixedSize);
    }

    public RecyclerView.ItemAnimator getItemAnimator() {
        return recyclerView.getItemAnimator();
    }

    public void setRecylerViewBackgroundColor(int color) {
        recyclerView.setBackgroundColor(color);
    }

    public void setAdapter(UltimateViewAdapter adapter) {
        // Unregisters from the old adapter, so its later changes no longer reset this view.
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(dataObserver);
        }
        this.adapter = adapter;
        adapter.registerAdapterDataObserver(dataObserver);
        // The policy and footer set earlier are copied into the new adapter before it is attached.
        if (emptyView != null) {
            adapter.setEmptyViewPolicy(emptyViewPolicy);
        }
        if (loadMoreView != null) {
            adapter.setLoadMoreView(loadMoreView);
        }
        recyclerView.setAdapter(adapter);
        // Runs a first visibility pass for the new adapter's current contents.
        onDataChanged();
    }

    /**
     * Whether the list can be pulled down to refresh.
     */
    public void enableDefaultSwipeRefresh(boolean enabled) {
        swipeRefreshLayout.setEnabled(enabled);
    }

    public void setDefaultOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        swipeRefreshLayout.setOnRefreshListener(listener);
    }

    /**
     * Turns load-more on: the loading footer (layout ly_loading_foot) follows the rows and the
     * listener is called on reaching the last row.
     */
    public void enableLoadmore() {
        if (loadMoreView == null) {
            // Inflated once, using this view only for layout params; attachToRoot false leaves it
            // detached, so the adapter can return it as the footer row.
            loadMoreView = LayoutInflater.from(getContext()).inflate(R.layout.ly_loading_foot, this, false);
        }
        if (adapter != null) {
            adapter.setLoadMoreView(loadMoreView);
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    /**
     * The layout shown while the adapter has no rows. Policy 1: it takes the list's place;
     * 3: it lies over the list, which can still be pulled to refresh.
     */
    public void setEmptyView(int emptyLayout, int emptyViewPolicy) {
        // A second call replaces the previous empty view instead of stacking another one.
        if (emptyView != null) {
            removeView(emptyView);
        }
        emptyView = LayoutInflater.from(getContext()).inflate(emptyLayout, this, false);
        // Added after the refresh layout, so it draws on top of the list when both are visible, as
        // with policy 3.
        addView(emptyView);
        this.emptyViewPolicy = emptyViewPolicy;
        if (adapter != null) {
            adapter.setEmptyViewPolicy(emptyViewPolicy);
        }
        onDataChanged();
    }

    private void onDataChanged() {
        // Every data change ends refreshing, including changes that were not started by a pull.
        swipeRefreshLayout.setRefreshing(false);
        loadingMore = false;
        if (emptyView == null) {
            return;
        }
        // Example: policy 1 with zero rows gives empty true, so the empty view shows and the list
        // is hidden. Policy 3 keeps the list visible underneath so it can still be pulled. Any row
        // count above zero shows only the list.
        boolean empty = adapter != null && adapter.getAdapterItemCount() == 0 && (adapter.getEmptyViewPolicy() & EMPTY_SHOW) != 0;
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        // The adapter is read here only when empty is true, which already required a non-null
        // adapter.
        swipeRefreshLayout.setVisibility(!empty || (adapter.getEmptyViewPolicy() & EMPTY_KEEP_LIST) != 0 ? VISIBLE : GONE);
    }
}
