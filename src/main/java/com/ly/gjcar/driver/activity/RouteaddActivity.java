/*
 * Shows one charter order and moves the driver through its three steps: accept, confirm arrival,
 * and start the day's service. onCreate builds the views and a WebView, then loadOrderInfo fetches
 * the order and fills the text, the passenger pager and the map. The label on the single action
 * button holds the current step. onClick reads that label to choose acceptOrder, confirmArrival or
 * startDailyService, and each request's success handler rewrites the label to the next step.
 * Whether arrival was confirmed is kept in the config preferences under the order id, so it
 * survives leaving and reopening the screen.
 */
package com.ly.gjcar.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.adapter.RouteFragmentAdapter;
import com.ly.gjcar.driver.bean.RouteaddUserInfoBean;
import com.ly.gjcar.driver.dialog.AskDialog;
import com.ly.gjcar.driver.fragment.ZoomPageTransformer;
import com.ly.gjcar.driver.utils.BaseApiRequest;
import com.ly.gjcar.driver.utils.MapJsInterface;
import com.ly.gjcar.driver.utils.TimeUtils;
import com.ly.gjcar.driver.utils.ToastUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 包车订单详情: 接单、确认到达、开始今日服务
 */

public class RouteaddActivity extends LocationBaseActivity implements View.OnClickListener {

    /**
     * Comes from the "id" intent extra; it is sent as the "id" header of every request and is the
     * preference key for the arrival flag.
     */
    private String orderId;
    /**
     * Countdown length for accepting, from the response's "expire" field; it falls back to 1000,
     * which gives a one-second countdown.
     */
    private long expireMillis;
    private RelativeLayout titleBar;
    private ViewPager viewPager;
    private RelativeLayout driverLayout;// 司机须知
    private LinearLayout lineLayout;
    private ScrollView scrollView;
    private TextView moneyText;
    private TextView titleText;
    private TextView startTimeText;
    private TextView lineDescText;
    private TextView passengerCountText;
    private TextView actionButton;
    private TextView carNameText;
    private TextView seatText;
    private TextView boxText;
    /**
     * Only created for orders in the waiting-to-accept state; null otherwise, so stopCountDown
     * checks before cancelling.
     */
    private CountDownTimer countDownTimer;
    private WebView webView;
    /**
     * Rebuilt each time the map target changes, and registered on the WebView as "JSInterface"
     * before the map page is reloaded.
     */
    private MapJsInterface mapInterface;
    /**
     * Replaced by the parsed passenger list in loadOrderInfo; the pager listener indexes it by
     * page position.
     */
    private ArrayList<RouteaddUserInfoBean> userInfoList = new ArrayList<RouteaddUserInfoBean>();
    private RouteFragmentAdapter pagerAdapter;
    private int productId;

    /**
     * From the "tag" intent extra; 1 hides the action button and always posts the "show" event
     * after loading.
     */
    private int tagType;

    private String lineId;
    private String contactPhone;
    private String totalFee;

    private LinearLayout webViewContainer;

    /**
     * Number of keys in "orderDayDetails"; startDailyService sends one more than this as the day
     * number.
     */
    private int dayCount;

