/*
 * Shows the detail screen for one order awaiting service, picked by the "id" intent extra, and
 * moves the driver through two steps: marking arrival, then starting service. onCreate binds the
 * views, asks the server for the order details and builds a Google location client. onResume
 * connects that client when location is on, and onConnected stores the last known coordinates that
 * the arrival and start requests send as headers. Arrival is remembered in the config preferences
 * under the order id, so the bottom button's label decides which confirmation dialog a tap opens.
 * Order tracks are joined into one text view, which toggleOrderTracks animates between a one-line
 * height and its full height.
 */
package com.ly.gjcar.driver.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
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
 * 待服务详情
 */
public class OrderInfoActivity extends LocationBaseActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private TextView titleText;// 标题栏
    private ImageView backImage;// 标题栏返回按钮
    private GoogleApiClient googleApiClient;
    private String orderId;// 订单id
    /**
     * Stays 0.0 until onConnected gets a non-null last location; arriveAtAirport and
     * startAirportService send whatever value is stored when they run.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    private String passengerPhone;
    private String overseaPhone;
    /**
     * Set from the order info response. Value 1 selects the pickup (接机) icon and destination
     * supplement; value 2 selects the drop-off (送机) icon and origin supplement. Any value other
     * than 1 gets the drop-off arrival dialog title.
     */
    private int productId;
    private String departAddress;
    private String arriveAddress;
    /**
     * Read with optDouble, so a missing key gives NaN rather than 0. Passed to MapJsInterface when
     * the map page is loaded.
     */
    private double departLat;
    private double departLng;
    private double arriveLat;
    private double arriveLng;

    private ImageView avatarImage;// 头像图片
    private ImageView phoneImage;// 拨打电话按钮
    private TextView passengerNameText;// 乘客姓名
    private TextView cellphoneText;// 乘客联系方式
    private TextView dateText;// 乘车日期
    private TextView dataText;// 乘车日期
    private TextView departAddressText;// 起点
    private TextView arriveAddressText;// 终点
    private LinearLayout startBuLayout;// 起点补
    private LinearLayout endBuLayout;// 终点补
    private LinearLayout songDianLayout;// 送机订单
    private LinearLayout jieDianLayout;// 接机订单
    private ImageView statusImage;// 订单状态标志
    private TextView startBuText;// 起点补
    private TextView endBuText;// 终点补
    private TextView actionButton;// 底部按钮
    private RelativeLayout noticeLayout;// 驾驶员须知

    private LinearLayout webViewContainer;// 容器
    private WebView mapWebView;// 地图

    private TextView carTypeText;// 车型
    private TextView seatText;// 座
    private TextView boxText;// 箱
    private ScrollView scrollView;// 订单
    private TextView remarkText;// 备注

    private TextView orderTracksText;// 订单轨迹
    private RelativeLayout orderTracksLayout;// 订单轨迹布局
    private ImageView arrowImage;// 箭头图标
    private TextView orderIdText;// 订单号
    private TextView copyButton;// 复制订单按钮

    /**
     * Collects every order track entry, joined by newlines; its text is what the tracks view shows
     * at full height.
     */
    private StringBuffer orderTracksBuffer = new StringBuffer();
    /**
     * Flipped at the start of each toggle. After the flip, true means shrink to lineCount lines
     * and false means grow to the full text height. Starting at true therefore makes the first tap
     * expand the one-line view.
     */
    private boolean expanded = true; // 订单轨迹展开标志位
    /**
     * Collapsed height of the tracks view in lines; used both when the tracks are first shown and
     * when toggling back.
     */
    int lineCount = 1; // 订单轨迹显示缩略时候的行数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orderinfo_two_activity);
        // Read before initViews, because initViews looks up the arrival flag stored under this id.
        // Views must be bound before loadOrderInfo, whose callback fills them, and the client must
        // exist before onResume calls connect.
        orderId = getIntent().getStringExtra("id");
        initViews();
        loadOrderInfo();
        buildGoogleApiClient();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tears down the WebView that initViews created and added to its container, then
        // disconnects the location client that onResume connected.
        mapWebView.removeAllViews();
        mapWebView.destroy();
        mapWebView = null;
        googleApiClient.disconnect();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-checked on every resume. Returning from the settings screen runs this again and
        // connects once location is on.
        if (!isLocationEnabled()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("定位未打开");
            builder.setMessage("您需要在系统设置中打开GPS定位");

            builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // Opens the system location settings; the check is repeated when this screen
                    // resumes.
                    startActivityForResult(intent, 0);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } else {
            connectGoogleApi();
        }
    }

    protected void initViews() {
        titleText = (TextView) findViewById(R.id.tv_title_content);
        titleText.setText(R.string.ly_orderinfo_daifuwu);

        backImage = (ImageView) findViewById(R.id.iv_title_back);
        backImage.setOnClickListener(this);

        // 头像
        avatarImage = (ImageView) findViewById(R.id.iv_orderinfo_touxiang);
        // 打电话
        phoneImage = (ImageView) findViewById(R.id.iv_orderinfo_phone);
        phoneImage.setOnClickListener(this);
        // ========联系方式======
        passengerNameText = (TextView) findViewById(R.id.tv_orderinfo_name);
        cellphoneText = (TextView) findViewById(R.id.tv_orderinfo_cellphone);
        // ===================
        passengerNameText = (TextView) findViewById(R.id.tv_orderinfo_name);
        cellphoneText = (TextView) findViewById(R.id.tv_orderinfo_cellphone);
        // 乘车日期
        dateText = (TextView) findViewById(R.id.tv_orderinfo_nian);
        dataText = (TextView) findViewById(R.id.tv_orderinfo_data);
        // ========接送信息====
        // 起点
        departAddressText = (TextView) findViewById(R.id.tv_orderinfo_start);
        // 终点
        arriveAddressText = (TextView) findViewById(R.id.tv_orderinfo_end);
        // 起点
        startBuLayout = (LinearLayout) findViewById(R.id.ll_orderinfo_start_bu);
        // 终点
        endBuLayout = (LinearLayout) findViewById(R.id.ll_orderinfo_end_bu);
        // 送机补充
        songDianLayout = (LinearLayout) findViewById(R.id.ll_orderinfo_song_dian);
        // 接机补充
        jieDianLayout = (LinearLayout) findViewById(R.id.ll_orderinfo_jie_dian);
        // 订单状态
        statusImage = (ImageView) findViewById(R.id.iv_orderinfo_status);
        // 地址补充
        startBuText = (TextView) findViewById(R.id.tv_orderinfo_start_bu);
        endBuText = (TextView) findViewById(R.id.tv_orderinfo_end_bu);
        // ===================
        // 底部功能键
        actionButton = (TextView) findViewById(R.id.tv_orderinfo_up);
        actionButton.setOnClickListener(this);

        // 驾驶员须知
        noticeLayout = (RelativeLayout) findViewById(R.id.rl_orderinfo_xuzhi);
        noticeLayout.setOnClickListener(this);

        // 底部功能按钮 根据订单是否已到达设置文本内容
        if (getConfigPrefs().getString(orderId, "").equals("1")) {
            actionButton.setText("开始服务");
        } else {
            actionButton.setText("我已到达");
        }

        // 获取容器
        webViewContainer = (LinearLayout) findViewById(R.id.rl_webview);
        LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The map WebView is built in code with match-parent size and added to the rl_webview
        // container, rather than taken from the layout.
        mapWebView = new WebView(getApplicationContext());
        mapWebView.setLayoutParams(webViewParams);
        webViewContainer.addView(mapWebView);
        // JavaScript is needed for the asset map page, which talks to the JSInterface bridge
        // registered in onSuccess.
        mapWebView.getSettings().setJavaScriptEnabled(true);
        mapWebView.getSettings().setUseWideViewPort(true);
        mapWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the app's own asset pages open inside this WebView; returning true drops any
                // other link.
                if (url.startsWith("file:///android_asset/")) {
                    view.loadUrl(url); // 使用当前webview处理跳转
                }
                return true; // true表示此事件在此处被处理，不需要再广播
            }
        });

        // 订单信息
        // 车型
        carTypeText = (TextView) findViewById(R.id.tv_order_info_two_carname);
        // 座位
        seatText = (TextView) findViewById(R.id.tv_order_info_two_seat);
        // 箱
        boxText = (TextView) findViewById(R.id.tv_order_info_two_box);
        scrollView = (ScrollView) findViewById(R.id.scrollview_orderinfo_two);
        remarkText = (TextView) findViewById(R.id.tv_orderinfo_remark);
        orderTracksText = (TextView) findViewById(R.id.tv_order_info_four_orderTracks);
        orderTracksLayout = (RelativeLayout) findViewById(R.id.rl_order_info_four_orderTracks);
        orderTracksLayout.setOnClickListener(this);
        // 对应右侧向下箭头图标
        arrowImage = (ImageView) findViewById(R.id.iv_order_info_four_2);
        // 订单号
        orderIdText = (TextView) findViewById(R.id.tv_order_info_four_id);
        // 复制按钮
        copyButton = (TextView) findViewById(R.id.tv_order_info_four_copy);
        copyButton.setOnClickListener(this);
    }

    private void connectGoogleApi() {
        // The outcome arrives through onConnected or onConnectionFailed.
        googleApiClient.connect();
    }

    private void buildGoogleApiClient() {
        // Registers this activity for both connection callbacks and adds the fused location API
        // that onConnected reads from.
        googleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API)
                .build();
    }

    /**
     * 加载订单
     */
    private void loadOrderInfo() {

        // onSuccess reads the "data" object, fills the views and stores the phones, coordinates
        // and productId that onClick and the map use later.
        BaseApiRequest request = new BaseApiRequest() {

            @Override
            public void onSuccess(JSONObject response) {
                JSONObject jsonObject = response.optJSONObject("data");
                overseaPhone = jsonObject.optString("overseaContactPhone");
                passengerPhone = jsonObject.optString("passengerCellphone");
                passengerNameText.setText(jsonObject.optString("passengerName"));
                // optString returns "" for a missing key, so an order without an overseas number
                // shows "无" (none).
                if (overseaPhone.equals("")) {
                    cellphoneText.setText("海外联系方式: " + "无");
                } else {
                    cellphoneText.setText("海外联系方式: " + overseaPhone);
                }

                dateText.setText(TimeUtils.formatMonthDayWeekTime(jsonObject.optString("expectStartDate")));
                // The label adds the flight number after two spaces; the departAddress field keeps
                // the bare address.
                departAddressText.setText(jsonObject.optString("departAddress") + "  " + jsonObject.optString("flightNumber"));
                arriveAddressText.setText(jsonObject.optString("arriveAddress"));
                productId = jsonObject.optInt("productId");
                departLng = jsonObject.optDouble("departLng");
                departLat = jsonObject.optDouble("departLat");
                arriveLng = jsonObject.optDouble("arriveLng");
                arriveLat = jsonObject.optDouble("arriveLat");
                departAddress = jsonObject.optString("departAddress");
                arriveAddress = jsonObject.optString("arriveAddress");

                if (productId == 1) {
                    statusImage.setImageDrawable(getResources().getDrawable(R.drawable.ly_item_order_jie));
                    endBuLayout.setVisibility(View.VISIBLE);
                    jieDianLayout.setVisibility(View.VISIBLE);
                    endBuText.setText(jsonObject.optString("arriveAddressDetail"));
                } else if (productId == 2) {
                    statusImage.setImageDrawable(getResources().getDrawable(R.drawable.ly_item_order_song));
                    startBuLayout.setVisibility(View.VISIBLE);
                    songDianLayout.setVisibility(View.VISIBLE);
                    startBuText.setText(jsonObject.optString("departAddressDetail"));
                }

                // 在activity中创建实例
                MapJsInterface mapJsInterface = new MapJsInterface(mapWebView, departLat, departLng, arriveLat, arriveLng);
                // 使用addJavascriptInterface（）方法建立桥梁
                mapWebView.addJavascriptInterface(mapJsInterface, "JSInterface");
                mapWebView.loadUrl("file:///android_asset/jsdisplaymap.html");

                carTypeText.setText(jsonObject.optString("carTypeName", ""));
                seatText.setText("X " + jsonObject.optString("seatDesc", ""));
                boxText.setText("X " + jsonObject.optString("boxDesc", ""));
                // The order details scroll view is made visible only once the data has been bound.
                scrollView.setVisibility(View.VISIBLE);

                if (jsonObject.optString("remark").equals("")) {
                    remarkText.setText("无");
                } else {
                    remarkText.setText(jsonObject.optString("remark"));
                }

                // Example: tracks ["a","b","c"] become "a\nb\nc"; a single entry gets no newline.
                // The view is then cut to lineCount lines.
                if (jsonObject.optJSONArray("orderTracks").length() > 0) {
                    orderTracksLayout.setVisibility(View.VISIBLE);
                    for (int i = 0; i < jsonObject.optJSONArray("orderTracks").length(); i++) {

                        JSONArray jsonArray = jsonObject.optJSONArray("orderTracks");
                        orderTracksBuffer.append(jsonArray.opt(i).toString());
                        // Adds a newline only between entries, never after the last one.
                        if (jsonArray.length() > 1 && i + 1 != jsonArray.length()) {
                            orderTracksBuffer.append("\n");
                        }
                    }
                    orderTracksText.setText(orderTracksBuffer.toString());
                    // Starts collapsed: one line height times lineCount, for example 40 px × 1 =
                    // 40 px.
                    orderTracksText.setHeight(orderTracksText.getLineHeight() * lineCount);
                } else {
                    orderTracksLayout.setVisibility(View.GONE);
                }
                orderIdText.setText("订单号 " + jsonObject.optString("id"));

            }

            @Override
            public void onError() {

            }
        };
        // Tag names the order info endpoint. The auth token comes from the config preferences and
        // the order id travels as a header.
        request.setTag("https://driver-api.example/intercar-driver-api/api/v1.0/order/list/info");
        request.setAuthToken(getSharedPreferences("config", Context.MODE_PRIVATE).getString("token", ""));
        request.addHeader("id", orderId);
        request.execute(this, true);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
        case R.id.iv_title_back:
            finish();
            break;
        case R.id.iv_orderinfo_phone:
            intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            // Dials the passenger cellphone, not the overseas contact number shown on screen.
            intent.setData(Uri.parse("tel:" + passengerPhone));
            startActivity(intent);
            break;
        case R.id.tv_orderinfo_up:
            // 确认弹窗
            final AskDialog askDialog = new AskDialog(this);
            if (actionButton.getText().toString().equals("我已到达")) {
                askDialog.setLeftText("取消");
                askDialog.setRightText("确定");

                if (productId == 1) {
                    askDialog.setTitle("确认到达接机地点吗?");
                } else {
                    askDialog.setTitle("确认到达送机地点吗?");
                }

                askDialog.setOnResultListener(new AskDialog.OnResultListener() {
                    @Override
                    public void onResult(int result) {
                        // Only a result of 1 sends the arrival request; any other result just
                        // closes the dialog.
                        if (result == 1) {
                            arriveAtAirport();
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
                            // 开始计时
                            long timeMillis = System.currentTimeMillis();
                            // The start time is saved under orderId + "_time" before the start
                            // request is sent, so it stays saved whatever that request returns.
                            getConfigPrefs().edit().putLong(orderId + "_time", timeMillis).commit();
                            startAirportService();
                        }
                    }
                });

            }
            askDialog.show();
            break;
        case R.id.rl_orderinfo_xuzhi:
            // The notice screen gets the product type and order id so it can match this order.
            intent = new Intent(OrderInfoActivity.this, DriverNoticeActivity.class);
            intent.putExtra("productId", productId);
            intent.putExtra("id", orderId);
            startActivity(intent);
            break;
        case R.id.rl_order_info_four_orderTracks:
            toggleOrderTracks();
            break;
        case R.id.tv_order_info_four_copy:
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the order id from the intent under the clip label "id".
            ClipData clip = ClipData.newPlainText("id", orderId);
            clipboard.setPrimaryClip(clip);
            ToastUtils.show(this, "已成功复制到粘贴板");
            break;
        default:
            break;
        }
    }

    /**
     * 到达机场
     */
    private void arriveAtAirport() {
        // Success and error both store the arrival flag and switch the label to start service, so
        // the next tap offers the boarding dialog either way.
        BaseApiRequest request = new BaseApiRequest() {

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
        request.setTag("https://driver-api.example/intercar-driver-api/api/v1.0/order/airport/arrive");
        request.setAuthToken(getSharedPreferences("config", Context.MODE_PRIVATE).getString("token", ""));
        request.addHeader("id", orderId);
        // Coordinates go as strings; with no fix yet they are sent as "0.0".
        request.addHeader("lat", "" + latitude);
        request.addHeader("lng", "" + longitude);
        // Keeps a failed arrival request from showing an error toast, since the flow continues as
        // if it had succeeded.
        request.setShowErrorToast(false);
        request.execute(this, true);
    }

    /**
     * 开始服务
     */
    private void startAirportService() {
        BaseApiRequest request = new BaseApiRequest() {

            @Override
            public void onSuccess(JSONObject response) {
                // On success opens the in-service screen for this order and finishes this one, so
                // back does not return here.
                Intent intent = new Intent(OrderInfoActivity.this, OrderServiceActivity.class);
                intent.putExtra("id", orderId);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError() {

            }
        };
        request.setTag("https://driver-api.example/intercar-driver-api/api/v1.0/order/airport/start");
        request.setAuthToken(getSharedPreferences("config", Context.MODE_PRIVATE).getString("token", ""));
        request.addHeader("id", orderId);
        request.addHeader("lat", "" + latitude);
        request.addHeader("lng", "" + longitude);
        request.execute(this, true);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    private Location lastLocation;// 拿到经纬度的核心对象

    @Override
    public void onConnected(Bundle connectionHint) {
        // Read once per connection; a null result leaves the stored coordinates unchanged.
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient); // 拿到了定位的核心对象
        if (lastLocation != null) {
            Log.e(OrderInfoActivity.class.getSimpleName(), lastLocation.getLatitude() + "-----" + lastLocation.getLongitude());
            latitude = lastLocation.getLatitude();
            longitude = lastLocation.getLongitude();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * 切换订单轨迹显示缩略或者详情
     */
    private void toggleOrderTracks() {
        // Stops any running height animation so the height captured next is the real starting
        // point.
        orderTracksText.clearAnimation();
        final int currentHeight = orderTracksText.getHeight();
        final int heightDelta;
        expanded = !expanded;
        if (expanded) {// 展开 180 - 0
            // Shrink example: line height 40, lineCount 1, current 120 gives a delta of -80, so
            // the view goes from 120 to 40.
            heightDelta = (lineCount * orderTracksText.getLineHeight()) - currentHeight;
            // Turns the arrow from 180 to 0 degrees about its centre; fillAfter keeps the final
            // angle once the animation ends.
            RotateAnimation rotate = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(350);
            rotate.setFillAfter(true);
            arrowImage.startAnimation(rotate);
        } else {// 收缩 0 - 180
            // Grow example: line height 40, three text lines, current 40 gives a delta of 80, so
            // the view goes from 40 to 120.
            heightDelta = (orderTracksText.getLineHeight() * orderTracksText.getLineCount()) - currentHeight;
            RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(350);
            rotate.setFillAfter(true);
            arrowImage.startAnimation(rotate);
        }
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Each frame sets the height to start + delta × t, where t runs from 0 to 1 over
                // 350 ms, so the last frame lands exactly on the target.
                orderTracksText.setHeight((int) (currentHeight + heightDelta * interpolatedTime));
            }
        };
        animation.setDuration(350);
        orderTracksText.startAnimation(animation);
    }

}
