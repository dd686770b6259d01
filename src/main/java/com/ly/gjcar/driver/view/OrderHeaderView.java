package com.ly.gjcar.driver.view;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.ly.gjcar.driver.R;

/**
 * Load-more footer of the accepted-orders list (layout ly_loading_foot): the wheel while a page
 * loads; when loading fails, the text for the status last given to setStatus (404 network, 41,
 * 100, 1000 the driver's review state), as StatusManageView words it. At the end it is gone.
 */
public class OrderHeaderView extends LoadMoreView {

    private int status;

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public void convert(BaseViewHolder holder) {
        super.convert(holder);
        ((TextView) holder.getView(R.id.tv_loading_foot_more)).setText(StatusManageView.statusText(status));
    }

    @Override
    public int getLayoutId() {
        return R.layout.ly_loading_foot;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.ly_loading_foot_progress_wheel;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.tv_loading_foot_more;
    }

    @Override
    protected int getLoadEndViewId() {
        return 0;
    }
}
