package com.ly.gjcar.driver.twoview.expandable;

import com.ly.gjcar.driver.twoview.expandable.ItemData;

/**
 * @param <bindData> the type of the item.
 */
public interface ExpandableItem<bindData extends ItemData>   {
    /**
     * Both angles are in degrees; the arrow is animated between them.
     */
    int getCollapseAngle();
    int getExpandAngle();
    void bindWithListener(bindData item, int position, ExpandListener expandListener);
    void setLabel(String item);
}
