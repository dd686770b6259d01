/*
 * Record row holder that finds its time, money and status texts, arrow image and clickable layout,
 * then makes the whole layout toggle expansion. The arrow rotates from 0 to 180 degrees when
 * expanded and back when collapsed, driven by the animator update callback. Calls to set the
 * label, count text and arrow visibility have no visible effect.
 */
package com.ly.gjcar.driver.twoview.expandable;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.twoview.expandable.ItemData;

/**
 * @param <T> the type of the item.
 * @param <H> the layout type.
 * @param <B> the text view type.
 */
public abstract class RecordItemHolder<T extends ItemData, H extends RelativeLayout, B extends TextView>
        extends ExpandableHolder<T>  {
    private TextView timeText;
    private TextView moneyText;
    private TextView statusText;
    private ImageView arrowImage;
    private RelativeLayout itemLayout;
    private boolean expanded = false;
    private boolean enabled = true;
    private T boundItem;
    public RecordItemHolder(View itemView) {
        super(itemView);
        // This reloads the same margin that the base constructor has already read.
        itemMargin = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.item_margin);
        timeText = (TextView) itemView.findViewById(R.id.tv_record_item_time);
        moneyText = (TextView) itemView.findViewById(R.id.tv_record_item_money);
        statusText = (TextView) itemView.findViewById(R.id.tv_record_item_status);
        arrowImage = (ImageView) itemView.findViewById(R.id.iv_record_item_jiantou);
        itemLayout = (RelativeLayout) itemView.findViewById(R.id.rl_record_item);
    }

    @Override
    public void bindWithListener(T item, int position, ExpandListener expandListener) {
        // Each rebind replaces the layout's click listener, so a click toggles only the most
        // recently bound item.
        bindClick(itemLayout, item, expandListener, position);
        boundItem = item;
    }


    @Override
    public void setLabel(String label) {

    }

    @Override
    public int getCollapseAngle() {
        return 0;
    }

    @Override
    protected void setCountText(String countText) {
        if (!enabled) return;
    }

    @Override
    protected void setArrowVisibility(int visibility) {
        if (!enabled) return;
    }

    @Override
    public int getExpandAngle() {
        return 180;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator was built with ofFloat, so the boxed value is a Float lying between the two
        // angles, for example rising from 0 to 180 while expanding.
        float degree = (Float) animation.getAnimatedValue();
        arrowImage.setRotation(degree);
    }
}
