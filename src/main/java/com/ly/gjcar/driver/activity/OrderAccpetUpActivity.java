/*
 * Shows a filter panel for an order list and returns the user's choice to the screen that opened
 * it, always closing with a fade. The launching intent decides the starting look: `type` can hide
 * the header, and `middleOnclick` picks which of the two tabs is highlighted and which date field
 * gets today's date. Tapping a quick option or a tab closes the screen at once with its own
 * `onclick_index`. Tapping a date field opens a shared date picker instead. The range is returned
 * only after both date fields hold a date. Closing without a choice leaves result code 11 with no
 * data.
 */
package com.ly.gjcar.driver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.pickerview.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Description: 时间和按钮
 */

public class OrderAccpetUpActivity extends LocationBaseActivity implements View.OnClickListener {

    /**
     * The two "four" labels act as left and right tabs, and `popupLeft` and `popupRight` hold the
     * start and end of a date range. The four "two" labels are quick options.
     */
    private TextView titleContent, fragmentAcceptFourLeft, fragmentAcceptFourRight,
            fragmentAcceptTwoOne, fragmentAcceptTwoTwo, fragmentAcceptTwoThree,
            fragmentAcceptTwoFour, popupLeft, popupRight;
    /**
     * Read from the launching intent with defaults 1, 1 and 3. Only `type` and `middleOnclick`
     * change what is shown.
     */
    private int type, middleOnclick, topOnclick;
    private LinearLayout acceptLinearlayout;
    private RelativeLayout headLayout;
    /**
     * Built on the first date tap and reused for both date fields afterwards.
     */
    private TimePickerView pvTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orderaccpetup_acitivty);
        // Default result with no data. Leaving by the back key or by tapping the background never
        // replaces it, so the caller receives 11 when nothing was chosen.
        setResult(11);
        initViews();
        type = getIntent().getIntExtra("type", 1);
        middleOnclick = getIntent().getIntExtra("middle_onclick", 1);
        topOnclick = getIntent().getIntExtra("top_onclick", 3);
        // When `type` is 2 the header row is hidden; any other value keeps it.
        if (type == 2) {
            headLayout.setVisibility(View.GONE);
        }
        // The formatter is pinned to GMT+8, so the prefilled date follows that zone rather than
        // the device's setting.
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
        sd.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // When `middleOnclick` is 1, the left tab is highlighted and the left date gets today,
        // leaving the right date to pick. Any other value mirrors this onto the right side and
        // relabels the second quick option.
        if (middleOnclick == 1) {
            fragmentAcceptFourLeft.setTextColor(getResources().getColor(R.color.ly_four_big_button));
            fragmentAcceptFourRight.setTextColor(getResources().getColor(R.color.ly_heise));
            popupLeft.setText(sd.format(new Date()));
            fragmentAcceptTwoTwo.setText("明天");
        } else {
            fragmentAcceptFourLeft.setTextColor(getResources().getColor(R.color.ly_heise));
            fragmentAcceptFourRight.setTextColor(getResources().getColor(R.color.ly_four_big_button));
            popupRight.setText(sd.format(new Date()));
            fragmentAcceptTwoTwo.setText("昨天");
        }
        // The fourth quick option is always drawn in the selected colours, whatever the intent
        // says.
        fragmentAcceptTwoFour.setTextColor(getResources().getColor(R.color.ly_orderlist_top_line));
        fragmentAcceptTwoFour.setBackgroundColor(getResources().getColor(R.color.ly_order_list_head_on));

    }

    /**
     * 时间选择
     *
     * @param v
     */
    private void showDatePicker(final TextView v) {
        // Configured once with a year-month-day wheel that does not wrap, starting at the current
        // date.
        if (pvTime == null) {
            pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
            pvTime.setTime(new Date());
            pvTime.setCyclic(false);
            pvTime.setCancelable(true);
            pvTime.setTitle("请选择日期");
        }
        // The listener is replaced on every call because the picker is shared. The new listener
        // writes to the field tapped this time, not the one captured on the first call.
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                v.setText(formatDate(date));
                // Both fields must hold more than 4 characters before anything is returned. A
                // formatted date is 10 characters, so picking the second date returns
                // `onclick_index` 4 with both strings. Picking only one date leaves the screen
                // open.
                if (popupRight.getText().length() > 4 && popupLeft.getText().length() > 4) {
                    Intent intent = new Intent();
                    intent.putExtra("onclick_index", 4);
                    intent.putExtra("startDate", popupLeft.getText().toString());
                    intent.putExtra("endDate", popupRight.getText().toString());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            }
        });

        pvTime.show();
    }

    protected void initViews() {
        titleContent = (TextView) findViewById(R.id.tv_title_main_content);
        titleContent.setText("星途出行");
        fragmentAcceptFourLeft = (TextView) findViewById(R.id.tv_fragment_accept_four_left);
        fragmentAcceptFourRight = (TextView) findViewById(R.id.tv_fragment_accept_four_right);
        fragmentAcceptTwoOne = (TextView) findViewById(R.id.tv_fragment_accept_two_1);
        fragmentAcceptTwoTwo = (TextView) findViewById(R.id.tv_fragment_accept_two_2);
        fragmentAcceptTwoThree = (TextView) findViewById(R.id.tv_fragment_accept_two_3);
        fragmentAcceptTwoFour = (TextView) findViewById(R.id.tv_fragment_accept_two_4);
        popupLeft = (TextView) findViewById(R.id.tv_popu_left);
        popupRight = (TextView) findViewById(R.id.tv_popu_right);
        fragmentAcceptFourLeft.setOnClickListener(this);
        fragmentAcceptFourRight.setOnClickListener(this);
        fragmentAcceptTwoOne.setOnClickListener(this);
        fragmentAcceptTwoTwo.setOnClickListener(this);
        fragmentAcceptTwoThree.setOnClickListener(this);
        fragmentAcceptTwoFour.setOnClickListener(this);
        popupLeft.setOnClickListener(this);
        popupRight.setOnClickListener(this);
        acceptLinearlayout = (LinearLayout) findViewById(R.id.ll_order_accept_up);
        acceptLinearlayout.setOnClickListener(this);
        headLayout = (RelativeLayout) findViewById(R.id.ll_order_list_head_top);
    }

    @Override
    public void onClick(View v) {
        // One empty intent serves every branch that returns a choice. Quick options map to indexes
        // 1 to 3, the left tab to 5 and the right tab to 6.
        Intent intent = new Intent();
        switch (v.getId()) {
            // A background tap closes without a new result, so the caller gets code 11.
            case R.id.ll_order_accept_up:
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            case R.id.tv_fragment_accept_two_1:
                intent.putExtra("onclick_index", 1);
                setResult(Activity.RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            case R.id.tv_fragment_accept_two_2:
                intent.putExtra("onclick_index", 2);
                setResult(Activity.RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            case R.id.tv_fragment_accept_two_3:
                intent.putExtra("onclick_index", 3);
                setResult(Activity.RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            case R.id.tv_fragment_accept_four_left:
                intent.putExtra("onclick_index", 5);
                setResult(Activity.RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            case R.id.tv_fragment_accept_four_right:
                intent.putExtra("onclick_index", 6);
                setResult(Activity.RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            // The date fields do not close the screen; any result comes from the picker listener.
            case R.id.tv_popu_left:
                showDatePicker(popupLeft);
                break;
            case R.id.tv_popu_right:
                showDatePicker(popupRight);
                break;

            default:
                break;
        }
    }

    /**
     * Formats in the device's default time zone, unlike the GMT+8 formatter used in `onCreate`.
     */
    public String formatDate(Date date) {
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
        return sd.format(date);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes with the same fade as other exits and consumes the event, keeping
        // result 11.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
