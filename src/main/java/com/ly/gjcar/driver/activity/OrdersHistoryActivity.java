/*
 * Shows the driver's finished orders in a pull-to-refresh list, with a status view taking the
 * list's place when there is nothing to show. Creation wires the views and then runs the same load
 * path that a swipe triggers. If the registration status cached in the config preferences is 40,
 * the order list is requested straight away. Otherwise the profile is fetched first, and its
 * regStatus decides between loading orders and showing a status screen. Each request carries the
 * stored token, and tapping an order opens a detail screen chosen by its product id.
 */
package com.ly.gjcar.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.adapter.OrderFourAdapter;
import com.ly.gjcar.driver.bean.OrderListBean;
import com.ly.gjcar.driver.net.ValueCallback;
import com.ly.gjcar.driver.utils.BaseApiRequest;
import com.ly.gjcar.driver.view.StatusManageView;

import java.util.ArrayList;

import org.json.JSONObject;

public class OrdersHistoryActivity extends LocationBaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener{

    private RecyclerView recyclerView;
    private OrderFourAdapter orderAdapter;
    /**
     * Replaced as a whole by each successful parse, not appended to, so after a refresh the list
     * holds only the latest server reply.
     */
    private ArrayList<OrderListBean> orders = new ArrayList<OrderListBean>();
    private SwipeRefreshLayout refreshLayout;
    /**
     * True until the first non-empty order list arrives. That load attaches the adapter to the
     * RecyclerView, and later loads only notify it.
     */
    private boolean firstLoad = true;
    private StatusManageView statusManageView;
    private RelativeLayout titleBackLayout;
    private TextView titleText;

    /**
     * Requests the finished-order list. Both callbacks use recyclerView, statusManageView and
     * refreshLayout, so initViews must have run before this is called.
     */
    private void loadOrders(boolean refresh) {
        BaseApiRequest request = new BaseApiRequest(){
            @Override
            public void onError() {
                recyclerView.setVisibility(View.GONE);
                // A failed request hides the list and passes status 404 to the status view. The
                // spinner is stopped so that a pull-to-refresh does not keep spinning.
                statusManageView.setStatus(404);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                Gson gson = new Gson();
                // optString returns "" for a missing key, and an empty array is "[]" (length 2),
                // so anything under 3 characters counts as no orders, as does a JSON null (which
                // optString gives as "null"). "[{}]" (length 4) already goes to the parser.
                if (jsonObject.optString("data").length() < 3 || jsonObject.isNull("data")){
                    recyclerView.setVisibility(View.GONE);
                    statusManageView.setStatus(201);
                }else {
                    // Gson maps the data JSON array onto a fresh ArrayList of OrderListBean, which
                    // replaces the previous list.
                    orders = gson.fromJson(jsonObject.optString("data"), new TypeToken<ArrayList<OrderListBean>>(){}.getType());
                    statusManageView.setStatus(40);
                    recyclerView.setVisibility(View.VISIBLE);
                    // On the first load the adapter gets its list before it is attached.
                    // Afterwards the same adapter receives the new list, and notifyDataSetChanged
                    // redraws every row.
                    if (firstLoad){
                        firstLoad = false;
                        orderAdapter.setOrderList(orders);
                        recyclerView.setAdapter(orderAdapter);
                    }else {
                        orderAdapter.setOrderList(orders);
                        orderAdapter.notifyDataSetChanged();
                    }
                }
                // Runs on both the empty and the filled branch, so the spinner stops after any
                // successful reply.
                refreshLayout.setRefreshing(false);
            }
        };
        request.setTag("https://driver.example/intercar-driver-api/api/v1.0/order/list/finish");
        request.setAuthToken(getConfigPrefs().getString("token", ""));
        request.execute(this,false);
    }

