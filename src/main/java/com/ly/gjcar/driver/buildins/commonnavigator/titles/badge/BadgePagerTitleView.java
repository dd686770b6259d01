/*
 * Stacks a title view and a badge in a FrameLayout, then moves the badge after the normal layout
 * pass. onLayout first lets FrameLayout place both children, then works out where the title's
 * content sits, and relocates the badge with place() on each axis plus the offsets. Pager
 * callbacks are only passed on to the inner title, so the badge never changes with the page.
 */
package com.ly.gjcar.driver.buildins.commonnavigator.titles.badge;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ly.gjcar.driver.buildins.PagerHelper;

/**
 * A tab title with a badge over it. The inner title fills the view and gets the pager calls; the
 * badge is placed by one BadgeAnchor per axis, both set before layout, plus an offset in px:
 * LEFT/TOP/CONTENT_LEFT/CONTENT_TOP put the badge's left or top edge on that line,
 * RIGHT/BOTTOM/CONTENT_RIGHT/CONTENT_BOTTOM its right or bottom edge, CENTER_X/CENTER_Y centre it
 * in the view, and the *_EDGE_CENTER_* anchors centre it on that edge of the content. The content
 * is the text of a TextView title (drawn centred), else the whole title.
 */
public class BadgePagerTitleView extends FrameLayout implements PagerHelper.PositionListener {
    /**
     * Must be set before the first layout, as onLayout reads its bounds and checks its class.
     */
    private View innerPagerTitleView;
    /**
     * Also read by onLayout, so it must be set before the first layout; its size comes from
     * FrameLayout's measure pass as wrap_content.
     */
    private View badgeView;
    private BadgeAnchor xAnchor;
    private int xOffset;
    private BadgeAnchor yAnchor;
    private int yOffset;

    public BadgePagerTitleView(Context context) {
        super(context);
    }

    public void setInnerPagerTitleView(View innerPagerTitleView) {
        this.innerPagerTitleView = innerPagerTitleView;
        // Index 0 keeps the badge drawn above the title.
        addView(innerPagerTitleView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getBadgeView() {
        return badgeView;
    }

    public void setBadgeView(View badgeView) {
        this.badgeView = badgeView;
        addView(badgeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setXBadgeRule(BadgeAnchor anchor, int offset) {
        xAnchor = anchor;
        xOffset = offset;
        // The new rule only takes effect on the next layout, which requestLayout schedules.
        requestLayout();
    }

    public void setYBadgeRule(BadgeAnchor anchor, int offset) {
        yAnchor = anchor;
        yOffset = offset;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Super runs first so the inner title has its final left, top, right and bottom before
        // they are read.
        super.onLayout(changed, left, top, right, bottom);
        // Content bounds in this view's coordinates: [left, top, right, bottom].
        int[] content = {innerPagerTitleView.getLeft(), innerPagerTitleView.getTop(),
                innerPagerTitleView.getRight(), innerPagerTitleView.getBottom()};
        if (innerPagerTitleView instanceof TextView) {
            TextView title = (TextView) innerPagerTitleView;
            Paint.FontMetrics metrics = title.getPaint().getFontMetrics();
            // Width of the whole text on one line, and height from the font's ascent to descent
            // rather than the glyphs' own bounds.
            int textWidth = (int) title.getPaint().measureText(title.getText().toString());
            int textHeight = (int) (metrics.descent - metrics.ascent);
            // With the text centred, its box starts half the spare space in: a 200px title holding
            // 80px of text gives content from left+60 to left+140.
            content[0] = title.getLeft() + (title.getWidth() - textWidth) / 2;
            content[1] = title.getTop() + (title.getHeight() - textHeight) / 2;
            content[2] = content[0] + textWidth;
            content[3] = content[1] + textHeight;
        }
        // Measured rather than laid-out size, so the badge is moved while keeping the size it
        // asked for.
        int badgeWidth = badgeView.getMeasuredWidth();
        int badgeHeight = badgeView.getMeasuredHeight();
        // Continuing the example with the title at left 0 and a 20px badge: CONTENT_RIGHT gives x
        // = 140 - 20 = 120, RIGHT_EDGE_CENTER_X gives 140 - 10 = 130, and xOffset is then added.
        int x = place(xAnchor, getWidth(), content[0], content[2], badgeWidth) + xOffset;
        int y = place(yAnchor, getHeight(), content[1], content[3], badgeHeight) + yOffset;
        // Coordinates are relative to this view, which is the badge's parent, as View.layout
        // expects.
        badgeView.layout(x, y, x + badgeWidth, y + badgeHeight);
    }

    /**
     * Start coordinate of the badge on one axis. LEFT, TOP and anchors of the other axis give 0.
     */
    private static int place(BadgeAnchor anchor, int size, int contentStart, int contentEnd, int badgeSize) {
        switch (anchor) {
            case RIGHT:
            case BOTTOM:
                return size - badgeSize;
            case CONTENT_LEFT:
            case CONTENT_TOP:
                return contentStart;
            case CONTENT_RIGHT:
            case CONTENT_BOTTOM:
                return contentEnd - badgeSize;
            case CENTER_X:
            case CENTER_Y:
                return (size - badgeSize) / 2;
            case LEFT_EDGE_CENTER_X:
            case TOP_EDGE_CENTER_Y:
                // Integer halving rounds down, so an odd 15px badge is shifted back by 7px.
                return contentStart - badgeSize / 2;
            case RIGHT_EDGE_CENTER_X:
            case BOTTOM_EDGE_CENTER_Y:
                return contentEnd - badgeSize / 2;
            default:
                return 0;
        }
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        // Only the inner title reacts to the page; a title that does not implement
        // PositionListener gets nothing.
        if (innerPagerTitleView instanceof PagerHelper.PositionListener) {
            ((PagerHelper.PositionListener) innerPagerTitleView).onEnter(index, totalCount, enterPercent, leftToRight);
        }
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        if (innerPagerTitleView instanceof PagerHelper.PositionListener) {
            ((PagerHelper.PositionListener) innerPagerTitleView).onLeave(index, totalCount, leavePercent, leftToRight);
        }
    }

    @Override
    public void onSelected(int index, int totalCount) {
        if (innerPagerTitleView instanceof PagerHelper.PositionListener) {
            ((PagerHelper.PositionListener) innerPagerTitleView).onSelected(index, totalCount);
        }
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        if (innerPagerTitleView instanceof PagerHelper.PositionListener) {
            ((PagerHelper.PositionListener) innerPagerTitleView).onDeselected(index, totalCount);
        }
    }
}
