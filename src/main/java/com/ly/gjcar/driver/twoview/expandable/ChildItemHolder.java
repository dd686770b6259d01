/*
 * Child-row holder that looks up its left text view and reads the item margin and expand size
 * dimensions in pixels at construction; its bind does nothing, so subclasses must fill their views
 * themselves.
 */
package com.ly.gjcar.driver.twoview.expandable;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.twoview.expandable.ItemData;

public abstract class ChildItemHolder<T extends ItemData, B extends TextView, H extends RelativeLayout> extends BindableHolder<T> {
    private TextView leftText;
    private boolean expanded = false;
    private boolean enabled = true;
    private int itemMargin2;
    private int expandSize2;
    public ChildItemHolder(View itemView) {
        super(itemView);
        leftText = (TextView) itemView.findViewById(R.id.tv_record_item_child_left);
        // These repeat the itemMargin and expandSize values that the base constructor already
        // loads through loadDimens.
        itemMargin2 = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.item_margin);
        expandSize2 = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.expand_size);
    }

    @Override
    public void bind(T item, int position) {

    }

}
