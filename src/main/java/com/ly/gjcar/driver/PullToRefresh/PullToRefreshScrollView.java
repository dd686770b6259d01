/*
 * A plain ScrollView subclass that adds no behaviour of its own.
 */
package com.ly.gjcar.driver.PullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scroll view of the order screens. They never set a refresh listener, so it is the
 * scrolling part alone: one child that scrolls vertically.
 */
public class PullToRefreshScrollView extends ScrollView {

    /**
     * Only the XML inflation constructor exists, so the view is built from layouts.
     */
    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
