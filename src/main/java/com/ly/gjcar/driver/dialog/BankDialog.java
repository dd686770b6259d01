/*
 * A dialog that lists banks fetched from the server and reports the tapped bank's name. The
 * constructor starts the request. When the request succeeds, the callback replaces the bank list
 * with the parsed data and attaches a new adapter. Until then the list shows nothing, and it stays
 * empty on error. A tap passes the name to the listener and dismisses the dialog.
 */
package com.ly.gjcar.driver.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class BankDialog extends Dialog {

    private OnBankSelectedListener listener;
    /**
     * Starts empty so there is a list before data arrives. loadBanks replaces this list instead of
     * adding to it.
     */
    private List<BankBean> banks = new ArrayList<>();
    private BankAdapter adapter;
    private ListView listView;
    private Context context;

    public BankDialog(Context context) {
        super(context, R.style.dialog_ask);

        setContentView(R.layout.bank_activity);

        listView = (ListView) findViewById(R.id.lv_bank);

        // Must be stored before loadBanks, which hands it to the request, and before any getView,
        // which inflates rows with it.
        this.context = context;
        loadBanks();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BankBean bankBean = (BankBean) parent.getItemAtPosition(position);
                // The listener must be set before the list can be tapped. Only the bank name is
                // passed on, not the whole bean.
                listener.onBankSelected(bankBean.getName());
                dismiss();
            }
        });
    }

    private void loadBanks() {
        BaseApiRequest baseApiRequest = new BaseApiRequest() {
            @Override
            public void onSuccess(JSONObject result) {
                Gson gson = new Gson();
                // The "data" value is read as a string and parsed by Gson into a list of BankBean.
                banks = gson.fromJson(result.optString("data"),
                        new TypeToken<ArrayList<BankBean>>() {
                        }.getType());

                // The adapter is attached only after the list is replaced, and it reads the banks
                // field on every call.
                adapter = new BankAdapter();
                listView.setAdapter(adapter);
            }

            @Override
            public void onError() {

            }
        };

        baseApiRequest.setTag("https://driver-api.example/intercar-driver-api/capi/v1.0/resource/bank");
        // Sends client credentials instead of the stored user token.
        baseApiRequest.addClientCredentials();
        baseApiRequest.execute(context, true);
    }

    public void setOnBankSelectedListener(OnBankSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnBankSelectedListener {
        void onBankSelected(String bank);
    }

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

            BankBean bankBean = banks.get(position);
            // A new row is inflated on every call; convertView is never reused.
            View itemView = View.inflate(context, R.layout.item_bank, null);
            ((TextView) itemView.findViewById(R.id.tv_item_bank_name)).setText(bankBean.getName());
            // Applies the auto-layout library's size adjustment to the newly inflated row.
            com.zhy.autolayout.utils.AutoUtils.auto(itemView);

            return itemView;
        }
    }

}
