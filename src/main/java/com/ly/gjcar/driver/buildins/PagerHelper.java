/*
 * Turns ViewPager scroll and selection callbacks into per-index enter, leave, selected and
 * deselected events for a PositionListener. The owner sets totalCount, which bounds every loop,
 * and then feeds setScrollState, onPageScrolled and onPageSelected. The helper keeps the current
 * and previous index, the last scroll sum, and per-index maps of the last ratio and the deselected
 * flag, so it can skip events that would repeat. Outside of dragging, followTouch or a forced
 * call, enter and leave go only to the current, previous or neighbouring indices.
 */
package com.ly.gjcar.driver.buildins;

import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

public class PagerHelper {
    private PositionListener navigator;
    private int currentIndex = 0;
    /**
     * The index that was current before the last onPageSelected; it starts at 0 and lets
     * dispatchLeave still report the page being left.
     */
    private int lastIndex;
    private int totalCount;
    private int scrollState;
    /**
     * The value of position + positionOffset from the previous onPageScrolled. Comparing against
     * it gives the scroll direction.
     */
    private float lastPositionOffsetSum;
    /**
     * When true, dispatchEnter and dispatchLeave report every index they are given, not only the
     * current, previous or neighbouring ones.
     */
    private boolean followTouch;
    /**
     * Records per index whether onDeselected (true) or onSelected (false) was dispatched last;
     * indices never touched read as false, so they get onDeselected once.
     */
    private SparseBooleanArray deselectedStates = new SparseBooleanArray();
    /**
     * Last leave ratio seen per index; an enter at ratio r stores 1 - r. Indices missing from the
     * map read as 0.
     */
    private SparseArray<Float> lastRatios = new SparseArray<>();

    /**
     * Entering at ratio 0.3 records 0.7 in lastRatios, and a full enter at 1 records 0.
     */
    private void dispatchEnter(int index, float ratio, boolean leftToRight, boolean force) {
        // 滚动状态 1 表示拖动中
        if (followTouch || index == currentIndex || scrollState == ViewPager.SCROLL_STATE_DRAGGING || force) {
            if (navigator != null) {
                navigator.onEnter(index, totalCount, ratio, leftToRight);
            }
            lastRatios.put(index, 1.0f - ratio);
        }
    }

    /**
     * && binds tighter than ||, so the neighbour test and the "last ratio is not already 1" test
     * form one term. A neighbour that has fully left is therefore not reported again unless
     * another condition holds.
     */
    private void dispatchLeave(int index, float ratio, boolean leftToRight, boolean force) {
        if (followTouch || index == lastIndex || scrollState == ViewPager.SCROLL_STATE_DRAGGING || (index == currentIndex - 1 || index == currentIndex + 1)
                && lastRatios.get(index, 0.0f) != 1.0f || force) {
            if (navigator != null) {
                navigator.onLeave(index, totalCount, ratio, leftToRight);
            }
            lastRatios.put(index, ratio);
        }
    }

    private void dispatchSelected(int index) {
        if (navigator != null) {
            navigator.onSelected(index, totalCount);
        }
        // Clearing the flag lets a later onPageSelected deselect this index again once it is no
        // longer current.
        deselectedStates.put(index, false);
    }

