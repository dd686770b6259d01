/*
 * Fetches the list of banks from the server once at creation and shows each bank's name in a list.
 * loadBanks sends a request signed with client credentials. On success it parses the response's
 * "data" field with Gson into the banks field, and only then creates and attaches the adapter,
 * which reads that shared list by position. The error callback does nothing, so the list stays
 * without an adapter.
 */
package com.ly.gjcar.driver.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.bean.BankBean;
import com.ly.gjcar.driver.utils.BaseApiRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 银行列表
 */
public class BankActivity extends LocationBaseActivity {
    private ListView listView;
    private BankAdapter adapter;

    /**
     * Replaced as a whole by the parsed list on success, not appended to.
     */
    private List<BankBean> banks = new ArrayList<>();

    /**
     * 加载银行列表
     */
    private void loadBanks() {
        BaseApiRequest request = new BaseApiRequest() {
            @Override
            public void onError() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                Gson gson = new Gson();
                String jsonStr = response.optString("data");
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // BankBean objects for each array element.
                banks = gson.fromJson(jsonStr, new TypeToken<ArrayList<BankBean>>() {
                }.getType());
                adapter = new BankAdapter();
                listView.setAdapter(adapter);
            }
        };
        request.setTag("https://driver-api.example/intercar-driver-api/capi/v1.0/resource/bank");
        request.addClientCredentials();
        request.execute(this, true);
    }

    /**
     * 初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bank_activity);
        listView = (ListView) findViewById(R.id.lv_bank);
        loadBanks();
    }

    /**
     * 银行适配器
     */
    private class BankAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return banks.size();
        }

        @Override
        public Object getItem(int position) {
            return banks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BankBean bean = banks.get(position);
            // A new row is inflated on every call rather than reusing convertView, then sized by
            // the autolayout utility below.
            convertView = View.inflate(BankActivity.this, R.layout.item_bank, null);
            TextView tv = (TextView) convertView.findViewById(R.id.tv_item_bank_name);
            tv.setText(bean.getName());
            // Applies the autolayout library's screen scaling to the newly inflated row.
            com.zhy.autolayout.utils.AutoUtils.auto(convertView);
            return convertView;
        }
    }
}
