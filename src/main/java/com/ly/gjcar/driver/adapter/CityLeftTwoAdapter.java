/*
 * Feeds a ListView with SortModel rows from a list handed in through setCountries. Each row shows
 * the name, and a row whose model is marked selected (getSelected() == 1) also shows an extra
 * label on a white background. getPositionForLetter scans the same list, so an index bar can jump
 * to the first row under a letter.
 */
package com.ly.gjcar.driver.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.sortlist.SortModel;

import java.util.ArrayList;

/**
 * 城市二级选择——左
 */
public class CityLeftTwoAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<SortModel> countries;
	private int selectedPosition = -1;

	/**
	 * countries stays unset until setCountries runs. It must be set before getCount, getItem or getView
	 * is called.
	 */
	public CityLeftTwoAdapter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Returns the index of the first row whose upper-cased sort letters start with the given
	 * character code, or -1 when none does. For 'B' (66), a row with sort letters "b" matches. An
	 * empty sort-letters string makes charAt(0) throw.
	 */
	public int getPositionForLetter(int letter) {
		for (int i = 0; i < getCount(); i++) {
			if (countries.get(i).getSortLetters().toUpperCase().charAt(0) == letter) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Only replaces the reference and does not call notifyDataSetChanged, so the caller must call
	 * it for the list to redraw.
	 */
	public void setCountries(ArrayList<SortModel> countries) {
		this.countries = countries;
	}

	@Override
	public int getCount() {
		return countries.size();
	}

	@Override
	public Object getItem(int position) {
		return countries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SortModel country = countries.get(position);
		final ViewHolder holder;
		// A row is inflated only when no recycled view is offered. Its child views are cached in a
		// ViewHolder stored as the view's tag, which the else branch reads back.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View
					.inflate(context, R.layout.ly_item_city_left_two, null);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.tv_item_city_guojia);
			holder.subText = (TextView) convertView
					.findViewById(R.id.tv_item_city_left_xian);
			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.rl_item_city_left_two);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.nameText.setText(country.getName());
		// Both branches set visibility and background, so a recycled row never keeps the look of
		// its previous row. INVISIBLE keeps the label's space, so the text does not shift.
		if (country.getSelected() == 1) {
			holder.subText.setVisibility(View.VISIBLE);
			holder.layout.setBackgroundColor(context.getResources().getColor(
					R.color.white));
		} else {
			holder.subText.setVisibility(View.INVISIBLE);
			holder.layout.setBackgroundColor(context.getResources().getColor(
					R.color.ly_city_two_left_item_bg));
		}
		return convertView;
	}

	public class ViewHolder {
		public TextView nameText;
		public TextView subText;
		public RelativeLayout layout;
	}
}
