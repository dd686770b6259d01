package com.ly.gjcar.driver.twoview.expandable;

import com.ly.gjcar.driver.twoview.expandable.ItemData;

/**
 * Binds an item to the view holder at the given position.
 *
 * @param <bindData> the type of the item to bind.
 */
public interface ItemBinder<bindData extends ItemData> {
    /**
     * Implementations fill their views from t; position is passed as given.
     */
    void bind(bindData t, int position);
}
