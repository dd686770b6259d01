/*
 * Shows the details of a finished chartered-car order, identified by the "id" intent extra.
 * onCreate binds the views through initViews and then calls loadOrderInfo. loadOrderInfo sends an
 * authorized request carrying that id. On success it fills the header fields, builds one
 * OrderBaoFinishBean per day into orderBeans, sorts them by day and hands them to a list adapter.
 * The orderId and the productId taken from the response are passed on when the notice or photo
 * cards are clicked.
 */
package com.ly.gjcar.driver.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ly.gjcar.driver.PullToRefresh.PullToRefreshScrollView;
import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.adapter.OrderBaoFinishAdapter;
import com.ly.gjcar.driver.bean.OrderBaoFinishBean;
import com.ly.gjcar.driver.utils.BaseApiRequest;
import com.ly.gjcar.driver.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已完成包车订单详情Activity
 */

public class OrderFinishBaoActivity extends LocationBaseActivity implements View.OnClickListener {

    /**
     * Per-day rows of the order. Only loadOrderInfo's success callback adds to this list, and the
     * list adapter receives this same list object after sorting.
     */
    private ArrayList<OrderBaoFinishBean> orderBeans = new ArrayList<>();

    private RelativeLayout rlTitleBack;
    private CardView cardViewNotice;
    private TextView tvTitle;
    private PullToRefreshScrollView scrollView;
    private TextView tvTotalFee;
    private TextView tvDate;
    private TextView tvStartAddress;
    private TextView tvDepartDetail;
    private TextView tvDayType;
    private ListView listView;
    private TextView tvCarName;
    private TextView tvSeat;
    private TextView tvBox;
    private TextView tvOrderStatus;
    private CardView cardViewPhoto;
    private ImageView ivOrderStatus;

    /**
     * Read from the launching intent's "id" extra. It is sent as the request header and forwarded
     * to both follow-up screens.
     */
    private String orderId;

    /**
     * Taken from the response's productId through optInt. It stays 0 until a response arrives, so
     * a notice click before then forwards 0.
     */
    private int productId;

    //包车订单详情排序
    private void sortByDay(ArrayList<OrderBaoFinishBean> list){
        // Sorts in place by getDay, lower days first; for example, days 3, 1, 2 become 1, 2, 3.
        // The raw Comparator casts each element, so the list must hold only OrderBaoFinishBean
        // objects.
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByDay((OrderBaoFinishBean) o1, (OrderBaoFinishBean) o2);
            }

