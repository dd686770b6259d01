/*
 * Builds a three-page tab screen and keeps two of the tab badges in step with counts posted on the
 * event bus. initViews wires the ViewPager to the pager adapter and builds one badge-carrying
 * title per page through a CommonNavigator. It also forwards page-change callbacks to the
 * MagicIndicator so the tab bar tracks the pager. onOrderListNumEvent maps a count's source to a
 * tab index, and showCount writes the count into that tab's badge. The activity registers with the
 * default EventBus in onCreate and unregisters in onDestroy.
 */
package com.ly.gjcar.driver.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.adapter.OrderTabPagerAdapter;
import com.ly.gjcar.driver.bean.OrderListNumEventBus;
import com.ly.gjcar.driver.buildins.MagicIndicator;
import com.ly.gjcar.driver.buildins.commonnavigator.CommonNavigator;
import com.ly.gjcar.driver.buildins.commonnavigator.CommonNavigatorAdapter;
import com.ly.gjcar.driver.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import com.ly.gjcar.driver.buildins.commonnavigator.titles.badge.BadgeAnchor;
import com.ly.gjcar.driver.buildins.commonnavigator.titles.badge.BadgePagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主界面: 待接订单 / 已接订单 / 司机中心 in a ViewPager under a MagicIndicator tab bar. The counts
 * that the two order lists post as OrderListNumEventBus show as badges on their tabs. It is the
 * root of the task (every caller finishes itself), so Back leaves the app.
 */
public class OrderListTwoActivity extends LocationBaseActivity {

    private ViewPager viewPager;
    private OrderTabPagerAdapter pagerAdapter;
    private MagicIndicator magicIndicator;
    private CommonNavigator navigator;

    /**
     * Must run after setContentView, since it looks up the pager and the indicator in the inflated
     * layout.
     */
    protected void initViews() {
        viewPager = (ViewPager) findViewById(R.id.vp_order_list_two);
        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator_order_list_two);

        pagerAdapter = new OrderTabPagerAdapter(getSupportFragmentManager());
        // Both lists load at start, so both counts arrive without visiting the tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);

        navigator = new CommonNavigator(this);
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The tab count follows the pager adapter, so titles and pages stay one to one.
                return pagerAdapter.getCount();
            }

            @Override
            public View getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView titleView = new ColorTransitionPagerTitleView(context);
                titleView.setText(pagerAdapter.getPageTitle(index));
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                titleView.setNormalColor(getResources().getColor(R.color.ly_screens_tab_normal));
                titleView.setSelectedColor(getResources().getColor(R.color.ly_screens_tab_selected));

                // Every title is a BadgePagerTitleView whose badge is a TextView from
                // createBadgeView. showCount casts to both types and relies on this.
                BadgePagerTitleView badgeTitleView = new BadgePagerTitleView(context);
                badgeTitleView.setInnerPagerTitleView(titleView);
                badgeTitleView.setBadgeView(createBadgeView(context));
                // The badge sits centred on the top right corner of the title text.
                badgeTitleView.setXBadgeRule(BadgeAnchor.RIGHT_EDGE_CENTER_X, 0);
                badgeTitleView.setYBadgeRule(BadgeAnchor.TOP_EDGE_CENTER_Y, 0);
                badgeTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return badgeTitleView;
            }
        });
        magicIndicator.setNavigator(navigator);

        // Without these forwarded callbacks the indicator would not follow swipes or the page
        // changes made by setCurrentItem.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        });
    }

    /**
     * Round badge holding a count; hidden until a count above 0 arrives.
     */
    private TextView createBadgeView(Context context) {
        // 16dp converted to pixels. At a density of 2.0 that is 32 px, which gives a corner radius
        // of 16 and side padding of 8.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        GradientDrawable background = new GradientDrawable();
        background.setColor(getResources().getColor(R.color.ly_screens_badge));
        // A radius of half the minimum size makes the badge a circle while the text fits in the
        // minimum width; longer counts widen it into a pill.
        background.setCornerRadius(size / 2);
        TextView badgeView = new TextView(context);
        badgeView.setBackgroundDrawable(background);
        badgeView.setTextColor(getResources().getColor(R.color.ly_screens_white));
        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badgeView.setTypeface(Typeface.DEFAULT_BOLD);
        badgeView.setGravity(Gravity.CENTER);
        badgeView.setMinWidth(size);
        badgeView.setMinHeight(size);
        badgeView.setPadding(size / 4, 0, size / 4, 0);
        badgeView.setVisibility(View.GONE);
        return badgeView;
    }

    private void showCount(int index, int num) {
        // A count of 3 shows "3". A count of 0 or below hides the badge, though its text is still
        // updated.
        BadgePagerTitleView badgeTitleView = (BadgePagerTitleView) navigator.getPagerTitleView(index);
        TextView badgeView = (TextView) badgeTitleView.getBadgeView();
        badgeView.setText(String.valueOf(num));
        badgeView.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
    }

    //待接/已接订单数量
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderListNumEvent(OrderListNumEventBus event) {
        // Source "wait" goes to tab 0 and "accept" to tab 1, the first two pages; any other source
        // is ignored. MAIN mode delivers the event on the UI thread, where the badge views can be
        // changed.
        if ("wait".equals(event.getSource())) {
            showCount(0, event.getNum());
        } else if ("accept".equals(event.getSource())) {
            showCount(1, event.getNum());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_list_two_activity);
        // Registered before initViews, and unregistered in onDestroy so that the bus drops its
        // reference once the activity is destroyed.
        EventBus.getDefault().register(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
