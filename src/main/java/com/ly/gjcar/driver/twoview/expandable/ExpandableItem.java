package com.ly.gjcar.driver.twoview.expandable;

import com.ly.gjcar.driver.twoview.expandable.ItemData;

/**
 * @param <T> the type of the item.
 */
public interface ExpandableItem<T extends ItemData>   {
    /**
     * Both angles are in degrees; the arrow is animated between them.
     */
    int getCollapseAngle();
    int getExpandAngle();
    void bindWithListener(T item, int position, ExpandListener expandListener);
    void setLabel(String label);
}
