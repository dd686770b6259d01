/*
 * Shows the driver's vehicle details, fetched with the saved login token, and offers a way to
 * change them. onCreate binds the views first and then calls loadCarInfo, whose success callback
 * writes fields from the response's "data" object into those views, so this order matters. The
 * title's right-hand text opens a confirmation dialog, and the dialog's listener starts the
 * registration step with source 3. The title back area simply finishes the screen.
 */
package com.ly.gjcar.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.dialog.AskDialog;
import com.ly.gjcar.driver.utils.BaseApiRequest;

import org.json.JSONObject;

public class CarsInfoActivity extends LocationBaseActivity implements View.OnClickListener {

    private TextView tv_title_content;
    private TextView tv_carsinfo_1, tv_carsinfo_2, tv_carsinfo_3, tv_carsinfo_4, tv_carsinfo_5, tv_carsinfo_6, tv_carsinfo_7;
    private TextView tv_title_right;

    private RelativeLayout rl_title_black;

    /**
     * 加载车辆信息
     */
    private void loadCarInfo() {
        // The error callback is empty, so a failed request leaves every label with its layout
        // text.
        BaseApiRequest request = new BaseApiRequest() {

            @Override
            public void onError() {

            }

            @Override
            public void onSuccess(JSONObject response) {
                // optString returns an empty string for a missing key, so an absent field shows as
                // blank rather than failing.
                JSONObject data = response.optJSONObject("data");

                // 车牌号
                tv_carsinfo_1.setText(data.optString("plateNumber"));
                // 车座
                tv_carsinfo_2.setText(data.optString("carSeat"));
                // 品牌
                tv_carsinfo_3.setText(data.optString("carBrand") + "·" + data.optString("carModel"));
                // 车龄
                tv_carsinfo_4.setText(data.optString("carCreateDate"));
                // 行驶证:到期时间
                tv_carsinfo_6.setText(data.optString("vahicleExpire"));
                // 保险：到期时间
                tv_carsinfo_7.setText(data.optString("insuranceExpire"));
            }
        };
        request.setTag("https://driver-api.example/intercar-driver-api/api/v1.0/driver/carInfo");
        // The token comes from the config preferences and falls back to an empty string if none
        // was stored.
        request.setAuthToken(this.getConfigPrefs().getString("token", ""));
        request.execute(this, true);
    }

    /**
     * @method 初始化UI
     */
    protected void initViews() {
        tv_title_content = (TextView) findViewById(R.id.tv_title_content);
        tv_title_content.setText("车辆信息");
        tv_carsinfo_1 = (TextView) findViewById(R.id.tv_carsinfo_1);
        tv_carsinfo_2 = (TextView) findViewById(R.id.tv_carsinfo_2);
        tv_carsinfo_3 = (TextView) findViewById(R.id.tv_carsinfo_3);
        tv_carsinfo_4 = (TextView) findViewById(R.id.tv_carsinfo_4);
        tv_carsinfo_5 = (TextView) findViewById(R.id.tv_carsinfo_5);
        tv_carsinfo_6 = (TextView) findViewById(R.id.tv_carsinfo_6);
        tv_carsinfo_7 = (TextView) findViewById(R.id.tv_carsinfo_7);
        tv_title_right = (TextView) findViewById(R.id.tv_title_right);
        tv_title_right.setText("修改");
        tv_title_right.setOnClickListener(this);
        rl_title_black = (RelativeLayout) findViewById(R.id.rl_title_black);
        rl_title_black.setOnClickListener(this);
    }

    /**
     * @method 事件监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title_black:
                finish();
                break;

            case R.id.tv_title_right:

                AskDialog dialog = new AskDialog(this);
                dialog.setTitle("修改车辆信息,系统将需要重新对您的资质进行审核,确认修改么?");
                dialog.setLeftText("暂不修改");
                dialog.setRightText("确认修改");
                // The index is not checked, so any result the dialog reports leads to the
                // registration screen.
                dialog.setOnResultListener(new AskDialog.OnResultListener() {
                    @Override
                    public void onResult(int index) {
                        Intent intent = new Intent(CarsInfoActivity.this, RegisteredThreeActivity.class);
                        // 3 is the only source value this screen passes to the registration step.
                        intent.putExtra("source", 3);
                        startActivity(intent);
                    }
                });
                dialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carsinfo_activity);
        // Views must be bound before loadCarInfo, because its callback writes directly into them.
        initViews();
        loadCarInfo();
    }

}
