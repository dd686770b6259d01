/*
 * Concrete ViewHolder with no extra fields, used here for normal rows, footers and headers; row
 * views are looked up through itemView.
 */
package com.ly.gjcar.driver.twoview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base of the row holders of the twoview lists.
 */
public class BaseItemViewHolder extends RecyclerView.ViewHolder {

    public BaseItemViewHolder(View itemView) {
        super(itemView);
    }
}
