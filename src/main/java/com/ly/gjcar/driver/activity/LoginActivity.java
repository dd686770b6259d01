/*
 * Runs the driver login screen: the user picks a country, types a phone number and password, and
 * is routed onward by the account's registration status. The country comes from one of three
 * places: the Google location fix reverse-geocoded and matched against country_code_list_zh, the
 * last saved login country when Play services are missing, or SelectCountryActivity. onClick
 * checks the input and calls login(), which sends the country-prefixed phone and the password,
 * saves the token, then chains loadProfile(). loadProfile() registers a JPush alias and opens a
 * registration step or the order list. countryId and countryName are shared by every path and are
 * also written to the "config" preferences.
 */
package com.ly.gjcar.driver.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.ly.gjcar.driver.DGApplication;
import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.dialog.LoadingDialog;
import com.ly.gjcar.driver.utils.BaseApiRequest;
import com.ly.gjcar.driver.utils.ToastUtils;
import com.zhy.autolayout.AutoLayoutActivity;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

/**
 * One onClick handles every clickable view. The Google API callbacks receive the location
 * connection that connectLocationClient() opens.
 */
public class LoginActivity extends AutoLayoutActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private TextView registeredText;
    private TextView loginText;
    private TextView findPassText;
    private EditText phoneEdit;
    private EditText passEdit;

    private ImageView phoneDeleteImage;
    private ImageView passDeleteImage;
    private ImageView passEyeImage;
    private ScrollView scrollView;

    private RelativeLayout countryLayout;
    private LinearLayout loginLayout;
    private RelativeLayout locationLayout;
    private TextView locationText;

    private SharedPreferences prefs;

    private LoadingDialog loadingDialog;


    private boolean focused = false;
    /**
     * 0 means the password is masked and 1 means it is shown. The eye icon toggles it, and
     * clearing the password resets it to 0.
     */
    private int passVisibleState = 0;
    private GoogleApiClient apiClient;
    private Location location;
    /**
     * An empty value means no country has been chosen, and onClick refuses to log in while it
     * stays empty. Once set, it prefixes the cellphone header and is saved as "login_countryId".
     */
    private String countryId = "";
    private String countryName = "";
    /**
     * Latitude and longitude both stay 0 until a fix arrives, and onConnected treats an exact 0/0
     * position as a failed fix.
     */
    private double latitude = 0;
    private double longitude = 0;
    /**
     * Built in onCreate before any login can run. It records in prefs "alias" whether JPush
     * accepted the alias (responseCode 0).
     */
    private TagAliasCallback aliasCallback;

    /**
     * Second request of the login chain, called only from login()'s onSuccess with the token it
     * just saved. The loading dialog that login() showed stays up until this request succeeds or
     * fails.
     */
    private void loadProfile(String token) {
        BaseApiRequest request = new BaseApiRequest() {
            @Override
            public void onError() {
                loadingDialog.dismissLoading();
            }

            @Override
            public void onSuccess(JSONObject result) {
                String cellphone = result.optJSONObject("data").optString("cellphone");
                // The server returns the number as "<countryId>-<number>", as login() sent it, and
                // the alias takes only the part after the first "-". For example, "44-123456"
                // gives "123456". With no "-", indexOf returns -1, so the whole string is kept.
                String phone = cellphone.substring(cellphone.indexOf("-") + 1, cellphone.length());
                // Tags are null, so only the alias is set, and the result arrives asynchronously
                // in aliasCallback.
                JPushInterface.setAliasAndTags(getApplicationContext(), phone, null, aliasCallback);
                // Status 0, 10 and 20 open registration steps two, three and four, and this
                // activity stays on the back stack. Status 30, 40, 41 and 100 save the profile and
                // open the order list. Any other value only dismisses the dialog.
                switch (result.optJSONObject("data").optInt("regStatus")) {
                    case 0: {
                        Intent intent = new Intent(LoginActivity.this, RegisteredTwoActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case 10: {
                        Intent intent = new Intent(LoginActivity.this, RegisteredThreeActivity.class);
                        // The extra is the typed number with spaces removed and without the
                        // country prefix.
                        intent.putExtra("phone", phoneEdit.getText().toString().replace(" ", ""));
                        startActivity(intent);
                        break;
                    }
                    case 20: {
                        Intent intent = new Intent(LoginActivity.this, RegisteredFourActivity.class);
                        intent.putExtra("phone", phoneEdit.getText().toString().replace(" ", ""));
                        startActivity(intent);
                        break;
                    }
                    case 30: {
                        // Each field is committed as its own synchronous write.
                        prefs.edit().putInt("regStatus", result.optJSONObject("data").optInt("regStatus")).commit();
                        prefs.edit().putString("cellphone", result.optJSONObject("data").optString("cellphone")).commit();
                        prefs.edit().putString("name", result.optJSONObject("data").optString("name")).commit();
                        prefs.edit().putString("avatarPic", result.optJSONObject("data").optString("avatarPic")).commit();
                        prefs.edit().putString("gender", result.optJSONObject("data").optString("gender")).commit();
                        // Unlike the intent extras and the login header, this saves the phone
                        // exactly as typed, spaces included.
                        prefs.edit().putString("phone", phoneEdit.getText().toString()).commit();
                        Intent intent = new Intent(LoginActivity.this, OrderListTwoActivity.class);
                        startActivity(intent);
                        // finish() drops the login screen, so Back from the order list does not
                        // return here.
                        finish();
                        break;
                    }
                    // Cases 40, 41 and 100 repeat case 30 line for line, so a change to what gets
                    // saved has to be made in all four.
                    case 40: {
                        prefs.edit().putInt("regStatus", result.optJSONObject("data").optInt("regStatus")).commit();
                        prefs.edit().putString("cellphone", result.optJSONObject("data").optString("cellphone")).commit();
                        prefs.edit().putString("name", result.optJSONObject("data").optString("name")).commit();
                        prefs.edit().putString("avatarPic", result.optJSONObject("data").optString("avatarPic")).commit();
                        prefs.edit().putString("gender", result.optJSONObject("data").optString("gender")).commit();
                        prefs.edit().putString("phone", phoneEdit.getText().toString()).commit();
                        Intent intent = new Intent(LoginActivity.this, OrderListTwoActivity.class);
                        startActivity(intent);
                        finish();
                        break;
                    }
                    case 41: {
                        prefs.edit().putInt("regStatus", result.optJSONObject("data").optInt("regStatus")).commit();
                        prefs.edit().putString("cellphone", result.optJSONObject("data").optString("cellphone")).commit();
                        prefs.edit().putString("name", result.optJSONObject("data").optString("name")).commit();
                        prefs.edit().putString("avatarPic", result.optJSONObject("data").optString("avatarPic")).commit();
                        prefs.edit().putString("gender", result.optJSONObject("data").optString("gender")).commit();
                        prefs.edit().putString("phone", phoneEdit.getText().toString()).commit();
                        Intent intent = new Intent(LoginActivity.this, OrderListTwoActivity.class);
                        startActivity(intent);
                        finish();
                        break;
                    }
                    case 100: {
                        prefs.edit().putInt("regStatus", result.optJSONObject("data").optInt("regStatus")).commit();
                        prefs.edit().putString("cellphone", result.optJSONObject("data").optString("cellphone")).commit();
                        prefs.edit().putString("name", result.optJSONObject("data").optString("name")).commit();
                        prefs.edit().putString("avatarPic", result.optJSONObject("data").optString("avatarPic")).commit();
                        prefs.edit().putString("gender", result.optJSONObject("data").optString("gender")).commit();
                        prefs.edit().putString("phone", phoneEdit.getText().toString()).commit();
                        Intent intent = new Intent(LoginActivity.this, OrderListTwoActivity.class);
                        startActivity(intent);
                        finish();
                        break;
                    }
                    default:
                        break;
                }
                // Reached after every branch, including default, so the dialog always closes after
                // a successful profile load.
                loadingDialog.dismissLoading();
            }
        };
        request.setTag("https://driverapi.example/intercar-driver-api/api/v1.0/driver/profile");
        // The profile call is authorised with the token from the login response rather than with
        // client credentials.
        request.setAuthToken(token);
        request.execute(LoginActivity.this, false);
    }

    /**
     * Uses the first entry of country_code_list_zh that occurs anywhere in the text; entries are
     * ";"-separated with the id at index 1. If nothing matches, countryId and the label stay
     * unchanged.
     */
    private void matchCountry(String address) {
        String[] countryCodeList = getResources().getStringArray(R.array.country_code_list_zh);
        for (int i = 0; i < countryCodeList.length; i++) {
            String entry = countryCodeList[i];
            // Index 0 of an entry is the country name, and a plain substring test is used, so
            // array order decides which entry wins when several names occur. For example, an entry
            // "Name;ID" and an address containing "Name" set countryName "Name", countryId "ID"
            // and the label "Name    ID".
            if (address.contains(entry.split(";")[0])) {
                String[] parts = countryCodeList[i].split(";");
                countryId = parts[1];
                countryName = parts[0];
                // This produces the same "name, four spaces, id" label format that
                // onActivityResult and onCreate write.
                locationText.setText(entry.replace(";", "    "));
                break;
            }
        }
    }


    /**
     * Must run before anything touches locationText, because both onCreate's fallback branch and
     * matchCountry write to it.
     */
    private void initViews() {
        registeredText = (TextView) findViewById(R.id.tv_login_registered);
        registeredText.setOnClickListener(this);
        loginText = (TextView) findViewById(R.id.tv_login_up);
        loginText.setOnClickListener(this);
        findPassText = (TextView) findViewById(R.id.tv_login_findpass);
        findPassText.setOnClickListener(this);
        phoneEdit = (EditText) findViewById(R.id.et_login_phone);
        passEdit = (EditText) findViewById(R.id.et_login_pass);
        phoneDeleteImage = (ImageView) findViewById(R.id.iv_login_phone_delete);
        phoneDeleteImage.setOnClickListener(this);
        passDeleteImage = (ImageView) findViewById(R.id.iv_login_pass_delete);
        passDeleteImage.setOnClickListener(this);
        passEyeImage = (ImageView) findViewById(R.id.iv_login_pass_eye);
        passEyeImage.setOnClickListener(this);
        scrollView = (ScrollView) findViewById(R.id.scrollView_login);
        locationLayout = (RelativeLayout) findViewById(R.id.rl_login_loction);
        locationLayout.setOnClickListener(this);
        countryLayout = (RelativeLayout) findViewById(R.id.rl_login_country);
        countryLayout.setOnClickListener(this);
        loginLayout = (LinearLayout) findViewById(R.id.ll_login);
        locationText = (TextView) findViewById(R.id.tv_login_loction);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon appears on any edit, even one that empties the field; only the
                // clear button hides it again.
                phoneDeleteImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        passEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                passDeleteImage.setVisibility(View.VISIBLE);
                passEyeImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Set on every focus change, whether the field gains or loses focus.
                focused = true;
            }
        });
        passEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                focused = true;
            }
        });
        // Move the location row up while the soft keyboard is showing
        loginLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The keyboard is inferred from how far the visible window frame stops above the
                // root view's bottom. For example, a root height of 1920 with a visible bottom of
                // 1100 gives 820, which is over 200, so the top margin becomes 1. With the
                // keyboard closed the difference is small and the margin is 170.
                Rect visibleFrame = new Rect();
                loginLayout.getWindowVisibleDisplayFrame(visibleFrame);
                int screenHeight = loginLayout.getRootView().getHeight();
                int heightDifference = screenHeight - visibleFrame.bottom;
                if (heightDifference > 200) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 1, 0, 0);
                    locationLayout.setLayoutParams(params);
                } else {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 170, 0, 0);
                    locationLayout.setLayoutParams(params);
                }
            }
        });
    }

    /**
     * The dialog is shown here but dismissed only in onError or at the end of loadProfile(), so
     * one dialog covers both requests.
     */
    private void login() {
        loadingDialog.show();
        BaseApiRequest request = new BaseApiRequest() {
            @Override
            public void onError() {
                loadingDialog.dismissLoading();
            }

            @Override
            public void onSuccess(JSONObject result) {
                // The token and the chosen country are saved before the profile call. onCreate
                // restores this country on a later launch when Play services are unavailable.
                prefs.edit().putString("token", result.optJSONObject("data").optString("token")).commit();
                prefs.edit().putString("login_countryId",countryId).commit();
                prefs.edit().putString("login_country",countryName).commit();
                loadProfile(result.optJSONObject("data").optString("token"));
            }
        };
        request.setTag("https://driverapi.example/intercar-driver-api/capi/v1.0/oauth/login");
        request.addClientCredentials();
        // Spaces are stripped and the country id is prepended. For example, countryId "44" and the
        // text "123 456" send "44-123456".
        request.addHeader("cellphone", countryId + "-" + phoneEdit.getText().toString().replace(" ", ""));
        // The password is sent as typed, although the length check in onClick trims it first.
        request.addHeader("password", passEdit.getText().toString());
        request.execute(LoginActivity.this, false);
    }

    /**
     * 连接定位服务
     */
    private void connectLocationClient() {
        apiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addApi(LocationServices.API).build();
        // connect() returns immediately, and the location read happens later in onConnected.
        apiClient.connect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1, the country picker, with result code 0 and non-null data replaces the
        // country. The id is trimmed and the name is not.
        if (requestCode == 1) {
            if (resultCode == 0 && data != null) {
                countryId = data.getStringExtra("countryId").trim();
                countryName = data.getStringExtra("country");
                locationText.setText(countryName + "    " + countryId);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_login_phone_delete: {
                // setText("") fires the text watcher, which makes the icon visible again, so it
                // has to be hidden after the clear, not before.
                phoneEdit.setText("");
                phoneDeleteImage.setVisibility(View.INVISIBLE);
                break;
            }
            case R.id.iv_login_pass_delete: {
                passEdit.setText("");
                // Clearing the password also re-masks it and resets the eye icon and
                // passVisibleState, so a new entry starts hidden.
                passEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passEyeImage.setImageDrawable(getResources().getDrawable(R.drawable.ly_eye_hide));
                passVisibleState = 0;
                passDeleteImage.setVisibility(View.INVISIBLE);
                passEyeImage.setVisibility(View.INVISIBLE);
                break;
            }
            case R.id.tv_login_registered: {
                Intent intent = new Intent(LoginActivity.this, RegisteredOneActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.tv_login_findpass: {
                Intent intent = new Intent(LoginActivity.this, FindPassActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.iv_login_pass_eye: {
                if (passVisibleState == 0) {
                    passVisibleState = 1;
                    passEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passEyeImage.setImageDrawable(getResources().getDrawable(R.drawable.ly_eye_show));
                } else {
                    passVisibleState = 0;
                    passEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passEyeImage.setImageDrawable(getResources().getDrawable(R.drawable.ly_eye_hide));
                }
                break;
            }
            case R.id.tv_login_up: {
              // Checks run in order and stop at the first failure: country chosen, phone not empty
              // (untrimmed, so spaces alone pass), password not blank, and trimmed length at least
              // 6. For example, " 12345 " trims to 5 characters and is rejected.
              if (countryId.equals("")) {
                ToastUtils.show(LoginActivity.this, "请选择所在国家");
                return;
              }
                if (phoneEdit.getText().toString().equals("")) {
                    ToastUtils.show(LoginActivity.this, "请输入手机号");
                    return;
                }
                if (passEdit.getText().toString().trim().equals("")) {
                    ToastUtils.show(LoginActivity.this, "请输入密码");
                    return;
                }
                if (passEdit.getText().toString().trim().length() < 6) {
                    ToastUtils.show(LoginActivity.this, "请输入6-18位密码");
                    return;
                }
                login();
                break;
            }
            case R.id.rl_login_country: {
                Intent intent = new Intent(LoginActivity.this, SelectCountryActivity.class);
                // Request code 1 is the value onActivityResult checks for.
                startActivityForResult(intent, 1);
                break;
            }

            default:
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // apiClient is null when Play services were unavailable, because connectLocationClient()
        // then never ran.
        if (apiClient != null) {
            apiClient.disconnect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The last known location can be null, and then nothing happens and the label keeps its
        // layout text.
        location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            Log.e("选择地址", "---" + latitude + "----" + longitude);
            if (latitude != 0 || longitude != 0) {
                Geocoder geocoder = new Geocoder(LoginActivity.this, Locale.getDefault());
                try {
                    // Geocoding runs synchronously on this callback's thread and asks for one
                    // result. An empty list, or an address that matches no country, leaves the
                    // label unchanged, while any exception shows the failure text.
                    List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                    if (addresses.size() > 0) {
                        matchCountry(addresses.get(0).getAddressLine(0));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    locationText.setText("定位失败 请手动选择");
                }
            } else {
                locationText.setText("定位失败 请手动选择");
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        //连接失败
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.login_two_activity);
        DGApplication.getInstance().addActivity(this);
        loadingDialog = new LoadingDialog(LoginActivity.this);
        // "config" holds the token, profile fields and last login country.
        prefs = getSharedPreferences("config", MODE_PRIVATE);
        initViews();
        // responseCode 0 means JPush accepted the alias, and any other code stores false.
        aliasCallback = new TagAliasCallback() {
            @Override
            public void gotResult(int responseCode, String alias, Set<String> tags) {
                if (responseCode == 0) {
                    prefs.edit().putBoolean("alias", true).commit();
                } else {
                    prefs.edit().putBoolean("alias", false).commit();
                }
            }
        };
        findViewById(R.id.iv_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"http://driverapi.example/intercar-driver-api/".equals("http://driverapi.example/intercar-driver-api/")) {
                }
            }
        });


        // Without Play services no location is tried. The saved country is restored unless both
        // saved values are empty, in which case the user is asked to pick one.
        int playServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(LoginActivity.this);
        if (playServicesStatus != ConnectionResult.SUCCESS) {
            if (prefs.getString("login_country","").equals("")&&prefs.getString("login_countryId","").equals("")){
                locationText.setText("定位失败 请手动选择");
            } else {
                countryName=prefs.getString("login_country","") ;
                countryId=prefs.getString("login_countryId","") ;
                locationText.setText(countryName + "    " + countryId);
            }

        } else {
            connectLocationClient();
        }

    }
}
