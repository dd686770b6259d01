/*
 * A DecorListener whose three draw methods do nothing, for when a listener is required but no
 * child decoration should be drawn.
 */
package com.app.decor;

import android.view.View;

public class EmptyDecorListener implements DecorListener {
    @Override
    public void drawRight(View child, int paddingTop, int paddingBottom) {

    }

    @Override
    public void drawLeft(View child, int paddingTop, int paddingBottom) {

    }

    @Override
    public void drawBottom(View child, int paddingLeft, int paddingRight) {

    }
}
