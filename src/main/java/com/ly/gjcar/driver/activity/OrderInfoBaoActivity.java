/*
 * Shows a driver the details of one charter order that is waiting for service and moves it through
 * two steps: the driver reports arrival, then reports that the passenger has boarded. onCreate
 * reads the order id, binds the views, builds the location client and loads the order from the
 * server; onResume connects the location client only while location is enabled. The config prefs
 * value stored under the order id records that arrival was reported, so the action button shows
 * the second step even after the screen is reopened. The arrive and start requests send the last
 * fused location, which stays 0,0 until onConnected gets a fix. A successful start request opens
 * the in-service screen and closes this one.
 */
package com.ly.gjcar.driver.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.dialog.AskDialog;
import com.ly.gjcar.driver.utils.BaseApiRequest;
import com.ly.gjcar.driver.utils.MapJsInterface;
import com.ly.gjcar.driver.utils.TimeUtils;
import com.ly.gjcar.driver.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 包车订单信息（待服务）
 */
public class OrderInfoBaoActivity extends LocationBaseActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private TextView titleText;
    private ImageView backImage;
    private ImageView avatarImage;
    private ImageView phoneImage;
    private TextView nameText;
    private TextView overseaContactText;//海外联系方式
    private TextView dateText;
    private TextView departAddressText;
    private TextView departDetailText;
    /**
     * Its current text decides which confirmation dialog onClick shows and which request follows,
     * so that text also serves as this screen's step state.
     */
    private TextView actionButton;//我已到达、开始服务
    private TextView dayText;// 包车天数
    private WebView mapWebView;// 地图
    private TextView carTypeText;
    private TextView seatText;
    private TextView boxText;
    private TextView remarkText;// 需求备注
    private String passengerPhone;//乘客联系方式
    private String overseaContactPhone;
    private GoogleApiClient googleApiClient;
    private Location lastLocation;
    private ScrollView detailScrollView;
    private TextView orderIdText;
    private String orderId;
    private double departLat;
    private double departLng;
    /**
     * Taken from the order's day field; 999 selects the half-day requests, and any other value
     * selects the daily ones.
     */
    private int days;// 包车天数
    private RelativeLayout tracksLayout;
    private TextView tracksText;// 订单行程安排
    private ImageView arrowImage;
    private TextView copyText;// 复制
    /**
     * Number of keys in the order's orderDayDetails object; startDailyOrder sends it plus one as
     * the day for multi-day orders.
     */
    private int dayDetailCount;
    /**
     * Stays 0 until onConnected gets a last known location; the requests then send "0.0" as lat
     * and lng.
     */
    private double currentLat = 0;
    private double currentLng = 0;
    /**
     * Built once in loadOrderInfo from orderTracks, one entry per line.
     */
    private StringBuffer tracksBuffer = new StringBuffer();
    /**
     * Starts true while loadOrderInfo shows the tracks collapsed, so the first tap flips it to
     * false and takes the expanding branch of toggleTracks.
     */
    private boolean tracksExpanded = true;// 行程是否是展开的
    /**
     * Height of the collapsed tracks text, in lines; loadOrderInfo and toggleTracks both multiply
     * it by the line height.
     */
    private int collapsedLines = 1;// 当行程收缩时的行数
    private int productId;
    private RelativeLayout noticeLayout;// 需知

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orderinfobao_two_activity);

        // Used as the request id header, the prefs key for the arrival flag and the prefix of the
        // start-time key; initViews needs it to read the flag, so it is read before initViews.
        orderId = getIntent().getStringExtra("id");

        initViews();

        // The client must exist before onResume, which may call connect on it.
        buildGoogleApiClient();

        // The order data arrives asynchronously; until onSuccess runs, the scroll view keeps its
        // layout visibility and the stored phone numbers and ids are null or zero.
        loadOrderInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so coming back from the settings screen repeats the check and
        // connects once location has been turned on.
        if (!isLocationEnabled()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(OrderInfoBaoActivity.this);
            builder.setTitle("定位未打开");
            builder.setMessage("您需要在系统设置中打开GPS定位");
            builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 0);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } else {
            // With location on, connecting triggers onConnected, which reads the last known
            // location used by the arrive and start requests.
            connectGoogleApi();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Views are removed before destroy, and the location client is disconnected when the
        // screen goes away.
        mapWebView.removeAllViews();
        mapWebView.destroy();
        googleApiClient.disconnect();
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void initViews() {
        titleText = (TextView) findViewById(R.id.tv_title_content);
        titleText.setText("待服务订单");
        backImage = (ImageView) findViewById(R.id.iv_title_back);
        backImage.setOnClickListener(this);

        avatarImage = (ImageView) findViewById(R.id.iv_orderinfo_touxiang);
        phoneImage = (ImageView) findViewById(R.id.iv_orderinfo_phone);
        phoneImage.setOnClickListener(this);
        nameText = (TextView) findViewById(R.id.tv_orderinfo_name);// 乘客姓名
        overseaContactText = (TextView) findViewById(R.id.tv_orderinfo_cellphone);// 海外联系方式

        nameText = (TextView) findViewById(R.id.tv_orderinfo_name);
        dateText = (TextView) findViewById(R.id.tv_orderinfo_nian);
        departAddressText = (TextView) findViewById(R.id.tv_orderinfobao_start);
        departDetailText = (TextView) findViewById(R.id.tv_orderinfobao_start_bu);

        actionButton = (TextView) findViewById(R.id.tv_orderinfobao_up);
        actionButton.setOnClickListener(this);

        dayText = (TextView) findViewById(R.id.tv_orderinfo_day);

        noticeLayout = (RelativeLayout) findViewById(R.id.rl_orderinfobao_xuzhi);
        noticeLayout.setOnClickListener(this);

        // A stored "1" means arrival was already reported for this order, so the button goes
        // straight to the start step; a missing key reads as "" and gives the arrival step.
        if (getConfigPrefs().getString(orderId, "").equals("1")) {
            actionButton.setText("开始服务");
        } else {
            actionButton.setText("我已到达");
        }

        mapWebView = (WebView) findViewById(R.id.webview_orderinfobao);
        WebSettings settings = mapWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Links are handled here so the map page cannot navigate the WebView away from local
        // content.
        mapWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("file:///android_asset/")) {
                    view.loadUrl(url);
                }
                // Returning true tells the WebView not to load the URL itself, so any URL that is
                // not an app asset is dropped.
                return true;
            }
        });

        carTypeText = (TextView) findViewById(R.id.tv_order_info_bao_two_carname);
        seatText = (TextView) findViewById(R.id.tv_order_info_bao_two_seat);
        boxText = (TextView) findViewById(R.id.tv_order_info_bao_two_box);

        detailScrollView = (ScrollView) findViewById(R.id.scrollview_orderinfobao_two);

        remarkText = (TextView) findViewById(R.id.tv_orderinfo_bao_remark);

        tracksText = (TextView) findViewById(R.id.tv_order_info_four_orderTracks);

        tracksLayout = (RelativeLayout) findViewById(R.id.rl_order_info_four_orderTracks);
        tracksLayout.setOnClickListener(this);

        arrowImage = (ImageView) findViewById(R.id.iv_order_info_four_2);

        orderIdText = (TextView) findViewById(R.id.tv_order_info_four_id);

        copyText = (TextView) findViewById(R.id.tv_order_info_four_copy);
        copyText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_back:
                finish();
                break;

            case R.id.iv_orderinfo_phone:// 电话图标
                Intent dialIntent = new Intent();
                dialIntent.setAction(Intent.ACTION_DIAL);
                dialIntent.setData(Uri.parse("tel:" + passengerPhone));
                startActivity(dialIntent);
                break;

            case R.id.rl_order_info_four_orderTracks:
                toggleTracks();
                break;

            case R.id.tv_order_info_four_copy:// 复制
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setPrimaryClip(ClipData.newPlainText("id", orderId));
                ToastUtils.show(OrderInfoBaoActivity.this, "已成功复制到粘贴板");
                break;

            case R.id.rl_orderinfobao_xuzhi:// 需知
                Intent noticeIntent = new Intent(this, DriverNoticeActivity.class);
                noticeIntent.putExtra("productId", productId);
                noticeIntent.putExtra("id", orderId);
                startActivity(noticeIntent);
                break;

            case R.id.tv_orderinfobao_up:// 我已到达、开始服务
                AskDialog askDialog = new AskDialog(OrderInfoBaoActivity.this);
                // The comparison uses the exact button texts set in initViews and the arrive
                // callbacks; a text that matches neither still shows an unconfigured dialog.
                if (actionButton.getText().toString().equals("我已到达")) {
                    askDialog.setLeftText("取消");
                    askDialog.setRightText("确定");
                    askDialog.setTitle("确认到达包车地点吗?");
                    askDialog.setOnResultListener(new AskDialog.OnResultListener() {
                        @Override
                        public void onResult(int result) {
                            // A result of 1 is the only value that proceeds; any other result just
                            // leaves the dialog.
                            if (result == 1) {
                                if (days == 999) {// 半日包车
                                    arriveAirport();
                                } else {// 一日包车、多日包车
                                    arriveDaily();
                                }
                            }
                        }
                    });
                } else if (actionButton.getText().toString().equals("开始服务")) {
                    askDialog.setLeftText("未上车");
                    askDialog.setRightText("已上车");
                    askDialog.setTitle("请确认乘客是否已上车?");
                    askDialog.setOnResultListener(new AskDialog.OnResultListener() {
                        @Override
                        public void onResult(int result) {
                            if (result == 1) {
                                if (days == 999) {// 半日包车
                                    // The start time is stored under orderId + "_time" before the
                                    // request is sent, so it is recorded even if the start request
                                    // fails.
                                    long time = System.currentTimeMillis();
                                    getConfigPrefs().edit().putLong(orderId + "_time", time).commit();

                                    startAirportService();
                                } else {// 一日包车、多日包车
                                    long time = System.currentTimeMillis();
                                    getConfigPrefs().edit().putLong(orderId + "_time", time).commit();

                                    startDailyOrder();
                                }
                            }
                        }
                    });
                }
                askDialog.show();
                break;
        }
    }

    /**
     * 创建GoogleApiClient实例
     */
    private void buildGoogleApiClient() {
        // This activity receives both the connected and the failed callbacks; only
        // LocationServices is added.
        googleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
    }

    /**
     * 连接Google API
     */
    private void connectGoogleApi() {
        googleApiClient.connect();
    }

    /**
     * GoogleApiClient连接状态的回调接口
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Takes one last known location per connection and does not subscribe to updates; it can
        // be null when the device has no recent fix, and the current coordinates then keep their
        // old values.
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        if (lastLocation != null) {
            Log.e(OrderInfoActivity.class.getSimpleName(), lastLocation.getLatitude() + "-----" + lastLocation.getLongitude());
            currentLat = lastLocation.getLatitude();
            currentLng = lastLocation.getLongitude();

            if (currentLat != 0 && currentLng != 0) {
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * 收缩、展开订单行程
     */
    private void toggleTracks() {
        // Stopping a running animation first means getHeight returns the height reached so far, so
        // a second tap mid-animation continues from there.
        tracksText.clearAnimation();
        final int originHeight = tracksText.getHeight();
        // After the flip, true means shrinking to collapsedLines and false means growing to the
        // full line count.
        tracksExpanded = !tracksExpanded;
        final int deltaHeight;
        if (tracksExpanded) {
            // Example: line height 40 px, full height 200 px, collapsedLines 1 gives a delta of 40
            // - 200 = -160, so the text shrinks back to one line.
            deltaHeight = tracksText.getLineHeight() * collapsedLines - originHeight;
            RotateAnimation rotateAnimation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(350);
            rotateAnimation.setFillAfter(true);
            arrowImage.startAnimation(rotateAnimation);
        } else {
            // Example: line height 40 px and 5 lines with the text at one line (40 px) gives 200 -
            // 40 = 160; halfway through, the height is 40 + 160 * 0.5 = 120 px.
            deltaHeight = tracksText.getLineHeight() * tracksText.getLineCount() - originHeight;
            RotateAnimation rotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(350);
            rotateAnimation.setFillAfter(true);
            arrowImage.startAnimation(rotateAnimation);
        }
        // A custom animation that changes the real view height on each frame, so the layout below
        // moves with it, while the arrow rotates in parallel for the same 350 ms.
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                tracksText.setHeight((int) (originHeight + deltaHeight * interpolatedTime));
            }
        };
        animation.setDuration(350);
        tracksText.startAnimation(animation);
    }

    /**
     * 获取待服务订单详情
     */
    private void loadOrderInfo() {
        // Fills every detail view from the order's data object; onError does nothing, so after a
        // failed load the views keep their layout defaults.
        BaseApiRequest request = new BaseApiRequest() {
            @Override
            public void onError() {
            }

            @Override
            public void onSuccess(JSONObject resultObj) {
                JSONObject jsonObject = resultObj.optJSONObject("data");
                overseaContactPhone = jsonObject.optString("overseaContactPhone");
                passengerPhone = jsonObject.optString("passengerCellphone");
                productId = jsonObject.optInt("productId");
                nameText.setText(jsonObject.optString("passengerName"));
                // optString returns "" for a missing key, so a missing or empty overseas number
                // shows "无".
                if (overseaContactPhone.equals("")) {
                    overseaContactText.setText("海外联系方式: 无");
                } else {
                    overseaContactText.setText("海外联系方式: " + overseaContactPhone);
                }
                dateText.setText(TimeUtils.formatMonthDayWeekTime(jsonObject.optString("expectStartDate")));
                departAddressText.setText(jsonObject.optString("departAddress"));
                departDetailText.setText(jsonObject.optString("departAddressDetail"));
                days = jsonObject.optInt("day");
                departLng = jsonObject.optDouble("departLng");
                departLat = jsonObject.optDouble("departLat");

                if (days == 999) {// 半日包车
                    dayText.setText("半日包车");
                } else {// 一日包车、多日包车
                    dayText.setText(days + "日包车");
                }

                JSONObject orderDayDetails = jsonObject.optJSONObject("orderDayDetails");
                // Only the key count is kept; the contents of orderDayDetails are not read here.
                dayDetailCount = orderDayDetails.length();

                // The interface is registered before the page loads so the map script can read the
                // departure coordinates through JSInterface.
                MapJsInterface jsInterface = new MapJsInterface(mapWebView, departLat, departLng);
                mapWebView.addJavascriptInterface(jsInterface, "JSInterface");
                mapWebView.loadUrl("file:///android_asset/jsdisplaymap.html");

                carTypeText.setText(jsonObject.optString("carTypeName"));
                seatText.setText("X " + jsonObject.optString("seatDesc"));
                boxText.setText("X " + jsonObject.optString("boxDesc"));

                // The details are shown only once the order data has been applied to the views.
                detailScrollView.setVisibility(View.VISIBLE);

                if (jsonObject.optString("remark").equals("")) {
                    remarkText.setText("无");
                } else {
                    remarkText.setText(jsonObject.optString("remark"));
                }

                JSONArray orderTracksArray = jsonObject.optJSONArray("orderTracks");
                if (orderTracksArray.length() > 0) {
                    tracksLayout.setVisibility(View.VISIBLE);
                    for (int i = 0; i < jsonObject.optJSONArray("orderTracks").length(); i++) {
                        JSONArray jsonArray = jsonObject.optJSONArray("orderTracks");
                        tracksBuffer.append(jsonArray.opt(i).toString());
                        // A newline goes between entries but not after the last, for example
                        // ["A","B","C"] gives "A\nB\nC".
                        if (jsonArray.length() > 1 && i + 1 != jsonArray.length()) {
                            tracksBuffer.append("\n");
                        }
                    }
                    tracksText.setText(tracksBuffer.toString());
                    // The tracks start collapsed to collapsedLines lines, matching the initial
                    // tracksExpanded value as used by toggleTracks.
                    tracksText.setHeight(tracksText.getLineHeight() * collapsedLines);
                } else {
                    tracksLayout.setVisibility(View.GONE);
                }
                orderIdText.setText("订单号 " + jsonObject.optString("id"));
            }
        };
        // The tag holds the endpoint, and the token from the "config" prefs is sent as the auth
        // token; every request in this class is built the same way.
        request.setTag("https://api.example/intercar-driver-api/api/v1.0/order/list/info");
        SharedPreferences sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);
        String authToken = sharedPreferences.getString("token", "");
        request.setAuthToken(authToken);
        request.addHeader("id", orderId);
        request.execute(this, true);
    }

    /**
     * 半日包车：我已到达
     */
    private void arriveAirport() {
        // Both callbacks store the arrival flag and switch the button, so the driver reaches the
        // start step even when this request fails; error toasts are turned off.
        BaseApiRequest request = new BaseApiRequest() {
            @Override
            public void onError() {
                getConfigPrefs().edit().putString(orderId, "1").commit();
                actionButton.setText("开始服务");
            }

            @Override
            public void onSuccess(JSONObject resultObj) {
                getConfigPrefs().edit().putString(orderId, "1").commit();

                actionButton.setText("开始服务");
            }
        };
        // Half-day orders use the airport arrive endpoint; daily ones use arriveDaily.
        request.setTag("https://api.example/intercar-driver-api/api/v1.0/order/airport/arrive");
        SharedPreferences sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);
        String authToken = sharedPreferences.getString("token", "");
        request.setAuthToken(authToken);
        request.addHeader("id", orderId);
        request.addHeader("lat", currentLat + "");
        request.addHeader("lng", currentLng + "");
        request.setShowErrorToast(false);

        request.execute(this, true);
    }

    /**
     * 半日包车：开始服务
     */
    private void startAirportService() {
        // Only success moves on: it opens the in-service screen for this order and finishes this
        // one, while a failure leaves the driver on the start step.
        BaseApiRequest request = new BaseApiRequest() {
            @Override
            public void onError() {
            }

            @Override
            public void onSuccess(JSONObject resultObj) {
                Intent intent = new Intent(OrderInfoBaoActivity.this, OrderServiceBaoActivity.class);
                intent.putExtra("id", orderId);
                startActivity(intent);
                finish();
            }
        };
        request.setTag("https://api.example/intercar-driver-api/api/v1.0/order/airport/start");
        SharedPreferences sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);
        String authToken = sharedPreferences.getString("token", "");
        request.setAuthToken(authToken);
        request.addHeader("id", orderId);
        request.addHeader("lat", currentLat + "");
        request.addHeader("lng", currentLng + "");
        request.execute(this, true);
    }

    /**
     * 一日包车、多日包车：我已到达
     */
    private void arriveDaily() {
        // Same flow as arriveAirport but against the daily arrive endpoint: the flag and the
        // button change whether the request succeeds or fails.
        BaseApiRequest request = new BaseApiRequest() {
            @Override
            public void onError() {
                getConfigPrefs().edit().putString(orderId, "1").commit();
                actionButton.setText("开始服务");
            }

            @Override
            public void onSuccess(JSONObject resultObj) {
                getConfigPrefs().edit().putString(orderId, "1").commit();

                actionButton.setText("开始服务");
            }
        };
        request.setTag("https://api.example/intercar-driver-api/api/v1.0/order/daily/arrive");
        SharedPreferences sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);
        String authToken = sharedPreferences.getString("token", "");
        request.setAuthToken(authToken);
        request.addHeader("id", orderId);
        request.addHeader("lat", currentLat + "");
        request.addHeader("lng", currentLng + "");
        request.setShowErrorToast(false);

        request.execute(this, true);
    }

    /**
     * 一日包车、多日包车：开始服务
     */
    private void startDailyOrder() {
        // On success it opens the in-service screen and finishes; on error nothing changes, so the
        // start step can be tried again.
        BaseApiRequest request = new BaseApiRequest() {
            @Override
            public void onError() {
            }

            @Override
            public void onSuccess(JSONObject resultObj) {
                Intent intent = new Intent(OrderInfoBaoActivity.this, OrderServiceBaoActivity.class);
                intent.putExtra("id", orderId);
                startActivity(intent);
                finish();
            }
        };
        request.setTag("https://api.example/intercar-driver-api/api/v1.0/order/daily/start");
        SharedPreferences sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);
        String authToken = sharedPreferences.getString("token", "");
        request.setAuthToken(authToken);
        request.addHeader("id", orderId);
        request.addHeader("lat", currentLat + "");
        request.addHeader("lng", currentLng + "");
        // A one-day order always sends day 1; for other orders the day is the orderDayDetails key
        // count plus one, for example 2 keys give "3".
        if (days == 1) {
            request.addHeader("day", days + "");
        } else {
            request.addHeader("day", (dayDetailCount + 1) + "");
        }
        // The start date is sent as the device's current epoch milliseconds, taken separately from
        // the start time stored in prefs in onClick.
        request.addHeader("startDate", System.currentTimeMillis() + "");
        request.execute(this, true);
    }
}
