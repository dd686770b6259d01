/*
 * Shows a finished or cancelled route-charter order. onCreate reads the order id from the Intent,
 * binds the views, and then runs one info request. Its success callback fills the header fields
 * and styles them by status. It also turns each entry of orderDayDetails into an
 * OrderBaoFinishBean, sorts the beans by day and gives them to OrderBaoFinishAdapter. The back bar
 * closes the screen, and the photo row opens OrderEndActivity for the same order.
 */
package com.ly.gjcar.driver.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.adapter.OrderBaoFinishAdapter;
import com.ly.gjcar.driver.bean.OrderBaoFinishBean;
import com.ly.gjcar.driver.utils.BaseApiRequest;
import com.ly.gjcar.driver.utils.TimeUtils;
import com.ly.gjcar.driver.view.AllHighListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 线路包助已完成或已取消界面
 */
public class RouteFinishActivity extends LocationBaseActivity implements View.OnClickListener {

	/**
	 * 订单ID
	 */
	private String orderId;

	// Views
	private RelativeLayout titleBackLayout;
	private AllHighListView orderListView;
	private LinearLayout userInfoLayout;
	private TextView moneyView;
	private TextView moneyBuView;
	private TextView typeView;
	private TextView contentView;
	private TextView userNameView;
	private TextView userPhoneView;
	private TextView startView;
	private TextView startDetailView;
	private TextView remarkView;
	private TextView timeView;
	private TextView titleView;
	private TextView dayView;
	private TextView carTypeView;
	private TextView seatView;
	private TextView boxView;
	private TextView statusView;
	private RelativeLayout photoLayout;

