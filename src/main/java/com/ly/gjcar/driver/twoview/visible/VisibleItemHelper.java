package com.ly.gjcar.driver.twoview.visible;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.OrientationHelper;
import android.view.View;

public class VisibleItemHelper {
    final RecyclerView recyclerView;
    final RecyclerView.LayoutManager layoutManager;

    /**
     * The layout manager is read only once, so replacing it on the RecyclerView later has no
     * effect here.
     */
    VisibleItemHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        layoutManager = this.recyclerView.getLayoutManager();
    }

    /**
     * Walks the children from fromIndex towards toIndex (exclusive) and returns the first one
     * inside the visible area. When completelyVisible is set, a fully visible child is preferred
     * and, if acceptPartiallyVisible is set, the first partially visible child is the fallback.
     *
     * @return the matching child view or null if there is none.
     */
    private View findVisibleChild(int fromIndex, int toIndex, boolean completelyVisible, boolean acceptPartiallyVisible) {
        OrientationHelper helper;
        if (layoutManager.canScrollVertically()) {
            helper = OrientationHelper.createVerticalHelper(layoutManager);
        } else {
            helper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        final int start = helper.getStartAfterPadding();
        final int end = helper.getEndAfterPadding();
        // The step lets one loop run forwards or backwards; toIndex itself is never visited.
        final int next = toIndex > fromIndex ? 1 : -1;
        View partiallyVisible = null;
        for (int i = fromIndex; i != toIndex; i += next) {
            final View child = layoutManager.getChildAt(i);
            final int childStart = helper.getDecoratedStart(child);
            final int childEnd = helper.getDecoratedEnd(child);
            // Both bounds are exclusive: with start 0 and end 100, a child from -20 to 0 is
            // skipped, while one from -20 to 1 overlaps.
            if (childStart < end && childEnd > start) {
                if (completelyVisible) {
                    // With start 0 and end 100, a child from 10 to 100 counts as completely
                    // visible.
                    if (childStart >= start && childEnd <= end) {
                        return child;
                    } else if (acceptPartiallyVisible && partiallyVisible == null) {
                        partiallyVisible = child;
                    }
                } else {
                    return child;
                }
            }
        }
        // Reached only when nothing returned early; non-null only if a partial match was kept.
        return partiallyVisible;
    }

    public static VisibleItemHelper of(RecyclerView recyclerView) {
        // Fails at creation rather than at the first lookup.
        if (recyclerView == null) {
            throw new NullPointerException("Recycler View is null");
        } else {
            return new VisibleItemHelper(recyclerView);
        }
    }

    /**
     * Returns the position of the first visible view.
     * <p>
     * Note that if a view is partially visible, it will also be counted.
     *
     * @return The position of the first visible item or -1 if there is none.
     *
     * @see #getLastVisiblePosition()
     */
    public int getFirstVisiblePosition() {
        View view = findVisibleChild(0, layoutManager.getChildCount(), false, true);
        return view == null ? -1 : recyclerView.getChildAdapterPosition(view);
    }

    /**
     * Returns the position of the last visible view.
     * <p>
     * Note that if a view is partially visible, it will also be counted.
     *
     * @return The position of the last visible view or -1 if there is none.
     *
     * @see #getFirstVisiblePosition()
     */
    public int getLastVisiblePosition() {
        // Scans backwards; -1 is the exclusive end, so index 0 is the last one checked.
        View view = findVisibleChild(layoutManager.getChildCount() - 1, -1, false, true);
        return view != null ? recyclerView.getChildAdapterPosition(view) : -1;
    }
}
