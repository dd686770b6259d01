/*
 * Checks where the DividerDrawer helpers put a 2x2 divider around a view laid out at
 * (100,50)-(200,150) with 8px margins on every side. Each call is expected to set the divider's
 * bounds, which the test then reads back.
 */
package com.app.divider;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DividerDrawerTest {

    private final ShapeDrawable divider = new ShapeDrawable();
    private View view;
    private ViewGroup.MarginLayoutParams params;

    @Before
    public void setUp() {
        divider.setIntrinsicWidth(2);
        divider.setIntrinsicHeight(2);
        view = new View(RuntimeEnvironment.getApplication());
        // The view spans x 100–200 and y 50–150, which is the base for every expected rectangle.
        view.layout(100, 50, 200, 150);
        params = new ViewGroup.MarginLayoutParams(100, 100);
        params.setMargins(8, 8, 8, 8);
    }

    @Test
    public void bottomDividerCoversTheCornersButTheInsetOneStopsAtTheMargins() {
        DividerDrawer.drawBottom(new Canvas(), divider, view, params);
        // Top is 150+8=158, one divider height down to 160. Left is 100−8−2=90 and right is
        // 200+8+2=210, so the line also covers the corners where the side dividers run.
        assertEquals(new Rect(90, 158, 210, 160), divider.getBounds());
        DividerDrawer.drawBottomInset(new Canvas(), divider, view, params);
        // The inset variant drops the divider width, giving 100−8=92 to 200+8=208.
        assertEquals(new Rect(92, 158, 208, 160), divider.getBounds());
    }

    @Test
    public void sideDividersSitOutsideTheMarginsAndReachIntoTheRows() {
        DividerDrawer.drawLeft(new Canvas(), divider, view, params);
        // The left strip is 90–92 wide. It runs vertically from 50−8−2=40 to 150+8+2=160, reaching
        // into the rows above and below.
        assertEquals(new Rect(90, 40, 92, 160), divider.getBounds());
        DividerDrawer.drawRight(new Canvas(), divider, view, params);
        // The right strip mirrors it: x 208–210 over the same 40–160 span.
        assertEquals(new Rect(208, 40, 210, 160), divider.getBounds());
    }
}
