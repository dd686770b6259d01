/*
 * Shows a fee breakdown parsed from the JSON string in the "feeDetails" extra: total and car fee
 * always appear with a ¥ prefix, and three optional fee rows are revealed only when their value is
 * non-zero. Both the close icon and the back key finish the screen with a fade.
 */
package com.ly.gjcar.driver.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ly.gjcar.driver.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MoneyDetailsActivity extends LocationBaseActivity {

    private TextView totalFeeText;
    private TextView carFeeText;

    private RelativeLayout safeSeatFeeLayout;
    private TextView safeSeatFeeText;
    private RelativeLayout chineseGuideFeeLayout;
    private TextView chineseGuideFeeText;
    private RelativeLayout placardFeeLayout;
    private TextView placardFeeText;
    private RelativeLayout carFeeLayout;

    private String feeDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.money_details_activity);
        feeDetails = getIntent().getStringExtra("feeDetails");
        totalFeeText = (TextView) findViewById(R.id.tv_money_details_all);
        carFeeText = (TextView) findViewById(R.id.tv_money_details_carFee);
        safeSeatFeeText = (TextView) findViewById(R.id.tv_money_details_safeSeatFee);
        chineseGuideFeeText = (TextView) findViewById(R.id.tv_money_details_chineseGuideFee);
        placardFeeText = (TextView) findViewById(R.id.tv_money_details_placardFee);

        carFeeLayout = (RelativeLayout) findViewById(R.id.rl_money_details_carFee);
        safeSeatFeeLayout = (RelativeLayout) findViewById(R.id.rl_money_details_safeSeatFee);
        chineseGuideFeeLayout = (RelativeLayout) findViewById(R.id.rl_money_details_chineseGuideFee);
        placardFeeLayout = (RelativeLayout) findViewById(R.id.rl_money_details_placardFee);

        // A parse failure is only logged, leaving every fee view at its layout default.
        try {
            JSONObject jsonObject = new JSONObject(feeDetails);
            // optInt truncates fractions, e.g. a totalFee of 12.5 shows as ¥12.
            totalFeeText.setText("¥" + jsonObject.optInt("totalFee", 0));
            carFeeText.setText("¥" + jsonObject.optInt("carFee", 0));

            // The check uses the truncated int but the raw string is displayed without ¥; e.g. 30
            // shows "30", while 0.5 counts as 0 and keeps the row hidden.
            if (jsonObject.optInt("safeSeatFee", 0) != 0) {
                safeSeatFeeLayout.setVisibility(View.VISIBLE);
                safeSeatFeeText.setText(jsonObject.optString("safeSeatFee"));
            }

            if (jsonObject.optInt("chineseGuideFee", 0) != 0) {
                chineseGuideFeeLayout.setVisibility(View.VISIBLE);
                chineseGuideFeeText.setText(jsonObject.optString("chineseGuideFee"));
            }

            if (jsonObject.optInt("placardFee", 0) != 0) {
                placardFeeLayout.setVisibility(View.VISIBLE);
                placardFeeText.setText(jsonObject.optString("placardFee"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        findViewById(R.id.iv_money_details_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Set right after finish so the fade applies to this closing transition.
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
    }


    /**
     * 返回键关闭页面并使用淡入淡出动画
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back mirrors the close icon and returns true to consume the key, so the default back
        // handling does not run as well.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
