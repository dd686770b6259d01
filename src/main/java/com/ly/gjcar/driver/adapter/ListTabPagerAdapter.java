/*
 * Provides two ViewPager pages, each an AccountListFragment built with a different int argument.
 * The page count and titles come from the titles list.
 */
package com.ly.gjcar.driver.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.ly.gjcar.driver.fragment.AccountListFragment;

import java.util.ArrayList;

public class ListTabPagerAdapter extends FragmentPagerAdapter {
    private String firstTitle = "";
    private String secondTitle = "";

    /**
     * Filled in the constructor with two empty strings, so getCount returns 2 and every tab title
     * is empty.
     */
    private ArrayList<String> titles = new ArrayList<>();

    private String[] titleArray = new String[]{firstTitle, secondTitle};

    public ListTabPagerAdapter(FragmentManager fm) {
        super(fm);
        titles.add(firstTitle);
        titles.add(secondTitle);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Position 0 builds the fragment with 1 and position 1 with 0; any other position returns
        // null.
        switch (position) {
            case 0:
                fragment = AccountListFragment.newInstance(1);
                break;
            case 1:
                fragment = AccountListFragment.newInstance(0);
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
        Log.e("title",titles.get(position));
        return titles.get(position);
    }
}
