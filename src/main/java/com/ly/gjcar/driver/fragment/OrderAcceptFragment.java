/*
 * Shows the driver's accepted orders in a paged, pull-to-refresh list with filter header rows, and
 * opens a detail or service screen when an order is tapped. Filter-driven loads go through
 * loadOrdersIfRegistered, which checks the cached registration status and falls back to
 * checkDriverProfile. loadOrderList then parses a server page into fetchedOrders and posts a
 * message code to messageHandler, which merges that page into orders, the list the adapter shows.
 * Click handlers, the sort-screen result and the requests all share the date range, sort type,
 * page number and the two header indices, so each filter change sets them before calling the
 * loader. The handler also posts the order total on the event bus; the fragment registers on the
 * bus in onCreate and unregisters in onDestroy.
 */
package com.ly.gjcar.driver.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.activity.OrderAccpetUpActivity;
import com.ly.gjcar.driver.activity.OrderInfoAllActivity;
import com.ly.gjcar.driver.activity.OrderServiceActivity;
import com.ly.gjcar.driver.activity.OrderServiceBaoActivity;
import com.ly.gjcar.driver.activity.RouteServiceActivity;
import com.ly.gjcar.driver.activity.RouteaddActivity;
import com.ly.gjcar.driver.adapter.OrderListAdapter;
import com.ly.gjcar.driver.bean.OrderListBeanTwo;
import com.ly.gjcar.driver.bean.OrderListNumEventBus;
import com.ly.gjcar.driver.utils.BaseApiRequest;
import com.ly.gjcar.driver.view.OrderHeaderView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements OnRefreshListener so the swipe gesture calls onRefresh, which restarts from page 1.
 */
