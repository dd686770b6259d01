/*
 * Base activity for screens that need the device position and a tinted status bar. A subclass
 * calls ensureLocationEnabled, which either sends the user to the system location settings or
 * starts connectLocation. The fused location client then reports through onConnected, which copies
 * the last known fix into the latitude and longitude fields. getLocationString, getLatitude,
 * getLongitude and getCountryFromLocation all read those two fields, so they give zeros or
 * fallback text until a fix has arrived. The class also holds shared helpers for the "config"
 * preferences, the token and version strings.
 */
package com.ly.gjcar.driver.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.ly.gjcar.driver.R;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

/**
 * Activity父类
 *
 */
public abstract class LocationBaseActivity extends AutoLayoutActivity implements
        GoogleApiClient.ConnectionCallbacks {

    /**
     * Both start at zero and only onConnected writes them; getLocationString treats a zero in
     * either field as no fix.
     */
    private double latitude = 0;
    private double longitude = 0;

    /**
     * Built on the first connectLocation and kept until onDestroy disconnects it. Null means no
     * connection was ever started.
     */
    private GoogleApiClient apiClient;
    private Location lastLocation;

    public void ensureLocationEnabled(Activity activity) {
        // Either the GPS or the network provider is enough; see isLocationEnabled.
        if (!isLocationEnabled()) {
            // The dialog is built on the given activity, but the settings screen is started from
            // this one with request code 0. This branch never calls connectLocation, so no
            // location is requested from here.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("定位未打开");
            builder.setMessage("您需要在系统设置中打开GPS定位");
            builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 0);
                }
            });

            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.show();
        } else {
            connectLocation();
        }
    }

    /**
     * 小米手机需要特殊处理
     */
    public boolean setStatusBarDark(Activity activity, boolean dark) {
        boolean result = true;
        // The setter is looked up by reflection on the window's runtime class, because
        // setExtraFlags is not declared on android.view.Window.
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            // The flag is a static field, so the object passed to getInt is ignored.
            int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
            Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
            // The mask is always the dark-mode flag. Passing the flag sets it and passing 0 clears
            // it, and other extra flags are left as they are.
            setExtraFlags.invoke(activity.getWindow(), dark ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception e) {
            // Any reflection failure ends up here, for example when the class or method does not
            // exist on this system build. The method then returns false instead of throwing.
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Binds a screen's views. Screens override it and call it themselves; the base never does.
     */
    protected void initViews() {
    }

    public SharedPreferences getConfigPrefs() {
        // The same "config" file SingleDialog opens, where the token is kept.
        return getSharedPreferences("config", MODE_PRIVATE);
    }

    public String getToken() {
        return getConfigPrefs().getString("token", "");
    }

    public String getAppVersionName() {
        String versionName;
        PackageManager packageManager = getPackageManager();
        try {
            // Flags 0 asks for no extra package data; only versionName is read.
            versionName = packageManager.getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Callers receive this message text in place of a version, so a failure cannot be told
            // apart by type. Passing it to compareVersions would throw NumberFormatException.
            versionName = "获取版本号失败";
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Compares two versions "x.y.z" part by part as numbers, a missing part counting as 0: below
     * zero when a is older, e.g. "1.2.10" is newer than "1.2.9" and "1.3" than "1.2.0".
     */
    public static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Each part goes through Integer.parseInt, so an empty or non-numeric part, as in
            // "1..2" or "1.2-beta", throws NumberFormatException. Comparing "2.0" with "2" reaches
            // the second part as 0 - 0 and returns 0.
            int diff = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (diff != 0) {
                // Returns the difference of the first unequal part, so only its sign carries
                // meaning. For example, "1.5" against "1.12" gives 5 - 12 = -7, and "3.0" against
                // "2.9" gives 1.
                return diff;
            }
        }
        return 0;
    }

    /**
     * 是否开启定位
     */
    public boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gps || network) {
            return true;
        }

        return false;
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnected(Bundle bundle) {
        // This is null when the provider has no cached fix. The fields then keep whatever earlier
        // fix they held.
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        if (lastLocation != null) {
            latitude = lastLocation.getLatitude();
            longitude = lastLocation.getLongitude();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Devices whose manufacturer string equals this value get the dark status-bar flag through
        // setStatusBarDark. All other devices take the platform route, which exists only from API
        // 23 on, so older devices keep the default bar.
        if (Build.MANUFACTURER.equals("Xiaomi")) {
            setStatusBarDark(LocationBaseActivity.this, true);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Lays content out behind the status bar and switches the bar's icons to the dark
                // variant for a light background.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no connect was ever started. Disconnecting stops callbacks from arriving at a
        // destroyed activity.
        if (apiClient != null) {
            apiClient.disconnect();
        }
    }

    /**
     * 连接googlePlay,获取经纬度
     */
    public void buildApiClient() {
        // Only connection callbacks are registered, and onConnected receives the result.
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API).build();
    }

    public void connectLocation() {
        // One client per activity, built lazily on the first connect; a later call reconnects it
        // for a fresh fix, since connect() does nothing on a connected client.
        if (apiClient != null) {
            apiClient.reconnect();
        } else {
            buildApiClient();
            apiClient.connect();
        }
    }

    public String getLocationString() {
        // A coordinate of exactly 0 in either field yields "". Otherwise the two are joined with
        // "-": 31.2 and 121.5 give "31.2-121.5", and 40.7 with -74.0 gives "40.7--74.0".
        return latitude != 0 && longitude != 0 ?
                latitude + "-" + longitude : "";
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * 根据经纬度获取地区
     */

    public String getCountryFromLocation() {
        // Geocoder lookups block the calling thread. They use the current fields, so before any
        // fix the query is made for 0, 0.
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        String countryName = "定位失败 请手动选择";
        try {

            // Asks for at most one address.
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            // 没有查到地址时按定位失败处理
            if (addresses == null || addresses.isEmpty()) {
                return "定位失败 请手动选择";
            }
            Address address = addresses.get(0);
            // Only the first address line is searched, not the Address country field.
            String result = address.getAddressLine(0);

            // Each entry is compared by its part before the first ";", but the whole entry is
            // returned. For example, an entry "A;B" matches an address line containing "A" and
            // yields "A;B".
            String[] countryNames = getResources().getStringArray(R.array.country_code_list_zh);
            // The first list entry whose name occurs in the address line wins. If nothing matches,
            // the lookup counts as failed.
            for (int i = 0; i < countryNames.length; i++) {
                if (result.contains(countryNames[i].split(";")[0])) {
                    countryName = countryNames[i];
                    break;
                }
            }

        } catch (IOException e) {
            // A network or service failure gives the same fallback text as finding no match.
            countryName = "定位失败 请手动选择";
            e.printStackTrace();
        }

        return countryName;

    }
}