    /**
     * Fetches the driver profile to learn the registration status before any orders are shown. The
     * refresh flag is passed on to loadOrders when status 40 comes back.
     */
    private void loadProfile(final boolean refresh){
        BaseApiRequest request = new BaseApiRequest(){
            @Override
            public void onError() {
                recyclerView.setVisibility(View.GONE);
                statusManageView.setStatus(404);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                JSONObject data = jsonObject.optJSONObject("data");
                // Only status 40 leads to orders, and it is cached so that the next
                // checkRegStatusAndLoad skips this request. Status 41 also shows the server's
                // regMessage, 100 gets its own status screen, and any other value falls back to
                // 1000. For example, regStatus 41 hides the list and puts the regMessage text into
                // the status view.
                if (data.optInt("regStatus") == 40){
                    // commit writes the preference synchronously, so the cached 40 is stored
                    // before loadOrders starts.
                    getConfigPrefs().edit().putInt("regStatus", data.optInt("regStatus")).commit();
                    loadOrders(refresh);
                }else if (data.optInt("regStatus") == 41){
                    recyclerView.setVisibility(View.GONE);
                    statusManageView.setStatus(41);
                    statusManageView.setVerifyMessage(data.optString("regMessage"));
                }else if (data.optInt("regStatus") == 100){
                    recyclerView.setVisibility(View.GONE);
                    statusManageView.setStatus(100);
                }else {
                    recyclerView.setVisibility(View.GONE);
                    statusManageView.setStatus(1000);
                }

                // Stops the spinner on every branch; on the 40 branch this runs right after
                // loadOrders has been started.
                refreshLayout.setRefreshing(false);
            }
        };
        request.setTag("https://driver.example/intercar-driver-api/api/v1.0/driver/profile");
        request.setAuthToken(getConfigPrefs().getString("token",""));
        request.execute(this,false);
    }

    /**
     * Binds the title bar, list, status view and swipe layout and builds the adapter. It must run
     * before any load, because the request callbacks touch these fields.
     */
    protected void initViews(){
        titleText = (TextView) findViewById(R.id.tv_title_content);
        titleText.setText("历史订单");
        titleBackLayout = (RelativeLayout) findViewById(R.id.rl_title_black);
        titleBackLayout.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.rv_fragment_history);
        statusManageView = (StatusManageView) findViewById(R.id.statusmanageview_history);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.ly_orderlist_top_line);
        orderAdapter = new OrderFourAdapter(this);
        orderAdapter.setViewType(3);
        orderAdapter.setClickListener(new ValueCallback() {
            @Override
            public void onValue(Object value) {

            }

            @Override
            public void onValueAt(Object value, int position) {
                // The click callback delivers the tapped bean as an Object, so it is cast back
                // here. Only the order id goes to the detail screen, as the "id" extra.
                OrderListBean orderListBean = (OrderListBean) value;
                // Product 1/2, 100/101 and all others each open their own detail screen
                if (1 == orderListBean.getProductId() || 2 == orderListBean.getProductId()){
                    Intent intent = new Intent(OrdersHistoryActivity.this, OrderFinishActivity.class);
                    intent.putExtra("id",orderListBean.getId());
                    startActivity(intent);
                }else if (100 == orderListBean.getProductId() || 101 ==orderListBean.getProductId()){
                    Intent intent = new Intent(OrdersHistoryActivity.this, RouteFinishActivity.class);
                    intent.putExtra("id",orderListBean.getId());
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(OrdersHistoryActivity.this, OrderFinishBaoActivity.class);
                    intent.putExtra("id",orderListBean.getId());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * The stored regStatus defaults to 0 when absent, so a first launch goes through loadProfile.
     * Once 40 has been cached, orders load directly on creation and on every swipe.
     */
    private void checkRegStatusAndLoad(){
        if (getConfigPrefs().getInt("regStatus", 0) != 40){
            loadProfile(false);
        }else {
            loadOrders(false);
        }
    }

    @Override
    public void onRefresh() {
        checkRegStatusAndLoad();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title_black:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_history);
        initViews();
        checkRegStatusAndLoad();
    }
}
