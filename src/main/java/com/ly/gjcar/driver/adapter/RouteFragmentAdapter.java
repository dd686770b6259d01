/*
 * Supplies one page per passenger to a ViewPager. FragmentPagerAdapter calls getItem only when a
 * page's fragment does not exist yet, and getCount ties the page count to the list size.
 */
package com.ly.gjcar.driver.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ly.gjcar.driver.bean.RouteaddUserInfoBean;
import com.ly.gjcar.driver.fragment.RouteUserInfoFragment;

import java.util.ArrayList;

/**
 * Creates one RouteUserInfoFragment per RouteaddUserInfoBean. Each fragment gets its bean, its
 * index and the shared overseaContactPhone.
 */
public class RouteFragmentAdapter extends FragmentPagerAdapter {
    private ArrayList<RouteaddUserInfoBean> passengers;
    private String overseaContactPhone;

    /**
     * The list is kept by reference, so getCount follows its current size; fragments that already
     * exist are kept by the FragmentManager rather than rebuilt.
     */
    public RouteFragmentAdapter(FragmentManager fm, ArrayList<RouteaddUserInfoBean> passengers,String overseaContactPhone){
        super(fm);
        this.passengers = passengers;
        this.overseaContactPhone = overseaContactPhone;
    }

    @Override
    public Fragment getItem(int position) {
        return RouteUserInfoFragment.newInstance(passengers.get(position),position,overseaContactPhone);
    }

    @Override
    public int getCount() {
        return passengers.size();
    }
}
