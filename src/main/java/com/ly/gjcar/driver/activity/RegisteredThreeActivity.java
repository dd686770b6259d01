/*
 * Runs the vehicle-information step of registration. On every resume it looks up a locally stored
 * record for the phone passed in the intent, fetches the server's car info, and fills the form,
 * preferring server values and falling back to the local record field by field. The submit button
 * validates every field, posts the values with the stored token, and opens RegisteredFourActivity
 * on a 200 code. On every pause the current form is written back to the local database under the
 * same phone, so unsent input survives leaving the screen. Local records reuse JPushDataBean
 * fields: image holds the plate, badge the brand, channel the model, sound the seats, category the
 * production date, priority the insurance expiry, tag the licence expiry, and alias the phone.
 */
package com.ly.gjcar.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ly.gjcar.driver.DGApplication;
import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.green.entity.UserInfoDao;
import com.ly.gjcar.driver.green.entity.JPushDataBean;
import com.ly.gjcar.driver.pickerview.TimePickerView;
import com.ly.gjcar.driver.utils.BaseApiRequest;
import com.ly.gjcar.driver.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class RegisteredThreeActivity extends LocationBaseActivity implements
        View.OnClickListener {
    private RelativeLayout rl_title_black;
    private TextView tv_title_content;
    private TextView tv_registered_top_1, tv_registered_top_2,
            tv_registered_top_3;
    private TextView tv_registered_three_next;
    private EditText et_registered_three_plateNumber,
            et_registered_three_carBrand, et_registered_three_carModel,
            et_registered_three_carSeat;
    private TextView tv_registered_three_carCreateDate,
            tv_registered_three_vahicleExpire,
            tv_registered_three_insuranceExpire;
    private String plateNumber, carBrand, carModel, carSeat, carCreateDate,
            vahicleExpire, insuranceExpire;
    /**
     * Read from the "source" extra with default 0; any non-zero value makes a successful submit
     * also set "mark" to "car".
     */
    private int source;
    /**
     * When null, no local record is read or saved, and the form is filled from the server alone.
     */
    private String phone;
    private TimePickerView pvTime;
    /**
     * Starts empty; onResume replaces it with the query result for the phone. Only element 0 is
     * ever read or updated.
     */
    private List<JPushDataBean> carInfoList = new ArrayList<>();
    protected void initViews() {
        rl_title_black = (RelativeLayout) findViewById(R.id.rl_title_black);
        rl_title_black.setOnClickListener(this);
        tv_title_content = (TextView) findViewById(R.id.tv_title_content);
        tv_title_content.setText("填写车辆信息");
        tv_registered_top_1 = (TextView) findViewById(R.id.tv_registered_top_1);
        tv_registered_top_2 = (TextView) findViewById(R.id.tv_registered_top_2);
        tv_registered_top_3 = (TextView) findViewById(R.id.tv_registered_top_3);
        // All three step indicators are enabled, marking this as the third step.
        tv_registered_top_1.setEnabled(true);
        tv_registered_top_2.setEnabled(true);
        tv_registered_top_3.setEnabled(true);

        tv_registered_three_next = (TextView) findViewById(R.id.tv_registered_three_next);
        tv_registered_three_next.setOnClickListener(this);
        et_registered_three_plateNumber = (EditText) findViewById(R.id.et_registered_three_plateNumber);
        et_registered_three_carBrand = (EditText) findViewById(R.id.et_registered_three_carBrand);
        et_registered_three_carModel = (EditText) findViewById(R.id.et_registered_three_carModel);
        et_registered_three_carSeat = (EditText) findViewById(R.id.et_registered_three_carSeat);
        tv_registered_three_carCreateDate = (TextView) findViewById(R.id.tv_registered_three_carCreateDate);
        tv_registered_three_vahicleExpire = (TextView) findViewById(R.id.tv_registered_three_vahicleExpire);
        tv_registered_three_insuranceExpire = (TextView) findViewById(R.id.tv_registered_three_insuranceExpire);
        tv_registered_three_carCreateDate.setOnClickListener(this);
        tv_registered_three_vahicleExpire.setOnClickListener(this);
        tv_registered_three_insuranceExpire.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title_black:
                finish();
                break;
            case R.id.tv_registered_three_carCreateDate:
                showDatePicker(tv_registered_three_carCreateDate);
                break;
            case R.id.tv_registered_three_vahicleExpire:
                showDatePicker(tv_registered_three_vahicleExpire);
                break;
            case R.id.tv_registered_three_insuranceExpire:
                showDatePicker(tv_registered_three_insuranceExpire);
                break;
            case R.id.tv_registered_three_next:
                // The first empty field gets a toast and stops the submit. Dates count as filled
                // once the picker has written text into their views.
                if (et_registered_three_plateNumber.getText().toString().equals("")) {
                    ToastUtils.show(this, "请输入车牌号");
                } else if (et_registered_three_carBrand.getText().toString().equals("")) {
                    ToastUtils.show(this, "请输入车品牌");
                } else if (et_registered_three_carModel.getText().toString().equals("")) {
                    ToastUtils.show(this, "请输入车型");
                } else if (et_registered_three_carSeat.getText().toString().equals("")) {
                    ToastUtils.show(this, "请输入可乘人数");
                } else if (tv_registered_three_carCreateDate.getText().toString().equals("")) {
                    ToastUtils.show(this, "请选择车辆生产日期");
                } else if (tv_registered_three_vahicleExpire.getText().toString().equals("")) {
                    ToastUtils.show(this, "请选择行驶证有效期");
                } else if (tv_registered_three_insuranceExpire.getText().toString().equals("")) {
                    ToastUtils.show(this, "请选择车辆保险有效期");
                } else {
                    submitCarInfo();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示时间选择器
     */
    private void showDatePicker(final TextView tv) {
        // One picker is built lazily and reused. The listener is replaced on every call, so the
        // chosen date goes to whichever of the three date views opened it last.
        if (pvTime == null) {
            pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
            pvTime.setTime(new Date());
            pvTime.setCyclic(false);
            pvTime.setCancelable(true);
            pvTime.setTitle("请选择日期");
        }
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // Switches the view to black text once a real date is set.
                tv.setTextColor(getResources().getColor(R.color.black));
                tv.setText(formatDate(date));
            }
        });
        pvTime.show();
    }

    /**
     * With isExist true, each empty server field falls back to the matching carInfo field (the
     * seat count is read from carInfoList.get(0) instead). With isExist false, carInfo is null and
     * every field is set from the server response, even when empty.
     */
    private void loadCarInfo(final JPushDataBean carInfo, final boolean isExist) {
        BaseApiRequest request = new BaseApiRequest() {

            @Override
            public void onSuccess(JSONObject json) {
                // Assumes a "data" object; optString yields an empty string for missing keys,
                // which is what triggers the fallbacks below.
                JSONObject jsonObj = json.optJSONObject("data");
                plateNumber = jsonObj.optString("plateNumber");
                carSeat = jsonObj.optString("carSeat");
                carBrand = jsonObj.optString("carBrand");
                carModel = jsonObj.optString("carModel");
                carCreateDate = jsonObj.optString("carCreateDate");
                vahicleExpire = jsonObj.optString("vahicleExpire");
                insuranceExpire = jsonObj.optString("insuranceExpire");
                if (isExist) {
                    if (plateNumber.equals("")) {
                        et_registered_three_plateNumber.setText(carInfo.getImage());
                    } else {
                        et_registered_three_plateNumber.setText(plateNumber);
                    }
                    if (carSeat.equals("")) {
                        et_registered_three_carSeat.setText(carInfoList.get(0).getSound());
                    } else {
                        et_registered_three_carSeat.setText(carSeat);
                    }
                    if (carBrand.equals("")) {
                        et_registered_three_carBrand.setText(carInfo.getBadge());
                    } else {
                        et_registered_three_carBrand.setText(carBrand);
                    }
                    if (carModel.equals("")) {
                        et_registered_three_carModel.setText(carInfo.getChannel());
                    } else {
                        et_registered_three_carModel.setText(carModel);
                    }
                    if (carCreateDate.equals("")) {
                        tv_registered_three_carCreateDate.setText(carInfo.getCategory());
                    } else {
                        tv_registered_three_carCreateDate.setText(carCreateDate);
                    }
                    if (vahicleExpire.equals("")) {
                        tv_registered_three_vahicleExpire.setText(carInfo.getTag());
                    } else {
                        tv_registered_three_vahicleExpire.setText(vahicleExpire);
                    }
                    if (insuranceExpire.equals("")) {
                        tv_registered_three_insuranceExpire.setText(carInfo.getPriority());
                    } else {
                        tv_registered_three_insuranceExpire.setText(insuranceExpire);
                    }
                } else {
                    et_registered_three_plateNumber.setText(plateNumber);
                    et_registered_three_carSeat.setText(carSeat);
                    et_registered_three_carBrand.setText(carBrand);
                    et_registered_three_carModel.setText(carModel);
                    tv_registered_three_carCreateDate.setText(carCreateDate);
                    tv_registered_three_vahicleExpire.setText(vahicleExpire);
                    tv_registered_three_insuranceExpire.setText(insuranceExpire);
                }

            }

            @Override
            public void onError() {
            }

        };
        request.setTag("https://driver-api.example/intercar-driver-api/api/v1.0/driver/carInfo");
        // Uses the token saved by the first registration step, or an empty string if none is
        // stored.
        request.setAuthToken(getConfigPrefs().getString("token", ""));
        request.execute(this, true);
    }

    /**
     * Sends all seven form values as headers with the stored token.
     */
    private void submitCarInfo() {
        BaseApiRequest request = new BaseApiRequest() {

            @Override
            public void onSuccess(JSONObject json) {
                // The mark is written whenever a non-zero source gets a success callback, before
                // and regardless of the code check below.
                if(source != 0){
                    getConfigPrefs().edit().putString("mark", "car").commit();
                }
                // Only code 200 advances. This activity is not finished, so Back from
                // RegisteredFourActivity returns here.
                if (json.optInt("code") == 200) {
                    Intent intent = new Intent(RegisteredThreeActivity.this, RegisteredFourActivity.class);
                    // The three radio ids all start at 0, and the phone is forwarded for the next
                    // step.
                    intent.putExtra("radioCheckId", 0);
                    intent.putExtra("radioInsuranceId", 0);
                    intent.putExtra("radioOperationId", 0);
                    intent.putExtra("phone", phone);
                    startActivity(intent);
                }
            }

            @Override
            public void onError() {
            }

        };
        request.setTag("https://driver-api.example/intercar-driver-api/api/v1.0/reg/car");
        request.setAuthToken(getConfigPrefs().getString("token", ""));
        request.addHeader("plateNumber", et_registered_three_plateNumber.getText().toString());
        request.addHeader("carBrand", et_registered_three_carBrand.getText().toString());
        request.addHeader("carModel", et_registered_three_carModel.getText().toString());
        request.addHeader("carSeat", et_registered_three_carSeat.getText().toString());
        request.addHeader("carCreateDate", tv_registered_three_carCreateDate.getText().toString());
        request.addHeader("insuranceExpire", tv_registered_three_insuranceExpire.getText().toString());
        request.addHeader("vahicleExpire", tv_registered_three_vahicleExpire.getText().toString());
        request.execute(this, true);
    }

    /**
     * Writes the form to the local database: it inserts a new record when the last onResume query
     * found none, otherwise it updates the first record found. The next onResume re-queries, so a
     * later pause updates the inserted record instead of inserting again.
     */
    private void saveCarInfoLocally() {
        if(carInfoList.size() == 0){
            // Only a new record gets the phone as alias; updates keep the alias already stored.
            JPushDataBean carInfo = new JPushDataBean();
            carInfo.setImage(et_registered_three_plateNumber.getText().toString());
            carInfo.setBadge(et_registered_three_carBrand.getText().toString());
            carInfo.setChannel(et_registered_three_carModel.getText().toString());
            carInfo.setSound(et_registered_three_carSeat.getText().toString());
            carInfo.setCategory(tv_registered_three_carCreateDate.getText().toString());
            carInfo.setPriority(tv_registered_three_insuranceExpire.getText().toString());
            carInfo.setTag(tv_registered_three_vahicleExpire.getText().toString());
            carInfo.setAlias(phone);
            DGApplication.getInstance().getDaoSession().getUserInfoDao().insert(carInfo);
        } else {
            JPushDataBean carInfo = carInfoList.get(0);
            carInfo.setId(carInfoList.get(0).getId());
            carInfo.setImage(et_registered_three_plateNumber.getText().toString());
            carInfo.setBadge(et_registered_three_carBrand.getText().toString());
            carInfo.setChannel(et_registered_three_carModel.getText().toString());
            carInfo.setSound(et_registered_three_carSeat.getText().toString());
            carInfo.setCategory(tv_registered_three_carCreateDate.getText().toString());
            carInfo.setPriority(tv_registered_three_insuranceExpire.getText().toString());
            carInfo.setTag(tv_registered_three_vahicleExpire.getText().toString());
            DGApplication.getInstance().getDaoSession().getUserInfoDao().update(carInfo);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registered_three_activity);
        // Missing extras give source 0 and a null phone.
        source = getIntent().getIntExtra("source",0);
        phone = getIntent().getStringExtra("phone");
        DGApplication.getInstance().addActivity(this);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-queries on every resume, so the record saved by the last onPause is found and the
        // form is refreshed from the server each time the screen returns.
        if(phone != null){
            carInfoList = DGApplication.getInstance().getDaoSession().getUserInfoDao().queryBuilder().where(UserInfoDao.Properties.Phone.eq(phone)).list();
        }
        if (carInfoList.size() > 0) {
            loadCarInfo(carInfoList.get(0), true);
        } else {
            loadCarInfo(null, false);
        }
    }


    public String formatDate(Date date) {
        // Produces a zero-padded year-month-day string, the same text later read back from the
        // date views and submitted.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving is skipped without a phone, because records are looked up by phone.
        if(phone != null){
            Log.e(getClass().getSimpleName(),phone + "onPause");
            saveCarInfoLocally();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e(getClass().getSimpleName(), "onStop");
    }
}
