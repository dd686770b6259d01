/*
 * Combines the shared holder base with the item binder contract, leaving bind to subclasses.
 */
package com.ly.gjcar.driver.twoview.expandable;

import android.view.View;

import com.ly.gjcar.driver.twoview.expandable.ItemData;

public abstract class BindableHolder<T extends ItemData> extends ItemHolderBase<T> implements ItemBinder<T> {

    public BindableHolder(View itemView) {
        super(itemView);
    }

}
