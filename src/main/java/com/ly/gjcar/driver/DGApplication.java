/*
 * Application that starts analytics, push, the shared HTTP client, the DAO database and speech at
 * process start, and exposes itself through a static getInstance. Lifecycle callbacks count
 * started activities to detect a return from the background, and on that return they send the same
 * alive heartbeat that onCreate sends once. Activities added via addActivity drop out of the list
 * when destroyed, and finishAllActivities finishes whatever remains.
 */
package com.ly.gjcar.driver;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.iflytek.cloud.SpeechUtility;
import com.ly.gjcar.driver.green.entity.EntityDaoMaster;
import com.ly.gjcar.driver.green.entity.EntityDaoSession;
import com.ly.gjcar.driver.okhttp.HttpManager;
import com.ly.gjcar.driver.okhttp.interceptor.LogInterceptor;
import com.ly.gjcar.driver.utils.BaseApiRequest;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class DGApplication extends Application {

    private EntityDaoSession daoSession;
    private EntityDaoMaster daoMaster;
    private EntityDaoMaster.UpgradeOpenHelper dbOpenHelper;
    /**
     * Set in onCreate and null before then.
     */
    private static DGApplication instance = null;
    /**
     * Activities that added themselves and are not yet destroyed; finishAllActivities calls finish
     * on each of them.
     */
    private List<Activity> activities = new ArrayList<>();

    /**
     * Number of activities between onStart and onStop; zero means none is visible.
     */
    private int startedActivityCount = 0;
    /**
     * Set when the count drops to zero and cleared by the next start, which sends the heartbeat.
     */
    private boolean wasInBackground = false;

    public static DGApplication getInstance() {
        return instance;
    }

    /**
     * Opens a writable database through the upgrade helper and stores both master and session, so
     * getDaoSession reuses them.
     */
    private void initDatabase() {
        dbOpenHelper = new EntityDaoMaster.UpgradeOpenHelper(this, "green.db", null);
        SQLiteDatabase database = dbOpenHelper.getWritableDatabase();
        daoMaster = new EntityDaoMaster(database);
        daoSession = daoMaster.createSession();
    }

    /**
     * Returns the stored master, or, if initDatabase has not run, opens a new one that is returned
     * without being stored.
     */
    private EntityDaoMaster getDaoMaster() {
        EntityDaoMaster master;
        if (daoMaster == null) {
            EntityDaoMaster.UpgradeOpenHelper helper = new EntityDaoMaster.UpgradeOpenHelper(this, "green.db", null);
            SQLiteDatabase database = helper.getWritableDatabase();
            master = new EntityDaoMaster(database);
        } else {
            master = daoMaster;
        }
        return master;
    }

    private void sendAliveHeartbeat() {
        BaseApiRequest request = new BaseApiRequest() {
            @Override
            public void onError() {

            }

            @Override
            public void onSuccess(JSONObject object) {

            }
        };
        // The tag carries the endpoint; the auth token comes from the config preferences, empty if
        // none is saved, and both callbacks ignore the outcome with error toasts turned off.
        request.setTag("https://driver-api.example/intercar-driver-api/api/v1.0/driver/alive");
        SharedPreferences driverPref = getSharedPreferences("config",
                Context.MODE_PRIVATE);
        String token = driverPref.getString("token", "");
        request.setAuthToken(token);
        request.setShowErrorToast(false);
        request.execute(this, false);
    }

    public EntityDaoSession getDaoSession() {
        // Creates a session only when none exists; after that the cached one is returned.
        if (daoSession == null) {
            EntityDaoMaster daoMaster = getDaoMaster();
            daoSession = daoMaster.createSession();
        }
        return daoSession;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void finishAllActivities() {
        for (Activity activity : activities) {
            activity.finish();
        }
    }

    Application.ActivityLifecycleCallbacks lifecycleCallbacks = new
            Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {
                    // When moving between activities, the new one starts before the old one stops,
                    // so the count goes from 1 to 2 to 1 and never reaches zero.
                    ++startedActivityCount;

                    //应用切到前台 处理生命周期
                    if (wasInBackground) {
                        sendAliveHeartbeat();

                        wasInBackground = false;
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {
                    --startedActivityCount;

                    // Only the stop of the last visible activity marks the app as backgrounded.
                    if (startedActivityCount == 0) {
                        wasInBackground = true;
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // Keeps the list free of destroyed activities; activities that were never
                    // added are unaffected.
                    activities.remove(activity);
                }
            };

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first so that getInstance returns this object for the rest of startup.
        instance = this;
        TCAgent.LOG_ON = false;
        TCAgent.init(this);
        TCAgent.setReportUncaughtExceptions(true);

        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);     		// 初始化 JPush

        // Registered before any activity starts, so the first start sees a zero count and no
        // background flag.
        registerActivityLifecycleCallbacks(lifecycleCallbacks);

        //发送一次心跳
        sendAliveHeartbeat();

        // Configures the shared HttpManager with a client that carries a LogInterceptor.
        HttpManager
                .getInstance(new OkHttpClient.Builder()
                        .addInterceptor(new LogInterceptor("TAG"))
                        .build());

        //初始化数据库
        initDatabase();

        // Initialises the speech utility with the app id from resources.
        SpeechUtility.createUtility(this, "appid=" + getString(R.string.app_id));
    }

}
