/*
 * Adds an optional footer row to a subclass's own row count. hasFooter needs a load-more view and
 * at least one row; when it holds, getItemCount adds one and the last position gets the footer
 * view type. The two-argument onCreateViewHolder routes by type to the subclass's two factories,
 * and the payload bind skips the footer so subclasses bind only real rows. UltimateRecyclerView
 * sets the load-more view and the empty policy, and reads the policy back.
 */
package com.ly.gjcar.driver.twoview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Adapter of an {@link UltimateRecyclerView}: the subclass gives its rows
 * (getAdapterItemCount, onCreateViewHolder(ViewGroup), onBindViewHolder); while the view has
 * load-more on, a footer row made by onCreateFooterViewHolder follows a non-empty list.
 */
public abstract class UltimateViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_FOOTER = 1;

    private View loadMoreView;
    private int emptyViewPolicy;

    public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateFooterViewHolder(View view);

    /**
     * Declared for subclasses; no list here has a header row, so it is never called.
     */
    public abstract RecyclerView.ViewHolder onCreateHeaderViewHolder(View view);

    /**
     * Number of rows without the footer.
     */
    public abstract int getAdapterItemCount();

    /**
     * See {@link UltimateRecyclerView#setEmptyView(int, int)}.
     */
    public void setEmptyViewPolicy(int emptyViewPolicy) {
        this.emptyViewPolicy = emptyViewPolicy;
    }

    int getEmptyViewPolicy() {
        return emptyViewPolicy;
    }

    /**
     * Package-private, so only UltimateRecyclerView sets it; the full refresh adds or removes the
     * footer row.
     */
    void setLoadMoreView(View loadMoreView) {
        this.loadMoreView = loadMoreView;
        notifyDataSetChanged();
    }

    private boolean hasFooter() {
        return loadMoreView != null && getAdapterItemCount() > 0;
    }

    @Override
    public int getItemCount() {
        return getAdapterItemCount() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Example: 5 rows with a footer give item positions 0 to 4 and the footer at 5; 0 rows
        // give an item count of 0 and no footer.
        return hasFooter() && position == getAdapterItemCount() ? VIEW_TYPE_FOOTER : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every footer holder the RecyclerView asks for gets the same loadMoreView instance.
        return viewType == VIEW_TYPE_FOOTER ? onCreateFooterViewHolder(loadMoreView) : onCreateViewHolder(parent);
    }

    /**
     * Overrides the payload variant, which RecyclerView calls on every bind, so the footer never
     * reaches the subclass's two-argument onBindViewHolder; payloads are ignored.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (getItemViewType(position) == VIEW_TYPE_ITEM) {
            onBindViewHolder(holder, position);
        }
    }
}
