/*
 * Lets the driver pick and/or type reasons for changing registration data, then submits them.
 * onCreate reads a "mark" value from the config preferences, defaulting to "car", and passes it as
 * the key of the array to load from the config response's "data" object. The reason list stays
 * hidden until that array arrives. Checked reasons are collected in a set shared with each row's
 * radio button. submitReason sends that set's text plus the typed text in a "regMsg" header, and
 * on success clears the stored mark and shows a dialog.
 */
package com.ly.gjcar.driver.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ly.gjcar.driver.DGApplication;
import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.dialog.SingleDialog;
import com.ly.gjcar.driver.utils.BaseApiRequest;
import com.ly.gjcar.driver.utils.ToastUtils;
import com.ly.gjcar.driver.view.AllHighListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangeReasonActivity extends LocationBaseActivity implements View.OnClickListener {

    private com.ly.gjcar.driver.view.AllHighListView listview_change;
    private EditText et_change_reason_yuanyin;

    private TextView tv_change_reason_up;
    private RelativeLayout rl_title_black;

    private TextView tv_title_content;
    /**
     * After a successful submit the stored value becomes "", and getString then returns "" rather
     * than the "car" default. A later opening of this screen therefore asks for the "" key.
     */
    private String mark;
    private LinearLayout ll_change_reason;
    /**
     * Appended to on each successful load, never cleared.
     */
    private ArrayList<String> reasons = new ArrayList<>();
    /**
     * Being a HashSet, it drops duplicate texts, and its string form does not follow the list
     * order.
     */
    private Set<String> selectedReasons = new HashSet<>();

    /**
     * configKey names the array inside "data" that holds the reason texts for this change type.
     */
    private void loadReasons(final String configKey) {
        BaseApiRequest request = new BaseApiRequest() {
            @Override
            public void onError() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                JSONArray array = response.optJSONObject("data").optJSONArray(configKey);
                for (int i = 0; i < array.length(); i++) {
                    // Each element is stored as its string form; for example, a number 5 becomes
                    // "5".
                    reasons.add(array.opt(i).toString());
                }
                listview_change.setAdapter(new ReasonAdapter());
                // The container is shown only after the adapter is set, so a failed load keeps it
                // hidden.
                ll_change_reason.setVisibility(View.VISIBLE);
            }
        };
        request.setTag("https://driver-api.example/intercar-driver-api/capi/v1.0/config/changeRegInfo");
        request.addClientCredentials();
        request.execute(this, true);
    }

    private void submitReason() {
        BaseApiRequest request = new BaseApiRequest() {
            @Override
            public void onError() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                // commit writes the cleared mark synchronously before the dialog appears.
                getConfigPrefs().edit().putString("mark", "").commit();
                SingleDialog dialog = new SingleDialog(ChangeReasonActivity.this);
                dialog.show();
            }
        };
        request.setTag("https://driver-api.example/intercar-driver-api/api/v1.0/reg/finish");
        request.setAuthToken(this.getConfigPrefs().getString("token", ""));
        // For example, selected reasons A and B with typed text C give "[A, B] C" (the order of A
        // and B may vary). With nothing selected and typed text C, the header is "[] C".
        request.addHeader("regMsg", selectedReasons.toString() + " " + et_change_reason_yuanyin.getText().toString());
        request.execute(this, true);
    }

    protected void initViews() {

        listview_change = (AllHighListView) findViewById(R.id.listview_change);
        et_change_reason_yuanyin = (EditText) findViewById(R.id.et_change_reason_yuanyin);
        tv_change_reason_up = (TextView) findViewById(R.id.tv_change_reason_up);
        tv_change_reason_up.setOnClickListener(this);
        tv_title_content = (TextView) findViewById(R.id.tv_title_content);
        tv_title_content.setText("修改原因");
        rl_title_black = (RelativeLayout) findViewById(R.id.rl_title_black);
        rl_title_black.setOnClickListener(this);
        ll_change_reason = (LinearLayout) findViewById(R.id.ll_change_reason);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.tv_change_reason_up:
                // Submission is blocked only when both sources are empty; either one alone is
                // enough. Typed text containing only spaces counts as filled.
                if (selectedReasons.size() < 1 && et_change_reason_yuanyin.getText().toString().equals("")) {
                    ToastUtils.show(ChangeReasonActivity.this, "请选择或填写修改原因");
                } else {
                    Log.e("changereason", selectedReasons.toString());
                    submitReason();
                }
                break;
            case R.id.rl_title_black:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_reason_acitity);
        mark = this.getConfigPrefs().getString("mark", "car");
        // Registers this screen with the application instance before the views are built.
        DGApplication.getInstance().addActivity(this);
        initViews();
        // Uses the mark read above, so the list shown depends on the last stored change type.
        loadReasons(mark);
    }

    public class ReasonAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return reasons.size();
        }

        @Override
        public Object getItem(int position) {
            return reasons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and its radio button starts unchecked whatever
            // selectedReasons holds.
            View view = View.inflate(ChangeReasonActivity.this, R.layout.item_change_reason, null);
            final RadioButton radioButton = (RadioButton) view.findViewById(R.id.rb_item_change_reason);
            TextView textView = (TextView) view.findViewById(R.id.tv_item_change_reason);
            textView.setText(reasons.get(position));
            // The listener captures this row's position, so it always acts on that row's reason
            // text.
            radioButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A second click on an already selected reason deselects it
                    if (!selectedReasons.add(reasons.get(position))) {
                        // add returns false only when the text is already in the set. Two rows
                        // with identical text therefore share a single entry, and a click on
                        // either one removes it.
                        radioButton.setChecked(false);
                        selectedReasons.remove(reasons.get(position));
                    }
                }
            });
            return view;
        }
    }
}
