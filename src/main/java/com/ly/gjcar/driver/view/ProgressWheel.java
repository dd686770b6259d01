/*
 * Draws an indeterminate spinner: a 90-degree arc whose start angle comes from the uptime clock,
 * so one full turn takes one second. onMeasure asks for a 28dp square, onDraw fits the arc inside
 * the stroke width, and each frame queues the next one for as long as the view is shown.
 */
package com.ly.gjcar.driver.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * An indeterminate spinner: a quarter arc that turns once a second while the view is shown.
 */
public class ProgressWheel extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is 3dp in pixels, so at density 2 it is 6px. onDraw reads it back as the
        // inset.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.parseColor("#3399FF"));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps 28dp unless the parent's spec is exact or smaller. At density 2 that
        // is 56px.
        int size = (int) (28 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        // The arc is inset by the stroke width so the stroke is not clipped at the edges. A 56px
        // square with a 6px stroke gives a side of 44, so the bounds run from 6 to 50.
        float side = Math.min(getWidth(), getHeight()) - 2 * inset;
        bounds.set((getWidth() - side) / 2, (getHeight() - side) / 2, (getWidth() + side) / 2, (getHeight() + side) / 2);
        // The millisecond remainder is mapped onto 360 degrees, so 250ms past a second gives 90
        // degrees.
        float angle = (SystemClock.uptimeMillis() % 1000) * 360f / 1000f;
        canvas.drawArc(bounds, angle, 90, false, paint);
        // Redrawing stops once the view is hidden and starts again only when something invalidates
        // it.
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
