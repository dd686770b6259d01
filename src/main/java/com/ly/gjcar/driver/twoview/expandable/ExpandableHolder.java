/*
 * Base holder for expandable rows: bindClick wires a view's click to toggle, which flips the
 * item's expanded flag, tells the listener and animates an arrow between the subclass's collapse
 * and expand angles. The holder is also the animator's update listener, so subclasses apply each
 * rotation step in onAnimationUpdate. Subclasses supply the angles, label, count text and arrow
 * visibility.
 */
package com.ly.gjcar.driver.twoview.expandable;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import com.ly.gjcar.driver.twoview.expandable.ItemData;

import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class ExpandableHolder<T extends ItemData> extends ItemHolderBase<T> implements ValueAnimator.AnimatorUpdateListener, ExpandableItem<T> {

    public ExpandableHolder(View itemView) {
        super(itemView);
    }

    /**
     * Flips the item's expanded state, notifies the listener and rotates the arrow.
     */
    private void toggle(ItemData item, ExpandListener listener, int position) {
        // With no listener, a click changes nothing, not even the expanded flag.
        if (listener != null) {
            if (item.isExpanded()) {
                listener.onCollapse(item);
                item.setExpanded(false);
                // The rotation runs from the expand angle back to the collapse angle, for example
                // 180 to 0 in RecordItemHolder.
                animateRotation(getExpandAngle(), getCollapseAngle());
                setArrowVisibility(View.GONE);
            } else {
                listener.onExpand(item);
                item.setExpanded(true);
                animateRotation(getCollapseAngle(), getExpandAngle());
                List children = item.getChildren();
                if (children != null) {
                    // With three children, the count text becomes (3).
                    setCountText(String.format("(%s)", children.size()));
                }
                setLabel(item.toString());
                setArrowVisibility(View.VISIBLE);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void animateRotation(float from, float to) {
        // Below Honeycomb no animator is created, so the arrow keeps its current angle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ValueAnimator animator = ValueAnimator.ofFloat(from, to);
            animator.setDuration(150);
            animator.setInterpolator(new android.support.v4.view.animation.LinearOutSlowInInterpolator());
            animator.addUpdateListener(this);
            animator.start();
        }
    }

    protected  <V extends View> void bindClick(V view, final ItemData item, final ExpandListener listener, final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(item, listener, position);
            }
        });
    }

    protected abstract void setCountText(String countText);
    protected abstract void setArrowVisibility(int visibility);

}
