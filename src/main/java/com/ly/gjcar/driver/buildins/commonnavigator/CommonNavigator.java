/*
 * Lays out one title view per adapter index in a horizontal row and keeps their look in step with
 * a pager. Pager callbacks arrive through the MagicNavigator methods and go straight to the
 * PagerHelper. The helper has this navigator as its listener, so it calls back onEnter, onLeave,
 * onSelected and onDeselected with a page index, and each call is passed to the title view at that
 * index. The adapter must be set before onAttachToMagicIndicator, since that is where the titles
 * are built from its count.
 */
package com.ly.gjcar.driver.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ly.gjcar.driver.buildins.MagicNavigator;
import com.ly.gjcar.driver.buildins.PagerHelper;

/**
 * Tab bar for a MagicIndicator: the adapter's title views side by side, each an equal share of the
 * width. Pager callbacks go through a PagerHelper, whose per-index calls are passed on to the title
 * views that listen for them.
 */
public class CommonNavigator extends FrameLayout implements MagicNavigator, PagerHelper.PositionListener {
    private LinearLayout titleContainer;
    private CommonNavigatorAdapter adapter;
    /**
     * Created with the navigator and owned by it; it learns the page count from setAdapter and
     * reports index changes back to this view.
     */
    private PagerHelper pagerHelper = new PagerHelper();

    public CommonNavigator(Context context) {
        super(context);
        // Registering this navigator first means every helper callback lands in the
        // PositionListener methods below.
        pagerHelper.setNavigator(this);
    }

    /**
     * Set before the navigator is given to MagicIndicator, which builds the titles on attach.
     */
    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
        pagerHelper.setTotalCount(adapter.getCount());
    }

    public View getPagerTitleView(int index) {
        // Null before the navigator is attached, and getChildAt gives null for an index outside 0
        // to count-1, so callers must handle null.
        return titleContainer == null ? null : titleContainer.getChildAt(index);
    }

    @Override
    public void onAttachToMagicIndicator() {
        titleContainer = new LinearLayout(getContext());
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(titleContainer, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        for (int i = 0; i < adapter.getCount(); i++) {
            // Width 0 with weight 1 splits the row equally: three titles in a 900px row get 300px
            // each.
            titleContainer.addView(adapter.getTitleView(getContext(), i),
                    new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        }
        // The current page shows as selected and every other one as deselected from the start.
        pagerHelper.onPageSelected(pagerHelper.getCurrentIndex());
    }

    @Override
    public void onDetachFromMagicIndicator() {
    }

    @Override
    public void onPageSelected(int position) {
        pagerHelper.onPageSelected(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        pagerHelper.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        pagerHelper.setScrollState(state);
    }

    private PagerHelper.PositionListener titleAt(int index) {
        View title = getPagerTitleView(index);
        // A title view that does not implement PositionListener gives null, and the four callbacks
        // below then do nothing for that index.
        return title instanceof PagerHelper.PositionListener ? (PagerHelper.PositionListener) title : null;
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        PagerHelper.PositionListener title = titleAt(index);
        if (title != null) {
            title.onEnter(index, totalCount, enterPercent, leftToRight);
        }
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        PagerHelper.PositionListener title = titleAt(index);
        if (title != null) {
            title.onLeave(index, totalCount, leavePercent, leftToRight);
        }
    }

    @Override
    public void onSelected(int index, int totalCount) {
        PagerHelper.PositionListener title = titleAt(index);
        if (title != null) {
            title.onSelected(index, totalCount);
        }
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        PagerHelper.PositionListener title = titleAt(index);
        if (title != null) {
            title.onDeselected(index, totalCount);
        }
    }
}
