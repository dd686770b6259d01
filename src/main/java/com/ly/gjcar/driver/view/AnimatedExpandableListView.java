package com.ly.gjcar.driver.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * An ExpandableListView whose groups can open and close with their child rows growing from or
 * shrinking to nothing. The adapter must be an {@link AnimatedExpandableListAdapter}; child rows
 * are taken to be wrap-content high.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    private static final int DURATION = 300;

    private AnimatedExpandableListAdapter adapter;

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = (AnimatedExpandableListAdapter) adapter;
    }

    public boolean expandGroupWithAnimation(int groupPosition) {
        adapter.expandingGroup = groupPosition;
        return expandGroup(groupPosition);
    }

    /**
     * Shrinks the group's visible child rows, then collapses the group.
     */
    public boolean collapseGroupWithAnimation(final int groupPosition) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            long packed = getExpandableListPosition(getFirstVisiblePosition() + i);
            if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD && getPackedPositionGroup(packed) == groupPosition) {
                rows.add(getChildAt(i));
            }
        }
        if (rows.isEmpty()) {
            return collapseGroup(groupPosition);
        }
        for (int i = 0; i < rows.size(); i++) {
            Runnable collapse = i < rows.size() - 1 ? null : new Runnable() {
                @Override
                public void run() {
                    collapseGroup(groupPosition);
                }
            };
            animateHeight(rows.get(i), rows.get(i).getHeight(), 1, collapse);
        }
        return true;
    }

    private static void animateHeight(final View row, final int from, final int to, final Runnable end) {
        if (row.getLayoutParams() == null) {
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        final ViewGroup.LayoutParams params = row.getLayoutParams();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                params.height = (int) (from + (to - from) * interpolatedTime);
                row.requestLayout();
            }
        };
        animation.setDuration(DURATION);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                row.requestLayout();
                if (end != null) {
                    end.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        row.startAnimation(animation);
    }

    /**
     * Adapter whose child rows come from getRealChildView/getRealChildrenCount; rows of a group
     * opened with expandGroupWithAnimation grow to their full height as they are first shown.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        private int expandingGroup = -1;

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View row = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            if (groupPosition == expandingGroup) {
                row.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                animateHeight(row, 1, row.getMeasuredHeight(), null);
                if (isLastChild) {
                    expandingGroup = -1;
                }
            }
            return row;
        }
    }
}
