/*
 * Shows one daily charter order to the driver and moves it through accept, arrive and start-of-day
 * steps. onCreate binds the views, builds the map WebView, then fetches the order; loadOrderInfo
 * fills the screen and sets the bottom button's label from the order status. onClick picks the
 * next action by reading that label back, so the label text is the only record of the order's step
 * on this screen. A stored per-order flag keeps the arrival step across restarts, and a countdown
 * limits how long an order can wait for acceptance.
 */
package com.ly.gjcar.driver.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.dialog.AskDialog;
import com.ly.gjcar.driver.utils.BaseApiRequest;
import com.ly.gjcar.driver.utils.MapJsInterface;
import com.ly.gjcar.driver.utils.TimeUtils;
import com.ly.gjcar.driver.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The layout must hold every id looked up in initViews. The caller passes the order through the
 * extras "id", "tag" and "totalFee".
 */
public class RoutebaoActivity extends LocationBaseActivity implements View.OnClickListener {

	private RelativeLayout titleBackLayout;
	private TextView titleView;
	private String orderId;
	private TextView nextButton;
	private LinearLayout userInfoLayout;
	private TextView moneyView;
	private TextView startTimeView;
	private TextView lineDescriptionView;
	private TextView departAddressView;
	private TextView departDetailView;
	private TextView remarkView;
	private TextView overseaPhoneView;
	private TextView passengerNameView;
	private RelativeLayout driverNoticeLayout;
	private int productId;
	private int orderDayCount;
	private int dayNumber;
	private double departLng;
	private double departLat;
	private double arriveLng;
	private double arriveLat;
	private TextView statusHintView;
	/**
	 * Time left to accept the order, in milliseconds. It comes from the order's "expire" field and
	 * defaults to 1000 when that field is absent.
	 */
	private long expireMillis;
	private TextView wechatView;
	private CountDownTimer countDownTimer;
	/**
	 * Extra "tag", default 0. When it is 1 the bottom action button is hidden, so the screen can
	 * only be viewed.
	 */
	private int entryTag;
	private LinearLayout lineLayout;
	private String lineId;
	private WebView webView;
	private String passengerPhone;
	private TextView carTypeView;
	private TextView seatView;
	private TextView boxView;
	private ScrollView scrollView;
	private TextView orderTracksView;
	/**
	 * Holds the joined track lines. It is only appended to, so each successful order load adds to
	 * what is already there.
	 */
	private StringBuffer trackBuffer = new StringBuffer();
	private RelativeLayout orderTracksLayout;
	/**
	 * True while the tracks text is cut to collapsedLineCount lines. toggleTracks flips it before
	 * it animates.
	 */
	private boolean tracksCollapsed = true;
	private ImageView arrowView;
	private TextView orderIdView;
	private TextView copyIdView;
	private String totalFee;
	private LinearLayout webContainer;
	/**
	 * Visible line count of the tracks text when collapsed, used both at load time and when
	 * collapsing.
	 */
	private int collapsedLineCount = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.routebao_activity);

		orderId = getIntent().getStringExtra("id");
		entryTag = getIntent().getIntExtra("tag", 0);
		totalFee = getIntent().getStringExtra("totalFee");

		// initWebView must run before the order request, because the success callback adds the map
		// bridge to webView and loads the map page.
		initViews();
		initWebView();

		buildApiClient();

		loadOrderInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is detached and destroyed here and the field cleared. The countdown is
		// cancelled so its onFinish cannot touch the button after the screen is gone.
		webView.removeAllViews();
		webView.destroy();
		webView = null;
		cancelCountdown();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ensureLocationEnabled(this);
	}

	protected void initViews() {
		titleBackLayout = (RelativeLayout) findViewById(R.id.rl_title_black);
		titleBackLayout.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.tv_title_content);

		nextButton = (TextView) findViewById(R.id.tv_routebao_next);
		nextButton.setOnClickListener(this);

		userInfoLayout = (LinearLayout) findViewById(R.id.ll_routerbao_userinfo);

		moneyView = (TextView) findViewById(R.id.tv_routebao_money);
		startTimeView = (TextView) findViewById(R.id.tv_routebao_start_time);
		lineDescriptionView = (TextView) findViewById(R.id.tv_routebao_lineDescription);
		departAddressView = (TextView) findViewById(R.id.tv_routebao_start);
		departDetailView = (TextView) findViewById(R.id.tv_routebao_start_bu);
		remarkView = (TextView) findViewById(R.id.tv_routeadd_remark);
		overseaPhoneView = (TextView) findViewById(R.id.tv_routeadd_user_phone);
		passengerNameView = (TextView) findViewById(R.id.tv_routeadd_user_name);

		driverNoticeLayout = (RelativeLayout) findViewById(R.id.rl_routebao_siji);
		driverNoticeLayout.setOnClickListener(this);

		statusHintView = (TextView) findViewById(R.id.tv_route_bao_1);

		// Read-only entry (tag 1): hide the action button so none of the order actions can start.
		if (entryTag == 1) {
			nextButton.setVisibility(View.GONE);
		}

		lineLayout = (LinearLayout) findViewById(R.id.ll_route_bao_line);
		lineLayout.setOnClickListener(this);

		wechatView = (TextView) findViewById(R.id.tv_routeadd_user_wechat);

		overseaPhoneView.setOnClickListener(this);

		carTypeView = (TextView) findViewById(R.id.tv_route_bao_carname);
		seatView = (TextView) findViewById(R.id.tv_route_bao_seat);
		boxView = (TextView) findViewById(R.id.tv_route_bao_box);

		scrollView = (ScrollView) findViewById(R.id.scrollview_route_bao);
		orderTracksView = (TextView) findViewById(R.id.tv_order_info_four_orderTracks);
		orderTracksLayout = (RelativeLayout) findViewById(R.id.rl_order_info_four_orderTracks);
		orderTracksLayout.setOnClickListener(this);
		arrowView = (ImageView) findViewById(R.id.iv_order_info_four_2);
		orderIdView = (TextView) findViewById(R.id.tv_order_info_four_id);
		copyIdView = (TextView) findViewById(R.id.tv_order_info_four_copy);
		copyIdView.setOnClickListener(this);
	}

	private void loadOrderInfo() {
		BaseApiRequest request = new BaseApiRequest() {
			@Override
			public void onSuccess(JSONObject response) {
				JSONObject data = response.optJSONObject("data");

				lineId = data.optString("lineId");

				// The countdown uses this value only when status is 3000. With the 1000 ms default
				// the timer runs out at its first one-second step.
				expireMillis = data.optLong("expire", 1000);
				productId = data.optInt("productId");

				// The number of keys in orderDayDetails is kept as the count of service days
				// already recorded. startDailyService sends this count plus one as the day to
				// start.
				orderDayCount = data.optJSONObject("orderDayDetails").length();

				dayNumber = data.optInt("day");
				departLng = data.optDouble("departLng");
				departLat = data.optDouble("departLat");
				arriveLng = data.optDouble("arriveLng");
				arriveLat = data.optDouble("arriveLat");

				passengerPhone = data.optString("passengerCellphone");

				// An empty remark is shown as a fixed placeholder text, so the field is never
				// blank.
				if (data.optString("remark").equals("")) {
					remarkView.setText("无");
				} else {
					remarkView.setText(data.optString("remark"));
				}
				departAddressView.setText(data.optString("departAddress"));
				departDetailView.setText(data.optString("departAddressDetail"));
				lineDescriptionView.setText(data.optString("lineDescription"));

				startTimeView.setText(TimeUtils.formatMonthDayWeekTime(data.optString("expectStartDate")) + "("  + data.optString("day") + "日)");
				passengerNameView.setText(data.optString("passengerName"));

				// The extra contact line stays hidden unless the order has a non-empty
				// overseaContactPhone.
				if (!data.optString("overseaContactPhone").equals("")) {
					wechatView.setText("其他联系方式: " + data.optString("overseaContactPhone"));
					wechatView.setVisibility(View.VISIBLE);
				}

				overseaPhoneView.setText("海外电话：" + passengerPhone);

				// The bridge is added before loadUrl because a Java object added this way only
				// reaches the page's script on the next page load. It is built with the departure
				// coordinates.
				MapJsInterface mapJsInterface = new MapJsInterface(webView, departLat, departLng, 1);
				webView.addJavascriptInterface(mapJsInterface, "JSInterface");
				webView.loadUrl("file:///android_asset/jsdisplaymap.html");

				// Status 3000 is an order still waiting for acceptance: it shows the fee passed in
				// by the caller, hides the passenger details and starts the countdown. Status 3001
				// to 5999 is an accepted order: the label is the arrival step, or the start step
				// if the stored flag is "1". Any other status goes straight to the start step.
				if (data.optInt("status") == 3000) {
					moneyView.setText(totalFee);
					userInfoLayout.setVisibility(View.GONE);
					titleView.setText("待接订单");
					startCountdown();
				} else if (data.optInt("status") > 3000 && data.optInt("status") < 6000) {
					userInfoLayout.setVisibility(View.VISIBLE);
					statusHintView.setVisibility(View.GONE);
					titleView.setText("待服务订单");
					moneyView.setText(data.optString("totalFee"));
					// "1" marks that arrival was already reported for this order
					if (getConfigPrefs().getString(orderId, "").equals("1")) {
						nextButton.setText("开始今日服务");
					} else {
						nextButton.setText("我已到达");
					}
				} else {
					moneyView.setText(data.optString("totalFee"));
					userInfoLayout.setVisibility(View.VISIBLE);
					statusHintView.setVisibility(View.GONE);
					titleView.setText("待服务订单");
					nextButton.setText("开始今日服务");
				}

				carTypeView.setText(data.optString("carTypeName", ""));
				seatView.setText("X " + data.optString("seatDesc", ""));
				boxView.setText("X " + data.optString("boxDesc", ""));

				// Track entries are joined one per line and shown cut down to collapsedLineCount
				// lines. With no tracks the whole section is hidden.
				if (data.optJSONArray("orderTracks").length() > 0) {
					orderTracksLayout.setVisibility(View.VISIBLE);
					for (int i = 0; i < data.optJSONArray("orderTracks").length(); i++) {
						JSONArray orderTracks = data.optJSONArray("orderTracks");
						trackBuffer.append(orderTracks.opt(i).toString());
						// A newline goes only between entries, never after the last one. Three
						// entries a, b and c give "a\nb\nc", and one entry gives no newline.
						if (orderTracks.length() > 1 && i + 1 != orderTracks.length()) {
							trackBuffer.append("\n");
						}
					}
					orderTracksView.setText(trackBuffer.toString());
					// The height is fixed to lineHeight × collapsedLineCount, for example 40 × 1 =
					// 40 px. This is the start height that toggleTracks grows from.
					orderTracksView.setHeight(orderTracksView.getLineHeight() * collapsedLineCount);
				} else {
					orderTracksLayout.setVisibility(View.GONE);
				}
				orderIdView.setText("订单号 " + data.optString("id"));
			}

			@Override
			public void onError() {
			}
		};

		// Each request sets its endpoint through setTag, sends the saved "token" as its auth token
		// and the order id as the "id" header. The order-info request adds nothing else.
		request.setTag("https://driver-api.example/intercar-driver-api/api/v1.0/order/list/info");
		request.setAuthToken(getSharedPreferences("config", MODE_PRIVATE).getString("token", ""));
		request.addHeader("id", orderId);
		request.execute(this, true);
	}

	private void initWebView() {
		webContainer = (LinearLayout) findViewById(R.id.rl_routebao_webview);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The WebView is made with the application context, not the activity, and is added to the
		// container by code instead of from the layout.
		webView = new WebView(getApplicationContext());
		webView.setLayoutParams(layoutParams);
		webContainer.addView(webView);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only paths under the app's assets without ".." load inside the map view. Any
				// other URL goes to an outside app, and if none can handle it the tap is ignored.
				if (isAssetUrl(url)) {
					view.loadUrl(url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						// no app available to open this link
					}
				}
				// Always true, so the WebView never loads a URL by itself. Every navigation goes
				// through the branch above.
				return true;
			}
		});
	}

	private static boolean isAssetUrl(String url) {
		return url != null && url.startsWith("file:///android_asset/") && !url.contains("..");
	}

	private void startCountdown() {
		// Ticks every second until expireMillis runs out. The label built here keeps the accept
		// text, which onClick looks for.
		countDownTimer = new CountDownTimer(expireMillis, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				nextButton.setText("接 单(剩余时间 "
						+ TimeUtils.formatDuration(millisUntilFinished) + ")");
			}

			@Override
			public void onFinish() {
				// When time runs out the button is greyed and disabled, so the order can no longer
				// be accepted from this screen.
				nextButton.setText("接 单(剩余时间 00:00:00)");
				nextButton.setBackgroundColor(getResources().getColor(R.color.huice));
				nextButton.setEnabled(false);
			}
		};
		countDownTimer.start();
	}

	private void cancelCountdown() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	private void acceptDailyOrder() {
		BaseApiRequest request = new BaseApiRequest() {
			@Override
			public void onSuccess(JSONObject response) {
				ToastUtils.show(RoutebaoActivity.this, "接单成功");

				userInfoLayout.setVisibility(View.VISIBLE);
				statusHintView.setVisibility(View.GONE);
				titleView.setText("待服务订单");

				// The countdown stops here, so a later onTick or onFinish cannot overwrite the
				// arrival label set next.
				cancelCountdown();

				nextButton.setText("我已到达");
			}

			@Override
			public void onError() {

			}
		};

		request.setTag("https://driver-api.example/intercar-driver-api/api/v1.0/order/daily/accept");
		request.setAuthToken(getSharedPreferences("config", MODE_PRIVATE).getString("token", ""));
		request.addHeader("id", orderId);
		request.execute(this, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_title_black:
				finish();
				break;
			case R.id.tv_routebao_next:
				// The action is chosen by a substring of the current button text, so any change to
				// these labels must also change the text set by loadOrderInfo, the countdown and
				// the request callbacks.
				if (nextButton.getText().toString().contains("接 单")) {
					acceptDailyOrder();
				} else if (nextButton.getText().toString().contains("我已到达")) {
					final AskDialog askDialog = new AskDialog(this);
					askDialog.setLeftText("取消");
					askDialog.setRightText("确定");
					askDialog.setTitle("确认到达包车地点吗?");
					askDialog.setOnResultListener(new AskDialog.OnResultListener() {
						@Override
						public void onResult(int which) {
							// Only the right-hand choice (which == 1) goes on. The other choice
							// closes the dialog and does nothing.
							if (which == 1) {
								reportArrival();
							}
						}
					});
					askDialog.show();
				} else if (nextButton.getText().toString().contains("开始今日服务")) {
					final AskDialog askDialog = new AskDialog(this);
					askDialog.setLeftText("未上车");
					askDialog.setRightText("已上车");
					askDialog.setTitle("请确认乘客是否已上车?");
					askDialog.setOnResultListener(new AskDialog.OnResultListener() {
						@Override
						public void onResult(int which) {
							if (which == 1) {
								startDailyService();
							}
						}
					});
					askDialog.show();
				}
				break;
			case R.id.ll_route_bao_line:
				Intent intentPlan = new Intent(this, RouteWebActivity.class);
				intentPlan.putExtra("lineId", lineId);
				startActivity(intentPlan);
				break;
			case R.id.tv_routeadd_user_phone:
				if (!passengerPhone.equals("")) {
					Intent intentCall = new Intent();
					intentCall.setAction(Intent.ACTION_DIAL);
					intentCall.setData(Uri.parse("tel:" + passengerPhone));
					startActivity(intentCall);
				}
				break;
			case R.id.rl_routebao_siji:
				Intent intentDriver = new Intent(RoutebaoActivity.this, DriverNoticeActivity.class);
				intentDriver.putExtra("productId", productId);
				intentDriver.putExtra("id", orderId);
				startActivity(intentDriver);
				break;
			case R.id.rl_order_info_four_orderTracks:
				toggleTracks();
				break;
			case R.id.tv_order_info_four_copy:
				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				ClipData clipData = ClipData.newPlainText("id", orderId);
				clipboard.setPrimaryClip(clipData);
				ToastUtils.show(RoutebaoActivity.this, "已成功复制到粘贴板");
				break;
		}
	}

	private void startDailyService() {
		BaseApiRequest request = new BaseApiRequest() {
			@Override
			public void onSuccess(JSONObject response) {
				Intent intent = new Intent(RoutebaoActivity.this, RouteServiceActivity.class);
				intent.putExtra("id", orderId);
				startActivity(intent);
				finish();
			}

			@Override
			public void onError() {

			}
		};
		request.setTag("https://driver-api.example/intercar-driver-api/api/v1.0/order/daily/start");
		request.setAuthToken(getSharedPreferences("config", MODE_PRIVATE).getString("token", ""));
		request.addHeader("id", orderId);
		request.addHeader("lat", getLatitude() + "");
		request.addHeader("lng", getLongitude() + "");
		// The day sent is the number of recorded service days plus one. With two entries in
		// orderDayDetails, "day" is "3".
		request.addHeader("day", String.valueOf(orderDayCount + 1));
		request.addHeader("startDate", System.currentTimeMillis() + "");
		request.execute(this, true);
	}

	private void reportArrival() {
		BaseApiRequest request = new BaseApiRequest() {

			@Override
			public void onSuccess(JSONObject response) {
				// Stores "1" under the order id, which loadOrderInfo checks so that a reopened
				// screen shows the start step.
				getConfigPrefs().edit().putString(orderId, "1").commit();
				nextButton.setText("开始今日服务");
			}

			@Override
			public void onError() {
				// A failed arrival report does the same as a success: it sets the flag and moves
				// to the start step. With error toasts off, the driver sees no error.
				getConfigPrefs().edit().putString(orderId, "1").commit();
				nextButton.setText("开始今日服务");
			}
		};

		request.setTag("https://driver-api.example/intercar-driver-api/api/v1.0/order/daily/arrive");
		request.setAuthToken(getSharedPreferences("config", MODE_PRIVATE).getString("token", ""));
		request.addHeader("id", orderId);
		request.addHeader("lat", getLatitude() + "");
		request.addHeader("lng", getLongitude() + "");
		request.setShowErrorToast(false);
		request.execute(this, true);
	}

	private void toggleTracks() {
		orderTracksView.clearAnimation();

		// The animation starts from the current height, so tapping again part way through
		// continues from where the text is.
		final int start = orderTracksView.getHeight();

		tracksCollapsed = !tracksCollapsed;

		final int heightDelta;

		if (tracksCollapsed) {
			// Collapse target is lineHeight × collapsedLineCount. With a line height of 40 px and
			// a start height of 200 px, the change is 40 − 200 = −160.
			heightDelta = orderTracksView.getLineHeight() * collapsedLineCount - start;
			RotateAnimation rotateAnimation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration(350);
			rotateAnimation.setFillAfter(true);
			arrowView.startAnimation(rotateAnimation);
		} else {
			// Expand target is lineHeight × getLineCount(). With 5 lines of 40 px from a collapsed
			// 40 px, the change is 200 − 40 = +160.
			heightDelta = orderTracksView.getLineHeight() * orderTracksView.getLineCount() - start;
			RotateAnimation rotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration(350);
			rotateAnimation.setFillAfter(true);
			arrowView.startAnimation(rotateAnimation);
		}

		Animation animation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// Height moves in a straight line from start toward start + heightDelta. At
				// interpolatedTime 0.5 in the +160 example it is 40 + 80 = 120 px.
				orderTracksView.setHeight((int) (start + heightDelta * interpolatedTime));
			}
		};
		animation.setDuration(350);

		orderTracksView.startAnimation(animation);
	}
}
