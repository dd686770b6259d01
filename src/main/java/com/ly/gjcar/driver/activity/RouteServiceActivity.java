/*
 * Runs the current day of a route order that is in service. onCreate keeps the screen on, reads
 * the order id, binds views, calls buildApiClient and loads the order. The info callback picks the
 * current day as the number of entries in orderDayDetails, reads that day's start time and point,
 * and starts a Chronometer that shows the time elapsed since then. Every 66 ticks the heartbeat
 * refreshes the location, recomputes kilos, moves the adapter's highlight and uploads the
 * position. The finish button asks for confirmation, then posts the daily finish with kilos,
 * minutes and day, and closes on success.
 */
package com.ly.gjcar.driver.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.adapter.RouteServiceAdapter;
import com.ly.gjcar.driver.bean.RouteInfoBean;
import com.ly.gjcar.driver.dialog.AskDialog;
import com.ly.gjcar.driver.utils.BaseApiRequest;
import com.ly.gjcar.driver.utils.DistanceUtils;
import com.ly.gjcar.driver.utils.TimeUtils;
import com.ly.gjcar.driver.view.AllHighListView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 线路服务中订单
 * 
 */
public class RouteServiceActivity extends LocationBaseActivity implements
		View.OnClickListener {

	/**
	 * Start point of the current day, taken from orderDayDetails; it stays 0.0 when that object is
	 * empty.
	 */
	private double startLatitude;
	private double startLongitude;

	private ImageView arrowImage;
	/**
	 * 订单ID
	 */
	private String orderId;
	/**
	 * 所有列表信息
	 */
	private RouteServiceAdapter routeAdapter;

	private Gson gson;

	/**
	 * Count of started days, also used as the key of the current day. For example, entries "1" and
	 * "2" give 2, so day "2" is read from both detail maps.
	 */
	private int dayCount;
	/**
	 * Epoch milliseconds when the current day started; it sets the timer base and the minutes sent
	 * on finish.
	 */
	private long beginTime;
	/**
	 * Falls back to 10000 when expectStartDate is absent.
	 */
	private long expectStartTime;

	private ArrayList<RouteInfoBean> routeInfos = new ArrayList<RouteInfoBean>();

	/**
	 * 产品ID
	 */
	private int productId;

	/**
	 * Matches the list container's initial visible state and the arrow's unrotated angle; each tap
	 * on the travel row flips it.
	 */
	private boolean expanded = true;

	// Views
	private RelativeLayout titleBackLayout;
	private TextView titleView;
	private RelativeLayout travelLayout;
	private LinearLayout listContainer;
	private TextView finishView;
	private RelativeLayout driverLayout;
	private RelativeLayout detailLayout;

	private Chronometer timer;

	private TextView allDayView;
	private TextView dayView;
	private TextView kilosView;
	private TextView travelTimeView;

	private AllHighListView routeListView;

	/**
	 * Whole kilometres from DistanceUtils, updated only at a heartbeat; it stays 0 until the first
	 * heartbeat has run.
	 */
	private int kilos = 0;
	private int minutes = 0;
	private long lastTickTime;

	// 计时器心跳
	private int tickCount = 0;

	private void startTimer(long startDate) {
		lastTickTime = System.currentTimeMillis();
		// Puts the wall-clock elapsed time onto the elapsedRealtime timeline. For example, a start
		// 600000 ms ago gives base = now minus 600000, so the display starts at 10:00.
		timer.setBase(SystemClock.elapsedRealtime() - (lastTickTime - startDate));
		timer.start();
		timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
			@Override
			public void onChronometerTick(Chronometer chronometer) {
				tickCount++;
				// Chronometer ticks about once a second, so this work runs roughly every 66
				// seconds; the counter resets each time.
				if (tickCount == 66) {
					tickCount = 0;
					// Asks for a fresh fix; the reads below use whatever getLatitude and
					// getLongitude hold at that moment.
					connectLocation();
					kilos = (int) DistanceUtils.getDistance(startLongitude, startLatitude, getLongitude(), getLatitude());
					kilosView.setText(kilos + "km");

					// The adapter exists only after lineDayDetails came back non-empty.
					if (routeAdapter != null)
						routeAdapter.updateSelectedPosition(System.currentTimeMillis());

					// 上传位置
					uploadLocation();
					Log.e(RouteServiceActivity.this.getClass().getSimpleName(), "发送定位");
				}
			}
		});
	}

	/**
	 * 查询订单信息
	 */
	private void loadOrderInfo() {
		BaseApiRequest request = new BaseApiRequest() {
			@Override
			public void onSuccess(JSONObject resp) {
				JSONObject data = resp.optJSONObject("data");
				productId = data.optInt("productId");
				allDayView.setText("包车天数：" + data.optString("day") + "天");
				expectStartTime = data.optLong("expectStartDate", 10000L);
				// An empty orderDayDetails means no day has started yet. Then the day is 1,
				// beginTime comes from the top-level startDate, and the timer and heartbeat are
				// never started.
				if (!data.optJSONObject("orderDayDetails").toString()
						.equals("{}")) {
					dayCount = data.optJSONObject("orderDayDetails")
							.length();
					// Assumes days are keyed 1..n, so the key equal to the count is the latest
					// day.
					JSONObject routeInfo = (JSONObject) data
							.optJSONObject("orderDayDetails").opt(
									dayCount + "");
					beginTime = routeInfo.optLong("startDate");
					startLatitude = routeInfo.optDouble("startLat");
					startLongitude = routeInfo.optDouble("startLng");

					startTimer(beginTime);

				} else {
					dayCount = 1;
					beginTime = data.optLong("startDate");
				}
				dayView.setText(String.valueOf(dayCount));
				// Date of the current day: expected start plus whole days. For example, dayCount 3
				// adds 2 × 86400000 ms.
				travelTimeView
						.setText(TimeUtils
								.formatDate(String
										.valueOf(expectStartTime
												+ 24 * 60 * 60 * 1000
												* (dayCount - 1)))
								+ "  行程详情");
				// When lineDayDetails is empty the list is hidden and routeAdapter stays null.
				// Otherwise the array under the current day key is parsed by Gson into
				// RouteInfoBean objects.
				if (data.optJSONObject("lineDayDetails").toString()
						.equals("{}")) {
					listContainer.setVisibility(View.GONE);
				} else {
					listContainer.setVisibility(View.VISIBLE);
					routeInfos = gson.fromJson(data
							.optJSONObject("lineDayDetails")
							.opt(dayCount + "").toString(),
							new TypeToken<ArrayList<RouteInfoBean>>() {
							}.getType());
					routeAdapter = new RouteServiceAdapter(
							RouteServiceActivity.this, routeInfos);
					routeListView.setAdapter(routeAdapter);
				}
			}

			@Override
			public void onError() {}
		};

		request.setTag("https://api.cardriver.example/intercar-driver-api/api/v1.0/order/list/info");
		request.setAuthToken(getSharedPreferences("config", Context.MODE_PRIVATE).getString(
				"token", ""));
		request.addHeader("id", orderId);
		request.execute(this, true);
	}

	/**
	 * Built lazily once and reused by every heartbeat upload.
	 */
	private BaseApiRequest locationRequest;

	/**
	 * 上传位置
	 */
	private void uploadLocation() {
		if (locationRequest == null) {
			locationRequest = new BaseApiRequest() {
				@Override
				public void onSuccess(JSONObject resp) {
					Log.e(RouteServiceActivity.this.getClass().getSimpleName(), "上传位置成功");
				}

				@Override
				public void onError() {}
			};
		}

		locationRequest.setTag("https://api.cardriver.example/intercar-driver-api/api/v1.0/driver/location");
		locationRequest.setAuthToken(getConfigPrefs().getString(
				"token", ""));
		locationRequest.addHeader("lat", getLatitude() + "");
		locationRequest.addHeader("lng", getLongitude() + "");
		// Runs without an error toast and passes false to execute, where the other requests here
		// pass true.
		locationRequest.setShowErrorToast(false);
		locationRequest.execute(this, false);
	}

	/**
	 * 每日订单结束
	 */
	private void finishDailyOrder() {
		// Whole minutes since the day began. For example, 5730 s elapsed gives 95.
		minutes = (int) (((System.currentTimeMillis() - beginTime) / 1000) / 60);

		BaseApiRequest request = new BaseApiRequest() {
			@Override
			public void onSuccess(JSONObject resp) {
				// The screen closes only after the server accepts the finish; onError leaves it
				// open.
				RouteServiceActivity.this.finish();
			}

			@Override
			public void onError() {}
		};

		request.setTag("https://api.cardriver.example/intercar-driver-api/api/v1.0/order/daily/finish");
		request.setAuthToken(getConfigPrefs().getString(
				"token", ""));
		request.addHeader("id", orderId);
		request.addHeader("lat", getLatitude() + "");
		request.addHeader("lng", getLongitude() + "");
		request.addHeader("kilos", kilos + "");
		request.addHeader("minutes", minutes + "");
		request.addHeader("finishDate", System.currentTimeMillis() + "");
		request.addHeader("day", dayCount + "");
		request.execute(this, true);
	}

	protected void initViews() {
		titleBackLayout = (RelativeLayout) findViewById(R.id.rl_title_black);
		titleBackLayout.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.tv_title_content);
		titleView.setText("服务中订单");

		allDayView = (TextView) findViewById(R.id.tv_routebao_service_allday);
		dayView = (TextView) findViewById(R.id.tv_routebao_service_day);
		kilosView = (TextView) findViewById(R.id.tv_routebao_service_kilos);
		travelTimeView = (TextView) findViewById(R.id.tv_routebao_service_xing_time);

		finishView = (TextView) findViewById(R.id.tv_route_service_finish);
		driverLayout = (RelativeLayout) findViewById(R.id.rl_route_service_siji);

		finishView.setOnClickListener(this);
		driverLayout.setOnClickListener(this);

		routeListView = (AllHighListView) findViewById(R.id.lv_route_service_del);
		travelLayout = (RelativeLayout) findViewById(R.id.rl_routebao_service_xingcheng);
		travelLayout.setOnClickListener(this);
		timer = (Chronometer) findViewById(R.id.tv_routebao_service_time);
		arrowImage = (ImageView) findViewById(R.id.iv_route_bao_service_xing);

		detailLayout = (RelativeLayout) findViewById(R.id.rl_routebao_service_xiangq);
		detailLayout.setOnClickListener(this);
		listContainer = (LinearLayout) findViewById(R.id.ll_listview);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		// productId is 0 until the order info loads, so neither detail screen opens before then.
		case R.id.rl_routebao_service_xiangq:
			if (productId == 100) {
				intent = new Intent(this, OrderInfoAllActivity.class);
			} else if (productId == 101) {
				intent = new Intent(this, RouteaddActivity.class);
			}
			// Nothing opens before the order info has set the product.
			if (intent != null) {
				intent.putExtra("id", orderId);
				intent.putExtra("tag", 1);
				startActivity(intent);
			}
			break;
		case R.id.tv_route_service_finish:
			AskDialog dialog = new AskDialog(this);
			dialog.setTitle("请与乘客确认行程是否无误?");
			dialog.setLeftText("尚未确认");
			dialog.setRightText("已经确认");
			dialog.setOnResultListener(new AskDialog.OnResultListener() {
				@Override
				public void onResult(int result) {
					// Only a result of 1 sends the daily finish; any other result just closes the
					// dialog.
					if (result == 1) {
						finishDailyOrder();
					}
				}
			});
			dialog.show();
			break;
		case R.id.rl_title_black:
			finish();
			break;
		case R.id.rl_route_service_siji:
			intent = new Intent(this, DriverNoticeActivity.class);
			intent.putExtra("productId", productId);
			intent.putExtra("id", orderId);
			startActivity(intent);
			break;
		case R.id.rl_routebao_service_xingcheng:
			// The arrow turns 0→90 on collapse and back on expand; setFillAfter keeps the final
			// angle after the animation ends.
			if (expanded) {
				RotateAnimation anim = new RotateAnimation(0, 90,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				anim.setDuration(300);
				anim.setFillAfter(true);
				arrowImage.startAnimation(anim);

				listContainer.setVisibility(View.GONE);
				expanded = false;
			} else {
				RotateAnimation anim = new RotateAnimation(90, 0,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				anim.setDuration(300);
				anim.setFillAfter(true);
				arrowImage.startAnimation(anim);
				listContainer.setVisibility(View.VISIBLE);
				expanded = true;
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.routebao_service_activity);
		// The screen stays on while a day is in service; onDestroy clears the flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		orderId = getIntent().getStringExtra("id");
		gson = new Gson();
		initViews();
		// Called before the first request is built.
		buildApiClient();
		loadOrderInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked again on every resume, since location feeds both the heartbeat and the finish
		// request.
		ensureLocationEnabled(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the ticks, so the heartbeat stops uploading once the screen is destroyed.
		timer.stop();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

}
