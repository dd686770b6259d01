/*
 * Runs the first registration step: the driver picks a country, enters a phone number, requests an
 * SMS code, sets a password and accepts the agreement. On create, the country is pre-filled from
 * the location base class. Changes to the number field enable or disable the code button. A
 * successful code request starts a 60-second countdown that locks the button. When every check
 * passes, the registration request stores the returned token in the config prefs and moves on to
 * RegisteredTwoActivity. countryId is shared by the country picker result, the location pre-fill
 * and both requests, and both requests refuse to run while it is empty.
 */
package com.ly.gjcar.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ly.gjcar.driver.DGApplication;
import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.utils.BaseApiRequest;
import com.ly.gjcar.driver.utils.ToastUtils;

import org.json.JSONObject;

public class RegisteredOneActivity extends LocationBaseActivity implements
        View.OnClickListener {
    private RelativeLayout rl_title_black;
    private TextView tv_title_content;
    /**
     * Stays empty until a country is picked or derived from the location, and the code and next
     * buttons compare against the empty string to block requests without a country.
     */
    private String countryId = "";
    private RelativeLayout rl_country;

    private EditText et_registeredone_num, et_registeredone_verif,
            et_registeredone_pass;
    private TextView tv_registeredone_getcode, tv_registeredone_next,
            tv_registered_top_1;
    private CheckBox checkBox;
    // 0: password hidden, 1: password shown
    private int eyeState = 0;
    private TextView tv_registered_one_country;
    private ImageView iv_registeredone_eye;
    private ImageView iv_registered_one_delete;
    private LinearLayout ll_registered_one_xieyi;
    /**
     * Holds the only live countdown, so a repeated successful send can cancel the old one and
     * onDestroy can stop it.
     */
    private SmsCountDownTimer smsTimer;

    /**
     * Binds views and listeners; onCreate must call this before touching
     * tv_registered_one_country. The code button starts disabled until the number field receives
     * text.
     */
    protected void initViews() {
        rl_title_black = (RelativeLayout) findViewById(R.id.rl_title_black);
        rl_title_black.setOnClickListener(this);
        tv_title_content = (TextView) findViewById(R.id.tv_title_content);
        tv_title_content.setText(R.string.registered_one_titleinfo);
        et_registeredone_num = (EditText) findViewById(R.id.et_registeredone_num);
        et_registeredone_verif = (EditText) findViewById(R.id.et_registeredone_verif);
        et_registeredone_pass = (EditText) findViewById(R.id.et_registeredone_pass);
        tv_registeredone_getcode = (TextView) findViewById(R.id.tv_registeredone_getcode);
        tv_registeredone_getcode.setEnabled(false);
        tv_registeredone_next = (TextView) findViewById(R.id.tv_registeredone_next);
        tv_registeredone_getcode.setOnClickListener(this);
        tv_registeredone_next.setOnClickListener(this);
        checkBox = (CheckBox) findViewById(R.id.checkBox);
        tv_registered_top_1 = (TextView) findViewById(R.id.tv_registered_top_1);
        tv_registered_top_1.setEnabled(true);
        rl_country = (RelativeLayout) findViewById(R.id.rl_registered_one_country);
        rl_country.setOnClickListener(this);
        tv_registered_one_country = (TextView) findViewById(R.id.tv_registered_one_country);
        iv_registeredone_eye = (ImageView) findViewById(R.id.iv_registeredone_eye);
        iv_registeredone_eye.setOnClickListener(this);
        iv_registered_one_delete = (ImageView) findViewById(R.id.iv_registered_one_delete);
        iv_registered_one_delete.setOnClickListener(this);
        ll_registered_one_xieyi = (LinearLayout) findViewById(R.id.ll_registered_one_xieyi);
        ll_registered_one_xieyi.setOnClickListener(this);

        et_registeredone_pass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The eye toggle appears on the first edit and is never hidden again by this
                // watcher, even when the password is cleared.
                iv_registeredone_eye.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        et_registeredone_num.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                iv_registered_one_delete.setVisibility(View.VISIBLE);
                // Any change to the number enables the code button. afterTextChanged runs after
                // this, so deleting the last character still leaves the button disabled.
                tv_registeredone_getcode.setEnabled(true);
                tv_registeredone_getcode.setTextColor(getResources().getColor(R.color.ly_orderlist_top_line));
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an empty field disables the button; the number's length or format is not
                // checked here.
                if (s.toString().length() < 1) {
                    iv_registered_one_delete.setVisibility(View.INVISIBLE);
                    tv_registeredone_getcode.setEnabled(false);
                    tv_registeredone_getcode.setTextColor(getResources().getColor(R.color.huice));
                }

            }

        });

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.rl_title_black:
                finish();
                break;
            case R.id.rl_registered_one_country:
                intent = new Intent(this, SelectCountryActivity.class);
                startActivityForResult(intent, 1);
                break;
            // Clearing the text also fires the number watcher, which hides the delete icon and
            // disables the code button, so the explicit hide here is redundant but harmless.
            case R.id.iv_registered_one_delete:
                iv_registered_one_delete.setVisibility(View.INVISIBLE);
                et_registeredone_num.setText("");
                break;
            case R.id.tv_registeredone_getcode:
                // Checks run in order and stop at the first failure with a toast: country first,
                // then phone number; only when both pass is the code requested.
                if (countryId.equals("")) {
                    ToastUtils.show(this, "请选择所在国家");
                    break;
                } else if (et_registeredone_num.getText().toString().equals("")) {
                    ToastUtils.show(this, "请输入手机号");
                    break;
                } else {
                    sendVerifyCode();
                }
                break;
            case R.id.iv_registeredone_eye:
                // eyeState flips between 0 and 1. HideReturnsTransformationMethod shows plain
                // text, PasswordTransformationMethod masks it, and the icon is swapped to match.
                if (eyeState == 0) {
                    eyeState = 1;
                    et_registeredone_pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    iv_registeredone_eye.setImageDrawable(getResources().getDrawable(R.drawable.ly_eye_show));
                } else {
                    eyeState = 0;
                    et_registeredone_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    iv_registeredone_eye.setImageDrawable(getResources().getDrawable(R.drawable.ly_eye_hide));
                }
                break;
            case R.id.ll_registered_one_xieyi:
                startActivity(new Intent(this, WebActivity.class));
                break;
            case R.id.tv_registeredone_next:
                // The first failing rule shows its toast and nothing is sent. The code must be
                // exactly 6 characters, with no digit check. The password is only checked for a
                // minimum of 6 characters. The agreement box must be ticked.
                if (countryId.equals("")) {
                    ToastUtils.show(this, "请选择所在国家");
                } else if (et_registeredone_num.getText().toString().equals("")) {
                    ToastUtils.show(this, "请输入手机号");
                } else if (et_registeredone_verif.getText().toString().equals("")) {
                    ToastUtils.show(this, "请输入验证码");
                } else if (et_registeredone_verif.getText().toString().length() != 6) {
                    ToastUtils.show(this, "请输入6位数字验证码");
                } else if (et_registeredone_pass.getText().toString().equals("")) {
                    ToastUtils.show(this, "请输入6-18位密码");
                } else if (et_registeredone_pass.getText().toString().length() < 6) {
                    ToastUtils.show(this, "请输入6-18位密码");
                } else if (!checkBox.isChecked()) {
                    ToastUtils.show(this, "请阅读用户隐私协议");
                } else {
                    registerAccount();
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with result code 0 updates the country. The picker is expected to
        // return both "countryId" and "country" extras, and the id is trimmed before use.
        if (requestCode == 1 && resultCode == 0) {
            countryId = data.getStringExtra("countryId").trim();
            tv_registered_one_country.setText(data
                    .getStringExtra("country") + "    " + countryId);
            // Saves the country name under "login_country" with a synchronous commit.
            getConfigPrefs().edit().putString("login_country", data.getStringExtra("country")).commit();
        }
    }


    /**
     * Asks the server to send an SMS code. The phone goes in the "cellphone" header as countryId,
     * a dash, and the number with spaces removed, so id "86" and number "138 0013" become
     * "86-1380013"; "type" is "1".
     */
    private void sendVerifyCode() {
        BaseApiRequest request = new BaseApiRequest() {

            @Override
            public void onSuccess(JSONObject json) {
                ToastUtils.show(RegisteredOneActivity.this, "验证码已发送到您的手机上，请注意查收。");
                // Cancels any running countdown before starting a new one, so two timers never
                // write to the button at once.
                if (smsTimer != null) {
                    smsTimer.cancel();
                }
                // 60000 ms total with 1000 ms ticks gives roughly sixty per-second updates before
                // onFinish re-enables the button.
                smsTimer = new SmsCountDownTimer(60000, 1000);
                smsTimer.start();
            }

            @Override
            public void onError() {

            }

        };
        request.setTag("https://driver-api.example/intercar-driver-api/capi/v1.0/oauth/getCode?");
        request.addClientCredentials();
        request.addHeader("cellphone", countryId + "-" + et_registeredone_num.getText().toString().replace(" ", ""));
        request.addHeader("type", "1");
        request.execute(this, true);
    }

    /**
     * Sends the phone, code and password in headers, using the same "cellphone" format as
     * sendVerifyCode.
     */
    private void registerAccount() {
        BaseApiRequest request = new BaseApiRequest() {

            @Override
            public void onSuccess(JSONObject json) {
                // Assumes the response has a "data" object; the token read from it is what later
                // steps send as their auth token.
                JSONObject jsonObj = json.optJSONObject("data");
                getConfigPrefs().edit().putString("token", jsonObj.optString("token")).commit();
                // Clears "mark" for a fresh registration, then sets a "<number>_reg" flag keyed by
                // the number as typed, spaces included, unlike the stripped header value.
                getConfigPrefs().edit().putString("mark", "").commit();
                getConfigPrefs().edit().putBoolean(et_registeredone_num.getText().toString() + "_reg", true).commit();
                Intent intent = new Intent(RegisteredOneActivity.this, RegisteredTwoActivity.class);
                startActivity(intent);
                // Finishing here keeps Back from RegisteredTwoActivity from returning to this
                // form.
                finish();
            }

            @Override
            public void onError() {
            }

        };
        request.setTag("https://driver-api.example/intercar-driver-api/capi/v1.0/oauth/init");
        request.addClientCredentials();
        request.addHeader("cellphone", countryId + "-" + et_registeredone_num.getText().toString().replace(" ", ""));
        request.addHeader("code", et_registeredone_verif.getText().toString());
        request.addHeader("password", et_registeredone_pass.getText().toString());
        request.execute(this, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.registered_activity);
        super.onCreate(savedInstanceState);
        DGApplication.getInstance().addActivity(this);
        initViews();
        buildApiClient();
        connectLocation();
        // With no location, a prompt to pick the country manually is shown and countryId stays
        // empty.
        if (getLocationString().equals("")) {
            tv_registered_one_country.setText("定位失败 请手动选择");
        } else {
            String country = getCountryFromLocation();
            tv_registered_one_country.setText(country.replace(";", "    "));
            // The location country is expected as "name;id". For "Name;86", the label shows "Name
            // 86" and countryId becomes "86". Without a semicolon, countryId stays empty.
            countryId = country.contains(";") ? country.split(";")[1] : "";
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so they cannot update the button after the activity is gone.
        if (smsTimer != null) {
            smsTimer.cancel();
        }
    }

    /**
     * Inner class, so it can reach the activity's code button directly.
     */
    public class SmsCountDownTimer extends CountDownTimer {
        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the retry label and the active colour once the countdown ends.
            tv_registeredone_getcode.setText(R.string.ly_findpass_chong);
            tv_registeredone_getcode.setEnabled(true);
            tv_registeredone_getcode.setTextColor(getResources().getColor(R.color.ly_orderlist_top_line));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates: 59500 ms remaining shows 59. Each tick also keeps the
            // button disabled and greyed out.
            tv_registeredone_getcode.setText("  " + millisUntilFinished / 1000 + "    ");
            tv_registeredone_getcode.setEnabled(false);
            tv_registeredone_getcode.setTextColor(getResources().getColor(R.color.ly_huise));
        }
    }

}
