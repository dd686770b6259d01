/*
 * Runs the password-reset screen: the user picks a country, enters a phone number, requests a
 * verification code, then submits that code with a new password. The country code comes back from
 * SelectCountryActivity through onActivityResult, and both server requests join it with the phone
 * number. requestVerifyCode starts a 60-second PassCodeTimer only on a successful response, and
 * the timer keeps the code button disabled while it counts. onDestroy cancels the timer. Watchers
 * on the phone and password fields show the clear and eye icons, and the phone watcher enables the
 * code button once text is typed.
 */
package com.ly.gjcar.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.utils.BaseApiRequest;
import com.ly.gjcar.driver.utils.ToastUtils;

import org.json.JSONObject;

/**
 * Registers itself as the click listener for the clickable views set up in initViews and routes
 * each click by view id in onClick.
 */
public class FindPassActivity extends LocationBaseActivity implements View.OnClickListener {

    private RelativeLayout titleBack;
    private TextView titleText;
    private TextView changeText;
    private TextView getCodeText;
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText passwordEdit;
    private RelativeLayout countryLayout;
    private TextView countryText;
    /**
     * Holds the running countdown, or null before the first code request succeeds; it is kept so
     * that a repeat request and onDestroy can cancel it.
     */
    private PassCodeTimer timer;
    /**
     * Country code sent as the prefix of the cellphone header. Only onActivityResult assigns it,
     * so both buttons refuse to proceed until a country has been picked from the list, even when
     * the location lookup filled in the country label.
     */
    private String countryId = "";
    private ImageView phoneDelete;
    private ImageView passwordDelete;
    private ImageView eyeIcon;
    /**
     * Tracks whether the password is shown in plain text; it starts false, matching a masked
     * field.
     */
    private boolean passwordVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.findpass_activity);
        initViews();
        buildApiClient();
        connectLocation();
        // An empty location string means no position is known yet, so the label asks for a manual
        // choice; otherwise the ';' separators in the location-derived country text are shown as
        // four spaces.
        if (getLocationString().equals("")) {
            countryText.setText("定位失败 请手动选择");
        } else {
            countryText.setText(getCountryFromLocation().replace(";", "    "));
        }
    }

    protected void initViews() {

        titleBack = (RelativeLayout) findViewById(R.id.rl_title_black);
        titleBack.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_title_content);
        titleText.setText(R.string.ly_findpass_title);
        changeText = (TextView) findViewById(R.id.tv_findpass_change);
        changeText.setOnClickListener(this);
        getCodeText = (TextView) findViewById(R.id.tv_findpass_getcode);
        // The code button starts disabled, and the phone watcher turns it on as soon as text is
        // entered.
        getCodeText.setEnabled(false);
        getCodeText.setOnClickListener(this);
        phoneEdit = (EditText) findViewById(R.id.et_findpass_phone);
        codeEdit = (EditText) findViewById(R.id.et_findpass_verif);
        passwordEdit = (EditText) findViewById(R.id.et_findpass_newpass);
        countryLayout = (RelativeLayout) findViewById(R.id.rl_findpass_country);
        countryLayout.setOnClickListener(this);
        phoneDelete = (ImageView) findViewById(R.id.iv_findpass_delete);
        phoneDelete.setOnClickListener(this);
        passwordDelete = (ImageView) findViewById(R.id.iv_findpass_mima_delete);
        passwordDelete.setOnClickListener(this);
        eyeIcon = (ImageView) findViewById(R.id.iv_findpass_mima_eye);
        eyeIcon.setOnClickListener(this);
        countryText = (TextView) findViewById(R.id.tv_findpass_country);
        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Any change to the phone text, including a deletion, shows the clear icon and
                // enables the code button; afterTextChanged runs after this and disables the
                // button again if the field has become empty.
                phoneDelete.setVisibility(View.VISIBLE);
                getCodeText.setEnabled(true);
                getCodeText.setTextColor(getResources().getColor(R.color.ly_orderlist_top_line));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // When the field is empty, this undoes the enabling done in onTextChanged and
                // greys the button out. The clear icon stays visible here; only the clear button
                // hides it.
                if (s.toString().length() < 1) {
                    getCodeText.setEnabled(false);
                    getCodeText.setTextColor(getResources().getColor(R.color.huice));
                }
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Typing in the password field reveals both the clear and eye icons; the clear
                // handler hides them again.
                passwordDelete.setVisibility(View.VISIBLE);
                eyeIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only a reply to request code 1, the country picker, with result code 0 updates the
        // country; the code is trimmed because it is sent as the phone prefix.
        if (requestCode == 1 && resultCode == 0) {
            countryId = data.getStringExtra("countryId").trim();
            countryText.setText(data.getStringExtra("country") + "    " + countryId);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.rl_title_black:
                finish();
                break;
            case R.id.rl_findpass_country:
                Intent intent = new Intent(this, SelectCountryActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.tv_findpass_getcode:
                // The checks run in order and stop at the first failure, so an unset country is
                // reported before an empty phone number.
                if (countryId.equals("")) {
                    ToastUtils.show(FindPassActivity.this, "请选择国家地区");
                } else if (phoneEdit.getText().toString().equals("")) {
                    ToastUtils.show(FindPassActivity.this, "请输入正确的手机号");
                } else {
                    requestVerifyCode();
                }
                break;
            case R.id.tv_findpass_change:
                // Validation runs in this order: country set, phone non-empty, code non-empty,
                // code exactly six characters, password at least six characters; the reset request
                // is sent only when all of them pass.
                if (countryId.equals("")) {
                    ToastUtils.show(FindPassActivity.this, "请选择所在国家");
                } else if (phoneEdit.getText().toString().equals("")) {
                    ToastUtils.show(FindPassActivity.this, "请输入正确的手机号");
                } else if (codeEdit.getText().toString().equals("")) {
                    ToastUtils.show(FindPassActivity.this, "请输入6位数字验证码");
                } else if (codeEdit.getText().toString().length() != 6) {
                    ToastUtils.show(FindPassActivity.this, "请输入6位数字验证码");
                } else if (passwordEdit.getText().toString().length() < 6) {
                    ToastUtils.show(FindPassActivity.this, "请输入6-18位密码");
                } else {
                    submitNewPassword();
                }
                break;
            case R.id.iv_findpass_delete:
                // Clearing the text fires the phone watcher, which disables the code button
                // because the field is now empty.
                phoneEdit.setText("");
                phoneDelete.setVisibility(View.INVISIBLE);
                break;
            case R.id.iv_findpass_mima_delete:
                passwordEdit.setText("");
                passwordDelete.setVisibility(View.INVISIBLE);
                eyeIcon.setVisibility(View.INVISIBLE);
                break;
            case R.id.iv_findpass_mima_eye:
                // Toggles between masked and plain password display
                if (passwordVisible) {
                    passwordVisible = false;
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    eyeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ly_eye_hide));
                } else {
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    eyeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ly_eye_show));
                    passwordVisible = true;
                }
                break;
        }
    }

    private void submitNewPassword() {

        BaseApiRequest request = new BaseApiRequest() {

            @Override
            public void onError() {

            }

            @Override
            public void onSuccess(JSONObject object) {

                // On success a toast confirms the reset and the screen closes, returning to
                // whatever started it.
                ToastUtils.show(FindPassActivity.this, getString(R.string.ly_findpass_yes));
                finish();
            }
        };
        // The endpoint address travels in the request tag; the phone, code and new password are
        // all sent as headers, alongside the client credentials.
        request.setTag("https://api.service.example/intercar-driver-api/capi/v1.0/oauth/setPassword");
        request.addClientCredentials();
        // Spaces are stripped from the phone number and the country code is prefixed with a dash,
        // e.g. country "86" and "138 0000 0000" give "86-13800000000"; requestVerifyCode builds
        // the same value.
        request.addHeader("cellphone", countryId + "-" + phoneEdit.getText().toString().replace(" ", ""));
        request.addHeader("code", codeEdit.getText().toString());
        request.addHeader("password", passwordEdit.getText().toString());
        request.execute(this, true);
    }

    private void requestVerifyCode() {

        BaseApiRequest request = new BaseApiRequest() {

            @Override
            public void onError() {

            }

            @Override
            public void onSuccess(JSONObject object) {

                ToastUtils.show(FindPassActivity.this, "验证码已发送到您的手机上，请注意查收。");
                // The countdown starts only after the server accepts the request. Each success
                // cancels the running timer and replaces the field with a new one.
                if (timer != null) {
                    timer.cancel();
                }
                // Counts 60000 ms down in 1000 ms steps, so the button shows about 60 whole
                // seconds before it is re-enabled.
                timer = new PassCodeTimer(60000, 1000);
                timer.start();
            }
        };
        request.setTag("https://api.service.example/intercar-driver-api/capi/v1.0/oauth/getCode?");
        request.addClientCredentials();
        request.addHeader("cellphone", countryId + "-" + phoneEdit.getText().toString().replace(" ", ""));
        request.addHeader("type", "2");
        request.execute(this, true);
    }

    /**
     * Drives the code button's countdown through its two callbacks; each tick disables the button,
     * and only onFinish re-enables it.
     */
    public class PassCodeTimer extends android.os.CountDownTimer {

        public PassCodeTimer(long millisInFuture, long countDownInterval) {

            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {

            // When the countdown ends, the button switches to its resend label and becomes
            // clickable again.
            getCodeText.setText(R.string.ly_findpass_chong);
            getCodeText.setEnabled(true);
            getCodeText.setTextColor(getResources().getColor(R.color.ly_orderlist_top_line));
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Shows the whole seconds left by integer division, e.g. 42750 ms remaining displays
            // 42; disabling on every tick keeps the button off even if the phone watcher
            // re-enabled it in between.
            getCodeText.setText("  " + millisUntilFinished / 1000 + "    ");
            getCodeText.setEnabled(false);
            getCodeText.setTextColor(getResources().getColor(R.color.ly_huise));
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Stops the countdown so it no longer fires callbacks that update this activity's views
        // after it is destroyed.
        if (timer != null) {
            timer.cancel();
        }
    }
}