    private void stopCountDown() {
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    /**
     * Each tick rewrites the accept label with the time left. When time runs out the button is
     * greyed and disabled, so an expired order can't be accepted.
     */
    private void startCountDown() {
        countDownTimer = new CountDownTimer(expireMillis, 1000l) {

            @Override
            public void onTick(long millisUntilFinished) {
                actionButton.setText("接 单(剩余时间 " + TimeUtils.formatDuration(millisUntilFinished) + ")");

            }

            @Override
            public void onFinish() {
                // The label keeps the "接 单" prefix even when expired, but the disabled button
                // stops onClick from firing.
                actionButton.setText("接 单(剩余时间 00:00:00)");
                actionButton.setBackgroundColor(getResources().getColor(R.color.huice));
                actionButton.setEnabled(false);
            }
        };
        countDownTimer.start();
    }

    /**
     * The WebView is built in code with the application context and added to the layout container,
     * not inflated. onDestroy can then tear it down explicitly.
     */
    private void initWebView() {
        webViewContainer = (LinearLayout) findViewById(R.id.rl_routeadd_webview);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webView = new WebView(getApplicationContext());
        webView.setLayoutParams(layoutParams);
        webViewContainer.addView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        // Returning true for every URL keeps navigation inside this view. Asset pages are loaded
        // here, and any other URL is not loaded at all.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("file:///android_asset/")) {
                    view.loadUrl(url);
                }
                return true;
            }
        });
    }

    /**
     * Fetches the order and fills the screen from it. The status picks the title, fee source and
     * button label, and the first passenger becomes the initial map target. The scroll view is
     * only made visible at the end, after the fields are filled.
     */
    private void loadOrderInfo() {
        BaseApiRequest request = new BaseApiRequest() {
            @Override
            public void onSuccess(JSONObject result) {
                JSONObject data = result.optJSONObject("data");
                JSONArray users = data.optJSONArray("passengerDetails");
                JSONObject orderDayDetails = data.optJSONObject("orderDayDetails");
                // expire is read before startCountDown runs further down, because the timer is
                // built from this value.
                expireMillis = data.optLong("expire", 1000l);
                productId = data.optInt("productId");
                // For example, an orderDayDetails object with two keys gives dayCount 2, and
                // starting service then sends day 3.
                dayCount = orderDayDetails.length();
                lineId = data.optString("lineId");
                contactPhone = data.optString("overseaContactPhone");
                startTimeText.setText(TimeUtils.formatMonthDayWeekTime(data.optString("expectStartDate")) + "(" + data.optString("day") + "日)");
                lineDescText.setText(data.optString("lineDescription"));
                passengerCountText.setText(users.length() + "组乘客>" + data.optString("totalPassenger") + "人");
                Gson gson = new Gson();
                // Gson maps each passenger JSON object to a RouteaddUserInfoBean. The adapter
                // below gets the same list, so pager positions match list indexes.
                userInfoList = gson.fromJson(users.toString(), new TypeToken<ArrayList<RouteaddUserInfoBean>>() {
                }.getType());

                pagerAdapter = new RouteFragmentAdapter(getSupportFragmentManager(), userInfoList, contactPhone);
                viewPager.setAdapter(pagerAdapter);

                // Only this branch starts the countdown and uses totalFee from the intent. The
                // other branches show the fee from the response.
                if (data.optInt("status") == 3000) {// 待接单
                    titleText.setText("待接订单");
                    moneyText.setText(totalFee);
                    startCountDown();
                } else if (data.optInt("status") > 3000 && data.optInt("status") < 6000) {// 待服务(已接单)
                    titleText.setText("待服务订单");
                    moneyText.setText(data.optString("totalFee"));
                    // "1" means arrival was already confirmed for this order on this device, so
                    // the driver goes straight to starting service.
                    String arrivedFlag = getConfigPrefs().getString(orderId, "");
                    if (arrivedFlag.equals("1")) {
                        actionButton.setText("开始今日服务");
                    } else {
                        actionButton.setText("我已到达");
                    }

                    EventBus.getDefault().post("show");
                } else {
                    titleText.setText("待服务订单");
                    actionButton.setText("开始今日服务");
                    moneyText.setText(data.optString("totalFee"));
                    EventBus.getDefault().post("show");
                }

                // Posted even when the status branch already posted it, so a tag-1 screen can get
                // the event twice.
                if (tagType == 1) {
                    EventBus.getDefault().post("show");
                }

                // A location of exactly 0.0 is treated as no fix. With a fix, the map gets both
                // the driver's point and the first passenger's point; without one, only the
                // passenger's point with the extra argument 1.
                if (getLatitude() != 0.0 && getLongitude() != 0.0 && userInfoList.size() > 0) {
                    mapInterface = new MapJsInterface(webView, getLatitude(), getLongitude(), Double.valueOf(userInfoList.get(0).getLat()),
                            Double.valueOf(userInfoList.get(0).getLng()));
                } else if (userInfoList.size() > 0) {
                    mapInterface = new MapJsInterface(webView,
                            Double.valueOf(userInfoList.get(0).getLat()),
                            Double.valueOf(userInfoList.get(0).getLng()), 1);
                }
                // The interface is registered before loadUrl so the page can reach it once it
                // loads.
                webView.addJavascriptInterface(mapInterface, "JSInterface");
                webView.loadUrl("file:///android_asset/jsdisplaymap.html");

                carNameText.setText(data.optString("carTypeName", ""));
                seatText.setText("X " + data.optString("seatDesc", ""));
                boxText.setText("X " + data.optString("boxDesc", ""));
                scrollView.setVisibility(View.VISIBLE);


            }

            @Override
            public void onError() {

            }
        };
        request.setTag("https://driver-api.example/intercar-driver-api/api/v1.0/order/list/info");
        // The auth token is the "token" entry in the "config" preferences, or an empty string if
        // it is absent; all four requests read it the same way.
        request.setAuthToken(getSharedPreferences("config", MODE_PRIVATE).getString("token", ""));
        request.addHeader("id", orderId);
        request.execute(this, true);
    }

    /**
     * On success it moves the screen to the pending-service state without reloading. The countdown
     * is cancelled so a later tick can't overwrite the new "我已到达" label.
     */
    private void acceptOrder() {
        BaseApiRequest request = new BaseApiRequest() {
            @Override
            public void onSuccess(JSONObject result) {
                ToastUtils.show(RouteaddActivity.this, "接单成功");
                titleText.setText("待服务订单");
                stopCountDown();
                actionButton.setText("我已到达");
                EventBus.getDefault().post("show");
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

    /**
     * Sends the driver's current coordinates with the order id. Both callbacks store the arrival
     * flag and move the label on, so the next step opens whatever the server answers; error toasts
     * are turned off below.
     */
    private void confirmArrival() {
        BaseApiRequest request = new BaseApiRequest() {
            @Override
            public void onSuccess(JSONObject result) {
                getConfigPrefs().edit().putString(orderId, "1").commit();
                actionButton.setText("开始今日服务");
            }

            @Override
            public void onError() {
                getConfigPrefs().edit().putString(orderId, "1").commit();
                actionButton.setText("开始今日服务");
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

    /**
     * Sends location, day number and the current epoch milliseconds as the start date. On success
     * it opens RouteServiceActivity for the same order and finishes this screen, so Back won't
     * return here.
     */
    private void startDailyService() {
        BaseApiRequest request = new BaseApiRequest() {
            @Override
            public void onSuccess(JSONObject result) {
                Intent intent = new Intent(RouteaddActivity.this, RouteServiceActivity.class);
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
        request.addHeader("day", (dayCount + 1) + "");
        request.addHeader("startDate", System.currentTimeMillis() + "");
        request.execute(this, true);
    }

    /**
     * Looks up the views and wires the click and page listeners. It must run before loadOrderInfo
     * because the response handler writes into these views.
     */
    @Override
    protected void initViews() {

        titleBar = (RelativeLayout) findViewById(R.id.rl_title_black);
        titleBar.setOnClickListener(this);
        actionButton = (TextView) findViewById(R.id.tv_routeadd_jiedan);
        actionButton.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.viewpage_routeadd);
        // Two off-screen pages on each side, a 7 px margin and a zoom transformer show
        // neighbouring passenger cards while scrolling.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageMargin(7);
        viewPager.setPageTransformer(false, new ZoomPageTransformer());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Log.e("routeradd", position + "");
                // Page positions index userInfoList, which is only filled once the adapter is set
                // in loadOrderInfo. Each page change re-centres the map on that passenger.
                RouteaddUserInfoBean bean = userInfoList.get(position);
                if (getLatitude() != 0.0 && getLongitude() != 0.0) {
                    mapInterface = new MapJsInterface(webView, getLatitude(), getLongitude(), Double.valueOf(bean.getLat()), Double.valueOf(bean.getLng()));
                } else {
                    mapInterface = new MapJsInterface(webView, Double.valueOf(bean.getLat()), Double.valueOf(bean.getLng()), 1);
                }
                webView.addJavascriptInterface(mapInterface, "JSInterface");
                webView.loadUrl("file:///android_asset/jsdisplaymap.html");
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        driverLayout = (RelativeLayout) findViewById(R.id.rl_route_add_siji);
        driverLayout.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.tv_title_content);
        moneyText = (TextView) findViewById(R.id.tv_route_add_money);
        startTimeText = (TextView) findViewById(R.id.tv_route_add_start_time);
        lineDescText = (TextView) findViewById(R.id.tv_route_add_lineDescription);
        passengerCountText = (TextView) findViewById(R.id.tv_route_add_user_all);

        lineLayout = (LinearLayout) findViewById(R.id.ll_route_add_line);
        lineLayout.setOnClickListener(this);

        // tagType is read in onCreate before initViews, so it is already set here.
        if (tagType == 1)
            actionButton.setVisibility(View.GONE);

        carNameText = (TextView) findViewById(R.id.tv_route_add_carname);
        seatText = (TextView) findViewById(R.id.tv_route_add_seat);
        boxText = (TextView) findViewById(R.id.tv_route_add_box);
        scrollView = (ScrollView) findViewById(R.id.scrollview_route_add);

    }

    /**
     * The action button's case dispatches on a substring of the current label, so the labels set
     * by the timer and the request callbacks must keep these exact texts.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_title_black:
                finish();
                break;
            case R.id.tv_routeadd_jiedan:
                if (actionButton.getText().toString().contains("接 单")) {
                    acceptOrder();
                } else if (actionButton.getText().toString().contains("我已到达")) {
                    final AskDialog askDialog = new AskDialog(this);
                    askDialog.setLeftText("取消");
                    askDialog.setRightText("确定");
                    askDialog.setTitle("确认到达包车地点吗?");
                    askDialog.setOnResultListener(new AskDialog.OnResultListener() {

                        @Override
                        public void onResult(int resultCode) {
                            // A result code of 1 is the right-hand "确定" choice; any other code
                            // leaves the state as it is.
                            if (resultCode == 1) {
                                confirmArrival();
                            }
                        }
                    });
                    askDialog.show();
                } else if (actionButton.getText().toString().contains("开始今日服务")) {
                    final AskDialog dialog = new AskDialog(this);
                    dialog.setLeftText("未上车");
                    dialog.setRightText("已上车");
                    dialog.setTitle("请确认乘客是否已上车?");
                    dialog.setOnResultListener(new AskDialog.OnResultListener() {
                        @Override
                        public void onResult(int resultCode) {
                            // Service starts only when the driver picks "已上车"; "未上车" just closes
                            // the dialog.
                            if (resultCode == 1) {//已上车
                                startDailyService();
                            }
                        }
                    });
                    dialog.show();
                }
                break;
            case R.id.rl_route_add_siji:
                // The product id is only known after loadOrderInfo succeeds; before that the int
                // field is still 0.
                Intent noticeIntent = new Intent(RouteaddActivity.this, DriverNoticeActivity.class);
                noticeIntent.putExtra("productId", productId);
                noticeIntent.putExtra("id", orderId);
                startActivity(noticeIntent);
                break;
            case R.id.ll_route_add_line:
                Intent lineIntent = new Intent(RouteaddActivity.this, RouteWebActivity.class);
                lineIntent.putExtra("lineId", lineId);
                startActivity(lineIntent);
                break;
        }
    }

    /**
     * Order matters: the intent extras are read before initViews (tagType) and before requests
     * (orderId), and the WebView exists before loadOrderInfo registers the map interface on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.routeadd_activity);
        orderId = getIntent().getStringExtra("id");
        tagType = getIntent().getIntExtra("tag", 0);
        totalFee = getIntent().getStringExtra("totalFee");
        initViews();
        initWebView();
        buildApiClient();
        loadOrderInfo();
    }

    /**
     * The WebView is cleared and destroyed, then its reference dropped. Cancelling the timer stops
     * onTick from touching views after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.removeAllViews();
        webView.destroy();
        webView = null;
        stopCountDown();
    }

    /**
     * Runs on every resume, not only at creation, because the location feeds the map and the
     * arrive and start requests.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ensureLocationEnabled(this);
    }

}