public class OrderAcceptFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Order count from the last successful list response's total field, 0 when the field is
     * missing; postOrderCountEvent publishes it.
     */
    private int total;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Rows the adapter displays; the adapter is built over this same list, and the handler cases
     * rewrite it before calling setNewData.
     */
    private ArrayList<OrderListBeanTwo> orders = new ArrayList<>();
    /**
     * True until the first onResume, which then does the initial load with code 1.
     */
    private boolean firstLoad = true;
    /**
     * Last page parsed from the server; addHeaderItems may insert two header rows into it before
     * it is copied into orders.
     */
    private List<OrderListBeanTwo> fetchedOrders = new ArrayList<>();
    /**
     * One-based page number; it is raised before a load-more request and lowered again if that
     * request fails.
     */
    private int currentPage = 1;
    /**
     * Sent with each list request; it is set to 1 together with middleIndex 1 and to 4 together
     * with middleIndex 2.
     */
    private int sortType = 1;  //列表排序方式
    /**
     * Scratch holder for the header rows built in addHeaderItems.
     */
    private OrderListBeanTwo tempOrder;
    private RecyclerView recyclerView;       //订单列表
    private OrderListAdapter orderAdapter;
    /**
     * Given to the adapter as its load-more view, and given the status code from handler case 6.
     */
    private OrderHeaderView headerView;
    /**
     * Item decoration built in onCreateView that pins the header row and routes clicks on its four
     * buttons to childClickListener.
     */
    private com.oushangfeng.pinnedsectionitemdecoration.PinnedHeaderItemDecoration childClickHelper;
    /**
     * Created on first use and reused for every count post.
     */
    private OrderListNumEventBus orderCountEvent = null;
    /**
     * Built in onCreate, which runs before onCreateView hands it to the decoration builder.
     */
    private com.oushangfeng.pinnedsectionitemdecoration.callback.OnHeaderClickListener childClickListener;

    /**
     * Dates in yyyy-MM-dd form, sent with the list request only when both are non-empty; both
     * empty means no date filter.
     */
    private String startDate = "";
    private String endDate = "";
    /**
     * Active date filter: 1 for none, 3, 4 and 5 for the ranges setDateRange builds with types 1,
     * 2 and 3, and 6 for a calendar range from the sort screen; it is written into the filter
     * header row.
     */
    private int topIndex = 1;
    /**
     * Value 1 also picks a forward-looking date range and sort 1, and value 2 a backward-looking
     * range and sort 4.
     */
    private int middleIndex = 1;//底部 条目点击时排序
    /**
     * Cached in onResume to read and reset the order_change flag.
     */
    private SharedPreferences prefs;

    /**
     * Message codes: 1 is the first load and also attaches the adapter, 2 replaces the list, 3
     * appends a page, 5 replaces the list and steps the page back, and 6 shows only the header
     * rows with a status in arg1. Any other code, such as 4 from onRefreshEvent, matches no case, so
     * it only posts the count and stops the spinner.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 1: //第一进来第一从服务器拉取数据
                {
                    // Headers go into fetchedOrders first so they end up at the top of orders.
                    addHeaderItems();
                    orders.addAll(fetchedOrders);
                    orderAdapter.setNewData(orders);
                    recyclerView.setAdapter(orderAdapter);
                }
                break;
                case 2: //下拉刷新
                {
                    // A full reload drops the old rows so that page 1 replaces them.
                    orders.clear();
                    addHeaderItems();
                    orders.addAll(fetchedOrders);
                    orderAdapter.setNewData(orders);
                }
                break;
                case 3: //上拉加载，上滑
                {
                    // Appended pages get no header rows; an empty page leaves orders unchanged and
                    // tells the adapter there is nothing more to load.
                    orders.addAll(fetchedOrders);
                    if (fetchedOrders.size() < 1) {
                        orderAdapter.loadMoreEnd();
                    } else
                        orderAdapter.setNewData(orders);
                }
                break;
                case 5:
                {
                    currentPage--;
                    orders.clear();
                    addHeaderItems();
                    orders.addAll(fetchedOrders);
                    orderAdapter.setNewData(orders);
                }
                break;
                case 6:
                {
                    orders.clear();
                    // Clearing fetchedOrders first leaves only the two rows that addHeaderItems
                    // adds, so the list shows just the filter headers, with the status in the
                    // load-more view.
                    fetchedOrders.clear();
                    addHeaderItems();
                    orders.addAll(fetchedOrders);
                    orderAdapter.setNewData(orders);

                    recyclerView.setAdapter(orderAdapter);
                    headerView.setStatus(message.arg1);
                    orderAdapter.loadMoreFail();
                }
                break;
            }
            // Appended pages do not post the count, so the published total changes only on full
            // loads.
            if (message.what != 3) {
                postOrderCountEvent();
            }
            // Every code stops the pull-to-refresh spinner, including codes that match no case.
            refreshLayout.setRefreshing(false);
        }
    };

    //跳转至排序 Activity
    private void startAcceptActivity(int type) {
        // The type extra marks the source: 1 for a list header button, 2 for the pinned header.
        // Request code 99 is the one onActivityResult checks.
        Intent acIntent = new Intent(getActivity(), OrderAccpetUpActivity.class);
        acIntent.putExtra("type", type);
        acIntent.putExtra("middle_onclick", middleIndex);  //订单排序
        acIntent.putExtra("top_onclick", topIndex);        //订单周日历范围
        startActivityForResult(acIntent, 99);
        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    //加载订单列表
    private void loadOrderList(int page, final int what, boolean showLoading) {
        // The what value is the handler code the result is posted with; code 3 marks a load-more,
        // which onError handles apart from the others.
        BaseApiRequest getOrdersApi = new BaseApiRequest() {
            @Override
            public void onError() {
                // A failed next page keeps the loaded orders and steps the page back.
                if (what == 3) {
                    currentPage--;
                    orderAdapter.loadMoreFail();
                    return;
                }
                // Any other failing load empties the list down to its headers and shows status
                // 404.
                Message message=messageHandler.obtainMessage();
                message.what = 6;
                message.arg1 = 404;
                messageHandler.sendMessage(message);
            }

            @Override
            public void onSuccess(JSONObject response) {
                Gson gson = new Gson();
                fetchedOrders = gson.fromJson(response.optString("data"), new TypeToken<ArrayList<OrderListBeanTwo>>() {
                }.getType());
                messageHandler.sendEmptyMessage(what);

                // Defaults to 0 when the response has no total.
                total=response.optInt("total",0);
            }
        };
        getOrdersApi.setTag("https://carservice.example/intercar-driver-api/api/v1.0/order/list/service");
        getOrdersApi.setAuthToken(getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).getString("token", ""));
        // Page number and sort type are attached with addHeader; for example, page 2 with sortType
        // 4 adds current=2 and sort=4.
        getOrdersApi.addHeader("current", "" + page);
        getOrdersApi.addHeader("sort", "" + sortType);
        // The date pair is sent only when both ends are set, so an empty end drops the whole
        // range.
        if (!startDate.equals("") && !endDate.equals("")) {
            getOrdersApi.addHeader("startDate", startDate);
            getOrdersApi.addHeader("endDate", endDate);
        }

        getOrdersApi.execute(getActivity(), showLoading);
    }

    //打开订单详情
    private void openOrderDetail(final String orderId, final int position) {
        // Fetches the order before opening it so the screen receives the server's totalFee; a
        // failed request opens nothing.
        BaseApiRequest getOrderDetailApi = new BaseApiRequest() {
            @Override
            public void onError() {

            }

            @Override
            public void onSuccess(JSONObject response) {
                Intent intent;
                JSONObject data = response.optJSONObject("data");
                // Whatever the productId, the screen opened is OrderInfoAllActivity; the branches
                // differ only in the value tested.
                if (data.optInt("productId") == 1 || data.optInt("productId") == 2) {
                    intent = new Intent(getActivity(), OrderInfoAllActivity.class);
                } else if (data.optInt("productId") == 100) {
                    intent = new Intent(getActivity(), OrderInfoAllActivity.class);
                } else if (data.optInt("productId") == 101) {
                    intent = new Intent(getActivity(), OrderInfoAllActivity.class);
                } else {
                    intent = new Intent(getActivity(), OrderInfoAllActivity.class);
                }
                intent.putExtra("id", orderId);
                intent.putExtra("totalFee", data.optString("totalFee"));
                startActivity(intent);
            }
        };
        getOrderDetailApi.setTag("https://carservice.example/intercar-driver-api/api/v1.0/order/list/info");
        getOrderDetailApi.setAuthToken(getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).getString("token", ""));
        getOrderDetailApi.addHeader("id", orderId);
        getOrderDetailApi.execute(getActivity(), true);
    }

    //打开服务中订单详情
    private void openServiceOrder(final String orderId, final int productId, final int index) {
        // Picks the screen for an in-service order. A productId of 11 in the response opens
        // OrderServiceBaoActivity. Other orders depend on the day-by-day trip details and on the
        // productId passed in from the list row.
        BaseApiRequest getServiceOrderApi = new BaseApiRequest() {
            @Override
            public void onError() {

            }

            @Override
            public void onSuccess(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                if (data.optInt("productId") == 11) {
                    Intent intent = new Intent(getActivity(), OrderServiceBaoActivity.class);
                    intent.putExtra("id", orderId);
                    startActivity(intent);
                } else {
                    JSONObject orderDayDetails = data.optJSONObject("orderDayDetails");
                    // An empty orderDayDetails object means no days are recorded, and the order
                    // opens like a finished one: 101 goes to RouteaddActivity, and 100 and other
                    // ids go to OrderInfoAllActivity.
                    if (orderDayDetails.toString().equals("{}")) {
                        if (productId == 100) {
                            Intent intent = new Intent(getActivity(), OrderInfoAllActivity.class);
                            intent.putExtra("id", orderId);
                            startActivity(intent);
                        } else if (productId == 101) {
                            Intent intent = new Intent(getActivity(), RouteaddActivity.class);
                            intent.putExtra("id", orderId);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), OrderInfoAllActivity.class);
                            intent.putExtra("id", orderId);
                            startActivity(intent);
                        }
                    } else {
                        //取最后一天的行程
                        JSONObject lastDay = (JSONObject) orderDayDetails.opt("" + orderDayDetails.length());
                        // Both times non-zero means the last day is finished, so the same routing
                        // as the empty-object case applies.
                        if (lastDay.optLong("startDate") != 0 && lastDay.optLong("finishDate") != 0) {
                            if (productId == 100) {
                                Intent intent = new Intent(getActivity(), OrderInfoAllActivity.class);
                                intent.putExtra("id", orderId);
                                startActivity(intent);
                            } else if (productId == 101) {
                                Intent intent = new Intent(getActivity(), RouteaddActivity.class);
                                intent.putExtra("id", orderId);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getActivity(), OrderInfoAllActivity.class);
                                intent.putExtra("id", orderId);
                                startActivity(intent);
                            }
                        } else {
                            // A last day that is not yet finished opens a live service screen:
                            // RouteServiceActivity for 100 and 101, OrderServiceBaoActivity for
                            // others.
                            if (productId == 101 || productId == 100) {
                                Intent routeIntent = new Intent(getActivity(), RouteServiceActivity.class);
                                routeIntent.putExtra("id", orderId);
                                startActivity(routeIntent);
                            } else {
                                Intent intent = new Intent(getActivity(), OrderServiceBaoActivity.class);
                                intent.putExtra("id", orderId);
                                startActivity(intent);
                            }
                        }
                    }
                }
            }
        };
        getServiceOrderApi.setTag("https://carservice.example/intercar-driver-api/api/v1.0/order/list/info");
        getServiceOrderApi.setAuthToken(getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).getString("token", ""));
        getServiceOrderApi.addHeader("id", orderId);
        getServiceOrderApi.execute(getActivity(), true);
    }

    //检查司机档案审核情况
    private void checkDriverProfile(final boolean showLoading) {
        // Asks the server for the driver's registration review status. Only status 40 leads to
        // loading orders; any other status or a failure shows the header rows with a status code.
        BaseApiRequest getDriverProfileApi = new BaseApiRequest() {
            @Override
            public void onError() {   //404
                Message message=messageHandler.obtainMessage();
                message.what = 6;
                message.arg1 = 404;
                messageHandler.sendMessage(message);
            }

            @Override
            public void onSuccess(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                Message message=messageHandler.obtainMessage();
                message.what = 6;
                // Status 40 is cached in config, so later loads skip this check and go straight to
                // loadOrderList.
                if (data.optInt("regStatus") == 40) {
                    getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putInt("regStatus", data.optInt("regStatus")).commit();
                    // On this path the message built above is never sent; the list load posts its
                    // own code 2.
                    loadOrderList(1, 2, showLoading);
                } else if (data.optInt("regStatus") == 41) {
                    // Statuses 41 and 100 carry the server's regMessage in obj, next to the status
                    // in arg1.
                    message.arg1 = 41;
                    message.obj = data.optString("regMessage");
                    messageHandler.sendMessage(message);
                } else if (data.optInt("regStatus") == 100) {
                    message.arg1 = 100;
                    message.obj = data.optString("regMessage");
                    messageHandler.sendMessage(message);
                } else {
                    // Any other status is shown as 1000 with no message.
                    message.arg1 = 1000;
                    messageHandler.sendMessage(message);
                }
            }
        };
        getDriverProfileApi.setTag("https://carservice.example/intercar-driver-api/api/v1.0/driver/profile");
        getDriverProfileApi.setAuthToken(getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).getString("token", ""));
        getDriverProfileApi.execute(getActivity(), false);
    }

    /**
     * The arguments are an empty Bundle, and this fragment reads none of them.
     */
    public static OrderAcceptFragment newInstance() {
        OrderAcceptFragment fragment = new OrderAcceptFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private void setDateRange(int type) {         //统一设置订单日期查询范围
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Dates are formatted in GMT+8, so "today" follows that zone and not the device zone.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        Date date;
        switch (type) {
            case 1:
                // Type 1 uses today for both ends.
                date = new Date(System.currentTimeMillis());
                startDate = simpleDateFormat.format(date);
                endDate = simpleDateFormat.format(date);
                break;
            case 2:
                if (middleIndex == 1) {
                    // With middleIndex 1 the date is tomorrow, otherwise yesterday; start and end
                    // are the same day.
                    date = new Date(System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS);
                } else {
                    date = new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS);
                }
                startDate = simpleDateFormat.format(date);
                endDate = simpleDateFormat.format(date);
                break;
            case 3:
                // Type 3 spans three days counting today: today through two days later when
                // middleIndex is 1, else two days earlier through today.
                if (middleIndex == 1) {
                    startDate = simpleDateFormat.format(new Date(System.currentTimeMillis()));
                    endDate = simpleDateFormat.format(new Date(System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS * 2));
                } else {
                    endDate = simpleDateFormat.format(new Date(System.currentTimeMillis()));
                    startDate = simpleDateFormat.format(new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS * 2));
                }
                break;
        }
        Log.e("getDataForDay", startDate + "------" + endDate);
    }

    /**
     * Gate for filter-driven loads: the cached regStatus must be 40, otherwise the driver profile
     * is checked first.
     */
    private void loadOrdersIfRegistered(int page, int what, boolean showLoading) {
        if (getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).getInt("regStatus", 0) != 40) {
            // The page, code and loading flag are dropped on this path; a successful check reloads
            // page 1 with code 2 and no loading indicator.
            checkDriverProfile(false);
        } else {
            loadOrderList(page, what, showLoading);
        }
    }

    //发射未接单数量
    private void postOrderCountEvent() {
        // One event object is reused, tagged with source accept and carrying the last total.
        if (orderCountEvent == null) orderCountEvent = new OrderListNumEventBus();
        orderCountEvent.setNum(total);
        orderCountEvent.setSource("accept");
        EventBus.getDefault().post(orderCountEvent);
    }

    //在列表前插入两个头部条目
    private void addHeaderItems() {
        // Two rows are inserted at index 0, and the second insert pushes the first down. For
        // example, a page of 5 orders becomes 7 rows: type 3 (productId = middleIndex), then type
        // 1 (productId = topIndex, onclick_index = middleIndex), then the 5 orders.
        if (fetchedOrders.size() > 1) {
            // With two or more rows, the insert is skipped when row 0 is already type 3 or row 1
            // is already type 1. With zero or one row, the headers are always added.
            if (fetchedOrders.get(0).getItemType() != 3 && fetchedOrders.get(1).getItemType() != 1) {
                tempOrder = new OrderListBeanTwo();
                tempOrder.setItemType(1);
                tempOrder.setProductId(topIndex);
                tempOrder.setOnclick_index(middleIndex);
                fetchedOrders.add(0, tempOrder);
                tempOrder = new OrderListBeanTwo();
                tempOrder.setItemType(3);
                tempOrder.setProductId(middleIndex);
                fetchedOrders.add(0, tempOrder);
            }
        } else {
            tempOrder = new OrderListBeanTwo();
            tempOrder.setItemType(1);
            tempOrder.setProductId(topIndex);
            tempOrder.setOnclick_index(middleIndex);
            fetchedOrders.add(0, tempOrder);
            tempOrder = new OrderListBeanTwo();
            tempOrder.setItemType(3);
            tempOrder.setProductId(middleIndex);
            fetchedOrders.add(0, tempOrder);
        }
    }

    //下拉刷新
    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts at page 1 and replaces the list with code 2.
        currentPage = 1;
        loadOrdersIfRegistered(currentPage, 2, false);
    }

    //所有控件初始化完成后，再进行数据动作
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter wraps orders itself, so the handler's edits to that list are what it shows
        // after setNewData.
        orderAdapter = new OrderListAdapter(orders);
        recyclerView.setAdapter(orderAdapter);
        orderAdapter.setStyle(2);         //Adapter 风格
        // headerView is the load-more footer, the same view that handler case 6 gives a status.
        orderAdapter.setLoadMoreView(headerView);
        orderAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {            //订单条目点击
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                OrderListBeanTwo order = orders.get(position);
                // Only statuses 5000 and 6000 react: 5000 fetches details first, and 6000 opens a
                // service screen.
                switch (order.getStatus()) {
                    case 5000:
                        openOrderDetail(order.getId(), position);
                        break;
                    case 6000:
                        // Products 1 and 2 open OrderServiceActivity straight from the row's data;
                        // others need the server details to choose a screen.
                        if (order.getProductId() == 1 || order.getProductId() == 2) {
                            Intent intent = new Intent(getActivity(), OrderServiceActivity.class);
                            intent.putExtra("id", order.getId());
                            intent.putExtra("totalFee", order.getTotalFee());
                            startActivity(intent);
                        } else {
                            openServiceOrder(order.getId(), order.getProductId(), position);
                        }
                        break;
                }
            }
        });
        orderAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {  //上拉加载
            @Override
            public void onLoadMoreRequested() {
                // The page is raised before the request and lowered by onError for code 3, so a
                // retry asks for the same page. This call skips the registration check.
                currentPage++;
                loadOrderList(currentPage, 3, false);
            }
        });

        orderAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {//子条目点击
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) { //List条目内重视图点击操作
                // Buttons inside the list's header rows. The first three set a date filter and
                // reload page 1, and the fourth opens the sort screen as type 1. The left and
                // right buttons clear the date filter and switch between sort 1 and sort 4, with a
                // loading indicator.
                switch (view.getId()) {
                    case R.id.tv_fragment_accept_two_1:
                        topIndex = 3;
                        currentPage = 1;
                        setDateRange(1);
                        loadOrdersIfRegistered(1, 2, false);
                        break;
                    case R.id.tv_fragment_accept_two_2:
                        topIndex = 4;
                        currentPage = 1;
                        setDateRange(2);
                        loadOrdersIfRegistered(1, 2, false);
                        break;
                    case R.id.tv_fragment_accept_two_3:
                        topIndex = 5;
                        currentPage = 1;
                        setDateRange(3);
                        loadOrdersIfRegistered(1, 2, false);
                        break;
                    case R.id.tv_fragment_accept_two_4:
                        startAcceptActivity(1);
                        break;
                    case R.id.tv_fragment_accept_four_left:
                        startDate = "";
                        endDate = "";
                        middleIndex = 1;
                        sortType = 1;
                        currentPage = 1;
                        topIndex = 1;
                        loadOrdersIfRegistered(currentPage, 2, true);
                        break;
                    case R.id.tv_fragment_accept_four_right:
                        startDate = "";
                        endDate = "";
                        middleIndex = 2;
                        sortType = 4;
                        currentPage = 1;
                        topIndex = 1;
                        loadOrdersIfRegistered(currentPage, 2, true);
                        break;
                }
            }
        });
    }

    //Activity 返回来
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 99 is the one startAcceptActivity uses.
        if (requestCode == 99 && resultCode == Activity.RESULT_OK) {
            // The choice index 1 to 6 from the sort screen; 0 means nothing was chosen and nothing
            // happens.
            int choice = data.getIntExtra("onclick_index", 0);
            if (choice != 0) {
                switch (choice) {
                    // Choices 1 to 3 repeat the header buttons' date-filter actions.
                    case 1: //今天
                        topIndex = 3;
                        currentPage = 1;
                        setDateRange(1);
                        loadOrdersIfRegistered(1, 2, false);
                        break;
                    case 2: //相邻一天
                        topIndex = 4;
                        currentPage = 1;
                        setDateRange(2);
                        loadOrdersIfRegistered(1, 2, false);
                        break;
                    case 3: //三天范围
                        topIndex = 5;
                        currentPage = 1;
                        setDateRange(3);
                        loadOrdersIfRegistered(1, 2, false);
                        break;
                    case 4: //日历
                        topIndex = 6;
                        currentPage = 1;
                        // The calendar range comes back as extras and is sent as given.
                        startDate = data.getStringExtra("startDate");
                        endDate = data.getStringExtra("endDate");
                        loadOrdersIfRegistered(1, 2, false);
                        break;
                    case 5: //底部左边排序
                        // Choices 5 and 6 repeat the left and right bottom buttons, clearing the
                        // date filter.
                        startDate = "";
                        endDate = "";
                        middleIndex = 1;
                        sortType = 1;

                        currentPage = 1;
                        topIndex = 1;
                        loadOrdersIfRegistered(currentPage, 2, true);
                        break;
                    case 6://底部右边排序
                        startDate = "";
                        endDate = "";
                        middleIndex = 2;
                        sortType = 4;

                        currentPage = 1;
                        topIndex = 1;
                        loadOrdersIfRegistered(currentPage, 2, true);
                        break;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so refresh events reach the fragment even
        // after its view is destroyed.
        EventBus.getDefault().register(this);
        headerView = new OrderHeaderView();

        // Same date-filter actions as the list's header buttons, for clicks on the pinned copy;
        // the fourth button opens the sort screen as type 2.
        childClickListener = new com.oushangfeng.pinnedsectionitemdecoration.callback.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(View childView, int id, int position) {
                switch (id) {
                    case R.id.tv_fragment_accept_two_1:
                        topIndex = 3;
                        currentPage = 1;
                        setDateRange(1);
                        loadOrdersIfRegistered(1, 2, false);
                        break;
                    case R.id.tv_fragment_accept_two_2:
                        topIndex = 4;
                        currentPage = 1;
                        setDateRange(2);
                        loadOrdersIfRegistered(1, 2, false);
                        break;
                    case R.id.tv_fragment_accept_two_3:
                        topIndex = 5;
                        currentPage = 1;
                        setDateRange(3);
                        loadOrdersIfRegistered(1, 2, false);
                        break;
                    case R.id.tv_fragment_accept_two_4:
                        startAcceptActivity(2);
                        break;
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_accept_two, container, false);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.ly_four_big_button);
        refreshLayout.setOnRefreshListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_more_accept);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Builder(1) matches the itemType 1 that addHeaderItems gives the filter row; setClickIds
        // lists the four buttons whose clicks reach childClickListener.
        childClickHelper = new com.oushangfeng.pinnedsectionitemdecoration.PinnedHeaderItemDecoration.Builder(1)
                .setClickIds(R.id.tv_fragment_accept_two_1,
                        R.id.tv_fragment_accept_two_2,
                        R.id.tv_fragment_accept_two_3,
                        R.id.tv_fragment_accept_two_4)
                .disableHeaderClick(false)
                .setHeaderClickListener(childClickListener)
                .create();
        recyclerView.addItemDecoration(childClickHelper);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //刷新数据操作
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(String event) {
        // Only the string refresh reacts. It loads page 1 with code 4, skips the registration
        // check and leaves currentPage unchanged.
        if (event.equals("refresh")) loadOrderList(1, 4, false);
    }

    //加载时判断
    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume loads with code 1. Later resumes reload only when order_change
        // is 1.
        if (firstLoad) {
            firstLoad = false;
            loadOrdersIfRegistered(1, 1, false);
        } else {
            prefs = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
            if (prefs.getInt("order_change", 0) == 1) {
                // The flag is cleared before reloading, so one change causes only one reload.
                prefs.edit().putInt("order_change", 0).commit();
                currentPage = 1;
                loadOrdersIfRegistered(1, 2, false);
            }
        }
    }
}
