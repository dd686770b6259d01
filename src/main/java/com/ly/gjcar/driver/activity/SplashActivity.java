/*
 * Launch screen that waits one second, then asks the server for the latest version. If the
 * installed version is current it goes on to checkFirstLaunch. The first launch opens
 * GuideActivity. Later launches fetch the driver profile with the stored token and route to
 * OrderListTwoActivity or LoginActivity by regStatus. An outdated version stores isForce and the
 * server version in the config preferences and shows an upgrade dialog. Declining a forced upgrade
 * closes the app; declining an optional one continues the normal launch. Any request error lands
 * on LoginActivity.
 */
package com.ly.gjcar.driver.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ly.gjcar.driver.DGApplication;
import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.utils.AppUpdater;
import com.ly.gjcar.driver.utils.BaseApiRequest;

import org.json.JSONObject;

public class SplashActivity extends LocationBaseActivity {
    /**
     * The 'config' preferences, opened in onCreate before the delayed check can fire. They hold
     * the first-launch flag and the cached profile fields.
     */
    private SharedPreferences preferences;
    private Dialog upgradeDialog;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending delayed message, so checkVersion does not run if the screen is closed
        // within the one-second wait.
        delayHandler.removeMessages(1);
    }

    /**
     * 版本更新提示
     */
    private void showUpgradeDialog(String message, final String url, final int isForce) {
        // Same dialog layout as the settings screen, but here the cancel button decides whether
        // the launch may continue.
        upgradeDialog = new Dialog(this);
        // 默认为false 只能通过不更新选择，回收dialog
        upgradeDialog.setCancelable(false);
        Window window = upgradeDialog.getWindow();
        // 设置透明背景
        window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.float_transparent)));
        window.setGravity(Gravity.CENTER);
        /*去掉Dialog Title*/
        upgradeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 自定义界面
        window.setContentView(R.layout.item_splash_upversion_dialog);
        upgradeDialog.show();
        TextView contentText = (TextView) window.findViewById(R.id.tv_upversion_dialog_content);
        TextView cancelText = (TextView) window.findViewById(R.id.tv_upversion_dialog_clean);
        TextView upgradeText = (TextView) window.findViewById(R.id.tv_upversion_dialog_up);
        //\\n换行
        contentText.setText(message.replace("\\n", "\n"));
        cancelText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (upgradeDialog != null) {
                    upgradeDialog.cancel();
                }
                // isForce 1 means the app cannot be used without upgrading: the splash finishes
                // and every tracked activity is closed. Any other value, including the default 0,
                // resumes the launch as if the version were current.
                if (isForce == 1) {
                    SplashActivity.this.finish();
                    DGApplication.getInstance().finishAllActivities();
                } else {
                    checkFirstLaunch();
                }

            }
        });
        upgradeText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (upgradeDialog != null) {
                    upgradeDialog.cancel();
                }
                // After this the launch path does not continue from the splash; AppUpdater takes
                // over.
                AppUpdater appUpdater = new AppUpdater(SplashActivity.this, url);
                appUpdater.showUpdateDialog();

            }
        });

    }

    private void fetchProfile() {

        BaseApiRequest apiRequest = new BaseApiRequest() {
            @Override
            public void onSuccess(JSONObject response) {
                // regStatus 40 and 30 get the same treatment: the profile fields are cached and
                // the order list opens. Any other value, including a missing field read as 0, goes
                // to login.
                JSONObject data = response.optJSONObject("data");
                SharedPreferences.Editor editor = preferences.edit();

                switch (data.optInt("regStatus")) {
                    case 40:
                        // Every field is committed on its own, so all of them are on disk before
                        // OrderListTwoActivity starts and reads them.
                        editor.putInt("regStatus", response.optJSONObject("data").optInt("regStatus")).commit();
                        editor.putString("cellphone", response.optJSONObject("data").optString("cellphone")).commit();
                        editor.putString("name", response.optJSONObject("data").optString("name")).commit();
                        editor.putString("avatarPic", response.optJSONObject("data").optString("avatarPic")).commit();
                        editor.putString("gender", response.optJSONObject("data").optString("gender")).commit();
                        Intent intent = new Intent(SplashActivity.this, OrderListTwoActivity.class);
                        startActivity(intent);
                        finish();
                        break;
                    case 30:
                        editor.putInt("regStatus", response.optJSONObject("data").optInt("regStatus")).commit();
                        editor.putString("cellphone", response.optJSONObject("data").optString("cellphone")).commit();
                        editor.putString("name", response.optJSONObject("data").optString("name")).commit();
                        editor.putString("avatarPic", response.optJSONObject("data").optString("avatarPic")).commit();
                        editor.putString("gender", response.optJSONObject("data").optString("gender")).commit();
                        Intent orderListIntent = new Intent(SplashActivity.this, OrderListTwoActivity.class);
                        startActivity(orderListIntent);
                        finish();
                        break;
                    default:
                        Intent loginIntent = new Intent(SplashActivity.this, LoginActivity.class);
                        startActivity(loginIntent);
                        finish();
                        break;
                }

            }

            @Override
            public void onError() {
                // Any failure of the profile request ends on the login screen, the same as an
                // unhandled regStatus.
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        };
        apiRequest.setTag("https://driver-api.example/intercar-driver-api/api/v1.0/driver/profile");
        // Without a saved token the request still runs, with an empty value.
        apiRequest.setAuthToken(getConfigPrefs().getString("token", ""));
        apiRequest.setShowErrorToast(false);
        apiRequest.execute(this, false);
    }
    private void checkFirstLaunch() {
        // isFirstIn defaults to true, so only a fresh install sees the guide. The flag is written
        // false before GuideActivity starts, so later launches skip the guide even if it was left
        // early.
        if ( preferences.getBoolean("isFirstIn", true)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isFirstIn", false); //设置已经不是第一次进入程序
            editor.commit();
            Intent intent = new Intent(this, GuideActivity.class);
            startActivity(intent);
            finish();
        } else {
            fetchProfile();
        }
    }

    private void checkVersion(){
        BaseApiRequest apiRequest = new BaseApiRequest() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                // Only an equal or newer installed version continues straight into the
                // first-launch and profile steps.
                if (compareVersions(getAppVersionName(), data.optString("version")) >= 0) {
                    checkFirstLaunch();
                }else {
                    // isForce is stored with 0 as the default when the server omits it. The dialog
                    // below also receives optInt's default of 0, so both agree.
                    getConfigPrefs().edit().putInt("isForce", data.optInt("isForce",0)).commit();
                    getConfigPrefs().edit().putString("splash_version",data.optString("version")).commit();
                    showUpgradeDialog(data.optString("message"),data.optString("url"),data.optInt("isForce"));
                }
            }

            @Override
            public void onError() {
                // A failed version check skips the guide and profile steps and goes straight to
                // login.
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        };

        apiRequest.setTag("https://driver-api.example/intercar-driver-api/capi/v1.0/config/version");
        apiRequest.addClientCredentials();
        // Unlike the settings screen's check, this request also sends the installed version name
        // in a 'version' header.
        apiRequest.addHeader("version",getAppVersionName());
        apiRequest.setShowErrorToast(false);
        apiRequest.execute(this, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);

        preferences = getSharedPreferences("config", MODE_PRIVATE);
        // The translucent status and navigation bar flags exist only from API 19, hence the
        // version test; on older devices the bars stay as the theme sets them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //透明导航栏
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        if (!"http://driver-api.example/intercar-driver-api/".equals("http://driver-api.example/intercar-driver-api/")) {
        }
        // Message what = 1 after 1000 ms; onDestroy removes what 1, so both places must use the
        // same value.
        delayHandler.sendEmptyMessageDelayed(1, 1000);

    }

    /**
     * Created during construction on the main thread, so it runs on the main looper. Any message
     * it gets starts the version check.
     */
    Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            checkVersion();
        }
    };


}
