/*
 * Root of the expandable holders: every subclass gets the item margin and expand size in pixels,
 * read from resources at construction.
 */
package com.ly.gjcar.driver.twoview.expandable;

import android.view.View;

import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.twoview.BaseItemViewHolder;
import com.ly.gjcar.driver.twoview.expandable.ItemData;

public class ItemHolderBase<T extends ItemData> extends BaseItemViewHolder {
    protected  int itemMargin;
    protected  int expandSize;

    public ItemHolderBase(View itemView) {
        super(itemView);
        loadDimens();
    }

    /**
     * This is called from the constructor, so an override runs before the subclass's own fields
     * are initialized.
     */
    protected void loadDimens() {
        itemMargin = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.item_margin);
        expandSize = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.expand_size);
    }
}
