/*
 * Presents history orders as pages from FinishedOrderPagerAdapter in a ViewPager linked to a
 * PagerSlidingTabStripFour tab strip. onCreate sets the layout, runs initViews for the title bar,
 * and then styles the tab strip. Next it attaches the adapter and sets the page margin. It binds
 * the strip to the pager last, after the pager already has its adapter.
 */
package com.ly.gjcar.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.adapter.FinishedOrderPagerAdapter;
import com.ly.gjcar.driver.view.PagerSlidingTabStripFour;

public class OrderHistoryFourActivity extends LocationBaseActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private FinishedOrderPagerAdapter pagerAdapter;
    private PagerSlidingTabStripFour tabStrip;
    private TextView tvTitle;
    private RelativeLayout rlTitleBack;

    @Override
    protected void initViews() {
        rlTitleBack = (RelativeLayout) findViewById(R.id.rl_title_black);
        rlTitleBack.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tv_title_content);
        // Overrides the title bar text with a literal instead of a string resource.
        tvTitle.setText("历史订单");
    }

    /**
     * Opens the screen matching each side-menu id and closes this one when the title back bar is
     * clicked. Ids that no case matches do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_left_person:
                startActivity(new Intent(OrderHistoryFourActivity.this,UserInfoActivity.class));
                break;
            case R.id.ll_left_car:
                startActivity(new Intent(OrderHistoryFourActivity.this,CarsInfoActivity.class));
                break;
            case R.id.ll_left_account:
                startActivity(new Intent(OrderHistoryFourActivity.this,AccountActivity.class));
                break;
            case R.id.ll_left_message:
                startActivity(new Intent(OrderHistoryFourActivity.this,MessageActivity.class));
                break;
            case R.id.ll_left_set:
                startActivity(new Intent(OrderHistoryFourActivity.this,SetActivity.class));
                break;
            case R.id.rl_title_black:
                finish();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.order_history_four_activity);
        // Runs right after setContentView so the title views exist when initViews looks them up.
        initViews();

        viewPager = (ViewPager) findViewById(R.id.order_history_viewpager);
        tabStrip = (PagerSlidingTabStripFour) findViewById(R.id.tabs);

        //tabStrip
        tabStrip.setShouldExpand(true);
        tabStrip.setIndicatorHeight(6);
        tabStrip.setIndicatorColor(getResources().getColor(R.color.ly_orderlist_top_line));
        tabStrip.setDividerColor(getResources().getColor(R.color.ly_xian));
        // Returning false leaves every touch event unconsumed, so the strip's own touch handling
        // still runs.
        tabStrip.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });

        //ViewPager
        pagerAdapter = new FinishedOrderPagerAdapter(getSupportFragmentManager());
        viewPager.setOffscreenPageLimit(2);//当前页两侧各缓存2个页面
        viewPager.setAdapter(pagerAdapter);

        /**
         * vp 增加 page 之间的 间隔距离
         * */
        int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        // Converts 4 dp to pixels using the display density; for example, a density of 2 gives 8
        // px between pages.
        viewPager.setPageMargin(pageMargin);

        // Links the strip to the configured pager so that tabs and pages follow each other.
        tabStrip.setViewPager(viewPager);
    }
}
