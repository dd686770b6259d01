/*
 * Keeps the load-more footer's status as one of four codes and, in convert, shows the matching one
 * of three subclass-supplied child views of a BaseViewHolder while hiding the rest.
 * setLoadMoreStatus only records the code, so the views change only on the next convert call. A
 * subclass supplies the three view ids and a layout id. A load-end id of 0 means there is no
 * load-end view, and isLoadEndGone then reports true.
 */
package com.chad.library.adapter.base.loadmore;

import com.chad.library.adapter.base.BaseViewHolder;

public abstract class LoadMoreView {

    public static final int STATUS_DEFAULT = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_FAIL = 3;
    public static final int STATUS_END = 4;

    /**
     * Starts at STATUS_DEFAULT, so a convert before any status change hides all three views.
     */
    private int loadMoreStatus = STATUS_DEFAULT;

    public int getLoadMoreStatus() {
        return loadMoreStatus;
    }

    /**
     * Any int is stored unchecked, and the views follow it only when convert runs next.
     */
    public void setLoadMoreStatus(int loadMoreStatus) {
        this.loadMoreStatus = loadMoreStatus;
    }

    protected abstract int getLoadingViewId();

    protected abstract int getLoadFailViewId();

    protected abstract int getLoadEndViewId();

    /**
     * Read only through isLoadEndGone, where a missing load-end view overrides it. It starts
     * false.
     */
    private boolean loadMoreEndGone = false;

    /**
     * Each of the three helpers passes the visible flag straight to setGone for one of the
     * subclass's view ids.
     */
    private void visibleLoading(BaseViewHolder holder, boolean visible) {
        holder.setGone(getLoadingViewId(), visible);
    }

    private void visibleLoadFail(BaseViewHolder holder, boolean visible) {
        holder.setGone(getLoadFailViewId(), visible);
    }

    private void visibleLoadEnd(BaseViewHolder holder, boolean visible) {
        int loadEndViewId = getLoadEndViewId();
        // A load-end view id of 0 means there is no load-end view.
        if (loadEndViewId == 0) return;
        holder.setGone(loadEndViewId, visible);
    }

    /**
     * STATUS_DEFAULT hides all three views. STATUS_LOADING, STATUS_FAIL and STATUS_END show the
     * loading, load-fail and load-end view respectively. Any other status changes nothing.
     */
    public void convert(BaseViewHolder holder) {
        switch (loadMoreStatus) {
            case STATUS_DEFAULT:
                visibleLoading(holder, false);
                visibleLoadFail(holder, false);
                visibleLoadEnd(holder, false);
                break;
            case STATUS_LOADING:
                visibleLoading(holder, true);
                visibleLoadFail(holder, false);
                visibleLoadEnd(holder, false);
                break;
            case STATUS_FAIL:
                visibleLoading(holder, false);
                visibleLoadFail(holder, true);
                visibleLoadEnd(holder, false);
                break;
            case STATUS_END:
                visibleLoading(holder, false);
                visibleLoadFail(holder, false);
                visibleLoadEnd(holder, true);
                break;
            default:break;
        }

    }

    public final void setLoadMoreEndGone(boolean loadMoreEndGone) {
        this.loadMoreEndGone = loadMoreEndGone;
    }

    /**
     * Without a load-end view this always returns true, whatever loadMoreEndGone holds.
     */
    public final boolean isLoadEndGone() {
        return getLoadEndViewId() == 0 ? true : loadMoreEndGone;
    }

    /**
     * Not used inside this class; convert reads only the three view ids.
     */
    public abstract int getLayoutId();
}
