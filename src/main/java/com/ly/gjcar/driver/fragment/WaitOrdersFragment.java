/*
 * Shows orders dispatched to the driver that are waiting for acceptance. Every resume, every
 * pull-to-refresh and every "refresh" string on the default EventBus calls loadByRegStatus. That
 * method fetches the dispatch list directly when the stored regStatus is 40 and otherwise checks
 * the driver profile first. fetchDispatchOrders replaces orders, attaches or refreshes the adapter
 * and posts the row count as an OrderListNumEventBus with source "wait". A row's accept action
 * asks for confirmation before accepting, while opening a row first fetches the order info to
 * choose the detail screen by productId.
 */
package com.ly.gjcar.driver.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.adapter.OrderFourAdapter;
import com.ly.gjcar.driver.activity.OrderInfoAllActivity;
import com.ly.gjcar.driver.activity.RouteaddActivity;
import com.ly.gjcar.driver.bean.OrderListBean;
import com.ly.gjcar.driver.bean.OrderListNumEventBus;
import com.ly.gjcar.driver.dialog.AskDialog;
import com.ly.gjcar.driver.net.ValueCallback;
import com.ly.gjcar.driver.utils.BaseApiRequest;
import com.ly.gjcar.driver.view.StatusManageView;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/*
* 待交单列表
* */
public class WaitOrdersFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Replaced by a new Gson list on each non-empty response and cleared on empty or failed ones;
     * its size is the count posted after a successful load.
     */
    private ArrayList<OrderListBean> orders = new ArrayList<>();
    /**
     * Marks whether the adapter is attached yet: it flips on the first non-empty list, not on the
     * first resume.
     */
    private boolean firstLoad = true;
    private OrderFourAdapter adapter;
    private RecyclerView recyclerView;
    private StatusManageView statusView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Id of the row whose accept action was tapped last; acceptAirportOrder reads this field, so
     * it accepts whichever order was tapped most recently.
     */
    private String orderId;


    public static WaitOrdersFragment newInstance() {
        return new WaitOrdersFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here but attached to recyclerView only when fetchDispatchOrders first receives a
        // non-empty list.
        adapter = new OrderFourAdapter(getActivity());
        adapter.setViewType(1);
        adapter.setClickListener(new ValueCallback() {
            @Override
            public void onValue(Object value) {
                // onValue is the accept action; the id is saved before the dialog so the confirm
                // callback can use it.
                OrderListBean bean = (OrderListBean) value;
                orderId = bean.getId();
                AskDialog askDialog = new AskDialog(getActivity());
                askDialog.setTitle("确认接单吗?");
                askDialog.setLeftText("取消");
                askDialog.setRightText("接单");
                askDialog.show();
                askDialog.setOnResultListener(new AskDialog.OnResultListener() {
                    @Override
                    public void onResult(int result) {
                        // Only result 1 accepts; any other result leaves the order untouched.
                        if (result == 1) {
                            acceptAirportOrder();
                        }
                    }
                });
            }

            @Override
            public void onValueAt(Object value, int position) {
                // onValueAt opens the row, going through openOrderDetail.
                OrderListBean bean = (OrderListBean) value;
                openOrderDetail(bean);
            }
        });
    }

    /**
     * 打开订单详情
     */
    private void openOrderDetail(final OrderListBean bean) {
        BaseApiRequest request = new BaseApiRequest() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                JSONObject data = jsonObject.optJSONObject("data");
                // The choice uses the productId returned by the info request, not the row's own:
                // 101 opens RouteaddActivity with the row's totalFee, while 100 and every other
                // value open OrderInfoAllActivity.
                if (data.optInt("productId") == 100) {
                    Intent intent = new Intent(getActivity(), OrderInfoAllActivity.class);
                    intent.putExtra("id", bean.getId());
                    startActivity(intent);
                } else if (data.optInt("productId") == 101) {
                    Intent intent = new Intent(getActivity(), RouteaddActivity.class);
                    intent.putExtra("id", bean.getId());
                    intent.putExtra("totalFee", bean.getTotalFee());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), OrderInfoAllActivity.class);
                    intent.putExtra("id", bean.getId());
                    startActivity(intent);
                }



            }

            @Override
            public void onError() {
                // If the order info cannot be loaded, the dispatch list is reloaded without a
                // dialog.
                fetchDispatchOrders(false);
            }
        };
        request.setTag("https://driver-api.example/intercar-driver-api/api/v1.0/order/list/info");
        request.setAuthToken(getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).getString("token", ""));
        request.addHeader("id", bean.getId());
        request.execute(getActivity(), true);
    }

    /*
    * 机场接机单被下发接单
    * */
    private void acceptAirportOrder() {
        BaseApiRequest request = new BaseApiRequest() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Marks an order change in the config preferences; the accepted order's detail
                // then opens using the saved orderId.
                getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putInt("order_change", 1).commit();
                Intent intent = new Intent(getActivity(), OrderInfoAllActivity.class);
                intent.putExtra("id", orderId);
                getActivity().startActivity(intent);
            }

            @Override
            public void onError() {
            }
        };
        request.setTag("https://driver-api.example/intercar-driver-api/api/v1.0/order/airport/accept");
        request.setAuthToken(getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).getString("token", ""));
        request.addHeader("id", orderId);
        request.execute(getActivity(), true);
    }

    /**
     * 获取待交单列表
     */
    private void fetchDispatchOrders(final boolean isShowDialog) {
        BaseApiRequest request = new BaseApiRequest() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Gson gson = new Gson();
                // A data string under 3 characters, such as "[]" (length 2), counts as no orders:
                // the empty screen shows and the count posted below is 0.
                if (jsonObject.optString("data").length() < 3) {
                    recyclerView.setVisibility(View.GONE);
                    statusView.setStatus(201);
                    orders.clear();
                } else {
                    // orders now refers to a new list, so both branches below pass it to the
                    // adapter again.
                    orders = gson.fromJson(jsonObject.optString("data"), new TypeToken<ArrayList<OrderListBean>>() {
                    }.getType());
                    statusView.setStatus(40);
                    recyclerView.setVisibility(View.VISIBLE);
                    // The first non-empty result attaches the adapter; later ones only notify it
                    // of the change.
                    if (firstLoad) {
                        firstLoad = false;
                        adapter.setOrderList(orders);
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.setOrderList(orders);
                        adapter.notifyDataSetChanged();
                    }
                }
                // Runs on both success paths, so the spinner started by onResume or by a pull
                // always stops.
                refreshLayout.setRefreshing(false);
                // 修改待交单订单数量
                OrderListNumEventBus countEvent = new OrderListNumEventBus();
                // Posted after every successful response, including empty ones, so listeners get
                // the current count; a failed request posts nothing.
                countEvent.setNum(orders.size());
                countEvent.setSource("wait");
                org.greenrobot.eventbus.EventBus.getDefault().post(countEvent);
            }

            @Override
            public void onError() {
                // A failed request hides the list behind the 404 status and drops the rows held in
                // memory.
                recyclerView.setVisibility(View.GONE);
                statusView.setStatus(404);
                refreshLayout.setRefreshing(false);
                orders.clear();

            }
        };
        request.setTag("https://driver-api.example/intercar-driver-api/api/v1.0/order/list/dispatch");
        request.setAuthToken(getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).getString("token", ""));
        request.execute(getActivity(), isShowDialog);
    }

    /*
        * 检测司机的注册状态是否变为已通过
        * */
    private void checkRegStatusAndLoad(final boolean isShowDialog) {
        BaseApiRequest request = new BaseApiRequest() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                JSONObject data = jsonObject.optJSONObject("data");
                // Only a profile regStatus of 40 is saved and loads orders, so the next
                // loadByRegStatus goes straight to fetchDispatchOrders. 41 also shows the server's
                // regMessage, and every other value shows a status screen without a list.
                if (data.optInt("regStatus") == 40) {
                    getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putInt("regStatus", data.optInt("regStatus")).commit();
                    fetchDispatchOrders(isShowDialog);
                } else if (data.optInt("regStatus") == 41) {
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
                // Stops the spinner for every status; in the 40 case fetchDispatchOrders also
                // stops it when its own response arrives.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError() {
                recyclerView.setVisibility(View.GONE);
                statusView.setStatus(404);
                refreshLayout.setRefreshing(false);
            }
        };
        request.setTag("https://driver-api.example/intercar-driver-api/api/v1.0/driver/profile");
        request.setAuthToken(getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).getString("token", ""));
        // The profile check never shows a progress dialog; isShowDialog only passes on to
        // fetchDispatchOrders.
        request.execute(getActivity(), false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered from onCreate to onDestroy, so refresh strings reach the fragment even while
        // it is not resumed.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wait, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_fragment_wait);
        statusView = (StatusManageView) view.findViewById(R.id.statusmanageview_wait);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setItemAnimator(new DefaultItemAnimator());  //设置增加或删除条目的动画
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.ly_orderlist_top_line);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(String message) {
        // Every String on the default bus arrives here; only "refresh" reloads.
        if (message.equals("refresh")) {
            loadByRegStatus();
        }
    }


    // 加载数据
    private void loadByRegStatus() {
        // Only a stored regStatus of 40 skips the profile check; 30, 41, 100, a missing value
        // (read as 0) and anything else all go through checkRegStatusAndLoad.
        switch (getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).getInt("regStatus", 0)) {
            case 30:
                checkRegStatusAndLoad(false);
                break;
            case 40:
                fetchDispatchOrders(false);
                break;
            case 41:
                checkRegStatusAndLoad(false);
                break;
            case 100:
            default:
                checkRegStatusAndLoad(false);
                break;
        }
    }

    @Override
    public void onRefresh() {
        loadByRegStatus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unlike the history list, every resume reloads; the spinner shows until a response
        // arrives and setRefreshing(false) runs.
        refreshLayout.setRefreshing(true);
        loadByRegStatus();
    }
}
