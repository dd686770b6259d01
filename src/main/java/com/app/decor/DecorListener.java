/*
 * Callback contract for drawing a decoration on a child view's right, left or bottom side, given
 * the paddings along the other axis.
 */
package com.app.decor;

import android.view.View;

public interface DecorListener {
    void drawRight(View child, int paddingTop, int paddingBottom);

    void drawLeft(View child, int paddingTop, int paddingBottom);

    void drawBottom(View child, int paddingLeft, int paddingRight);
}
