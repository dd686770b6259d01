/*
 * A non-cancelable one-button dialog whose confirm button checks the stored session. It requests
 * the driver profile with the token from the "config" preferences. On success it caches several
 * profile fields there and opens the order list; on any error it opens the login screen. In both
 * cases it then calls finishAllActivities on the application.
 */
package com.ly.gjcar.driver.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.ly.gjcar.driver.DGApplication;
import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.activity.LoginActivity;
import com.ly.gjcar.driver.activity.OrderListTwoActivity;
import com.ly.gjcar.driver.utils.BaseApiRequest;

import org.json.JSONObject;

public class SingleDialog extends Dialog implements View.OnClickListener {

    private TextView confirmButton;
    private SharedPreferences prefs;
    private Context context;

    public SingleDialog(Context context) {
        super(context, R.style.dialog_ask);
        this.setContentView(R.layout.ly_dialog_single);
        this.setCancelable(false);
        // The same "config" file the activities read the token from. This dialog reads the token
        // and writes profile fields into it.
        prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        confirmButton = (TextView) findViewById(R.id.tv_dialog_single_queren);

        confirmButton.setOnClickListener(this);
        this.context = context;
    }

    private void fetchProfileAndEnter() {

        BaseApiRequest baseApiRequest = new BaseApiRequest() {
            @Override
            public void onSuccess(JSONObject result) {
                result.optJSONObject("data");
                // Each field is written with its own edit and a synchronous commit. regStatus is
                // stored as an int, while gender is stored as a string.
                prefs.edit().putInt("regStatus", result.optJSONObject("data").optInt("regStatus")).commit();
                prefs.edit().putString("avatarPic", result.optJSONObject("data").optString("avatarPic")).commit();
                prefs.edit().putString("cellphone", result.optJSONObject("data").optString("cellphone")).commit();
                prefs.edit().putString("name", result.optJSONObject("data").optString("name")).commit();
                prefs.edit().putString("gender", result.optJSONObject("data").optString("gender")).commit();
                // The dialog may already be closed when the response arrives, so dismiss is
                // guarded.
                if (isShowing()) {
                    dismiss();
                }
                // The next screen is started before finishAllActivities is called.
                Intent intent = new Intent(context, OrderListTwoActivity.class);
                context.startActivity(intent);
                DGApplication.getInstance().finishAllActivities();
            }

            @Override
            public void onError() {
                if (isShowing()) {
                    dismiss();
                }
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
                DGApplication.getInstance().finishAllActivities();
            }
        };

        baseApiRequest.setTag("https://driver-api.example/intercar-driver-api/api/v1.0/driver/profile");
        baseApiRequest.setAuthToken(prefs.getString("token", ""));
        // The error toast is turned off for this request; onError sends the user to the login
        // screen instead.
        baseApiRequest.setShowErrorToast(false);
        baseApiRequest.execute(context, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dialog_single_queren:
                // Each tap starts a new request. The dialog stays open until one of the callbacks
                // dismisses it.
                fetchProfileAndEnter();
                break;
            default:
                break;
        }
    }
}
