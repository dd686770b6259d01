/*
 * Supplies the three pages of a ViewPager, one fragment type per position, with titles held in a
 * list filled by the constructor.
 */
package com.ly.gjcar.driver.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.ly.gjcar.driver.fragment.DriverCenterFragment;
import com.ly.gjcar.driver.fragment.OrderAcceptFragment;
import com.ly.gjcar.driver.fragment.WaitOrdersFragment;

import java.util.ArrayList;

public class OrderTabPagerAdapter extends FragmentPagerAdapter {

    private String pendingTitle = "待接订单";
    private String acceptedTitle = "已接订单";
    private String historyTitle = "历史订单";

    public OrderTabPagerAdapter(FragmentManager fm) {
        super(fm);
        // Field initializers run before this body, so titles already exists even though it is
        // declared further down. The order of these adds sets the tab order and the value of
        // getCount.
        titles.add(pendingTitle);
        titles.add(acceptedTitle);
        titles.add(historyTitle);
    }

    /**
     * 标题
     */
    private ArrayList<String> titles = new ArrayList<String>();

    private String[] titleArray = new String[]{pendingTitle, acceptedTitle, historyTitle};

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Position 0 is WaitOrdersFragment, 1 is OrderAcceptFragment and 2 is
        // DriverCenterFragment. A position with no case here returns null, so a title added
        // without a matching case yields a null page.
        switch (position) {
            case 0:
                fragment = WaitOrdersFragment.newInstance();
                break;
            case 1:
                fragment = OrderAcceptFragment.newInstance();
                break;
            case 2:
                fragment = DriverCenterFragment.newInstance();
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Log.e("title", titles.get(position));
        return titles.get(position);
    }

}
