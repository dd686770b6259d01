/*
 * Adapts a sorted SortModel list to ListView rows showing a name and an arrow, which appears only
 * for the model marked selected (getSelected() == 1). getPositionForLetter lets an index bar map a
 * letter to the first row whose sort letters begin with it.
 */
package com.ly.gjcar.driver.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.sortlist.SortModel;

import java.util.ArrayList;

public class CountryListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<SortModel> countryList;
	private int selectedPosition = -1;

	/**
	 * countryList stays unset until setCountryList runs. It must be set before the list asks for a count
	 * or a view.
	 */
	public CountryListAdapter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Compares the first upper-cased char of each row's sort letters with the int code, so 'C'
	 * (67) hits a row sorted under "c". Returns the first match or -1 if there is none, and throws
	 * on an empty sort-letters string.
	 */
	public int getPositionForLetter(int letter) {
		for (int i = 0; i < getCount(); i++) {
			//根据字母定位
			if (countryList.get(i).getSortLetters().toUpperCase().charAt(0) == letter) {
				return i;
			}
		}
		return -1;
	}
	/**
	 * Stores the reference without calling notifyDataSetChanged, so callers must refresh the list
	 * themselves after changing it.
	 */
	public void setCountryList(ArrayList<SortModel> countryList) {
		this.countryList = countryList;
	}

	@Override
	public int getCount() {
		return countryList.size();
	}

	@Override
	public Object getItem(int position) {
		return countryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SortModel country = countryList.get(position);
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.ly_item_city_left, null);
			holder.arrow = (ImageView) convertView
					.findViewById(R.id.iv_item_city_jiantou);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.tv_item_city_guojia);
			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.rl_item_city_left);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.nameText.setText(country.getName());
		// Arrow visibility is set in both branches because views are recycled through the holder
		// tag. INVISIBLE rather than GONE keeps every row laid out the same way.
		if (country.getSelected() == 1) {
			holder.arrow.setVisibility(View.VISIBLE);
		} else {
			holder.arrow.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	public class ViewHolder {

		public TextView nameText;
		public RelativeLayout layout;
		public ImageView arrow;
	}
}
