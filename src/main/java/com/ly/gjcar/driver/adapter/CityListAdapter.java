/*
 * Shows CityBean entries in a ListView, one line per city with name and country joined by a dash.
 * setCities swaps the data and refreshes the list.
 */
package com.ly.gjcar.driver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.bean.CityBean;

import java.util.List;

public class CityListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Set only by the constructor or setCities. getCount reads its size, so a null list throws as
	 * soon as the view asks for a count.
	 */
	private List<CityBean> cities = null;

	public CityListAdapter(Context context, List<CityBean> cities) {
		super();
		this.context = context;
		this.cities = cities;
	}

	public CityBean getCity(int position) {
		return cities.get(position);
	}

	public void setCities(List<CityBean> cities) {
		this.cities = cities;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return cities.size();
	}

	@Override
	public Object getItem(int position) {
		return getCity(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		CityBean city = cities.get(position);
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_city_two_find, null);
			holder.nameText = (TextView) view.findViewById(R.id.tv_item_city_two_find_jiegou);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// For a city named "A" in country "B", the row reads "A—B".
		holder.nameText.setText(city.getName() + "—" + city.getCountry());
		return view;
	}

	static final class ViewHolder {
		TextView nameText;
	}
}
