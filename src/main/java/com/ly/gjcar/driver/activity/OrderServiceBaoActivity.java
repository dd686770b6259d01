/*
 * Shows the driver a day-chartered order that is under way. The screen has a clock from the
 * current service day's start, the distance from that day's departure point to the latest fix, and
 * a button that ends the day's service. onCreate reads the order id and requests the order info.
 * Product 11 is treated as a half day whose start and departure come from the top of the reply,
 * while other products take them from the entry for the last day in orderDayDetails. onResume
 * connects the location client when location is on, every 66th clock tick uploads the stored
 * coordinates, and finishing calls the airport endpoint for product 11 and the daily endpoint
 * otherwise.
 */
package com.ly.gjcar.driver.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.dialog.AskDialog;
import com.ly.gjcar.driver.utils.BaseApiRequest;
import com.ly.gjcar.driver.utils.DistanceUtils;

import org.json.JSONObject;

public class OrderServiceBaoActivity extends LocationBaseActivity implements View.OnClickListener
,GoogleApiClient.ConnectionCallbacks
{


    private RelativeLayout titleBackLayout;
    private ImageView orderImage;
    private TextView titleView;
    private Chronometer timer;
    private TextView kilosView;
    /**
     * Start of the current service day in epoch milliseconds. It is 0 until the order info
     * arrives, or when that day's entry is missing.
     */
    private long startDate;
    private String orderId;
    private TextView finishButton;

    /**
     * Chronometer ticks counted since the last upload; reset to 0 when the count reaches 66.
     */
    private int tickCount = 0;
    /**
     * Coordinates of the last fix read in onConnected, sent by the periodic upload and by both
     * finish requests; 0 until a fix has been read.
     */
    private double latitude = 0;
    private double longitude = 0;

    /**
     * Departure point of the current service day; a latitude of 0 makes onConnected skip the
     * distance.
     */
    private double departLat = 0;
    private double departLng = 0;
    /**
     * Whole kilometres from the day's departure point to the latest fix, truncated by the int cast
     * and computed from those two points only.
     */
    private int kilos = 0;

    private GoogleApiClient apiClient;

    private Location lastLocation;

    /**
     * Number of entries in orderDayDetails, used as the current day number in the button label,
     * the lookup key and the daily finish request. It stays 0 for product 11.
     */
    private int dayCount;
    /**
     * Product code from the order info; 11 selects the half-day display and the airport finish
     * path.
     */
    private int productId;
    private RelativeLayout noticeLayout;
    private RelativeLayout detailLayout;

    private TextView allDayView;
    private TextView dayCountView;
    /**
     * Whole minutes from startDate to the moment a finish request is built.
     */
    private int elapsedMinutes = 0;

    /**
     * Builds the location client with this activity as its connection listener. The client is
     * connected later by checkGpsAndConnect, so it must exist before onResume runs.
     */
    private void buildGoogleApiClient() {
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * When location services are off, shows a dialog whose positive button opens the system
     * location settings, and the client is not connected on this pass. Cancel only dismisses, and
     * the check runs again on the next resume.
     */
    private void checkGpsAndConnect(){
        if (!isLocationEnabled()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("定位未打开");
            builder.setMessage("您需要在系统设置中打开GPS定位");
            builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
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

        }else {
            apiClient.connect();
        }
    }

    /**
     * Starts the on-screen clock at the time already elapsed since start and hooks the periodic
     * upload onto its ticks. For example, with now at 1,000,000 ms and start at 940,000 ms, the
     * base is 60 s before the current elapsedRealtime, so the clock shows 01:00. With a start of
     * 0, the clock shows the whole epoch span.
     */
    private void startTimer(long start) {
        long time = System.currentTimeMillis();
        Log.e(getClass().getSimpleName(), "发送定位" + time);
        timer.setBase(SystemClock.elapsedRealtime() - (time-start));
        timer.start();

        timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                tickCount++;
                // A Chronometer ticks about once a second, so a count of 66 gives one upload
                // roughly every 66 seconds.
                if (tickCount == 66) {
                    tickCount = 0;
                    // reconnect() returns before any fix arrives, so the upload below sends the
                    // coordinates stored by an earlier onConnected.
                    apiClient.reconnect();
                    uploadLocation();
                }
            }
        });
    }

    /**
     * Created on the first upload and reused afterwards; each upload sets its tag, token and
     * coordinates again before executing.
     */
    private BaseApiRequest locationUploader;

    /**
     * Fetches the order info for orderId using the stored token. Its reply sets the day display,
     * the finish label, the start time and the departure point, then starts the clock. Until it
     * returns, no clock runs and onConnected shows no distance. onError does nothing.
     */
    private void loadOrderInfo(){
        BaseApiRequest apiRequest = new BaseApiRequest() {
            @Override
            public void onError() {

            }

            @Override
            public void onSuccess(JSONObject json) {
                //startDate,productId,departLat,departLng
                JSONObject data = json.optJSONObject("data");
                productId = data.optInt("productId");
                // A half-day order always counts as day 1, with its start and departure taken from
                // the top-level fields of the reply.
                if(productId == 11){
                    allDayView.setText("包车天数："+"半天");
                    dayCountView.setText("1");
                    startDate = data.optLong("startDate");
                    departLat = data.optDouble("departLat");
                    departLng = data.optDouble("departLng");
                    finishButton.setText("第1天服务结束");
                    startTimer(startDate);
                }else {
                    // For other products the total days come from the "day" field, and the current
                    // day is the number of keys in orderDayDetails.
                    allDayView.setText("包车天数："+data.optString("day")+"天");
                    JSONObject dayDetails = data.optJSONObject("orderDayDetails");
                    dayCount = dayDetails.length();
                    dayCountView.setText(String.valueOf(dayCount));
                    finishButton.setText("第"+dayCount+"天服务结束");
                    // Entries are keyed by the day number as a string, so three entries lead to a
                    // lookup of key "3", which is taken as the current day.
                    JSONObject lastObj = (JSONObject) dayDetails.opt(""+dayCount);
                    // With no entry under that key, the timer counts from 0 and the 0 departure
                    // point leaves the distance unmeasured.
                    if(lastObj == null){
                        startDate = 0;
                        departLat = 0;
                        departLng = 0;
                    }else{
                        // A missing startDate falls back to 0 through the explicit default.
                        startDate = lastObj.optLong("startDate",0);
                        departLat = lastObj.optDouble("startLat");
                        departLng = lastObj.optDouble("startLng");
                    }
                    startTimer(startDate);
                }
            }
        };
        apiRequest.setTag("https://api.example/intercar-driver-api/api/v1.0/order/list/info");
        apiRequest.setAuthToken(getConfigPrefs().getString("token", ""));
        apiRequest.addHeader("id",orderId);

        apiRequest.execute(this,true);
    }

    /**
     * Ends the current service day on the daily finish endpoint. It sends the coordinates, the
     * distance, the minutes since the day's start, the current time as finishDate and the day
     * number. On success it sets order_change to 1 and closes this screen. Unlike
     * finishAirportOrder, it does not remove the orderId preference or open a finish screen.
     */
    private void finishDailyOrder(){
        // Integer division gives whole minutes; for example, 3,659,000 ms gives 3,659 s and then
        // 60 minutes.
        elapsedMinutes = (int) ((System.currentTimeMillis()-startDate)/1000/60);

        BaseApiRequest apiRequest = new BaseApiRequest() {
            @Override
            public void onError() {

            }

            @Override
            public void onSuccess(JSONObject json) {
                getConfigPrefs().edit().putInt("order_change",1).commit();
                OrderServiceBaoActivity.this.finish();
            }
        };
        apiRequest.setTag("https://api.example/intercar-driver-api/api/v1.0/order/daily/finish");
        apiRequest.setAuthToken(getConfigPrefs().getString("token", ""));
        apiRequest.addHeader("id",orderId);
        apiRequest.addHeader("lat",""+latitude);
        apiRequest.addHeader("lng",""+longitude);

        apiRequest.addHeader("kilos",""+ kilos);
        apiRequest.addHeader("minutes",""+elapsedMinutes);
        apiRequest.addHeader("finishDate",""+System.currentTimeMillis());
        apiRequest.addHeader("day",String.valueOf(dayCount));

        apiRequest.execute(this, true);
    }

    /**
     * Used for product 11. It closes the order on the airport finish endpoint and, on success,
     * removes the orderId preference, sets order_change to 1, opens OrderFinishBaoActivity with
     * the id and closes this screen.
     */
    private void finishAirportOrder(){
        elapsedMinutes = (int) ((System.currentTimeMillis()-startDate)/1000/60);
        BaseApiRequest apiRequest = new BaseApiRequest() {
            @Override
            public void onError() {

            }

            @Override
            public void onSuccess(JSONObject json) {
                getConfigPrefs().edit().remove(orderId).commit();
                getConfigPrefs().edit().putInt("order_change",1).commit();

                Intent intent = new Intent(OrderServiceBaoActivity.this, OrderFinishBaoActivity.class);
                intent.putExtra("id",orderId);
                startActivity(intent);
                OrderServiceBaoActivity.this.finish();
            }
        };
        apiRequest.setTag("https://api.example/intercar-driver-api/api/v1.0/order/airport/finish");
        apiRequest.setAuthToken(getConfigPrefs().getString("token", ""));
        apiRequest.addHeader("id",orderId);
        apiRequest.addHeader("lat",""+latitude);
        apiRequest.addHeader("lng",""+longitude);

        apiRequest.addHeader("kilos",""+ kilos);
        apiRequest.addHeader("minutes",""+elapsedMinutes);

        apiRequest.execute(this, true);
    }

    /**
     * Sends the stored latitude and longitude to the driver location endpoint with error toasts
     * turned off, using the coordinates from the latest onConnected, or 0 if none has arrived.
     */
    private void uploadLocation(){
        if(locationUploader == null){
            locationUploader = new BaseApiRequest() {
                @Override
                public void onError() {

                }

                @Override
                public void onSuccess(JSONObject json) {
                    Log.e(OrderServiceBaoActivity.this.getClass().getSimpleName(), "上传位置成功");
                }
            };
        }
        locationUploader.setTag("https://api.example/intercar-driver-api/api/v1.0/driver/location");
        locationUploader.setAuthToken(getConfigPrefs().getString("token", ""));
        locationUploader.addHeader("lat",""+latitude);
        locationUploader.addHeader("lng",""+longitude);

        locationUploader.setShowErrorToast(false);
        locationUploader.execute(this,false);
    }

    /**
     * Binds the views, including the two day-count labels, and makes this activity the click
     * listener for the back, finish, notice and detail views.
     */
    @Override
    protected void initViews() {
        titleBackLayout = (RelativeLayout) findViewById(R.id.rl_title_black);
        orderImage = (ImageView) this.findViewById(R.id.iv_order_service_1);
        titleBackLayout.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title_content);
        titleView.setText(R.string.ly_order_service_title);

        finishButton = (TextView) findViewById(R.id.tv_order_service_finish);
        finishButton.setOnClickListener(this);
        timer = (Chronometer) findViewById(R.id.tv_order_service_time);
        kilosView = (TextView) findViewById(R.id.tv_order_service_kilos);
        allDayView = (TextView) findViewById(R.id.tv_order_service_bao_allday);
        dayCountView = (TextView) findViewById(R.id.tv_order_service_bao_day);
        noticeLayout = (RelativeLayout) findViewById(R.id.rl_order_service_bao_xuzhi);
        noticeLayout.setOnClickListener(this);
        detailLayout = (RelativeLayout) findViewById(R.id.rl_order_bao_service_xiangq);
        detailLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_title_black:

                finish();
                break;
            case R.id.tv_order_service_finish:
                AskDialog askDialog = new AskDialog(this);
                askDialog.setTitle("请与乘客确认行程是否无误?");
                askDialog.setLeftText("尚未确认");
                askDialog.setRightText("已经确认");
                askDialog.setOnResultListener(new AskDialog.OnResultListener() {
                    @Override
                    public void onResult(int selected) {
                        // Only a dialog result of 1 finishes; product 11 goes to the airport
                        // endpoint and every other product goes to the daily one.
                        if(selected==1){
                            if(productId == 11){
                                finishAirportOrder();
                            }else {
                                finishDailyOrder();
                            }
                        }
                    }
                });
                askDialog.show();
                break;
            case R.id.rl_order_bao_service_xiangq:
                // The detail screen gets the order id and a tag of 1.
                Intent detailIntent = new Intent(this,OrderInfoAllActivity.class);
                detailIntent.putExtra("id",orderId);
                detailIntent.putExtra("tag",1);
                startActivity(detailIntent);
                break;
            case R.id.rl_order_service_bao_xuzhi:
                // The notice screen gets the product code as well as the order id.
                Intent noticeIntent = new Intent(this,DriverNoticeActivity.class);
                noticeIntent.putExtra("productId",productId);
                noticeIntent.putExtra("id",orderId);
                startActivity(noticeIntent);
                break;
        }

    }

    /**
     * Reads the fused provider's last known location instead of requesting updates, so each
     * connect or reconnect yields at most one fix. A null fix keeps the previous coordinates and
     * distance.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        if (lastLocation != null) {

            latitude = lastLocation.getLatitude();

            longitude = lastLocation.getLongitude();

            // A 0 latitude or longitude is treated as no fix, and a 0 departure latitude as no
            // order info yet; either skips the distance update.
            if(longitude !=0 && latitude !=0 && departLat !=0){
                // Longitude is passed before latitude for both points.
                kilos = (int) DistanceUtils.getDistance(departLng,departLat,longitude,latitude);
                kilosView.setText(kilos+"km");
            }
        }

    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * initViews must run before loadOrderInfo because the reply writes to the day labels and the
     * finish button, and buildGoogleApiClient must run before onResume uses apiClient.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_service_bao_activity);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        orderId = getIntent().getStringExtra("id");
        initViews();
        buildGoogleApiClient();
        loadOrderInfo();

    }

    /**
     * Stops the clock so no more ticks trigger uploads, disconnects the location client and clears
     * the keep-screen-on flag set in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.stop();
        apiClient.disconnect();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Runs on every resume, so the location check and the connect repeat each time the screen
     * returns to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkGpsAndConnect();
    }
}
