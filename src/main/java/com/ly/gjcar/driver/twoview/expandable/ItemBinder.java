package com.ly.gjcar.driver.twoview.expandable;

import com.ly.gjcar.driver.twoview.expandable.ItemData;

/**
 * Binds an item to the view holder at the given position.
 *
 * @param <T> the type of the item to bind.
 */
public interface ItemBinder<T extends ItemData> {
    /**
     * Implementations fill their views from item; position is passed as given.
     */
    void bind(T item, int position);
}
