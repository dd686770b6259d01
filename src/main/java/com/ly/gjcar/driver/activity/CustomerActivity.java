/*
 * Shows the customer service contact card and lets the driver dial its number. onCreate binds the
 * views, then loadServiceInfo requests the contact details and fills the phone, email and name
 * from the response's data object. Tapping the call text opens the dialer with whatever number the
 * phone view currently shows, and the title bar closes the screen.
 */
package com.ly.gjcar.driver.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.utils.BaseApiRequest;

import org.json.JSONObject;

/**
 * 客服中心
 */

public class CustomerActivity extends LocationBaseActivity implements View.OnClickListener {

    private RelativeLayout rl_title_black;
    private TextView tv_title_content;
    private TextView tv_customer_call;
    private TextView tv_customer_phone;
    private TextView tv_customer_email;
    private TextView tv_customer_name;

    /**
     * 加载客服联系信息
     */
    private void loadServiceInfo() {
        BaseApiRequest request = new BaseApiRequest() {

            @Override
            public void onError() {

            }

            @Override
            public void onSuccess(JSONObject responseJson) {
                // optString gives "" for a missing key, so absent fields leave blank text, and the
                // email line then reads just "邮箱 ".
                JSONObject jsonData = responseJson.optJSONObject("data");
                // The catch swallows the failure that a missing data object causes, and leaves the
                // texts as they were.
                try {
                    tv_customer_phone.setText(jsonData.optString("cellphone"));
                    tv_customer_email.setText("邮箱 " + jsonData.optString("email", ""));
                    tv_customer_name.setText(jsonData.optString("name", ""));
                } catch (Exception e) {

                }
            }
        };

        request.setTag("https://driver-api.example/intercar-driver-api/capi/v1.0/config/customerServiceInfo");
        // With onError empty and error toasts off, a failed load leaves the layout's own texts in
        // place and shows nothing.
        request.setShowErrorToast(false);
        request.addClientCredentials();
        request.execute(this, true);
    }

    protected void initViews() {
        rl_title_black = (RelativeLayout) this.findViewById(R.id.rl_title_black);
        tv_title_content = (TextView) this.findViewById(R.id.tv_title_content);
        tv_title_content.setText("客服中心");
        rl_title_black.setOnClickListener(this);
        tv_customer_call = (TextView) this.findViewById(R.id.tv_customer_call);
        tv_customer_call.setOnClickListener(this);
        tv_customer_phone = (TextView) this.findViewById(R.id.tv_customer_phone);
        tv_customer_email = (TextView) this.findViewById(R.id.tv_customer_email);
        tv_customer_name = (TextView) this.findViewById(R.id.tv_customer_name);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_title_black:
                finish();
                break;
            case R.id.tv_customer_call:
                Intent intent = new Intent();
                // ACTION_DIAL only opens the dialer with the number filled in and places no call.
                // Before the load finishes, it uses whatever the phone view holds.
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + tv_customer_phone.getText().toString()));
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.customer_activity);
        initViews();
        loadServiceInfo();
    }
}
