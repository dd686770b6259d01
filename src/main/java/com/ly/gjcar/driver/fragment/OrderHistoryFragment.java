/*
 * Shows a paged list of the driver's finished or cancelled orders, with the list chosen by the
 * showType argument (7000 or 10000). The first resume, pull-to-refresh and scrolling to the end
 * each call checkRegStatus or loadOrders with a page number and a flag. A successful response is
 * parsed into newOrders, and the flag is then sent to handler, which merges newOrders into orders
 * in a way that depends on the flag. Unless the stored regStatus is already 40, a profile request
 * runs before any order request. Tapping a row opens a finish screen picked by productId.
 */
package com.ly.gjcar.driver.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.adapter.OrderWaitAdapter;
import com.ly.gjcar.driver.activity.OrderFinishActivity;
import com.ly.gjcar.driver.activity.OrderFinishBaoActivity;
import com.ly.gjcar.driver.activity.RouteFinishActivity;
import com.ly.gjcar.driver.bean.OrderListBean;
import com.ly.gjcar.driver.net.ValueCallback;
import com.ly.gjcar.driver.utils.BaseApiRequest;
import com.ly.gjcar.driver.twoview.UltimateRecyclerView;
import com.ly.gjcar.driver.view.StatusManageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 已完成和已取消订单列表
 */
