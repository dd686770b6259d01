/*
 * Shows the signed-in driver's profile. onCreate sets the layout, binds every view in initViews,
 * and then calls loadProfile. loadProfile requests the profile with the stored token and fills the
 * views in its success callback. The title-bar edit button asks for confirmation through AskDialog
 * and then opens the registration step screen, while the back area finishes this screen.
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

/**
 * 个人信息展示
 */
public class UserInfoActivity extends LocationBaseActivity implements View.OnClickListener {

    //头部控件
    private TextView titleText;
    /**
     * Bound by initViews, which also replaces its label with the edit text and registers this
     * activity as its click listener.
     */
    private TextView editButton;
    private RelativeLayout backLayout;
    /**
     * These profile views keep their layout text until the request succeeds; onError leaves them
     * unchanged.
     */
    private TextView nameText;
    private TextView genderText;
    private TextView identityText;
    private TextView wechatText;
    private TextView emailText;
    private TextView cityText;
    private TextView drivingExpireText;
    private TextView idExpireText;
    private TextView liveCityText;
    private TextView languageText;
    private TextView professionText;
    private TextView lifespanText;
    private TextView cellphoneText;

    private void loadProfile() {

        BaseApiRequest baseApiRequest = new BaseApiRequest() {
            @Override
            public void onSuccess(JSONObject result) {
                // The response is expected to carry a "data" object, and every field below is read
                // from it. optString yields "" for a missing key and turns numbers or arrays into
                // their JSON text.
                JSONObject jsonObject = result.optJSONObject("data");
                nameText.setText(jsonObject.optString("name"));
                // optInt returns 0 for a missing or non-numeric gender, so such a profile shows
                // the first string; any non-zero value shows the second.
                if (jsonObject.optInt("gender") == 0) {
                    genderText.setText(R.string.ly_sex_man);
                } else {
                    genderText.setText(R.string.ly_sex_woman);
                }
                identityText.setText(jsonObject.optString("identity"));
                // An empty or missing wechat value is shown as a fixed placeholder instead of a
                // blank.
                if(jsonObject.optString("wechat").equals("")){
                    wechatText.setText("无");
                }else{
                    wechatText.setText(jsonObject.optString("wechat"));
                }
                emailText.setText(jsonObject.optString("email"));
                cityText.setText(jsonObject.optString("serCities"));
                drivingExpireText.setText(jsonObject.optString("drivingIdentityExpire"));
                idExpireText.setText(jsonObject.optString("idExpire"));
                liveCityText.setText(jsonObject.optString("liveCityName"));
                languageText.setText(jsonObject.optString("serviceLanguage"));
                professionText.setText(jsonObject.optString("profession"));
                lifespanText.setText(jsonObject.optString("localLifespan"));
                cellphoneText.setText(jsonObject.optString("usedCellphone"));
            }

            @Override
            public void onError() {

            }
        };
        baseApiRequest.setTag("https://driver-api.example/intercar-driver-api/api/v1.0/driver/profile");
        // This is the same lookup as getToken, so an empty string is sent when no token is stored.
        baseApiRequest.setAuthToken(getConfigPrefs().getString("token", ""));
        baseApiRequest.execute(this, true);

    }

    /**
     * 初始化控件
     */
    protected void initViews() {
        // 头部
        titleText = (TextView) findViewById(R.id.tv_title_content);
        titleText.setText(R.string.ly_userinfo);
        //返回按钮
        backLayout = (RelativeLayout) findViewById(R.id.rl_title_black);
        // The back area and the edit button share this activity as listener, and onClick tells
        // them apart by view id.
        backLayout.setOnClickListener(this);
        //用户名
        nameText = (TextView) findViewById(R.id.tv_userinfo_name);
        //性别
        genderText = (TextView) findViewById(R.id.tv_userinfo_sex);
        //身份证号码
        identityText = (TextView) findViewById(R.id.tv_userinfo_id);
        //微信号
        wechatText = (TextView) findViewById(R.id.tv_userinfo_wecat);
        //邮箱
        emailText = (TextView) findViewById(R.id.tv_userinfo_email);
        //服务城市
        cityText = (TextView) findViewById(R.id.tv_userinfo_city);
        //驾照到期日
        drivingExpireText = (TextView) findViewById(R.id.tv_userinfo_daoyou);
        //身份证到期日
        idExpireText = (TextView) findViewById(R.id.tv_userinfo_idExpire);
        //编辑按钮
        editButton = (TextView) findViewById(R.id.tv_title_right);
        editButton.setText("修改");
        editButton.setOnClickListener(this);
        //常驻城市
        liveCityText = (TextView) findViewById(R.id.tv_userinfo_city2);
        //服务语言
        languageText = (TextView) findViewById(R.id.tv_userinfo_language);
        //职业
        professionText = (TextView) findViewById(R.id.tv_userinfo_zhiye);
        //本地生活时间
        lifespanText = (TextView) findViewById(R.id.tv_userinfo_year);
        //手机类型
        cellphoneText = (TextView) findViewById(R.id.tv_userinfo_usedCellphone);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title_black:
                finish();
                break;
            case R.id.tv_title_right:
                // AskDialog is not cancelable, so the user has to pick one of its two buttons.
                final AskDialog askDialog=new AskDialog(UserInfoActivity.this);
                askDialog.setTitle("修改个人信息,系统将需要重新对您的资质进行审核,您确认修改么?");
                askDialog.setLeftText("暂不修改");
                askDialog.setRightText("确认修改");
                askDialog.setOnResultListener(new AskDialog.OnResultListener() {
                    @Override
                    public void onResult(int result) {
                        // The result value is ignored. AskDialog calls this only from its right
                        // button, so reaching here means the user confirmed.
                        Intent intent = new Intent(UserInfoActivity.this, RegisteredTwoActivity.class);
                        intent.putExtra("source",2);
                        // This screen is not finished. Returning here does not reload the profile,
                        // because loadProfile runs only from onCreate.
                        startActivity(intent);}
                });
                askDialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate applies the base class status-bar styling before the layout is set.
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, or its findViewById calls would find nothing.
        // The views must be bound before loadProfile, because its callback writes into them.
        setContentView(R.layout.userinfo_activity);
        initViews();
        loadProfile();
    }
}
