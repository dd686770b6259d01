/*
 * Collects a driver's personal details for registration or for an edit, checks that the required
 * ones are filled and submits them in one request. onCreate reads source, builds the views and
 * then asks for the stored profile; the reply fills every field and sets phone, the two language
 * strings and liveCities. The three pickers report back through onActivityResult under their
 * request codes, and the two expiry dates come from one shared date picker. After a successful
 * submit, source decides the next screen: zero continues to step 3 with phone, and any other value
 * stores the review mark and opens the change-reason screen.
 */
package com.ly.gjcar.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ly.gjcar.driver.DGApplication;
import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.bean.CityBean;
import com.ly.gjcar.driver.pickerview.TimePickerView;
import com.ly.gjcar.driver.utils.BaseApiRequest;
import com.ly.gjcar.driver.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * 注册第二步: 个人信息. Opened with no extras after step 1 or a login with regStatus 0, and with
 * "source" = 2 from UserInfoActivity to edit. The fields are those UserInfoActivity shows, prefilled
 * from driver/profile. Submitting goes on to step 3, or when editing to ChangeReasonActivity.
 */
public class RegisteredTwoActivity extends LocationBaseActivity implements
        View.OnClickListener {
    /**
     * The three codes are distinct so onActivityResult can tell which picker answered.
     */
    private static final int REQUEST_LANGUAGE = 1;
    private static final int REQUEST_SERVICE_CITY = 2;
    private static final int REQUEST_LIVE_CITY = 3;
    /**
     * Key of this step's reasons in capi/v1.0/config/changeRegInfo, as "car" is step 3's.
     */
    private static final String MARK_DRIVER = "driver";

    private RelativeLayout rl_title_black;
    private TextView tv_title_content;
    private TextView tv_registered_top_1, tv_registered_top_2;
    private EditText et_registered_two_name, et_registered_two_identity,
            et_registered_two_wechat, et_registered_two_email,
            et_registered_two_profession, et_registered_two_localLifespan,
            et_registered_two_usedCellphone;
    private RadioGroup rg_registered_two_gender;
    private RadioButton rb_registered_two_man, rb_registered_two_woman;
    private TextView tv_registered_two_idExpire, tv_registered_two_drivingIdentityExpire,
            tv_registered_two_serCities, tv_registered_two_liveCity,
            tv_registered_two_language;
    private TextView tv_registered_two_next;
    /**
     * 0 when the intent has no "source" extra. submitDriverInfo treats any non-zero value as an
     * edit.
     */
    private int source;
    /**
     * The phone part of the profile's "countryId-phone" cellphone, handed to step 3.
     */
    private String phone;
    /**
     * Created on the first date tap and reused for both expiry fields; only its listener changes
     * between them.
     */
    private TimePickerView pvTime;
    /**
     * The picked languages by grid, as LanguageActivity returns them, so that custom names come back.
     */
    private String chineseServiceLanguage = "", foreignServiceLanguage = "";
    /**
     * The live-city picker's current choice, sent back to it as "toCity". After loadProfile its
     * beans hold names only.
     */
    private ArrayList<CityBean> liveCities = new ArrayList<>();

    protected void initViews() {
        rl_title_black = (RelativeLayout) findViewById(R.id.rl_title_black);
        rl_title_black.setOnClickListener(this);
        tv_title_content = (TextView) findViewById(R.id.tv_title_content);
        tv_title_content.setText("填写个人信息");
        tv_registered_top_1 = (TextView) findViewById(R.id.tv_registered_top_1);
        tv_registered_top_2 = (TextView) findViewById(R.id.tv_registered_top_2);
        tv_registered_top_1.setEnabled(true);
        tv_registered_top_2.setEnabled(true);

        et_registered_two_name = (EditText) findViewById(R.id.et_registered_two_name);
        rg_registered_two_gender = (RadioGroup) findViewById(R.id.rg_registered_two_gender);
        rb_registered_two_man = (RadioButton) findViewById(R.id.rb_registered_two_man);
        rb_registered_two_woman = (RadioButton) findViewById(R.id.rb_registered_two_woman);
        et_registered_two_identity = (EditText) findViewById(R.id.et_registered_two_identity);
        et_registered_two_wechat = (EditText) findViewById(R.id.et_registered_two_wechat);
        et_registered_two_email = (EditText) findViewById(R.id.et_registered_two_email);
        et_registered_two_profession = (EditText) findViewById(R.id.et_registered_two_profession);
        et_registered_two_localLifespan = (EditText) findViewById(R.id.et_registered_two_localLifespan);
        et_registered_two_usedCellphone = (EditText) findViewById(R.id.et_registered_two_usedCellphone);
        tv_registered_two_idExpire = (TextView) findViewById(R.id.tv_registered_two_idExpire);
        tv_registered_two_drivingIdentityExpire = (TextView) findViewById(R.id.tv_registered_two_drivingIdentityExpire);
        tv_registered_two_serCities = (TextView) findViewById(R.id.tv_registered_two_serCities);
        tv_registered_two_liveCity = (TextView) findViewById(R.id.tv_registered_two_liveCity);
        tv_registered_two_language = (TextView) findViewById(R.id.tv_registered_two_language);
        tv_registered_two_idExpire.setOnClickListener(this);
        tv_registered_two_drivingIdentityExpire.setOnClickListener(this);
        tv_registered_two_serCities.setOnClickListener(this);
        tv_registered_two_liveCity.setOnClickListener(this);
        tv_registered_two_language.setOnClickListener(this);
        tv_registered_two_next = (TextView) findViewById(R.id.tv_registered_two_next);
        tv_registered_two_next.setOnClickListener(this);
    }

    /**
     * One listener serves the back area, the five picker fields and the submit button, and
     * dispatches on view id.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.rl_title_black:
                finish();
                break;
            case R.id.tv_registered_two_idExpire:
                // Both date fields share showDatePicker, and the TextView passed in is where the
                // chosen date is written.
                showDatePicker(tv_registered_two_idExpire);
                break;
            case R.id.tv_registered_two_drivingIdentityExpire:
                showDatePicker(tv_registered_two_drivingIdentityExpire);
                break;
            case R.id.tv_registered_two_language:
                startActivityForResult(new Intent(this, LanguageActivity.class), REQUEST_LANGUAGE);
                break;
            case R.id.tv_registered_two_serCities:
                // Up to 5 service cities, the fixed limit of CityActivity.
                startActivityForResult(new Intent(this, CityActivity.class), REQUEST_SERVICE_CITY);
                break;
            // The picker gets cityNum 1 and the current liveCities as toCity, so a city read from
            // the profile or picked earlier is handed in again.
            case R.id.tv_registered_two_liveCity:
                intent = new Intent(this, CityTwoActivity.class);
                intent.putExtra("cityNum", 1);
                intent.putParcelableArrayListExtra("toCity", liveCities);
                startActivityForResult(intent, REQUEST_LIVE_CITY);
                break;
            case R.id.tv_registered_two_next:
                // Required fields are checked in form order, and only the first empty one is
                // reported. Wechat is the one field never checked, so it may be sent empty. A
                // field holding only spaces passes, since the test is equality with an empty
                // string. When every check passes, the form goes to submitDriverInfo.
                if (et_registered_two_name.getText().toString().equals("")) {
                    ToastUtils.show(this, "请输入姓名");
                } else if (rg_registered_two_gender.getCheckedRadioButtonId() == -1) {
                    ToastUtils.show(this, "请选择性别");
                } else if (et_registered_two_identity.getText().toString().equals("")) {
                    ToastUtils.show(this, "请输入身份证号码");
                } else if (tv_registered_two_idExpire.getText().toString().equals("")) {
                    ToastUtils.show(this, "请选择身份证到期日");
                } else if (tv_registered_two_drivingIdentityExpire.getText().toString().equals("")) {
                    ToastUtils.show(this, "请选择驾照到期日");
                } else if (et_registered_two_email.getText().toString().equals("")) {
                    ToastUtils.show(this, "请输入邮箱");
                } else if (tv_registered_two_serCities.getText().toString().equals("")) {
                    ToastUtils.show(this, "请选择服务城市");
                } else if (tv_registered_two_liveCity.getText().toString().equals("")) {
                    ToastUtils.show(this, "请选择常驻城市");
                } else if (tv_registered_two_language.getText().toString().equals("")) {
                    ToastUtils.show(this, "请选择服务语言");
                } else if (et_registered_two_profession.getText().toString().equals("")) {
                    ToastUtils.show(this, "请输入职业");
                } else if (et_registered_two_localLifespan.getText().toString().equals("")) {
                    ToastUtils.show(this, "请输入本地生活时间");
                } else if (et_registered_two_usedCellphone.getText().toString().equals("")) {
                    ToastUtils.show(this, "请输入手机类型");
                } else {
                    submitDriverInfo();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The pickers return 11 when left with Back; only RESULT_OK carries a choice.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_LANGUAGE:
                // The shown text and the two per-grid strings are stored separately, and all three
                // are sent on submit.
                tv_registered_two_language.setText(data.getStringExtra("language"));
                chineseServiceLanguage = data.getStringExtra("chineseServiceLanguage");
                foreignServiceLanguage = data.getStringExtra("foreignServiceLanguage");
                break;
            case REQUEST_SERVICE_CITY:
                // Service cities are kept only as joined names, and CityActivity is opened without
                // extras, so earlier picks are not passed back to it.
                tv_registered_two_serCities.setText(joinCityNames(data.<CityBean>getParcelableArrayListExtra("city")));
                break;
            case REQUEST_LIVE_CITY:
                // Kept as a list as well as shown, so the next live-city tap hands this choice
                // back to the picker.
                liveCities = data.getParcelableArrayListExtra("city");
                tv_registered_two_liveCity.setText(joinCityNames(liveCities));
                break;
        }
    }

    /**
     * City names joined by ",", the form serCities is sent and shown in.
     */
    private String joinCityNames(ArrayList<CityBean> cities) {
        // For cities named A, B and C the loop yields "A,B,C": a comma goes before every name but
        // the first, and an empty list gives an empty string.
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < cities.size(); i++) {
            if (i > 0) {
                names.append(",");
            }
            names.append(cities.get(i).getName());
        }
        return names.toString();
    }

    /**
     * The picker's preselection for names read back from the profile.
     */
    private ArrayList<CityBean> splitCityNames(String names) {
        // Splits on commas and trims each part, so " A, ,B" yields two beans, A and B, and blank
        // parts are dropped. Only each bean's name is set.
        ArrayList<CityBean> cities = new ArrayList<>();
        for (String name : names.split(",")) {
            if (!name.trim().equals("")) {
                CityBean city = new CityBean();
                city.setName(name.trim());
                cities.add(city);
            }
        }
        return cities;
    }

    /**
     * 显示时间选择器
     */
    private void showDatePicker(final TextView tv) {
        // setTime runs only when the picker is created, so it starts at the current date on the
        // first open.
        if (pvTime == null) {
            pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
            pvTime.setTime(new Date());
            pvTime.setCyclic(false);
            pvTime.setCancelable(true);
            pvTime.setTitle("请选择日期");
        }
        // The listener is replaced on every call so the date goes to the TextView that opened the
        // picker. A single listener set at creation would always write to the first field.
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // Writes a four-digit year, month and day joined by dashes, the same text that
                // submit sends as idExpire or drivingIdentityExpire.
                tv.setText(new SimpleDateFormat("yyyy-MM-dd").format(date));
            }
        });
        pvTime.show();
    }

    /**
     * Fetches the profile with the saved token and copies its fields into the form, overwriting
     * anything typed before the reply arrives.
     */
    private void loadProfile() {
        BaseApiRequest request = new BaseApiRequest() {

            @Override
            public void onSuccess(JSONObject json) {
                JSONObject data = json.optJSONObject("data");
                // cellphone is "countryId-phone", and the text after the first "-" becomes phone;
                // "86-123456" gives "123456". With no "-", indexOf returns -1 and the whole string
                // is kept.
                String cellphone = data.optString("cellphone");
                phone = cellphone.substring(cellphone.indexOf("-") + 1);
                et_registered_two_name.setText(data.optString("name"));
                // A driver who has not filled this step yet has no gender, so none is checked.
                if (data.has("gender")) {
                    // 0 checks man and any other value checks woman, matching the "0" or "1" that
                    // submit sends.
                    if (data.optInt("gender") == 0) {
                        rb_registered_two_man.setChecked(true);
                    } else {
                        rb_registered_two_woman.setChecked(true);
                    }
                }
                et_registered_two_identity.setText(data.optString("identity"));
                tv_registered_two_idExpire.setText(data.optString("idExpire"));
                tv_registered_two_drivingIdentityExpire.setText(data.optString("drivingIdentityExpire"));
                et_registered_two_wechat.setText(data.optString("wechat"));
                et_registered_two_email.setText(data.optString("email"));
                // serCities and liveCityName arrive as comma-joined names, the same form
                // joinCityNames produces, and the live names are split back into liveCities for
                // the picker.
                tv_registered_two_serCities.setText(data.optString("serCities"));
                tv_registered_two_liveCity.setText(data.optString("liveCityName"));
                liveCities = splitCityNames(data.optString("liveCityName"));
                tv_registered_two_language.setText(data.optString("serviceLanguage"));
                // The per-grid language strings are kept, so a submit without reopening
                // LanguageActivity sends the stored values again.
                chineseServiceLanguage = data.optString("chineseServiceLanguage");
                foreignServiceLanguage = data.optString("foreignServiceLanguage");
                et_registered_two_profession.setText(data.optString("profession"));
                et_registered_two_localLifespan.setText(data.optString("localLifespan"));
                et_registered_two_usedCellphone.setText(data.optString("usedCellphone"));
            }

            @Override
            public void onError() {
            }

        };
        request.setTag("https://driver-api.example/intercar-driver-api/api/v1.0/driver/profile");
        // The auth token is read from the config prefs on each request.
        request.setAuthToken(getConfigPrefs().getString("token", ""));
        request.execute(this, true);
    }

    /**
     * Runs only after onClick's checks pass. Every form value goes as a request header named like
     * the matching profile key, so loadProfile reads the same keys back.
     */
    private void submitDriverInfo() {
        BaseApiRequest request = new BaseApiRequest() {

            @Override
            public void onSuccess(JSONObject json) {
                // When editing, commit writes the "mark" pref before returning, so the mark is
                // stored by the time ChangeReasonActivity starts.
                if (source != 0) {
                    // Editing: the change is sent for review with a reason.
                    getConfigPrefs().edit().putString("mark", MARK_DRIVER).commit();
                    startActivity(new Intent(RegisteredTwoActivity.this, ChangeReasonActivity.class));
                } else {
                    Intent intent = new Intent(RegisteredTwoActivity.this, RegisteredThreeActivity.class);
                    // phone is set only by loadProfile's reply, and step 3 receives it here.
                    intent.putExtra("phone", phone);
                    startActivity(intent);
                }
            }

            @Override
            public void onError() {
            }

        };
        request.setTag("https://driver-api.example/intercar-driver-api/api/v1.0/reg/driver");
        request.setAuthToken(getConfigPrefs().getString("token", ""));
        request.addHeader("name", et_registered_two_name.getText().toString());
        // Validation ensures that one button is checked, so "1" here means woman.
        request.addHeader("gender", rb_registered_two_man.isChecked() ? "0" : "1");
        request.addHeader("identity", et_registered_two_identity.getText().toString());
        request.addHeader("idExpire", tv_registered_two_idExpire.getText().toString());
        request.addHeader("drivingIdentityExpire", tv_registered_two_drivingIdentityExpire.getText().toString());
        request.addHeader("wechat", et_registered_two_wechat.getText().toString());
        request.addHeader("email", et_registered_two_email.getText().toString());
        request.addHeader("serCities", tv_registered_two_serCities.getText().toString());
        request.addHeader("liveCityName", tv_registered_two_liveCity.getText().toString());
        request.addHeader("serviceLanguage", tv_registered_two_language.getText().toString());
        // These two come from LanguageActivity or the profile, not from a view.
        request.addHeader("chineseServiceLanguage", chineseServiceLanguage);
        request.addHeader("foreignServiceLanguage", foreignServiceLanguage);
        request.addHeader("profession", et_registered_two_profession.getText().toString());
        request.addHeader("localLifespan", et_registered_two_localLifespan.getText().toString());
        request.addHeader("usedCellphone", et_registered_two_usedCellphone.getText().toString());
        request.execute(this, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registered_two_activity);
        // Read before anything else, since the success branch of submitDriverInfo depends on it.
        source = getIntent().getIntExtra("source", 0);
        DGApplication.getInstance().addActivity(this);
        // initViews must run before loadProfile, because the reply writes straight into the views
        // that initViews finds.
        initViews();
        loadProfile();
    }
}
