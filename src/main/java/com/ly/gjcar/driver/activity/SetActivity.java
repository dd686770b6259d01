/*
 * Settings screen with a back button, an agreement row that opens WebActivity, a version row and a
 * logout action. The version row asks the server for the latest version name and compares it with
 * the installed one. It either shows a toast that the app is current or shows a custom upgrade
 * dialog whose upgrade button hands the download URL to AppUpdater. Logout fires the server logout
 * request and clears the push alias and tags. It then blanks the stored login fields in the config
 * preferences and restarts at LoginActivity in a fresh task.
 */
package com.ly.gjcar.driver.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.utils.AppUpdater;
import com.ly.gjcar.driver.utils.BaseApiRequest;
import com.ly.gjcar.driver.utils.ToastUtils;

import org.json.JSONObject;

public class SetActivity extends LocationBaseActivity implements View.OnClickListener{

    private RelativeLayout titleBack;
    private TextView versionText;
    private RelativeLayout privacyLayout;
    private RelativeLayout versionLayout;
    private LinearLayout testLayout;
    private TextView titleText;
    private TextView logoutText;//退出登录
    /**
     * Each version check that finds a newer version builds a new Dialog and overwrites this
     * reference, so the click listeners always cancel the latest one.
     */
    private Dialog upgradeDialog;
    /**
     * 版本更新提示
     */
    private void showUpgradeDialog(String message, final String url, final int isForce) {
        // Builds the dialog from item_splash_upversion_dialog with a transparent background,
        // centred and without a title. Back presses and outside touches are ignored, so one of the
        // two buttons must be tapped.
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
        // The server message may contain the two characters backslash and n; they are turned into
        // real line breaks, so one string can show several lines.
        TextView mContentTextView = (TextView) window.findViewById(R.id.tv_upversion_dialog_content);
        TextView mCleanTextView = (TextView) window.findViewById(R.id.tv_upversion_dialog_clean);
        TextView mUpTextView = (TextView) window.findViewById(R.id.tv_upversion_dialog_up);
        //\\n换行
        mContentTextView.setText(message.replace("\\n", "\n"));
        mCleanTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (upgradeDialog != null) {
                    upgradeDialog.cancel();
                }

            }
        });
        mUpTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (upgradeDialog != null) {
                    upgradeDialog.cancel();
                }
                // This dialog is closed first; AppUpdater then shows its own dialog for the given
                // URL.
                AppUpdater appUpdater = new AppUpdater(SetActivity.this, url);
                appUpdater.showUpdateDialog();

            }
        });

    }
    /**
     * 退出登录
     */
    private void logout(){

        // Both callbacks are empty, so the local logout steps in onClick go ahead whatever the
        // server answers and no error toast appears.
        BaseApiRequest apiRequest = new BaseApiRequest() {
            @Override
            public void onSuccess(JSONObject response) {
            }

            @Override
            public void onError() {

            }
        };

        apiRequest.setTag("https://driver-api.example/intercar-driver-api/api/v1.0/driver/logout");
        apiRequest.setShowErrorToast(false);
        // In onClick this runs before the stored 'token' is blanked, so the request is built while
        // the login data is still in the preferences.
        apiRequest.setAuthToken(getToken());
        apiRequest.execute(this, false);

    }
    /**
     * 检查版本
     */
    private void checkVersion(){
        // compareVersions(installed, server) >= 0 means the installed version is the same or
        // newer, and a toast says so. Any lower installed version opens the upgrade dialog with
        // the server's message, url and isForce.
        BaseApiRequest apiRequest = new BaseApiRequest() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                if (compareVersions(getAppVersionName(), data.optString("version")) >= 0) {
                    ToastUtils.show(SetActivity.this, "当前为最新版本");
                }else {
                    showUpgradeDialog(data.optString("message"),data.optString("url"),data.optInt("isForce"));
                }
            }

            @Override
            public void onError() {

            }
        };

        apiRequest.setTag("https://driver-api.example/intercar-driver-api/capi/v1.0/config/version");
        // The version endpoint is called with client credentials rather than the driver's auth
        // token.
        apiRequest.addClientCredentials();
        apiRequest.setShowErrorToast(false);
        apiRequest.execute(this, true);
    }

    /**
     * Wires the back, agreement, version and logout views to onClick and sets the title. The
     * version label shows the installed version name.
     */
    protected void initViews(){
        titleBack = (RelativeLayout) this.findViewById(R.id.rl_title_black);
        titleBack.setOnClickListener(this);

        versionText = (TextView) this.findViewById(R.id.tv_set_version);

        privacyLayout = (RelativeLayout) this.findViewById(R.id.rl_set_xieyi);
        versionLayout = (RelativeLayout) this.findViewById(R.id.rl_set_version);
        privacyLayout.setOnClickListener(this);
        versionLayout.setOnClickListener(this);

        titleText = (TextView) this.findViewById(R.id.tv_title_content);
        titleText.setText(R.string.me_set);
        if ("http://driver-api.example/intercar-driver-api/".equals("http://driver-api.example/intercar-driver-api/")) {
            versionText.setText(getAppVersionName());
        }else {
            versionText.setText("http://driver-api.example/intercar-driver-api/");
            testLayout = (LinearLayout) this.findViewById(R.id.ll_set_test);
            testLayout.setOnClickListener(this);
        }

        logoutText = (TextView) this.findViewById(R.id.tv_set_esc);
        logoutText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_title_black:
                finish();
                break;
            case R.id.rl_set_xieyi:
                Intent intent = new Intent(this, WebActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_set_version:
                checkVersion();
                break;
            case R.id.tv_set_esc:

                //退出登录
                logout();

                // Empty alias and null tags replace this device's push binding, so pushes aimed at
                // the logged-out driver's alias are no longer tied to it.
                JPushInterface.setAliasAndTags(getApplicationContext(), "", null, null);
                JPushInterface.setAlias(getApplicationContext(), "", null);

                // Each key gets its own editor and a synchronous commit, so the blanked values are
                // written before LoginActivity starts.
                getConfigPrefs().edit().putString("token", "").commit(); //token
                getConfigPrefs().edit().putString("mark","").commit(); //mark
                getConfigPrefs().edit().putString("cellphone", "").commit(); //手机账号
                getConfigPrefs().edit().putString("phone", "").commit(); //登陆手机号

                Intent intentLogin = new Intent(this, LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK empties the back stack, so pressing back on
                // the login screen cannot return to settings.
                intentLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                SetActivity.this.startActivity(intentLogin);
                SetActivity.this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_activity);
        initViews();

    }

}
