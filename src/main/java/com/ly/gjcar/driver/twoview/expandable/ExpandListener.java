package com.ly.gjcar.driver.twoview.expandable;

import com.ly.gjcar.driver.twoview.expandable.ItemData;

/**
 * This class is used to listen for expand and collapse events.
 *
 * @param <T> the type of the item.
 */
public interface ExpandListener<T extends ItemData> {
    /**
     * Called while item.isExpanded() still returns the previous state.
     */
    void onExpand(T item);
    void onCollapse(T item);
}
