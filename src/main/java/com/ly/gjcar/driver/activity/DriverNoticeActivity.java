/*
 * Shows the driver service notice for one product: the title comes from the productId extra and
 * the body from a request made with the id extra. onCreate reads both extras, binds the views,
 * picks the title, then calls loadNotice. loadNotice sends the saved token and the id as a header,
 * and puts the response's data string into the content view. onClick is only registered on the
 * title bar, and any tap there closes the screen.
 */
package com.ly.gjcar.driver.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.utils.BaseApiRequest;

import org.json.JSONObject;

/**
 * 司机服务须知
 */

public class DriverNoticeActivity extends LocationBaseActivity implements View.OnClickListener {

    /**
     * Defaults to 100 when the extra is missing, which gives the 100 title.
     */
    private int productId;//产品类型
    /**
     * Null when the starter passed no "id" extra.
     */
    private String noticeId;//接口需要的id
    private RelativeLayout rl_title_black;
    private TextView tv_title_content;
    private TextView tv_drivernotict_title;
    private TextView tv_drivernotict_content;


    /**
     * 司机服务须知
     */
    private void loadNotice() {
        BaseApiRequest request = new BaseApiRequest() {

            @Override
            public void onError() {

            }

            @Override
            public void onSuccess(JSONObject responseJson) {
                // optString gives "" when data is missing, which empties the content view.
                String result = responseJson.optString("data");
                tv_drivernotict_content.setText(result);
            }
        };
        request.setTag("https://driver-api.example/intercar-driver-api/api/v1.0/order/list/serviceInfo");
        // The token saved in the config prefs, or "" when none is stored.
        request.setAuthToken(getConfigPrefs().getString("token", ""));
        request.addHeader("id", noticeId);
        request.execute(this, true);
    }

    @Override
    public void onClick(View view) {
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.drivernotice_activity);
        productId = getIntent().getIntExtra("productId", 100);
        noticeId = getIntent().getStringExtra("id");
        rl_title_black = (RelativeLayout) this.findViewById(R.id.rl_title_black);
        rl_title_black.setOnClickListener(this);
        tv_title_content = (TextView) this.findViewById(R.id.tv_title_content);
        tv_title_content.setText("司机服务须知");
        tv_drivernotict_title = (TextView) this.findViewById(R.id.tv_drivernotict_title);
        tv_drivernotict_content = (TextView) this.findViewById(R.id.tv_drivernotict_content);
        // A productId not listed here leaves the title as the layout defines it.
        switch (productId) {
            case 1:
                tv_drivernotict_title.setText("接机");
                break;
            case 2:
                tv_drivernotict_title.setText("送机");
                break;
            case 10:
                tv_drivernotict_title.setText("市内包车");
                break;
            case 11:
                tv_drivernotict_title.setText("市内半日包车");
                break;
            case 12:
                tv_drivernotict_title.setText("周边包车");
                break;
            case 13:
                tv_drivernotict_title.setText("跨城包车");
                break;
            case 100:
                tv_drivernotict_title.setText("线路包车");
                break;
            case 101:
                tv_drivernotict_title.setText("线路拼车");
                break;
        }
        loadNotice();
    }
}
