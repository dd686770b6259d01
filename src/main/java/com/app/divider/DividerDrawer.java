/*
 * Static helpers that place a divider Drawable just outside one edge of a child view, beyond its
 * margins, and draw it on a Canvas. Each helper computes bounds from the view's layout position,
 * the margins in the given MarginLayoutParams and the drawable's intrinsic width or height. The
 * params are expected to belong to the same view, and the drawable's bounds are overwritten on
 * every call.
 */
package com.app.divider;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

public class DividerDrawer {

    public static void drawBottom(final Canvas c, final Drawable mDivider, final View view, ViewGroup.MarginLayoutParams params) {
        // Extends one divider width past the margin box on each side, so the bottom line also
        // covers the corners under vertical dividers; e.g. view left 10, leftMargin 4 and divider
        // width 2 give a left bound of 4.
        final int left = view.getLeft() - params.leftMargin - mDivider.getIntrinsicWidth();
        final int right = view.getRight() + params.rightMargin + mDivider.getIntrinsicWidth();
        final int top = view.getBottom() + params.bottomMargin;
        mDivider.setBounds(left, top, right, top + mDivider.getIntrinsicHeight());
        mDivider.draw(c);
    }

    public static void drawLeft(final Canvas c, final Drawable mDivider, final View view, ViewGroup.MarginLayoutParams params) {
        // Vertical strips reach one divider height above and below the margin box, so they meet
        // horizontal dividers at the corners.
        final int top = view.getTop() - params.topMargin - mDivider.getIntrinsicHeight();
        final int bottom = view.getBottom() + params.bottomMargin + mDivider.getIntrinsicHeight();
        final int left = view.getLeft() - params.leftMargin - mDivider.getIntrinsicWidth();
        mDivider.setBounds(left, top, left + mDivider.getIntrinsicWidth(), bottom);
        mDivider.draw(c);
    }

    public static void drawRight(final Canvas c, final Drawable mDivider, final View view, ViewGroup.MarginLayoutParams params) {
        final int top = view.getTop() - params.topMargin - mDivider.getIntrinsicHeight();
        final int bottom = view.getBottom() + params.bottomMargin + mDivider.getIntrinsicHeight();
        final int left = view.getRight() + params.rightMargin;
        mDivider.setBounds(left, top, left + mDivider.getIntrinsicWidth(), bottom);
        mDivider.draw(c);
    }

    public static void drawBottomInset(final Canvas c, final Drawable mDivider, final View view, ViewGroup.MarginLayoutParams params) {
        // Unlike drawBottom, this spans only the margin box and leaves the corners uncovered.
        final int left = view.getLeft() - params.leftMargin;
        final int right = view.getRight() + params.rightMargin;
        final int top = view.getBottom() + params.bottomMargin;
        mDivider.setBounds(left, top, right, top + mDivider.getIntrinsicHeight());
        mDivider.draw(c);
    }
}
