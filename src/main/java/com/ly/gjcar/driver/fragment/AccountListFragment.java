package com.ly.gjcar.driver.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.activity.OrderInfoAllActivity;
import com.ly.gjcar.driver.adapter.AccountInfoAdapter;
import com.ly.gjcar.driver.bean.AccountInfoBean;
import com.ly.gjcar.driver.utils.BaseApiRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link AccountListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AccountListFragment extends Fragment {

    /**
     * Built only through newInstance, which puts the "status" argument that onAttach reads.
     */
    private RecyclerView recyclerView;
    private List<AccountInfoBean> accounts = new ArrayList<>();
    private AccountInfoAdapter adapter;
    private List<AccountInfoBean> fetchedAccounts = new ArrayList<>();
    private int status;
    private int page = 1;

    /**
     * The what value is the type passed to loadAccounts: 0 for the first request, 1 for every
     * later page. The handler is created with the fragment, so responses are applied on that
     * thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // accounts keeps every page so far, and fetchedAccounts is replaced by each
                    // response. Only this first load attaches the adapter to the RecyclerView.
                    accounts.addAll(fetchedAccounts);
                    adapter.setNewData(accounts);
                    recyclerView.setAdapter(adapter);
                    break;
                case 1:
                    accounts.addAll(fetchedAccounts);
                    // An empty page calls i() instead of a(), and the list is left as it was.
                    if (fetchedAccounts.size() < 1) {
                        adapter.loadMoreEnd();
                    }else {
                        adapter.setNewData(accounts);
                    }
                    break;
            }
        }
    };

    public static AccountListFragment newInstance(int status) {
        AccountListFragment fragment = new AccountListFragment();
        Bundle args = new Bundle();
        args.putInt("status", status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Read here so status is set before any request sends it as a header.
        status = getArguments().getInt("status");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account, container, false);
        recyclerView = (RecyclerView)view.findViewById(R.id.rv_more_account);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        return view;
    }

    private void loadAccounts(final int type) {
        BaseApiRequest request = new BaseApiRequest(){

            @Override
            public void onError() {
                // A failed later page is asked for again on the next load-more.
                if (type == 1) {
                    page--;
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onSuccess(JSONObject result) {
                Gson gson = new Gson();
                // Replaces the previous batch rather than adding to it; the handler does the
                // appending.
                fetchedAccounts = gson.fromJson(result.optJSONArray("data").toString(),
                        new TypeToken<ArrayList<AccountInfoBean>>() {
                        }.getType());
                handler.sendEmptyMessage(type);
            }
        };
        request.setTag("https://api.example/intercar-driver-api/api/v1.0/driver/accountDetailPage");
        SharedPreferences prefs = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
        String token = prefs.getString("token", "");
        request.setAuthToken(token);
        // page starts at 1 and is raised before each request made after the first.
        request.addHeader("current",""+page);
        request.addHeader("status",""+status);
        request.execute(getActivity(), false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must exist before loadAccounts(0), because the handler's case 0 uses it.
        adapter = new AccountInfoAdapter(R.layout.item_account_info, accounts);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {

            @Override
            public void onLoadMoreRequested() {
                page++;
                loadAccounts(1);
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only entries whose amount message contains "订单" open the order details; other
                // taps do nothing.
                if (accounts.get(position).getAmountMsg().contains("订单")) {
                    Intent intent = new Intent(getActivity(),OrderInfoAllActivity.class);
                    intent.putExtra("id",accounts.get(position).getId());
                    intent.putExtra("tag", 1);
                    startActivity(intent);
                }
            }
        });
        loadAccounts(0);
    }

}
