/*
 * Abstract source of the tab count and the title views; CommonNavigator reads getCount and calls
 * getTitleView once for each index from 0 to count-1.
 */
package com.ly.gjcar.driver.buildins.commonnavigator;

import android.content.Context;
import android.view.View;

/**
 * Supplies CommonNavigator with one title view per pager page. A title view that implements
 * PagerHelper.PositionListener is told when its page is entered, left, selected and deselected.
 */
public abstract class CommonNavigatorAdapter {

    public abstract int getCount();

    public abstract View getTitleView(Context context, int index);
}