    private void dispatchDeselected(int index) {
        if (navigator != null) {
            navigator.onDeselected(index, totalCount);
        }
        deselectedStates.put(index, true);
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * With 4 pages, moving from 1 to 2 sets lastIndex to 1, selects 2, and deselects 1 plus
     * whichever of 0 and 3 are not yet deselected.
     */
    public void onPageSelected(int position) {
        lastIndex = currentIndex;
        currentIndex = position;
        // The new current index gets onSelected here, and the loop below dispatches onDeselected
        // to every other index not yet deselected.
        dispatchSelected(currentIndex);
        for (int i = 0; i < totalCount; i++) {
            if (i == currentIndex || deselectedStates.get(i)) {
                continue;
            }
            dispatchDeselected(i);
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The fractional scroll position, e.g. position 2 with offset 0.3 gives 2.3; equal sums
        // count as left to right.
        float currentPositionOffsetSum = position + positionOffset;
        boolean leftToRight = lastPositionOffsetSum <= currentPositionOffsetSum;

        // 滚动状态 0 表示空闲，其余状态均按滑动处理
        if (scrollState != ViewPager.SCROLL_STATE_IDLE) {
            // An unchanged sum while scrolling sends nothing, so repeated callbacks do not
            // dispatch again.
            if (currentPositionOffsetSum == lastPositionOffsetSum) {
                return;
            }
            boolean leavedLeft = false;
            int enteredRight = position + 1;
            // Landing exactly on a page while moving forward, e.g. from 2.9 to position 3 at
            // offset 0, means page 2 has been left. enteredRight is reused as that index, so page
            // 2 leaves at 1 and page 3 enters at 1.
            if (positionOffset == 0.0f && leftToRight) {
                leavedLeft = true;
                enteredRight = position - 1;
            }
            // Every index other than the two in play is forced to leave at ratio 1 once, so pages
            // skipped by a fast move still end fully left.
            for (int i = 0; i < totalCount; i++) {
                if (i == position || i == enteredRight || lastRatios.get(i, 0.0f) == 1.0f) {
                    continue;
                }
                dispatchLeave(i, 1.0f, leftToRight, true);
            }
            if (!leavedLeft) {
                // Forward from 2.1 to 2.3, page 2 leaves at 0.3 and page 3 enters at 0.3. Backward
                // from 2.5 to 2.3, page 3 leaves at 0.7 and page 2 enters at 0.7.
                if (leftToRight) {
                    dispatchLeave(position, positionOffset, true, false);
                    dispatchEnter(enteredRight, positionOffset, true, false);
                } else {
                    dispatchLeave(enteredRight, 1.0f - positionOffset, false, false);
                    dispatchEnter(position, 1.0f - positionOffset, false, false);
                }
            } else {
                dispatchLeave(enteredRight, 1.0f - positionOffset, true, false);
                dispatchEnter(position, 1.0f - positionOffset, true, false);
            }
        } else {
            // Idle: all non-current indices are deselected if not yet and forced to leave at 1;
            // the current index is forced to enter at 1, storing ratio 0, and selected.
            for (int i = 0; i < totalCount; i++) {
                if (i == currentIndex) {
                    continue;
                }
                if (!deselectedStates.get(i)) {
                    dispatchDeselected(i);
                }
                if (lastRatios.get(i, 0.0f) != 1.0f) {
                    dispatchLeave(i, 1.0f, false, true);
                }
            }
            dispatchEnter(currentIndex, 1.0f, false, true);
            dispatchSelected(currentIndex);
        }
        // Stored in both branches, so the next call measures direction from this position.
        lastPositionOffsetSum = currentPositionOffsetSum;
    }

    public void setNavigator(PositionListener navigator) {
        this.navigator = navigator;
    }

    public void setFollowTouch(boolean followTouch) {
        this.followTouch = followTouch;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setScrollState(int state) {
        this.scrollState = state;
    }

    public int getScrollState() {
        return this.scrollState;
    }

    /**
     * Clearing both maps makes every index read as not deselected with ratio 0 again. The next
     * onPageSelected or idle scroll therefore re-sends onDeselected to all non-current indices.
     */
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
        deselectedStates.clear();
        lastRatios.clear();
    }

    /**
     * Callbacks fired by the helper; percents come from a page offset or its complement, so they
     * lie between 0 and 1. totalCount is the value last given to setTotalCount.
     */
    public interface PositionListener {
        void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);   // 进入某一个位置
        void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);   // 离开某一个位置
        void onSelected(int index, int totalCount);
        void onDeselected(int index, int totalCount);
    }
}
