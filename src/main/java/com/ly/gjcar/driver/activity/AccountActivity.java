/*
 * Shows the driver's account screen: amounts fetched from the server, a two-page ViewPager with a
 * tab strip, and title and withdraw controls. onCreate inflates the layout and wires views through
 * initViews, then connects the tab strip and pager. onResume calls loadAccountInfo each time, so
 * the figures refresh whenever the screen returns to the foreground. The fetched cashAmount is
 * kept in a field and is later handed to the withdrawal screen. Tapping one of the two money
 * panels selects the matching pager page, and the page listener then recolours that panel's amount
 * and label.
 */
package com.ly.gjcar.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.adapter.ListTabPagerAdapter;
import com.ly.gjcar.driver.utils.BaseApiRequest;
import com.ly.gjcar.driver.view.PagerSlidingTabStripFour;

import org.json.JSONObject;

public class AccountActivity extends LocationBaseActivity implements View.OnClickListener {
    private LinearLayout leftMoneyLayout, rightMoneyLayout;
    private RelativeLayout titleBar;
    private TextView titleText, titleRight, totalAmountText, freezingAmountText, cashAmountText,
            withdrawButton, cashMsgText, leftMoneyLabel, rightMoneyLabel;
    private ViewPager viewPager;
    private ListTabPagerAdapter pagerAdapter;
    /**
     * Stays null until the first successful load, so a withdraw tap before then sends a null
     * extra.
     */
    private String cashAmount;
    private PagerSlidingTabStripFour tabs;

    /**
     * Must run after setContentView, because every lookup here reads the inflated account layout.
     */
    protected void initViews() {
        leftMoneyLayout = (LinearLayout) findViewById(R.id.ll_account_two_money_left);
        rightMoneyLayout = (LinearLayout) findViewById(R.id.ll_account_two_money_right);
        rightMoneyLayout.setOnClickListener(this);
        leftMoneyLayout.setOnClickListener(this);
        leftMoneyLabel = (TextView) findViewById(R.id.tv_account_two_money_left_cn);
        rightMoneyLabel = (TextView) findViewById(R.id.tv_account_two_money_right_cn);
        cashMsgText = (TextView) findViewById(R.id.tv_account_cashMsg);

        titleBar = (RelativeLayout) findViewById(R.id.rl_title_black);
        titleBar.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_title_content);
        titleRight = (TextView) findViewById(R.id.tv_title_right);
        titleRight.setOnClickListener(this);

        titleText.setText("我的账户");
        titleRight.setText("提现记录");

        totalAmountText = (TextView) findViewById(R.id.tv_account_totalAmount);
        freezingAmountText = (TextView) findViewById(R.id.tv_account_freezingAmount);
        cashAmountText = (TextView) findViewById(R.id.tv_account_cashAmount);
        withdrawButton = (TextView) findViewById(R.id.tv_account_up);
        withdrawButton.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.account_viewpager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_two_activity);
        initViews();
        // The tab strip is looked up here, not in initViews, and it must be bound with
        // setViewPager only after the pager has its adapter.
        tabs = (PagerSlidingTabStripFour) findViewById(R.id.tabs);
        tabs.setShouldExpand(true);
        tabs.setIndicatorHeight(4);
        tabs.setIndicatorColor(getResources().getColor(R.color.ly_orderlist_top_line));
        tabs.setDividerColor(getResources().getColor(android.R.color.transparent));
        // Returning false leaves the touch unconsumed, so the tab strip still runs its own touch
        // handling.
        tabs.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        pagerAdapter = new ListTabPagerAdapter(getSupportFragmentManager());
        // Keeps up to two pages on each side of the current one alive instead of rebuilding them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        // Turns 4 dp into whole pixels; at a density of 2.0 this gives 8, and any fraction is cut
        // off by the int cast.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        tabs.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page 1 highlights the right panel, the frozen amount, and greys the left one;
                // every other position does the reverse.
                if (position == 1) {
                    freezingAmountText.setTextColor(getResources().getColor(R.color.ly_four_big_button));
                    rightMoneyLabel.setTextColor(getResources().getColor(R.color.ly_four_big_button));
                    cashAmountText.setTextColor(getResources().getColor(R.color.ly_four_zi));
                    leftMoneyLabel.setTextColor(getResources().getColor(R.color.ly_four_zi));
                } else {
                    cashAmountText.setTextColor(getResources().getColor(R.color.ly_four_big_button));
                    leftMoneyLabel.setTextColor(getResources().getColor(R.color.ly_four_big_button));
                    freezingAmountText.setTextColor(getResources().getColor(R.color.ly_four_zi));
                    rightMoneyLabel.setTextColor(getResources().getColor(R.color.ly_four_zi));
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The left panel maps to page 0 and the right panel to page 1, matching the colour
            // logic in onPageSelected.
            case R.id.ll_account_two_money_left:
                viewPager.setCurrentItem(0, true);

                break;
            case R.id.ll_account_two_money_right:
                viewPager.setCurrentItem(1, true);

                break;
            case R.id.rl_title_black:
                finish();
                break;
            case R.id.tv_title_right:
                startActivity(new Intent(AccountActivity.this, RecordTwoActivity.class));
                break;
            case R.id.tv_account_up:
                //跳转到提现页面
                Intent intent = new Intent(AccountActivity.this, AccountExtractActivity.class);
                // Passes the last loaded withdrawable amount as a string under the key cashAmount.
                intent.putExtra("cashAmount", cashAmount);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void loadAccountInfo() {
        BaseApiRequest request = new BaseApiRequest() {
            @Override
            public void onError() {
            }

            @Override
            public void onSuccess(JSONObject result) {
                // optString returns an empty string when a key is missing, so an absent amount
                // shows as blank text.
                JSONObject data = result.optJSONObject("data");
                cashAmount = data.optString("cashAmount");
                totalAmountText.setText(data.optString("totalAmount"));
                freezingAmountText.setText(data.optString("freezingAmount"));
                cashAmountText.setText(cashAmount);
                // Falls back to a fixed weekly-withdrawal notice when the server sends no cashMsg.
                cashMsgText.setText(data.optString("cashMsg", "每周一开放提现。"));
                // Both branches keep the button visible with the same text; only isFullCash, false
                // when absent, decides whether it is enabled and drawn in the active or the grey
                // colour.
                if (data.optBoolean("isFullCash", false)) {
                    withdrawButton.setVisibility(View.VISIBLE);
                    withdrawButton.setEnabled(true);
                    withdrawButton.setBackgroundColor(getResources().getColor(R.color.ly_four_big_button));
                    withdrawButton.setText("立即提现");
                } else {
                    withdrawButton.setVisibility(View.VISIBLE);
                    withdrawButton.setEnabled(false);
                    withdrawButton.setBackgroundColor(getResources().getColor(R.color.huice));
                    withdrawButton.setText("立即提现");
                }
            }
        };
        request.setTag("https://carapp.example/intercar-driver-api/api/v1.0/driver/accountInfo");
        // Sends the token saved in the config prefs, or an empty string if none is stored.
        request.setAuthToken(getConfigPrefs().getString("token", ""));
        request.execute(this, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadAccountInfo();
    }
}
