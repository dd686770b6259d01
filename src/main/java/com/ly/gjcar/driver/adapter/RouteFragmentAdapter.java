package com.ly.gjcar.driver.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ly.gjcar.driver.bean.RouteaddUserInfoBean;
import com.ly.gjcar.driver.fragment.RouteUserInfoFragment;

import java.util.ArrayList;

/**
 * Creates one RouteUserInfoFragment per RouteaddUserInfoBean. Each fragment gets its bean, its
 * index and the shared routeKey.
 */
public class RouteFragmentAdapter extends FragmentPagerAdapter {
    private ArrayList<RouteaddUserInfoBean> routes;
    private String routeKey;

    public RouteFragmentAdapter(FragmentManager fm, ArrayList<RouteaddUserInfoBean> routes,String routeKey){
        super(fm);
        this.routes = routes;
        this.routeKey = routeKey;
    }

    @Override
    public Fragment getItem(int position) {
        return RouteUserInfoFragment.newInstance(routes.get(position),position,routeKey);
    }

    @Override
    public int getCount() {
        return routes.size();
    }
}
