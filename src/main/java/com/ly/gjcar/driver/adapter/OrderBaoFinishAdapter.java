/*
 * Lists the days of a finished order, one row per OrderBaoFinishBean. Each row shows the day
 * number, the start date, the start-to-finish time span and the distance, with a divider under
 * every row except the last.
 */
package com.ly.gjcar.driver.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.bean.OrderBaoFinishBean;
import com.ly.gjcar.driver.utils.TimeUtils;

import java.util.ArrayList;

public class OrderBaoFinishAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<OrderBaoFinishBean> orders;

	public OrderBaoFinishAdapter(Context context,
			ArrayList<OrderBaoFinishBean> orders) {
		this.context = context;
		this.orders = orders;
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderBaoFinishBean bean = orders.get(position);
			// A new row is inflated on every call and convertView is never reused, so each row
			// starts from the layout's defaults. That is why the divider only needs hiding on the
			// last row and is never set back to visible.
			convertView = View.inflate(context, R.layout.item_order_bao_finish,
					null);
			TextView day = (TextView) convertView
					.findViewById(R.id.tv_item_order_bao_finish_day);
			TextView time = (TextView) convertView
					.findViewById(R.id.tv_item_order_bao_finish_time);
			TextView serviceTime = (TextView) convertView
					.findViewById(R.id.tv_item_order_bao_finish_servicetime);
			TextView kilos = (TextView) convertView
					.findViewById(R.id.tv_item_order_bao_finish_kilos);
			View divider = convertView
					.findViewById(R.id.item_order_bao_finish_xuxian);

			// A bean with day 3 reads "第3天".
			day.setText("第" + bean.getDay() + "天");
			time.setText("(" + TimeUtils.formatDate(bean.getStartDate()) + ")");
			serviceTime.setText(TimeUtils.formatHourMinute(bean.getStartDate())
					+ "—" + TimeUtils.formatHourMinute(bean.getFinishDate()));

			// An empty kilos string shows "0km", and "12" shows "12km". A null value makes equals
			// throw.
			if(bean.getKilos().equals("")){
				kilos.setText("0km");
			}else{
				kilos.setText(bean.getKilos() + "km");
			}

			if (position == orders.size() - 1) {
				divider.setVisibility(View.INVISIBLE);
			}

		return convertView;
	}

}
