/*
 * Builds a bottom-anchored Dialog entirely in code: a horizontal bar with cancel, title and
 * confirm texts sits above three NumberPicker wheels. Year and month changes both call
 * updateDayRange, which narrows the day wheel to the real length of the chosen month. setTime
 * relies on that call running between setting the month and setting the day. The confirm handler
 * reads the three wheel values into a cleared Calendar and passes the resulting Date to the
 * listener.
 */
package com.ly.gjcar.driver.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * A date picker sheet at the bottom of the screen: a title bar with 取消/确定 and wheels for year,
 * month and day. 确定 hands the chosen date (at 00:00, device time zone) to the listener.
 */
public class TimePickerView {

    public enum Type {
        YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final Dialog dialog;
    private final TextView titleText;
    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    private boolean cyclic = true;
    private OnTimeSelectListener listener;

    public TimePickerView(Context context, Type type) {
        // Converts 12dp to pixels, e.g. 36 px on a density-3 screen; it is used as padding on
        // every side of each bar text.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.parseColor("#F2F2F2"));
        TextView cancelText = barText(context, "取消", padding);
        titleText = barText(context, "", padding);
        titleText.setTextColor(Color.BLACK);
        titleText.setGravity(Gravity.CENTER);
        TextView confirmText = barText(context, "确定", padding);
        bar.addView(cancelText);
        // Zero width with weight 1 gives the title all the space left between the two buttons,
        // which keeps the buttons at the ends.
        bar.addView(titleText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(confirmText);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        // The year wheel is fixed to the range 1900 to 2100.
        yearPicker = wheel(context, wheels, 1900, 2100);
        monthPicker = wheel(context, wheels, 1, 12);
        // Starts at 31 days; updateDayRange narrows it once the year and month are known.
        dayPicker = wheel(context, wheels, 1, 31);
        // Only year and month changes need this listener, because the day value does not affect
        // how many days are valid.
        NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        yearPicker.setOnValueChangedListener(dayRange);
        monthPicker.setOnValueChangedListener(dayRange);

        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(Color.WHITE);
        sheet.addView(bar);
        sheet.addView(wheels);

        dialog = new Dialog(context);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(sheet);
        Window window = dialog.getWindow();
        // Bottom gravity combined with a full-width, wrap-height layout makes the dialog appear as
        // a sheet across the bottom of the screen.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog closes first; with no listener set, the chosen date is simply
                // dropped.
                if (listener != null) {
                    Calendar calendar = Calendar.getInstance();
                    // clear() removes the current time fields, so the result is midnight of the
                    // chosen day rather than the moment the dialog was opened.
                    calendar.clear();
                    // Calendar months are 0-based, so wheel value 3 (March) becomes 2.
                    calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, dayPicker.getValue());
                    listener.onTimeSelect(calendar.getTime());
                }
            }
        });
        // Opens on today's date; going through setTime also fits the day wheel to the current
        // month.
        setTime(new Date());
    }

    private static TextView barText(Context context, String text, int padding) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(16);
        view.setTextColor(Color.parseColor("#3399FF"));
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    private static NumberPicker wheel(Context context, LinearLayout parent, int min, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // Keeps the wheel's inner edit field from taking focus, so tapping a wheel does not open
        // the soft keyboard.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        parent.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /**
     * Gets the month length from a calendar set to day 1 of the chosen year and month: February
     * 2024 gives 29, February 2023 gives 28. Lowering the maximum pulls a larger current day down
     * to it, so day 31 becomes 30 on moving to April. The wrap flags are applied after the
     * maximum, so the cyclic setting is what stays in effect after the range changes.
     */
    private void updateDayRange() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        yearPicker.setWrapSelectorWheel(cyclic);
        monthPicker.setWrapSelectorWheel(cyclic);
        dayPicker.setWrapSelectorWheel(cyclic);
    }

    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        yearPicker.setValue(calendar.get(Calendar.YEAR));
        // Calendar.MONTH is 0-based, so it is shifted up to the wheel's 1 to 12.
        monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
        // Must run before the day is set; otherwise a day such as 31 could be cut down to the
        // maximum left over from the previous month.
        updateDayRange();
        dayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Whether each wheel wraps around from its last value to its first.
     */
    public void setCyclic(boolean cyclic) {
        // Takes effect at once, because updateDayRange applies the flag to all three wheels.
        this.cyclic = cyclic;
        updateDayRange();
    }

    /**
     * Whether back and a tap outside the sheet close it.
     */
    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }
}
