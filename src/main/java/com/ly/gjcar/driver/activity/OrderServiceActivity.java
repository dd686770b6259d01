/*
 * Shows the driver an order that is under way. The screen has a clock that runs from the order's
 * start time, the distance from the departure point to the latest location fix, and a button that
 * closes the order on the server. onCreate reads the order id from the launching intent and
 * requests the order info, and the reply sets the start time and departure point and starts the
 * clock. onResume either asks the user to turn location on or connects the location client, and
 * onConnected stores the newest coordinates and distance. Every sixtieth clock tick uploads the
 * stored coordinates, and finishing sends them with the distance and the minutes elapsed.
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

import com.bumptech.glide.Glide;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.dialog.AskDialog;
import com.ly.gjcar.driver.utils.BaseApiRequest;
import com.ly.gjcar.driver.utils.DistanceUtils;

import org.json.JSONObject;

public class OrderServiceActivity extends LocationBaseActivity implements View.OnClickListener
,GoogleApiClient.ConnectionCallbacks
{


    private RelativeLayout titleBackLayout;
    private ImageView orderImage;
    private TextView titleView;
    private Chronometer timer;
    private TextView kilosView;
    /**
     * Order start in epoch milliseconds, taken from the order info. It stays 0 until that reply
     * arrives, and both the clock base and the finish minutes are measured from it.
     */
    private long startDate;
    private String orderId;
    private TextView finishButton;

    /**
     * Chronometer ticks counted since the last upload; reset to 0 when the count reaches 60.
     */
    private int tickCount = 0;
    /**
     * Coordinates of the last fix read in onConnected, sent by both the periodic upload and the
     * finish request; 0 until a fix has been read.
     */
    private double latitude = 0;
    private double longitude = 0;

    /**
     * Departure point from the order info; a departLat of 0 tells onConnected the info has not
     * been loaded yet.
     */
    private double departLat = 0;
    private double departLng = 0;
    /**
     * Whole kilometres between the departure point and the latest fix, truncated by the int cast.
     * It is computed from those two points only and is not summed along the route.
     */
    private int distanceKm = 0;

    private GoogleApiClient apiClient;

    private Location lastLocation;

    /**
     * Product code from the order info; it selects the header image and is passed on to the notice
     * screen.
     */
    private int productId;
    private RelativeLayout noticeLayout;
    private RelativeLayout detailLayout;

    private double estimateKilos;
    /**
     * Whole minutes from startDate to the moment the finish request is built.
     */
    private int elapsedMinutes;




    /**
     * Starts the on-screen clock at the time already elapsed since start and hooks the periodic
     * location upload onto its ticks. Setting the base to now minus the elapsed time makes the
     * display count from the order start. For example, a start 90,000 ms ago puts the base 90 s in
     * the past, so the clock shows 01:30.
     */
    private void startTimer(long start) {
        long time = System.currentTimeMillis() - start;
        Log.e(getClass().getSimpleName(), "pollLoction" + time);
        // The base must be on the elapsedRealtime clock because Chronometer measures against it,
        // while the elapsed span itself comes from wall-clock time.
        timer.setBase(SystemClock.elapsedRealtime() - time);
        timer.start();

        timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                tickCount++;
                // A Chronometer ticks about once a second, so a count of 60 gives roughly one
                // upload a minute.
                if (tickCount == 60) {
                    tickCount = 0;
                    // reconnect() returns before any fix arrives, so the upload below sends the
                    // coordinates stored by an earlier onConnected.
                    apiClient.reconnect();
                    Log.e(OrderServiceActivity.this.getClass().getSimpleName(), "发送定位");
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
     * Fetches the order info for orderId using the stored token. Its reply fills the fields that
     * startTimer, onConnected and the finish request rely on, so the clock does not run and no
     * distance is shown until it returns. onError does nothing and leaves the defaults in place.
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
                // startDate must be in epoch milliseconds, since startTimer and finishAirportOrder
                // both subtract it from System.currentTimeMillis.
                startDate = data.optLong("startDate");
                productId = data.optInt("productId");
                departLat = data.optDouble("departLat");
                departLng = data.optDouble("departLng");

                // Read with optInt, so any fraction is dropped before the value is widened to
                // double.
                estimateKilos = data.optInt("estimateKilos");

                startTimer(startDate);
                // Products 1 and 2 each load their own header image; any other code leaves the
                // image as the layout sets it.
                switch (productId){
                    case 1:
                        Glide
                                .with(OrderServiceActivity.this)
                                .load(R.drawable.ly_orde_service)
                                .centerCrop()
                                .into(orderImage);

                        break;
                    case 2:
                        Glide
                                .with(OrderServiceActivity.this)
                                .load(R.drawable.ly_order_service_s)
                                .centerCrop()
                                .into(orderImage);
                        break;

                }
            }
        };
        apiRequest.setTag("https://api.example/intercar-driver-api/api/v1.0/order/list/info");
        apiRequest.setAuthToken(getConfigPrefs().getString("token", ""));
        apiRequest.addHeader("id",orderId);

        apiRequest.execute(this,true);
    }

    /**
     * When location services are off, shows a dialog whose positive button opens the system
     * location settings, and the client is not connected on this pass. Cancel only dismisses, so
     * no fixes arrive until the next resume. Because this runs from onResume, the check repeats
     * when the user returns from settings.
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
     * Closes the order on the airport finish endpoint with the stored coordinates, distance and
     * elapsed minutes. The minutes use integer division, so 150,000 ms gives 150 s and then 2
     * minutes. On success it removes the preference entry keyed by orderId, sets order_change to
     * 1, opens OrderFinishActivity with the same id and closes this screen. On error nothing
     * changes and the driver can press finish again.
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

                Intent intent = new Intent(OrderServiceActivity.this, OrderFinishActivity.class);
                intent.putExtra("id",orderId);
                startActivity(intent);
                OrderServiceActivity.this.finish();
            }
        };
        apiRequest.setTag("https://api.example/intercar-driver-api/api/v1.0/order/airport/finish");
        apiRequest.setAuthToken(getConfigPrefs().getString("token", ""));
        apiRequest.addHeader("id",orderId);
        apiRequest.addHeader("lat",""+latitude);
        apiRequest.addHeader("lng",""+longitude);

        // The distance last computed in onConnected; it stays 0 until a usable fix comes in
        // after the order info.
        apiRequest.addHeader("kilos",""+ (distanceKm));
        apiRequest.addHeader("minutes",""+elapsedMinutes);

        apiRequest.execute(this, true);
    }

    /**
     * Sends the stored latitude and longitude to the driver location endpoint with error toasts
     * turned off. It is called from the clock tick, so it sends the coordinates from the latest
     * onConnected, or 0 if none has arrived.
     */
    private void uploadLocation(){
        if(locationUploader == null){
            locationUploader = new BaseApiRequest() {
                @Override
                public void onError() {

                }

                @Override
                public void onSuccess(JSONObject json) {
                    Log.e(OrderServiceActivity.this.getClass().getSimpleName(), "上传位置成功"+latitude+"-----"+longitude);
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
     * Binds the views and makes this activity the click listener for the back, finish, notice and
     * detail views.
     */
    @Override
    protected void initViews() {
        titleBackLayout = (RelativeLayout) findViewById(R.id.rl_title_black);
        titleBackLayout.setOnClickListener(this);
        orderImage = (ImageView) this.findViewById(R.id.iv_order_service_1);
        titleView = (TextView) findViewById(R.id.tv_title_content);
        titleView.setText(R.string.ly_order_service_title);


        finishButton = (TextView) findViewById(R.id.tv_order_service_finish);
        finishButton.setOnClickListener(this);
        timer = (Chronometer) findViewById(R.id.tv_order_service_time);
        kilosView = (TextView) findViewById(R.id.tv_order_service_kilos);
        noticeLayout = (RelativeLayout) findViewById(R.id.rl_order_service_xuzhi);
        noticeLayout.setOnClickListener(this);
        detailLayout = (RelativeLayout) findViewById(R.id.rl_order_service_xiangq);
        detailLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_title_black:

                finish();
                break;
            case R.id.tv_order_service_finish:
                // The finish request is sent only when the confirmation dialog reports 1; any
                // other result leaves the order open.
                AskDialog askDialog = new AskDialog(this);
                askDialog.setTitle("请与乘客确认目的地是否无误?");
                askDialog.setLeftText("尚未确认");
                askDialog.setRightText("已经确认");
                askDialog.setOnResultListener(new AskDialog.OnResultListener() {
                    @Override
                    public void onResult(int selected) {
                        if(selected==1){
                            finishAirportOrder();
                        }
                    }
                });
                askDialog.show();
                break;
            case R.id.rl_order_service_xuzhi:
                // The notice screen gets the product code as well as the order id.
                Intent noticeIntent = new Intent(this,DriverNoticeActivity.class);
                noticeIntent.putExtra("productId",productId);
                noticeIntent.putExtra("id",orderId);
                startActivity(noticeIntent);
                break;
            case R.id.rl_order_service_xiangq:
                Intent detailIntent = new Intent(this,OrderInfoAllActivity.class);
                detailIntent.putExtra("id",orderId);
                detailIntent.putExtra("tag",1);
                startActivity(detailIntent);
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
                distanceKm = (int) DistanceUtils.getDistance(departLng,departLat,longitude,latitude);

                kilosView.setText(distanceKm+"km");
            }
        }

    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * initViews must run before loadOrderInfo because the reply writes to views, and
     * buildGoogleApiClient must run before onResume uses apiClient. The keep-screen-on flag set
     * here is cleared in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_service_activity);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        orderId = getIntent().getStringExtra("id");
        initViews();
        buildGoogleApiClient();
        loadOrderInfo();
    }

    /**
     * Stops the clock so no more ticks trigger uploads, then disconnects the location client.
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
