/*
 * Supplies two ViewPager pages of OrderHistoryFragment, each created with a different status
 * value. Tab titles come from the titles list filled in the constructor.
 */
package com.ly.gjcar.driver.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.ly.gjcar.driver.fragment.OrderHistoryFragment;

import java.util.ArrayList;

/**
 * 已完成/已取消TabPagerAdapter
 */
public class FinishedOrderPagerAdapter extends FragmentPagerAdapter {

	private String finishedTitle = "已完成";
	private String cancelledTitle = "已取消";

	public FinishedOrderPagerAdapter(FragmentManager fm) {
		super(fm);
		// Field initializers run before the constructor body, so titles already exists here even
		// though it is declared below.
		titles.add(finishedTitle);
		titles.add(cancelledTitle);
	}

	/**
	 * 标题
	 */
	private ArrayList<String> titles = new ArrayList<String>();

	private String[] titleArray = new String[] { finishedTitle, cancelledTitle };

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		// Page 0 passes 7000 and page 1 passes 10000, the same values OrderListAdapter's status
		// switch maps to R.string.ly_orderlist_wancheng and R.string.ly_orderlist_quxiao. Any
		// other position returns null.
		switch (position) {
		case 0:
			fragment = OrderHistoryFragment.newInstance(7000);
			break;
		case 1:
			fragment = OrderHistoryFragment.newInstance(10000);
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
