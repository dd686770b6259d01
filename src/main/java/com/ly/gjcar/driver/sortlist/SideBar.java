/*
 * Custom View that divides its height into equal cells, one per LETTERS entry, and draws each
 * letter centred in its cell. onTouchEvent maps the touch y to a cell index and highlights that
 * cell. It reports the letter to the listener and the overlay only when the index changes, and it
 * resets everything on release or cancel. The chosen index is shared by the touch and draw code,
 * and every event ends in invalidate so onDraw repaints the highlight.
 */
package com.ly.gjcar.driver.sortlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The A–Z (and "#") index at the side of a sorted list. Touching or sliding over it reports the
 * letter under the finger and shows it in the overlay TextView until the finger lifts.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    /**
     * Drawing and touch mapping both divide the height by this length, so adding an entry changes
     * both in step.
     */
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener listener;
    private TextView overlay;
    /**
     * -1 means no cell is highlighted.
     */
    private int chosen = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView overlay) {
        this.overlay = overlay;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellHeight = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == chosen ? Color.parseColor("#3399FF") : Color.parseColor("#666666"));
            paint.setFakeBoldText(i == chosen);
            // Centres the glyphs vertically in the cell. With cellHeight 20, ascent -11 and
            // descent 3, the first baseline is 10 - (-8)/2 = 14.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cellHeight * i + cellHeight / 2 - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example: on a 540 px bar, y=100 gives 100/540*27 = 5 after truncation, the letter F. A y
        // below the bottom gives 27 or more and is ignored below; because the cast truncates
        // toward zero, a y above the top becomes negative only when it is more than a cell above.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                chosen = -1;
                // The listener is not told about the release; only the highlight, the background
                // and the overlay are reset.
                setBackgroundColor(Color.TRANSPARENT);
                if (overlay != null) {
                    overlay.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                setBackgroundColor(Color.parseColor("#33000000"));
                // Further moves within the same cell fire no callback.
                if (index != chosen && index >= 0 && index < LETTERS.length) {
                    chosen = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    if (overlay != null) {
                        overlay.setText(LETTERS[index]);
                        overlay.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
        invalidate();
        // Always consumes the event, so the bar keeps getting the moves and the release of the
        // gesture.
        return true;
    }
}