	/**
	 * Sorts the list in place by getDay, ascending. For example, days read in key order 3, 1, 2
	 * come out as 1, 2, 3, which is the order the adapter then shows.
	 */
	private void sortByDay(ArrayList<OrderBaoFinishBean> routeInfos) {
		// 根据天数进行排序,升序排列
		Collections.sort(routeInfos, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				OrderBaoFinishBean object1 = (OrderBaoFinishBean) o1;
				OrderBaoFinishBean object2 = (OrderBaoFinishBean) o2;
				if (object1.getDay() > object2.getDay()) {
					return 1;
				}
				return -1;
			}
		});
	}

	/**
	 * Filled only by the info callback, and this same list instance is handed to the adapter;
	 * loadOrderInfo runs once from onCreate, so the list starts empty.
	 */
	private ArrayList<OrderBaoFinishBean> orderDays = new ArrayList<OrderBaoFinishBean>();

	/**
	 * 查询已完成或已取消订单信息
	 */
	private void loadOrderInfo() {
		// Everything on screen is set inside this callback, so the views show their layout
		// defaults until the response arrives.
		BaseApiRequest request = new BaseApiRequest() {

			@Override
			public void onSuccess(JSONObject resp) {
				JSONObject object = resp.optJSONObject("data");
				timeView.setText(TimeUtils.formatMonthDayWeekTime(object
						.optString("expectStartDate")));
				dayView.setText(object.optString("day") + "日");
				startView.setText(object.optString("departAddress"));
				startDetailView.setText(object.optString("departAddressDetail"));
				moneyView.setText(object.optString("totalFee"));
				// optString gives "" for both a missing and an empty remark, so either case shows
				// "无".
				if (object.optString("remark").equals("")) {
					remarkView.setText("无");
				} else {
					remarkView.setText(object.optString("remark"));
				}
				// Status 10000 is shown as cancelled: the amount uses ly_heise and the passenger
				// block is hidden. Any other status shows the passenger name and phone, and the
				// amount uses ly_orderlist_chengse.
				if (object.optInt("status") == 10000) {
					moneyBuView.setTextColor(getResources().getColor(
							R.color.ly_heise));
					moneyView.setTextColor(getResources().getColor(
							R.color.ly_heise));
					userInfoLayout.setVisibility(View.GONE);
					titleView.setText("已取消订单");
				} else {
					titleView.setText(R.string.ly_orderinfo_xiangqing);
					moneyBuView.setTextColor(getResources().getColor(
							R.color.ly_orderlist_chengse));
					moneyView.setTextColor(getResources().getColor(
							R.color.ly_orderlist_chengse));
					userNameView.setText(object.optString("passengerName"));
					userPhoneView.setText("海外电话："
							+ object.optString("passengerCellphone"));
					userInfoLayout.setVisibility(View.VISIBLE);
				}
				// Only product ids 100 and 101 set a type label; any other id keeps the layout's
				// text.
				if (object.optInt("productId") == 100) {
					typeView.setText("线路包车");
				} else if (object.optInt("productId") == 101) {
					typeView.setText("线路拼车");
				}
				// Only status 7000 makes the photo row visible, and that row is the click target
				// that opens OrderEndActivity. Other statuses keep the layout's default visibility
				// and status text.
				if (object.optInt("status") == 7000) {
					photoLayout.setVisibility(View.VISIBLE);
					statusView.setText("已完成");
					statusView.setTextColor(Color.parseColor("#0dc1c8"));
					statusView.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.ly_order_7000_bg));
				} else if (object.optInt("status") == 10000) {
					statusView.setText("已取消");
					statusView.setTextColor(Color.parseColor("#545b74"));
					statusView.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.ly_order_10000_bg));
				}
				contentView.setText(object.optString("lineDescription"));

				// Each key is a day number, and its value holds that day's start and finish
				// points, time, distance and dates.
				Iterator it = object.optJSONObject("orderDayDetails").keys();
				while (it.hasNext()) {
					String key = (String) it.next();
					try {
						// The value is reparsed from its string form; a JSONException drops only
						// that day and the loop continues.
						JSONObject jsonObject = new JSONObject(object
								.optJSONObject("orderDayDetails").opt(key)
								.toString());
						OrderBaoFinishBean orderBaoFinishBean = new OrderBaoFinishBean();
						// Keys must be decimal day numbers such as "2" for Integer.valueOf to
						// accept them.
						orderBaoFinishBean.setDay(Integer.valueOf(key));
						orderBaoFinishBean.setStartLat(jsonObject
								.optString("startLat"));
						orderBaoFinishBean.setFinishLat(jsonObject
								.optString("finishLat"));
						orderBaoFinishBean.setMinutes(jsonObject
								.optString("minutes"));
						orderBaoFinishBean.setKilos(jsonObject
								.optString("kilos"));
						orderBaoFinishBean.setFinishDate(jsonObject
								.optString("finishDate"));
						orderBaoFinishBean.setFinishLng(jsonObject
								.optString("finishLng"));
						orderBaoFinishBean.setStartDate(jsonObject
								.optString("startDate"));
						orderBaoFinishBean.setStartLng(jsonObject
								.optString("startLng"));
						orderDays.add(orderBaoFinishBean);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// JSONObject key iteration has no defined order, so the list is sorted before the
				// adapter is built.
				sortByDay(orderDays);
				orderListView.setAdapter(new OrderBaoFinishAdapter(
						RouteFinishActivity.this, orderDays));
				// A missing seatDesc or boxDesc still shows the "X " prefix with nothing after it.
				seatView.setText("X " + object.optString("seatDesc", ""));
				carTypeView.setText(object.optString("carTypeName", ""));
				boxView.setText("X " + object.optString("boxDesc", ""));
			}

			@Override
			public void onError() {}

		};

		request.setTag("https://api.cardriver.example/intercar-driver-api/api/v1.0/order/list/info");
		// The token comes from the private "config" preferences; an empty string is sent if none
		// is stored.
		request.setAuthToken(getSharedPreferences("config", Context.MODE_PRIVATE).getString(
				"token", ""));
		request.addHeader("id", orderId);
		request.execute(this, true);
	}

	/**
	 * Must run before loadOrderInfo, because the response callback writes into these view fields.
	 */
	protected void initViews() {
		titleBackLayout = (RelativeLayout) findViewById(R.id.rl_title_black);
		titleBackLayout.setOnClickListener(this);

		orderListView = (AllHighListView) findViewById(R.id.lv_router_finish);
		userInfoLayout = (LinearLayout) findViewById(R.id.ll_router_finish_userinfo);
		moneyView = (TextView) findViewById(R.id.tv_route_finish_money);
		typeView = (TextView) findViewById(R.id.tv_route_finish_type);
		contentView = (TextView) findViewById(R.id.tv_route_finish_content);
		userNameView = (TextView) findViewById(R.id.tv_route_finish_user_name);
		userPhoneView = (TextView) findViewById(R.id.tv_route_finish_user_phone);
		startView = (TextView) findViewById(R.id.tv_route_finish_start);
		startDetailView = (TextView) findViewById(R.id.tv_route_finish_start_bu);
		remarkView = (TextView) findViewById(R.id.tv_route_finish_remark);
		timeView = (TextView) findViewById(R.id.tv_route_finish_time);
		moneyBuView = (TextView) findViewById(R.id.tv_route_finish_money_bu);
		dayView = (TextView) findViewById(R.id.tv_route_finish_time_day);
		titleView = (TextView) findViewById(R.id.tv_title_content);
		carTypeView = (TextView) findViewById(R.id.tv_route_finish_carname);
		seatView = (TextView) findViewById(R.id.tv_route_finish_seat);
		boxView = (TextView) findViewById(R.id.tv_route_finish_box);
		statusView = (TextView) findViewById(R.id.tv_route_finish_status);
		photoLayout = (RelativeLayout) findViewById(R.id.rl_route_finish_photo);
		photoLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_title_black:
			finish();
			break;
		case R.id.rl_route_finish_photo:
			Intent intent = new Intent(RouteFinishActivity.this,
					OrderEndActivity.class);
			intent.putExtra("id", orderId);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.routebao_finish_activity);
		// The same id is sent as the request header and passed on to OrderEndActivity.
		orderId = getIntent().getStringExtra("id");
		initViews();
		loadOrderInfo();

	}

}