public class OrderHistoryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, UltimateRecyclerView.OnLoadMoreListener {
    /**
     * Rows handed to the adapter; the handler only clears and refills this same list object and
     * never assigns a new one.
     */
    private ArrayList<OrderListBean> orders = new ArrayList<>();
    private OrderWaitAdapter adapter;
    private UltimateRecyclerView recyclerView;
    private StatusManageView statusView;
    /**
     * True until the first onResume, so the initial load runs once per fragment instance and later
     * resumes keep the current rows.
     */
    private boolean firstLoad = true;
    private int showType;
    /**
     * Page number sent in the current header; it starts at 1, is reset to 1 by refresh and is
     * raised by one before each load-more request.
     */
    private int page = 1;
    /**
     * Last page parsed by loadOrders; it is reassigned for every response and read by the handler
     * when the flag message arrives.
     */
    private List<OrderListBean> newOrders = new ArrayList<>();
    /**
     * Flag 1 (first load) appends the page and re-attaches the adapter; 2 (refresh) and 5 replace
     * all rows with the page; 3 (load more) appends it. Any other flag changes nothing.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Log.e("Handler", "1---" + showType);
                    orders.addAll(newOrders);
                    adapter.setOrderList(orders);
                    recyclerView.setAdapter(adapter);
                    break;
                case 2:
                    Log.e("Handler", "2---");
                    orders.clear();
                    orders.addAll(newOrders);
                    adapter.notifyDataSetChanged();
                    break;
                case 3:
                    Log.e("Handler", "3---" + showType);
                    orders.addAll(newOrders);
                    adapter.notifyDataSetChanged();
                    break;
                case 5:
                    Log.e("Handler", "5---");
                    orders.clear();
                    orders.addAll(newOrders);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };


    /**
     * Stores showType in the arguments so onCreate can read it back, including when the system
     * recreates the fragment.
     */
    public static OrderHistoryFragment newInstance(int showType) {
        OrderHistoryFragment fragment = new OrderHistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("showType", showType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new OrderWaitAdapter(getActivity());
        adapter.setViewType(3);
        adapter.setOrderList(orders);
        // recyclerView already exists here because onCreateView runs before onActivityCreated; the
        // list is still empty until a handler message fills orders.
        recyclerView.setAdapter(adapter);
        // 点击监听
        adapter.setClickListener(new ValueCallback() {
            @Override
            public void onValue(Object value) {
            }

            @Override
            public void onValueAt(Object value, int position) {
                OrderListBean bean = (OrderListBean) value;
                // productId 1 or 2 opens OrderFinishActivity, 100 or 101 opens
                // RouteFinishActivity, and every other value opens OrderFinishBaoActivity; each
                // activity receives only the order id.
                if (1 == bean.getProductId() || 2 == bean.getProductId()) {
                    Intent intent = new Intent(getActivity(), OrderFinishActivity.class);
                    intent.putExtra("id", bean.getId());
                    startActivity(intent);
                } else if (100 == bean.getProductId() || 101 == bean.getProductId()) {
                    Intent intent = new Intent(getActivity(), RouteFinishActivity.class);
                    intent.putExtra("id", bean.getId());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), OrderFinishBaoActivity.class);
                    intent.putExtra("id", bean.getId());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments set by newInstance; showType later picks which list endpoint
        // loadOrders requests.
        showType = getArguments().getInt("showType");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_four, container, false);
        recyclerView = (UltimateRecyclerView) view.findViewById(R.id.rv_fragment_history);
        recyclerView.enableDefaultSwipeRefresh(true);
        recyclerView.enableLoadmore();
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setDefaultOnRefreshListener(this);
        recyclerView.setEmptyView(R.layout.ly_error, 3);
        statusView = (StatusManageView) view.findViewById(R.id.statusmanageview_history);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Later resumes skip loading, so returning to the screen keeps the loaded rows and the
        // current page.
        if (firstLoad) {
            firstLoad = false;
            checkRegStatus(true, page, 1);
        }
    }


    // 上拉
    @Override
    public void onLoadMore(int itemsCount, int maxLastVisibleItem) {
        // Incremented before the request, so the first scroll to the end asks for page 2; flag 3
        // makes the handler append the result.
        page++;
        Log.e(this.getClass().getSimpleName(), page + "--34--" + maxLastVisibleItem + "-----" + itemsCount);
        loadOrders(false, page, 3);
    }


    // 下拉
    @Override
    public void onRefresh() {
        // Back to page 1 with flag 2, so the handler replaces all rows instead of appending.
        page = 1;
        checkRegStatus(false, page, 2);
    }

    /*
    * 获取司机已完成和已取消交单列表
    * */
    private void checkRegStatus(final boolean isShowDialog, int page, final int flag) {

        // A stored regStatus of 40 skips the profile request; otherwise the profile is fetched
        // first, and orders load only if it now reports 40.
        if (getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).getInt("regStatus", 0) != 40) {
            BaseApiRequest request = new BaseApiRequest() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data.optInt("regStatus") == 40) {
                        // Saving 40 makes later calls go straight to loadOrders.
                        getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putInt("regStatus", data.optInt("regStatus")).commit();
                        // Loads page 1 with flag 2 whatever page and flag the caller passed, so
                        // the handler replaces rows rather than appending.
                        loadOrders(true, 1, 2);
                    } else if (data.optInt("regStatus") == 41) {
                        // Each non-40 status hides the list and lets statusView show its own
                        // screen; no orders are requested.
                        recyclerView.setVisibility(View.GONE);
                        statusView.setStatus(41);
                        statusView.setVerifyMessage(data.optString("regMessage"));
                    } else if (data.optInt("regStatus") == 100) {
                        recyclerView.setVisibility(View.GONE);
                        statusView.setStatus(100);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        statusView.setStatus(1000);
                    }
                }

                @Override
                public void onError() {
                    recyclerView.setVisibility(View.GONE);
                    statusView.setStatus(404);
                }
            };
            request.setTag("https://driver-api.example/intercar-driver-api/api/v1.0/driver/profile");
            request.setAuthToken(getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).getString("token", ""));
            request.execute(getActivity(), false);
        } else {
            loadOrders(isShowDialog, page, flag);
        }
    }

    /*
    * 获取司机已完成和已取消交单列表
    * */
    private void loadOrders(final boolean isShowDialog, int page, final int flag) {
        BaseApiRequest request = new BaseApiRequest() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A data string under 3 characters, such as "[]" (length 2), counts as empty. The
                // empty screen shows only while no rows are loaded, so an empty later page falls
                // through and appends nothing.
                if (jsonObject.optString("data").length() < 3 && orders.size() < 1) {
                    recyclerView.setVisibility(View.GONE);
                    statusView.setStatus(201);
                } else {
                    newOrders.clear();
                    // A missing or null data value is an empty page.
                    JSONArray jsonArray = jsonObject.isNull("data") ? new JSONArray() : jsonObject.optJSONArray("data");
                    Log.e("OrdersHistoryFour", showType + "----" + OrderHistoryFragment.this.page + jsonArray.toString());
                    Gson gson = new Gson();
                    // Gson returns a new list that replaces newOrders before the flag is sent, so
                    // the handler reads this page.
                    newOrders = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<OrderListBean>>() {
                    }.getType());
                    statusView.setStatus(40);
                    recyclerView.setVisibility(View.VISIBLE);
                    // The caller's flag picks the merge step in the handler: 1 for the first load,
                    // 2 for refresh, 3 for load more.
                    handler.sendEmptyMessage(flag);
                }
            }

            @Override
            public void onError() {
                recyclerView.setVisibility(View.GONE);
                statusView.setStatus(404);
            }
        };
        // 7000 requests the finished list and 10000 the cancelled one; for any other showType no
        // endpoint tag is set.
        if (showType == 7000) {
            request.setTag("https://driver-api.example/intercar-driver-api/api/v1.0/order/list/finish");
        } else if (showType == 10000) {
            request.setTag("https://driver-api.example/intercar-driver-api/api/v1.0/order/list/cancel");
        }
        request.setAuthToken(getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).getString("token", ""));
        // Paging travels in request headers: size is sent as 20, and current carries the page
        // number.
        request.addHeader("size", "20");
        request.addHeader("current", "" + page);
        request.execute(getActivity(), isShowDialog);
    }
}