            public int compareByDay(OrderBaoFinishBean o1, OrderBaoFinishBean o2) {
                // Returns 1 only when o1's day is strictly greater; every other case, including
                // equal days, yields -1.
                if (o1.getDay()>o2.getDay())
                    return 1;
                else
                    return -1;
            }
        });
    }

    /**
     * Defines the success handling first, then sets the tag, token and id header, and executes the
     * request last, after all of that is configured.
     */
    private void loadOrderInfo(){
        BaseApiRequest baseApiRequest = new BaseApiRequest() {
            @Override
            public void onSuccess(JSONObject response) {
                // The header fields below use optString, so a missing key shows as an empty string
                // rather than throwing.
                JSONObject data = response.optJSONObject("data");

                tvDate.setText(TimeUtils.formatMonthDayWeekTime(data.optString("expectStartDate")));
                tvStartAddress.setText(data.optString("departAddress"));
                tvDepartDetail.setText(data.optString("departAddressDetail"));
                tvTotalFee.setText("¥ " + data.optString("totalFee"));

                productId = data.optInt("productId");

                JSONObject orderDayDetail;
                // A day value of "999" takes the half-day branch. It builds a single row numbered
                // day 1 from top-level fields, using endDate as the finish date, and sets no
                // coordinates.
                if (data.optString("day").equals("999")){//半日
                    tvDayType.setText("半日包车");

                    OrderBaoFinishBean orderBaoBean = new OrderBaoFinishBean();
                    orderBaoBean.setDay(1);
                    orderBaoBean.setMinutes(data.optString("minutes"));
                    orderBaoBean.setKilos(data.optString("kilos"));
                    orderBaoBean.setFinishDate(data.optString("endDate"));
                    orderBaoBean.setStartDate(data.optString("startDate"));

                    orderBeans.add(orderBaoBean);

                }else {
                    // Otherwise the label is the raw day value followed by 日包车; for example, "3"
                    // gives 3日包车. Each key of orderDayDetails then becomes one row.
                    tvDayType.setText(data.optString("day") + "日包车");

                    Iterator dayKeys = data.optJSONObject("orderDayDetails").keys();
                    while (dayKeys.hasNext()) {
                        String key = (String) dayKeys.next();

                        try {
                            // Each entry is re-parsed from its string form into its own
                            // JSONObject. A JSONException from that parse only skips that day, and
                            // the loop continues with the next key.
                            orderDayDetail = new JSONObject(data.optJSONObject("orderDayDetails").opt(key).toString());

                            OrderBaoFinishBean orderBaoBean = new OrderBaoFinishBean();
                            // The key itself is the day number; for example, key "2" gives day 2.
                            // The catch below handles only JSONException, so it does not cover a
                            // NumberFormatException from a non-numeric key.
                            orderBaoBean.setDay(Integer.valueOf(key));
                            orderBaoBean.setStartLat(orderDayDetail.optString("startLat"));
                            orderBaoBean.setFinishLat(orderDayDetail.optString("finishLat"));
                            orderBaoBean.setMinutes(orderDayDetail.optString("minutes"));
                            orderBaoBean.setKilos(orderDayDetail.optString("kilos"));
                            orderBaoBean.setFinishDate(orderDayDetail.optString("finishDate"));
                            orderBaoBean.setFinishLng(orderDayDetail.optString("finishLng"));
                            orderBaoBean.setStartDate(orderDayDetail.optString("startDate"));
                            orderBaoBean.setStartLng(orderDayDetail.optString("startLng"));

                            orderBeans.add(orderBaoBean);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                //订单状态
                if (data.optInt("status") == 7000){
                    // Only status 7000 makes the photo card visible, so the photo screen can be
                    // opened only for that status. Statuses 10000 and 11000 change just the label
                    // and icon, and any other status leaves both as laid out.
                    cardViewPhoto.setVisibility(View.VISIBLE);

                    tvOrderStatus.setText("订单已完成");
                    ivOrderStatus.setImageDrawable(getResources().getDrawable(R.drawable.ly_account_up_respone_yes));
                }else if(data.optInt("status") == 10000){
                    tvOrderStatus.setText("订单已取消");
                    ivOrderStatus.setImageDrawable(getResources().getDrawable(R.drawable.ly_account_up_respone_no));
                }else if(data.optInt("status") == 11000){
                    tvOrderStatus.setText("订单已改派");
                    ivOrderStatus.setImageDrawable(getResources().getDrawable(R.drawable.ly_account_up_respone_no));
                }

                //按天排序
                sortByDay(orderBeans);

                // Rows reach the adapter already sorted, so the list shows them in day order.
                OrderBaoFinishAdapter adapter = new OrderBaoFinishAdapter(OrderFinishBaoActivity.this, orderBeans);
                listView.setAdapter(adapter);

                //车辆信息
                tvCarName.setText(data.optString("carTypeName", ""));
                // The seat and box texts get an "X " prefix; for example, a seatDesc of "4" shows
                // "X 4".
                tvSeat.setText("X " + data.optString("seatDesc", ""));
                tvBox.setText("X " + data.optString("boxDesc", ""));
            }

            @Override
            public void onError() {

            }
        };

        baseApiRequest.setTag("https://api.example/intercar-driver-api/api/v1.0/order/list/info");
        //获取token
        SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
        // The token comes from the "config" preferences. If no token is stored, an empty string is
        // sent.
        baseApiRequest.setAuthToken(sp.getString("token", ""));
        baseApiRequest.addHeader("id", orderId);
        baseApiRequest.execute(this, true);
    }

    /**
     * Binds every view that the callback and onClick use. onCreate calls it before loadOrderInfo,
     * so these fields are set by the time a response arrives. Only the back bar, the notice card
     * and the photo card get this click listener.
     */
    @Override
    protected void initViews() {
        tvTitle = (TextView) findViewById(R.id.tv_title_content);
        tvTitle.setText(R.string.ly_orderinfo_xiangqing);

        rlTitleBack = (RelativeLayout) findViewById(R.id.rl_title_black);
        rlTitleBack.setOnClickListener(this);

        cardViewNotice = (CardView) findViewById(R.id.cardview_order_bao_finish_xuzhi);
        cardViewNotice.setOnClickListener(this);

        tvTotalFee = (TextView) findViewById(R.id.tv_order_bao_finish_money);
        tvDate = (TextView) findViewById(R.id.tv_order_bao_finish_data);
        tvStartAddress = (TextView) findViewById(R.id.tv_order_bao_finish_start);
        tvDepartDetail = (TextView) findViewById(R.id.tv_order_bao_finish_bu);
        tvDayType = (TextView) findViewById(R.id.tv_order_bao_finish_day);

        listView = (ListView) findViewById(R.id.lv_order_bao_finish);

        tvCarName = (TextView) findViewById(R.id.tv_order_info_bao_finish_carname);
        tvSeat = (TextView) findViewById(R.id.tv_order_info_bao_finish_seat);
        tvBox = (TextView) findViewById(R.id.tv_order_info_bao_finish_box);

        //订单状态
        tvOrderStatus = (TextView) findViewById(R.id.tv_order_bao_finish_status);
        cardViewPhoto = (CardView) findViewById(R.id.cardview_order_info_bao_photo);
        cardViewPhoto.setOnClickListener(this);

        scrollView = (PullToRefreshScrollView) findViewById(R.id.scrollview_order_info_bao_finish);

        ivOrderStatus = (ImageView) findViewById(R.id.iv_order_info_bao_finish_status);
    }

    @Override
    public void onClick(View view) {
        // Each registered view leads somewhere different: the back bar closes this screen, the
        // notice card opens DriverNoticeActivity, and the photo card opens OrderEndActivity.
        switch (view.getId()){
            case R.id.rl_title_black:
                finish();
                break;
            case R.id.cardview_order_bao_finish_xuzhi://司机须知
                Intent intent = new Intent(OrderFinishBaoActivity.this, DriverNoticeActivity.class);
                // Passes the productId from the last response together with the order id.
                intent.putExtra("productId", productId);
                intent.putExtra("id", orderId);
                startActivity(intent);
                break;
            case R.id.cardview_order_info_bao_photo:
                Intent photoIntent = new Intent(OrderFinishBaoActivity.this, OrderEndActivity.class);
                photoIntent.putExtra("id", orderId);
                startActivity(photoIntent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews runs, because findViewById looks up views in
        // this content.
        setContentView(R.layout.ordeinfobaofinish_activity);

        orderId = getIntent().getStringExtra("id");

        initViews();
        loadOrderInfo();
    }
}
