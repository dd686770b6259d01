/*
 * Shows the read-only details of an order opened by its id from the intent. One info request fills
 * the views. `productId` chooses which address rows appear, and `status` chooses the status text,
 * the icon, and whether time, distance and the photo card appear. The notice card opens a notice
 * screen for this order. The photo card opens the photo screen, and it is shown only for completed
 * orders.
 */
package com.ly.gjcar.driver.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.utils.BaseApiRequest;
import com.ly.gjcar.driver.utils.TimeUtils;

import org.json.JSONObject;

public class OrderFinishActivity extends LocationBaseActivity implements View.OnClickListener {

    private TextView statusTitle, orderStatus, orderMoney, start, end, startStop, endStop,
            date, day, orderTime, orderKilos, carName, seat, box, xian;
    private LinearLayout layoutStartStop, layoutEndStop, layoutSendDian, layoutTakeDian, layoutTimeKilos;
    private CardView notice, photo;
    private TextView titleContent;
    private RelativeLayout backImageLayout;
    private String orderId;
    private ImageView statusImg;
    /**
     * Kept from the info reply so the notice card can pass it on. It stays 0 if that card is
     * tapped before the reply arrives.
     */
    private int productId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ordeinfofinish_activity);
        orderId = getIntent().getStringExtra("id");
        initViews();
        loadOrderInfo();
    }

    /**
     * The reply's `data` object drives every view. Missing fields fall back to `optString` and
     * `optInt` defaults, so absent text shows as empty and absent numbers as 0.
     */
    private void loadOrderInfo() {
        BaseApiRequest req = new BaseApiRequest() {
            @Override
            public void onSuccess(JSONObject value) {
                JSONObject data = value.optJSONObject("data");
                productId = data.optInt("productId");
                date.setText(TimeUtils.formatMonthDayWeekTime(data.optString("expectStartDate")));
                end.setText(data.optString("arriveAddress"));
                orderMoney.setText("¥ " + data.optString("totalFee"));
                orderTime.setText(TimeUtils.formatHourMinute(data.optString("startDate")) + "—" + TimeUtils.formatHourMinute(data.optString("endDate")));
                // Both an empty and a missing `kilos` value show "0km"; otherwise the server's
                // value gets the "km" suffix.
                if (data.optString("kilos").equals("")) {
                    orderKilos.setText("0km");
                } else {
                    orderKilos.setText(data.optString("kilos") + "km");
                }
                // Product 1 shows the arrival stop detail and puts the flight number after the
                // departure address. Product 2 shows the departure stop detail. Other products
                // show neither row.
                if (data.optInt("productId") == 1) {//接机
                    statusTitle.setText("接机订单");
                    layoutEndStop.setVisibility(View.VISIBLE);
                    layoutTakeDian.setVisibility(View.VISIBLE);
                    endStop.setText(data.optString("arriveAddressDetail"));
                    start.setText(data.optString("departAddress") + "  " + data.optString("flightNumber"));
                } else if (data.optInt("productId") == 2) {//送机
                    statusTitle.setText("送机订单");
                    layoutStartStop.setVisibility(View.VISIBLE);
                    layoutSendDian.setVisibility(View.VISIBLE);
                    startStop.setText(data.optString("departAddressDetail"));
                    start.setText(data.optString("departAddress"));
                }
                // Every status except 10000 shows service time and distance. A status-10000 order
                // hides them.
                if (data.optInt("status") != 10000) {
                    layoutTimeKilos.setVisibility(View.VISIBLE);
                    xian.setVisibility(View.VISIBLE);
                }
                // Only status 7000 reveals the photo card. Statuses 10000 and 11000 share the
                // negative icon, and any other status keeps the layout's defaults.
                if (data.optInt("status") == 7000) {
                    photo.setVisibility(View.VISIBLE);
                    orderStatus.setText("订单已完成");
                    statusImg.setImageDrawable(getResources().getDrawable(R.drawable.ly_account_up_respone_yes));
                } else if (data.optInt("status") == 10000) {
                    orderStatus.setText("订单已取消");
                    statusImg.setImageDrawable(getResources().getDrawable(R.drawable.ly_account_up_respone_no));
                } else if (data.optInt("status") == 11000) {
                    orderStatus.setText("订单已改派");
                    statusImg.setImageDrawable(getResources().getDrawable(R.drawable.ly_account_up_respone_no));
                }

                carName.setText(data.optString("carTypeName", ""));
                seat.setText("X " + data.optString("seatDesc", ""));
                box.setText("X " + data.optString("boxDesc", ""));
            }

            @Override
            public void onError() {
            }
        };
        req.setTag("https://api.example/intercar-driver-api/api/v1.0/order/list/info");
        // The token comes from the same `config` preferences file that the other order screens
        // use.
        SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
        req.setAuthToken(sp.getString("token", ""));
        req.addHeader("id", orderId);
        req.execute(this, true);
    }

    protected void initViews() {
        statusImg = (ImageView) findViewById(R.id.iv_order_info_finish_status);
        photo = (CardView) findViewById(R.id.cardview_order_info_photo);
        photo.setOnClickListener(this);
        titleContent = (TextView) findViewById(R.id.tv_title_content);
        titleContent.setText(R.string.ly_orderinfo_xiangqing);
        backImageLayout = (RelativeLayout) findViewById(R.id.rl_title_black);
        backImageLayout.setOnClickListener(this);
        statusTitle = (TextView) findViewById(R.id.tv_orderinfofinish_status);
        orderStatus = (TextView) findViewById(R.id.tv_orderinfofinish_status_1);
        orderMoney = (TextView) findViewById(R.id.tv_orderinfofinish_money);
        start = (TextView) findViewById(R.id.tv_orderinfo_start);
        end = (TextView) findViewById(R.id.tv_orderinfo_end);
        startStop = (TextView) findViewById(R.id.tv_orderinfo_start_bu);
        endStop = (TextView) findViewById(R.id.tv_orderinfo_end_bu);
        date = (TextView) findViewById(R.id.tv_orderinfo_nian);
        day = (TextView) findViewById(R.id.tv_orderinfo_data);
        orderTime = (TextView) findViewById(R.id.tv_orderinfofinish_servicetime);
        orderKilos = (TextView) findViewById(R.id.tv_orderinfofinish_kilos);
        layoutStartStop = (LinearLayout) findViewById(R.id.ll_orderinfo_start_bu);
        layoutEndStop = (LinearLayout) findViewById(R.id.ll_orderinfo_end_bu);
        layoutSendDian = (LinearLayout) findViewById(R.id.ll_orderinfo_song_dian);
        layoutTakeDian = (LinearLayout) findViewById(R.id.ll_orderinfo_jie_dian);
        layoutTimeKilos = (LinearLayout) findViewById(R.id.ll_order_info_finish_timeklos);
        notice = (CardView) findViewById(R.id.cardview_order_info_xuzhi);
        notice.setOnClickListener(this);
        carName = (TextView) findViewById(R.id.tv_order_info_finish_carname);
        seat = (TextView) findViewById(R.id.tv_order_info_finish_seat);
        box = (TextView) findViewById(R.id.tv_order_info_finish_box);
        xian = (TextView) findViewById(R.id.tv_order_info_finish_xian);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title_black:
                finish();
                break;
            // The notice screen gets both the product and the order id.
            case R.id.cardview_order_info_xuzhi:
                Intent noticeIntent = new Intent(OrderFinishActivity.this, DriverNoticeActivity.class);
                noticeIntent.putExtra("productId", productId);
                noticeIntent.putExtra("id", orderId);
                startActivity(noticeIntent);
                break;
            // Opens the photo screen for this order, where its saved photos and note are loaded
            // again.
            case R.id.cardview_order_info_photo:
                Intent intent = new Intent(this, OrderEndActivity.class);
                intent.putExtra("id", orderId);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
