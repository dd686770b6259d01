// Stand-in for PinnedSectionItemDecoration's PinnedHeaderItemDecoration, built with its Builder. When the nearest row of the pinned view type above the
// list's first visible row has scrolled up out of its place, a copy of it is drawn at the top of
// the list (pushed up by the next such row). A tap on one of the click ids inside that copy goes
// to the OnHeaderClickListener instead of the rows below.
package com.oushangfeng.pinnedsectionitemdecoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.oushangfeng.pinnedsectionitemdecoration.callback.OnHeaderClickListener;

public class PinnedHeaderItemDecoration extends RecyclerView.ItemDecoration {

    private final int pinnedType;
    private final int[] clickIds;
    private final boolean headerClickDisabled;
    private final OnHeaderClickListener listener;

    private RecyclerView recyclerView;
    private RecyclerView.ViewHolder pinnedHolder;
    /** Adapter position of the row drawn pinned, or -1 when none is. */
    private int pinnedPosition = -1;
    private int pinnedLeft;
    private int pinnedTop;
    private boolean downInHeader;

    private PinnedHeaderItemDecoration(Builder builder) {
        pinnedType = builder.pinnedType;
        clickIds = builder.clickIds;
        headerClickDisabled = builder.headerClickDisabled;
        listener = builder.listener;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        attach(parent);
        pinnedPosition = -1;
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null || parent.getChildCount() == 0) {
            return;
        }
        View first = parent.getChildAt(0);
        int firstPosition = parent.getChildAdapterPosition(first);
        if (firstPosition == RecyclerView.NO_POSITION) {
            return;
        }
        int position = firstPosition;
        while (position >= 0 && adapter.getItemViewType(position) != pinnedType) {
            position--;
        }
        if (position < 0 || (position == firstPosition && first.getTop() >= parent.getPaddingTop())) {
            return;
        }
        if (pinnedHolder == null) {
            pinnedHolder = adapter.createViewHolder(parent, pinnedType);
        }
        adapter.bindViewHolder(pinnedHolder, position);
        View header = pinnedHolder.itemView;
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        ViewGroup.LayoutParams params = header.getLayoutParams();
        int heightSpec = params != null && params.height > 0
                ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());

        pinnedLeft = parent.getPaddingLeft();
        pinnedTop = parent.getPaddingTop();
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int childPosition = parent.getChildAdapterPosition(child);
            if (childPosition != RecyclerView.NO_POSITION && adapter.getItemViewType(childPosition) == pinnedType) {
                pinnedTop = Math.min(pinnedTop, child.getTop() - header.getMeasuredHeight());
                break;
            }
        }
        canvas.save();
        canvas.translate(pinnedLeft, pinnedTop);
        header.draw(canvas);
        canvas.restore();
        pinnedPosition = position;
    }

    private void attach(RecyclerView parent) {
        if (recyclerView == parent) {
            return;
        }
        recyclerView = parent;
        parent.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                switch (e.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downInHeader = findHeaderPoint(e) != null;
                        return false;
                    case MotionEvent.ACTION_UP:
                        boolean wasDown = downInHeader;
                        downInHeader = false;
                        int[] point = findHeaderPoint(e);
                        if (!wasDown || point == null || rv.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                            return false;
                        }
                        clickChild(point[0], point[1]);
                        // A tap on the pinned copy never reaches the row drawn under it.
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        downInHeader = false;
                        return false;
                    default:
                        return false;
                }
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });
    }

    /** The touch point in the pinned header's coordinates, or null when it is outside. */
    private int[] findHeaderPoint(MotionEvent e) {
        if (headerClickDisabled || pinnedPosition < 0 || pinnedHolder == null) {
            return null;
        }
        View header = pinnedHolder.itemView;
        int x = (int) e.getX() - pinnedLeft;
        int y = (int) e.getY() - pinnedTop;
        if (x < 0 || y < 0 || x >= header.getWidth() || y >= header.getHeight()) {
            return null;
        }
        return new int[]{x, y};
    }

    private void clickChild(int x, int y) {
        View header = pinnedHolder.itemView;
        for (int id : clickIds) {
            View child = header.findViewById(id);
            if (child == null || child.getVisibility() != View.VISIBLE) {
                continue;
            }
            Rect bounds = new Rect();
            child.getDrawingRect(bounds);
            if (child != header) {
                ((ViewGroup) header).offsetDescendantRectToMyCoords(child, bounds);
            }
            if (bounds.contains(x, y)) {
                if (listener != null) {
                    listener.onHeaderClick(child, id, pinnedPosition);
                }
                return;
            }
        }
    }

    /** Builder of the decoration for one pinned view type. */
    public static class Builder {
        private final int pinnedType;
        private int[] clickIds = new int[0];
        private boolean headerClickDisabled;
        private OnHeaderClickListener listener;

        public Builder(int pinnedType) {
            this.pinnedType = pinnedType;
        }

        /** The ids of the header's children whose clicks are passed on. */
        public Builder setClickIds(int... ids) {
            clickIds = ids;
            return this;
        }

        /** true: taps on the pinned header are left alone. */
        public Builder disableHeaderClick(boolean disabled) {
            headerClickDisabled = disabled;
            return this;
        }

        /** Who is told of a click on a click id. */
        public Builder setHeaderClickListener(OnHeaderClickListener listener) {
            this.listener = listener;
            return this;
        }

        /** Builds the decoration. */
        public PinnedHeaderItemDecoration create() {
            return new PinnedHeaderItemDecoration(this);
        }
    }
}
