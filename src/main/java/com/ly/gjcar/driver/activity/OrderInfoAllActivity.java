/*
 * Shows one order's details to a driver and moves the order through the accept, arrive and
 * start-service steps against the order API. onCreate reads the order id and source tag from the
 * intent, binds the views, and then loadOrderInfo fetches the order and fills the screen according
 * to product type and status. The action button's current label works as the state: onClick reads
 * it to pick accept, arrive or start. Those requests then update the button, set a per-order flag
 * in preferences keyed by the order id, or reload the order. The productId, day counts,
 * coordinates and phone numbers saved by loadOrderInfo are reused by later requests and by the
 * screens this one opens.
 */
package com.ly.gjcar.driver.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ly.gjcar.driver.PullToRefresh.PullToRefreshScrollView;
import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.dialog.AskDialog;
import com.ly.gjcar.driver.utils.BaseApiRequest;
import com.ly.gjcar.driver.utils.TimeUtils;
import com.ly.gjcar.driver.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderInfoAllActivity extends LocationBaseActivity implements
		View.OnClickListener {
	private RelativeLayout contentLayout;
	private RelativeLayout titleBlackLayout;
	private TextView titleText;
	private TextView actionButton;
	/**
	 * Product type from the last order load. 1 and 2 take the airport branches, 100 and 101 the
	 * route branches, and anything else the daily-charter branches. It stays 0 until a load
	 * succeeds.
	 */
	private int productId;
	private ImageView typeImage;
	private TextView typeText;
	private TextView moneyText;
	private TextView timeText;
	private TextView carNameText;
	private TextView seatText;
	private TextView boxText;
	private LinearLayout personLayout;
	private TextView nameText;
	private LinearLayout overseaPhoneLayout;
	private TextView overseaPhoneText;
	private LinearLayout chatLayout;
	private TextView chatText;
	private LinearLayout songDianLayout;
	private LinearLayout jieDianLayout;
	private TextView startText;
	private LinearLayout startBuLayout;
	private TextView startBuText;
	private TextView endText;
	private TextView endBuText;
	private LinearLayout endBuLayout;
	private TextView remarkText;
	private RelativeLayout xuzhiLayout;
	private RelativeLayout orderTracksLayout;
	private TextView orderTracksText;
	private ImageView arrowImage;
	private TextView idText;
	private String orderId;
	private String overseaContactPhone;
	private String passengerPhone;
	private TextView baoNumText;
	/**
	 * Number of keys in the order's orderDayDetails object. Non-airport start requests send this
	 * count plus one as the day to begin.
	 */
	private int orderDayCount = 0;
	/**
	 * Raw day field of the order. 999 is displayed as half-day, and a daily start sends a value of
	 * exactly 1 unchanged.
	 */
	private int day = 0;
	/**
	 * Reused across loads and emptied before each rebuild, so reloading after an accept does not
	 * repeat the waypoints.
	 */
	private StringBuffer trackBuffer = new StringBuffer();
	private LinearLayout startEndLayout;
	/**
	 * Depart and arrive coordinates from the last load. They are only forwarded to the map screen.
	 */
	private double departLat;
	private double departLng;
	private double arriveLat;
	private double arriveLng;

	/**
	 * Shows the content area for any message it receives. loadOrderInfo posts one 300 ms after
	 * setting the scroll margin, so the screen appears only after the recalculated layout. With no
	 * Looper argument, it binds to the thread that creates the activity.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			contentLayout.setVisibility(View.VISIBLE);
		}
	};
	/**
	 * Intent extra tag. The value 1 keeps the action button and the reassign text hidden, both
	 * here and after each load.
	 */
	private int sourceTag = 0;
	private TextView remarkBuText;
	private LinearLayout childSeatLayout;
	private TextView childSeatText;
	/**
	 * Waypoint array from the last load. When the response has no such array this is null, and the
	 * waypoint layout keeps whatever visibility it already had.
	 */
	private JSONArray orderTracks;
	private LinearLayout copyLayout;
	private TextView lineDescriptionText;
	private LinearLayout topLayout;
	private PullToRefreshScrollView scrollView;
	private TextView chineseText;
	private TextView jupaiText;
	// 子文本框
	private TextView childText;
	private TextView passengerPhoneText;//乘用人联系电话
	private LinearLayout moneyDetailsLayout;
	/**
	 * Fee breakdown string, passed unchanged to the money details screen.
	 */
	private String feeDetails;
	private LinearLayout passengerPhoneLayout;//乘用人联系电话布局
	private TextView titleRightText;//改派按钮

	//请求到达地接口
	private void requestArrive() {

		// Reports arrival at the pickup point. Both success and error store "1" under the order id
		// in config prefs and relabel the button to start service, so the driver can still move on
		// if the call fails. initViews and loadOrderInfo read the same flag to restore that label
		// when the screen is reopened.
		BaseApiRequest baseApiRequest = new BaseApiRequest() {
			@Override
			public void onSuccess(JSONObject response) {
				getConfigPrefs().edit().putString(orderId, "1").commit();
				actionButton.setText("开始服务");
			}

			@Override
			public void onError() {
				getConfigPrefs().edit().putString(orderId, "1").commit();
				actionButton.setText("开始服务");
			}
		};
		baseApiRequest
				.setTag("https://api.driver.example/intercar-driver-api/api/v1.0/order/airport/arrive");
		SharedPreferences preferences = getSharedPreferences("config",
				Context.MODE_PRIVATE);
		String authToken = preferences.getString("token", "");
		baseApiRequest.setAuthToken(authToken);
		baseApiRequest.addHeader("id", orderId);
		// Coordinates are read from the location base class at the moment the request is built.
		baseApiRequest.addHeader("lat", getLatitude() + "");
		baseApiRequest.addHeader("lng", getLongitude() + "");
		// The error toast is turned off; onError advances the button exactly as success does.
		baseApiRequest.setShowErrorToast(false);
		baseApiRequest.execute(this, true);
	}

	// 请求接口，开启service
	private void requestStart() {

		// Starts service and opens the screen that matches the product, passing it the order id. 1
		// or 2 go to the airport service screen, 100 or 101 to the route service screen, and all
		// others to the charter service screen. order_change=1 is written before leaving, and
		// finish() removes this screen from the back stack. onError does nothing, so the button
		// keeps its label and can be tapped again.
		BaseApiRequest baseApiRequest = new BaseApiRequest() {
			@Override
			public void onSuccess(JSONObject response) {
				getConfigPrefs().edit().putInt("order_change", 1).commit();
				Intent intent;
				if (productId == 1 || productId == 2) {
					intent = new Intent(OrderInfoAllActivity.this,
							OrderServiceActivity.class);

				} else if (productId == 100 || productId == 101) {
					intent = new Intent(OrderInfoAllActivity.this,
							RouteServiceActivity.class);
				} else {

					intent = new Intent(OrderInfoAllActivity.this,
							OrderServiceBaoActivity.class);

				}
				intent.putExtra("id", orderId);
				OrderInfoAllActivity.this.startActivity(intent);
				finish();
			}

			@Override
			public void onError() {
			}
		};
		// Endpoint and headers follow the same product split as the success handler. Only
		// non-airport starts send day and startDate, where startDate is the current epoch time in
		// milliseconds.
		if (productId == 1 || productId == 2) {
			baseApiRequest
					.setTag("https://api.driver.example/intercar-driver-api/api/v1.0/order/airport/start");
			SharedPreferences preferences = getSharedPreferences("config",
					Context.MODE_PRIVATE);
			String authToken = preferences.getString("token", "");
			baseApiRequest.setAuthToken(authToken);
			baseApiRequest.addHeader("id", orderId);
			baseApiRequest.addHeader("lat", getLatitude() + "");
			baseApiRequest.addHeader("lng", getLongitude() + "");
		} else if (productId == 100 || productId == 101) {
			baseApiRequest
					.setTag("https://api.driver.example/intercar-driver-api/api/v1.0/order/daily/start");

			SharedPreferences preferences = getSharedPreferences("config",
					Context.MODE_PRIVATE);
			String authToken = preferences.getString("token", "");
			baseApiRequest.setAuthToken(authToken);
			baseApiRequest.addHeader("id", orderId);
			baseApiRequest.addHeader("lat", getLatitude() + "");
			baseApiRequest.addHeader("lng", getLongitude() + "");
			// Next day index: with two entries in orderDayDetails, day is sent as 3.
			baseApiRequest.addHeader("day", String.valueOf(orderDayCount + 1));
			baseApiRequest.addHeader("startDate",
					System.currentTimeMillis() + "");
		} else {
			baseApiRequest
					.setTag("https://api.driver.example/intercar-driver-api/api/v1.0/order/daily/start");

			SharedPreferences preferences = getSharedPreferences("config",
					Context.MODE_PRIVATE);
			String authToken = preferences.getString("token", "");
			baseApiRequest.setAuthToken(authToken);
			baseApiRequest.addHeader("id", orderId);
			baseApiRequest.addHeader("lat", getLatitude() + "");
			baseApiRequest.addHeader("lng", getLongitude() + "");
			// A daily order whose day field is exactly 1 always sends day 1. Otherwise the
			// count-plus-one rule applies, so day 3 with one detail entry sends 2.
			if (day == 1) {
				baseApiRequest.addHeader("day", "" + day);
			} else {
				baseApiRequest.addHeader("day", String.valueOf(orderDayCount + 1));
			}
			baseApiRequest.addHeader("startDate",
					System.currentTimeMillis() + "");
		}
		baseApiRequest.execute(this, true);

	}

	// 机场订单接单
	private void requestAirportAccept() {
		// Accepts an airport order. On success it sets order_change, shows a toast and reloads, so
		// the status branch in loadOrderInfo relabels the button away from accept.
		BaseApiRequest baseApiRequest = new BaseApiRequest() {

			@Override
			public void onSuccess(JSONObject response) {
				getConfigPrefs().edit().putInt("order_change", 1).commit();

				ToastUtils.show(OrderInfoAllActivity.this, "接单成功");
				loadOrderInfo();
			}

			@Override
			public void onError() {
			}
		};
		baseApiRequest
				.setTag("https://api.driver.example/intercar-driver-api/api/v1.0/order/airport/accept");
		SharedPreferences preferences = getConfigPrefs();
		String authToken = preferences.getString("token", "");
		baseApiRequest.setAuthToken(authToken);
		baseApiRequest.addHeader("id", orderId);
		baseApiRequest.execute(this, true);
	}

	// 日包预定订单接单
	private void requestDailyAccept() {
		// Accepts a daily or route order. The success path mirrors the airport accept: toast,
		// order_change flag, then a reload to refresh status and labels.
		BaseApiRequest baseApiRequest = new BaseApiRequest() {
			@Override
			public void onSuccess(JSONObject response) {
				ToastUtils.show(OrderInfoAllActivity.this, "接单成功");
				getConfigPrefs().edit().putInt("order_change", 1).commit();

				loadOrderInfo();
			}

			@Override
			public void onError() {

			}
		};
		baseApiRequest
				.setTag("https://api.driver.example/intercar-driver-api/api/v1.0/order/daily/accept");
		SharedPreferences preferences = getConfigPrefs();
		String authToken = preferences.getString("token", "");
		baseApiRequest.setAuthToken(authToken);
		baseApiRequest.addHeader("id", orderId);
		baseApiRequest.execute(this, true);

	}

	/**
	 * Binds views and click listeners. It must run after orderId and sourceTag are set, because
	 * the button's first label depends on the arrival flag stored under orderId, and sourceTag 1
	 * hides the action and reassign controls.
	 */
	protected void initViews() {
		titleRightText = (TextView) findViewById(R.id.tv_title_right);
		titleRightText.setOnClickListener(this);
		topLayout = (LinearLayout) findViewById(R.id.ll_order_info_all_top);
		scrollView = (PullToRefreshScrollView) findViewById(R.id.scroll_view_order_info_all);
		passengerPhoneLayout = (LinearLayout) findViewById(R.id.ll_order_info_all_passengerCellphone);
		passengerPhoneLayout.setOnClickListener(this);
		childText = (TextView) findViewById(R.id.tv_order_info_all_child);
		passengerPhoneText = (TextView) findViewById(R.id.tv_order_info_all_passengerCellphone);
		moneyDetailsLayout = (LinearLayout) findViewById(R.id.ll_order_info_all_money_details);
		moneyDetailsLayout.setOnClickListener(this);
		copyLayout = (LinearLayout) findViewById(R.id.ll_order_info_all_copy);
		copyLayout.setOnClickListener(this);
		jupaiText = (TextView) findViewById(R.id.tv_order_info_all_jupai);
		chineseText = (TextView) findViewById(R.id.tv_order_info_all_chinese);
		startEndLayout = (LinearLayout) findViewById(R.id.ll_order_info_all_start_end);
		startEndLayout.setOnClickListener(this);
		lineDescriptionText = (TextView) findViewById(R.id.tv_order_info_all_lineDescription);
		contentLayout = (RelativeLayout) findViewById(R.id.rl_order_info_all);
		titleBlackLayout = (RelativeLayout) findViewById(R.id.rl_title_black);
		titleBlackLayout.setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.tv_title_content);

		actionButton = (TextView) findViewById(R.id.tv_order_info_all_up);
		actionButton.setOnClickListener(this);

		typeImage = (ImageView) findViewById(R.id.iv_order_info_all_type);
		typeText = (TextView) findViewById(R.id.tv_order_info_all_type);
		moneyText = (TextView) findViewById(R.id.tv_order_info_all_money);
		timeText = (TextView) findViewById(R.id.tv_order_info_all_time);
		carNameText = (TextView) findViewById(R.id.tv_order_info_all_car_name);
		seatText = (TextView) findViewById(R.id.tv_order_info_all_seat);
		boxText = (TextView) findViewById(R.id.tv_order_info_all_box);

		personLayout = (LinearLayout) findViewById(R.id.ll_order_info_all_person);
		nameText = (TextView) findViewById(R.id.tv_order_info_all_name);
		overseaPhoneLayout = (LinearLayout) findViewById(R.id.ll_order_info_all_overseaContactPhone);
		overseaPhoneLayout.setOnClickListener(this);
		overseaPhoneText = (TextView) findViewById(R.id.tv_order_info_all_overseaContactPhone);
		chatLayout = (LinearLayout) findViewById(R.id.ll_order_info_all_chat);
		chatText = (TextView) findViewById(R.id.tv_order_info_all_chat);

		songDianLayout = (LinearLayout) findViewById(R.id.ll_order_info_all_song_dian);
		jieDianLayout = (LinearLayout) findViewById(R.id.ll_order_info_all_jie_dian);
		startText = (TextView) findViewById(R.id.tv_order_info_all_start);
		startBuLayout = (LinearLayout) findViewById(R.id.ll_order_info_all_start_bu);
		startBuText = (TextView) findViewById(R.id.tv_order_info_all_start_bu);
		endText = (TextView) findViewById(R.id.tv_order_info_all_end);
		endBuText = (TextView) findViewById(R.id.tv_order_info_all_end_bu);
		remarkText = (TextView) findViewById(R.id.tv_order_info_all_remark);
		orderTracksText = (TextView) findViewById(R.id.tv_order_info_all_orderTracks);
		idText = (TextView) findViewById(R.id.tv_order_info_all_id);
		baoNumText = (TextView) findViewById(R.id.tv_order_info_all_bao_num);
		endBuLayout = (LinearLayout) findViewById(R.id.ll_order_info_all_end_bu);
		xuzhiLayout = (RelativeLayout) findViewById(R.id.rl_order_info_all_xuzhi);
		xuzhiLayout.setOnClickListener(this);
		orderTracksLayout = (RelativeLayout) findViewById(R.id.rl_order_info_all_orderTracks);
		orderTracksLayout.setOnClickListener(this);
		arrowImage = (ImageView) findViewById(R.id.iv_order_info_four_2);
		// Label before the first load: a stored "1" under the order id means arrival was already
		// reported, so start service is offered; otherwise the button offers arrival.
		if (getConfigPrefs().getString(orderId, "").equals("1")) {
			actionButton.setText("开始服务");
		} else {
			actionButton.setText("我已到达");
		}

		remarkBuText = (TextView) findViewById(R.id.tv_order_info_all_remark_bu);

		// Tag 1 (opened from a service screen) hides the action button and reassign text.
		if (sourceTag == 1) {
			actionButton.setVisibility(View.GONE);
			titleRightText.setVisibility(View.GONE);
		}
		childSeatLayout = (LinearLayout) findViewById(R.id.ll_order_info_all_childSeat);
		childSeatText = (TextView) findViewById(R.id.tv_order_info_all_childSeat);
	}

	/**
	 * Fetches the order by id and renders it. It reads fields with opt* getters, so missing keys
	 * give empty strings or zero rather than exceptions. Besides filling the text, it stores
	 * productId, day, orderDayCount, coordinates, phones and feeDetails for later requests. It
	 * then recalculates the scroll view's top margin and reveals the content. It runs on create
	 * and again after each successful accept.
	 */
	private void loadOrderInfo() {
		BaseApiRequest baseApiRequest = new BaseApiRequest() {

			@Override
			public void onError() {
			}

			@Override
			public void onSuccess(JSONObject response) {
				JSONObject jsonObject = response.optJSONObject("data");
				overseaContactPhone = jsonObject.optString("overseaContactPhone");
				passengerPhone = jsonObject.optString("passengerCellphone");
				nameText.setText(jsonObject.optString("passengerName"));
				passengerPhoneText.setText(passengerPhone);
				// An empty overseas contact is displayed as "无" (none) instead of a blank field.
				if (overseaContactPhone.equals("")) {
					overseaPhoneText.setText("无");
				}else{
					overseaPhoneText.setText(overseaContactPhone);
				}
				timeText.setText(TimeUtils.formatMonthDayWeekTime(jsonObject
						.optString("expectStartDate")));
				moneyText.setText(jsonObject.optString("totalFee"));
				carNameText
						.setText(jsonObject.optString("carTypeName", ""));

				// Adults plus children give the seat count, e.g. 2 + 1 shows "X 3". Only when both
				// are 0 does the seatDesc text appear.
				int seatNum = jsonObject.optInt("adultNum", 0)
						+ jsonObject.optInt("childNum", 0);
				if (seatNum == 0) {
					seatText.setText("X "
							+ jsonObject.optString("seatDesc", ""));
				} else {
					seatText.setText("X " + seatNum);
				}

				boxText.setText("X "
						+ jsonObject.optString("boxDesc", ""));

				idText.setText("订单号 "
						+ jsonObject.optString("id"));
				if (!jsonObject.optString("wechat").equals("")) {
					chatLayout.setVisibility(View.VISIBLE);
					chatText.setText(jsonObject.optString("wechat"));
				}

				// Any nonzero child seat count makes the row visible. The count is written into
				// the text only when it is above 1, so a single seat keeps the layout's default
				// text.
				if (jsonObject.optInt("childSeatNum", 0) != 0) {
					if(jsonObject.optInt("childSeatNum", 0)>1){
						childText.setText("儿童座椅 X " + jsonObject.optInt("childSeatNum", 0));
					}
					childText.setVisibility(View.VISIBLE);
				}
				// Counts the keys of the details object: an object with three day entries gives 3.
				orderDayCount = jsonObject.optJSONObject("orderDayDetails")
						.length();
				day = jsonObject.optInt("day");

				productId = jsonObject.optInt("productId");
				departLng = jsonObject.optDouble("departLng");
				departLat = jsonObject.optDouble("departLat");
				arriveLng = jsonObject.optDouble("arriveLng");
				arriveLat = jsonObject.optDouble("arriveLat");
				feeDetails = jsonObject.optString("feeDetails");

				// Each product turns on its own rows. Pickup (1) shows the arrival detail row,
				// drop-off (2) the departure detail row, and the route and daily types show the
				// departure with its detail. Visibility is only switched on in this block.
				switch (productId) {
					case 1:
						typeText.setText("接机订单");
						typeImage.setImageDrawable(getResources().getDrawable(
								R.drawable.ly_order_info_all_jieji));
						jieDianLayout.setVisibility(View.VISIBLE);
						endBuLayout.setVisibility(View.VISIBLE);
						startText.setVisibility(View.VISIBLE);
						endText.setVisibility(View.VISIBLE);
						startText.setText(jsonObject
								.optString("departAddress")
								+ "  " + jsonObject.optString("flightNumber"));
						endText.setText(jsonObject
								.optString("arriveAddress"));
						endBuText.setText(jsonObject
								.optString("arriveAddressDetail"));
						break;
					case 2:
						typeText.setText("送机订单");
						typeImage.setImageDrawable(getResources().getDrawable(
								R.drawable.ly_order_info_all_songji));

						songDianLayout.setVisibility(View.VISIBLE);
						startBuLayout.setVisibility(View.VISIBLE);
						startText.setVisibility(View.VISIBLE);
						endText.setVisibility(View.VISIBLE);
						startText.setText(jsonObject
								.optString("departAddress")
								+ "  " + jsonObject.optString("flightNumber"));
						endText.setText(jsonObject
								.optString("arriveAddress"));
						startBuText.setText(jsonObject
								.optString("departAddressDetail"));
						break;
					// Route charter also shows the line description. A day value of 999 reads as
					// half-day; otherwise the number is followed by "日", e.g. day 2 shows "2日".
					case 100:
						lineDescriptionText.setText(jsonObject.optString("lineDescription"));
						lineDescriptionText.setVisibility(View.VISIBLE);
						if (day == 999) {
							baoNumText.setText("半日");
						} else {
							baoNumText.setText(day + "日");
						}
						typeImage.setImageDrawable(getResources().getDrawable(
								R.drawable.ly_order_info_all_bao));
						typeText.setText("线路包车");
						startBuLayout.setVisibility(View.VISIBLE);
						startText.setVisibility(View.VISIBLE);
						startText.setText(jsonObject
								.optString("departAddress"));
						startBuText.setText(jsonObject
								.optString("departAddressDetail"));
						break;
					// Route carpool sets no type image and no day count, so the layout's defaults
					// remain.
					case 101:
						typeText.setText("线路拼车");
						startBuLayout.setVisibility(View.VISIBLE);
						startText.setVisibility(View.VISIBLE);
						startText.setText(jsonObject
								.optString("departAddress"));
						startBuText.setText(jsonObject
								.optString("departAddressDetail"));
						break;
					default:
						if (day == 999) {
							baoNumText.setText("半日");
						} else {
							baoNumText.setText(day + "日");
						}
						typeImage.setImageDrawable(getResources().getDrawable(
								R.drawable.ly_order_info_all_bao));
						typeText.setText("日包车");

						startBuLayout.setVisibility(View.VISIBLE);
						startText.setVisibility(View.VISIBLE);
						startText.setText(jsonObject
								.optString("departAddress"));
						startBuText.setText(jsonObject
								.optString("departAddressDetail"));
						break;
				}
				// Status drives the title and button. 3000 means awaiting acceptance: the button
				// becomes accept and reassign is hidden. 3001 to 5999 means awaiting service, with
				// arrive or start chosen by the stored flag. 7000 is read-only details with
				// passenger info hidden. Any other value is treated as awaiting service with start
				// offered directly.
				if (jsonObject.optInt("status") == 3000) {
					titleRightText.setVisibility(View.INVISIBLE);
					titleText.setText("待接订单");
					actionButton.setText("接单");
					startEndLayout
							.setBackground(getResources()
									.getDrawable(
											R.drawable.ly_yuanjiao_juxing_bai_ten_top));
				} else if (jsonObject.optInt("status") > 3000 && jsonObject.optInt("status") < 6000) {
					// sourceTag 1 keeps the reassign text hidden even when the status would allow
					// it.
					titleRightText.setVisibility(sourceTag == 1 ? View.GONE : View.VISIBLE);
					titleRightText.setText("改派");
					personLayout.setVisibility(View.VISIBLE);
					remarkBuText.setVisibility(View.GONE);

					titleText.setText("待服务订单");
					if (getConfigPrefs().getString(orderId, "").equals("1")) {
						actionButton.setText("开始服务");
					} else {
						actionButton.setText("我已到达");
					}
				} else if (jsonObject.optInt("status") == 7000) {
					titleRightText.setVisibility(View.GONE);
					titleText.setText("订单详情");
					personLayout.setVisibility(View.GONE);
					remarkBuText.setVisibility(View.GONE);
				} else {
					titleRightText.setVisibility(sourceTag == 1 ? View.GONE : View.VISIBLE);
					titleRightText.setText("改派");
					personLayout.setVisibility(View.VISIBLE);
					remarkBuText.setVisibility(View.GONE);

					titleText.setText("待服务订单");
					actionButton.setText("开始服务");
				}
				if (jsonObject.optString("remark").equals("")) {
					remarkText.setText("无");
				} else {
					remarkText
							.setText(jsonObject.optString("remark"));
				}

				//途经点
				orderTracks = jsonObject.optJSONArray("orderTracks");

				// Waypoints are joined one per line with no trailing newline, so ["A","B","C"]
				// becomes three lines. The text view is then set to lineMultiplier line heights,
				// so the list first shows a single line until it is toggled.
				if (orderTracks != null) {
					if (jsonObject.optJSONArray("orderTracks").length() > 0) {
						orderTracksLayout.setVisibility(View.VISIBLE);
						trackBuffer.setLength(0);
						for (int i = 0; i < jsonObject
								.optJSONArray("orderTracks")
								.length(); i++) {
							JSONArray orderTracks = jsonObject
									.optJSONArray("orderTracks");
							trackBuffer.append(orderTracks
									.opt(i).toString());
							if (orderTracks.length() > 1
									&& i + 1 != orderTracks.length()
									) {
								trackBuffer.append("\n");
							}
						}

						orderTracksText.setText(trackBuffer.toString());

						orderTracksText.setHeight(orderTracksText
								.getLineHeight() * lineMultiplier);

					} else {
						orderTracksLayout.setVisibility(View.GONE);
					}
				}
				//中文服务和举牌接机
				if (!jsonObject.optString("valueAddedService", "").equals("")) {
					// Value-added services arrive comma-separated, and each entry must match a
					// service name exactly to show its badge. Unknown entries are ignored.
					String[] services = jsonObject.optString("valueAddedService").split(",");
					for (int i = 0; i < services.length; i++) {
						String service = services[i];
						if (service.equals("中文服务")) {
							chineseText.setVisibility(View.VISIBLE);
						}
						if (service.equals("举牌接机")) {
							jupaiText.setVisibility(View.VISIBLE);
						}
					}
				}

				//根据上面的内容让高度重新算一下
				int widthSpec = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
				// Measuring with UNSPECIFIED specs gives the top block's natural height now that
				// its texts are filled, before the next layout pass runs.
				int heightSpec = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
				//测量
				topLayout.measure(widthSpec, heightSpec);
				Log.e(getClass().getSimpleName(), topLayout.getMeasuredHeight()+"pppppp"+topLayout.getHeight());
				// The scroll view starts one fourteenth above the bottom of the top block so the
				// two overlap. A 700 px top gives a 650 px margin (integer division). Side margins
				// are 20 px.
				int top = topLayout.getMeasuredHeight();
				int marginTop = top - top/14;
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
				layoutParams.setMargins(20,marginTop, 20, 0);
				scrollView.setLayoutParams(layoutParams);

				// 稍后显示内容区域
				handler.sendEmptyMessageDelayed(1, 300);
			}
		};
		// The order id goes in a header, as in every request in this class.
		baseApiRequest
				.setTag("https://api.driver.example/intercar-driver-api/api/v1.0/order/list/info");
		SharedPreferences preferences = getSharedPreferences("config",
				Context.MODE_PRIVATE);
		String authToken = preferences.getString("token", "");
		baseApiRequest.setAuthToken(authToken);
		baseApiRequest.addHeader("id", orderId);

		baseApiRequest.execute(this, true);
	}

	/**
	 * Whether the waypoint list is currently collapsed. toggleOrderTracks flips it before choosing
	 * the target height.
	 */
	private boolean tracksCollapsed = true;
	/**
	 * Number of lines the waypoint list shows right after it is filled.
	 */
	int lineMultiplier = 1;

	/**
	 * Animates the waypoint text between one line and all of its lines over 350 ms, rotating the
	 * arrow 180 degrees to match. Because the delta is computed from the current height after
	 * clearAnimation, a toggle during an animation starts from wherever the earlier one stopped.
	 */
	private void toggleOrderTracks() {
		orderTracksText.clearAnimation();
		final int currentHeight = orderTracksText.getHeight();

		tracksCollapsed = !tracksCollapsed;
		final int heightDelta;

		// With 40 px lines, three lines and a current height of 40, expanding gives a delta of 80,
		// and at half time the height is 80. Collapsing from 120 gives a delta of -80.
		if (tracksCollapsed) {
			heightDelta = 1 * orderTracksText.getLineHeight()
					- currentHeight;
			RotateAnimation animation = new RotateAnimation(180f, 0f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			animation.setDuration(350);
			// fillAfter keeps the arrow at its final angle once the rotation ends.
			animation.setFillAfter(true);
			arrowImage.startAnimation(animation);
		} else {
			heightDelta = orderTracksText.getLineHeight()
					* orderTracksText.getLineCount() - currentHeight;
			RotateAnimation animation = new RotateAnimation(0f, 180f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			animation.setDuration(350);
			animation.setFillAfter(true);
			arrowImage.startAnimation(animation);
		}

		// Each frame sets an absolute height from the start value plus a fraction of the delta, so
		// rounding errors do not add up.
		Animation animation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
											   Transformation t) {
				orderTracksText
						.setHeight((int) (currentHeight + heightDelta
								* interpolatedTime));
			}
		};
		animation.setDuration(350);

		orderTracksText.startAnimation(animation);
	}

	//请求改派信息
	private void requestRefuseInfo() {

		// Reassignment takes two steps. This call fetches a server message and shows it in a
		// confirm dialog, and only the right button (which == 1) goes on to refuseOrder. Products
		// 1 and 2 use the airport endpoint; every other product uses the daily one, including 0
		// before any load.
		BaseApiRequest baseApiRequest = new BaseApiRequest() {
			@Override
			public void onSuccess(JSONObject response) {
				AskDialog askDialog = new AskDialog(OrderInfoAllActivity.this);
				askDialog.setTitle(response.optString("message"));
				askDialog.setLeftText("取消");
				askDialog.setRightText("确定");

				askDialog.setOnResultListener(new AskDialog.OnResultListener() {

					@Override
					public void onResult(int which) {
						if (which == 1) {
							refuseOrder();
						}
					}
				});
				askDialog.show();
			}

			@Override
			public void onError() {
			}

		};
		if (productId == 1 || productId == 2) {
			baseApiRequest
					.setTag("https://api.driver.example/intercar-driver-api/api/v1.0/order/airport/refuseInfo");
		} else {
			baseApiRequest
					.setTag("https://api.driver.example/intercar-driver-api/api/v1.0/order/daily/refuseInfo");
		}
		baseApiRequest.setAuthToken(getToken());
		baseApiRequest.addHeader("id",orderId);
		baseApiRequest.execute(this, true);
	}
	
	//	拒绝订单
	private void refuseOrder() {

		// Refuses the order for reassignment using the same product split. On success it shows a
		// toast and closes the screen; on error nothing changes.
		BaseApiRequest baseApiRequest = new BaseApiRequest() {
			@Override
			public void onSuccess(JSONObject response) {
				ToastUtils.show(OrderInfoAllActivity.this,"改派成功");
				finish();
			}

			@Override
			public void onError() {
			}

		};
		if (productId == 1 || productId == 2) {
			baseApiRequest
			.setTag("https://api.driver.example/intercar-driver-api/api/v1.0/order/airport/refuse");
		} else {
			baseApiRequest
			.setTag("https://api.driver.example/intercar-driver-api/api/v1.0/order/daily/refuse");
		}
		baseApiRequest.setAuthToken(getToken());
		baseApiRequest.addHeader("id",orderId);
		baseApiRequest.execute(this, true);
	}

	/**
	 * Opens the fee breakdown with a fade transition. feeDetails is null until a load succeeds.
	 */
	private void openMoneyDetails(){
		Intent intent = new Intent(this,MoneyDetailsActivity.class);
		intent.putExtra("feeDetails", feeDetails);
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	/**
	 * Routes every click registered in initViews. The action button's behaviour depends on the
	 * label it currently shows.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_title_black:
				finish();
				break;
			case R.id.tv_title_right:
				//改派
				requestRefuseInfo();
				break;
			case R.id.tv_order_info_all_up:
				// Accept is checked first. Products 1, 2 and 11 accept through the airport
				// endpoint; all others through the daily one.
				if (actionButton.getText().toString().contains("接单")) {
					if (productId == 1 || productId == 2 || productId == 11) {
						requestAirportAccept();
					} else {
						requestDailyAccept();
					}
				} else if (actionButton.getText().toString().contains("我已到达")) {
					final AskDialog dialog = new AskDialog(OrderInfoAllActivity.this);
					dialog.setLeftText("取消");
					dialog.setRightText("确定");
					dialog.setTitle("确定到达乘车地点吗?");
					dialog.setOnResultListener(new AskDialog.OnResultListener() {
						@Override
						public void onResult(int which) {

							if (which == 1) {
								requestArrive();
							}
						}
					});
					dialog.show();

				} else if (actionButton.getText().toString().contains("开始服务")) {
					final AskDialog dialog = new AskDialog(OrderInfoAllActivity.this);
					dialog.setLeftText("未上车");
					dialog.setRightText("已上车");
					dialog.setTitle("请确认乘客是否已上车?");
					dialog.setOnResultListener(new AskDialog.OnResultListener() {
						@Override
						public void onResult(int which) {

							if (which == 1) {
								requestStart();
							}
						}
					});
					dialog.show();
				}
				break;
			case R.id.ll_order_info_all_money_details:
				openMoneyDetails();
				break;
			case R.id.ll_order_info_all_passengerCellphone://乘车人电话
				// Opens the dialer prefilled with the passenger phone from the last load.
				// ACTION_DIAL only fills the number and needs no call permission.
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + passengerPhone));
				OrderInfoAllActivity.this.startActivity(intent);
				break;
			case R.id.ll_order_info_all_overseaContactPhone://境外人电话
				Intent overseaIntent = new Intent();
				overseaIntent.setAction(Intent.ACTION_DIAL);
				overseaIntent.setData(Uri.parse("tel:" + overseaContactPhone));
				OrderInfoAllActivity.this.startActivity(overseaIntent);
				break;
			case R.id.ll_order_info_all_start_end:
				// The map screen gets both coordinate pairs and the product type, all as saved by
				// the last load.
				Intent mapIntent = new Intent(this,OrderInfoMapActivity.class);
				mapIntent.putExtra("departLat", departLat);
				mapIntent.putExtra("departLng", departLng);
				mapIntent.putExtra("arriveLat", arriveLat);
				mapIntent.putExtra("arriveLng", arriveLng);
				mapIntent.putExtra("productId", productId);
				startActivity(mapIntent);
				break;
			case R.id.rl_order_info_all_xuzhi:
				// The notice screen gets the product type and order id so it can show the notes
				// for this order.
				Intent noticeIntent = new Intent(this,DriverNoticeActivity.class);
				noticeIntent.putExtra("productId", productId);
				noticeIntent.putExtra("id", orderId);
				startActivity(noticeIntent);
				break;
			case R.id.rl_order_info_all_orderTracks:
				toggleOrderTracks();
				break;
			case R.id.ll_order_info_all_copy:
				// Copies the order id itself, not the displayed "订单号" text, to the clipboard.
				ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setPrimaryClip(ClipData.newPlainText("id", orderId));// 将订单号复制到剪贴板
				ToastUtils.show(this, "已成功复制到粘贴板");
				break;
		}
	}

	/**
	 * Order matters here: orderId and sourceTag must be read before initViews uses them, and
	 * loadOrderInfo needs orderId for its request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_info_all_activity);
		orderId = getIntent().getStringExtra("id");
		sourceTag = getIntent().getIntExtra("tag", 0);
		initViews();
		loadOrderInfo();
	}

	/**
	 * Rechecks location each time the screen comes back; arrive and start requests send the
	 * current coordinates.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		ensureLocationEnabled(this);
	}

}
