/*
 * Turns JPush broadcasts into app actions. Registration, custom-message, rich-push, connection and
 * unknown actions are only logged. An arriving notification may be stored as a record in the push
 * table, may be spoken aloud, and then triggers a "refresh" event. An opened notification first
 * checks the forced-update state. It then marks the matching stored record as opened and routes by
 * the push's "code" either to a screen directly or to openOrderDetail. openOrderDetail fetches the
 * order and picks a screen from its status and productId. The "config" preferences and the DAO
 * session from DGApplication are the state shared by these steps.
 */
package com.ly.gjcar.driver.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.ly.gjcar.driver.DGApplication;
import com.ly.gjcar.driver.activity.LocationBaseActivity;
import com.ly.gjcar.driver.activity.MessageContentActivity;
import com.ly.gjcar.driver.activity.OrderFinishActivity;
import com.ly.gjcar.driver.activity.OrderFinishBaoActivity;
import com.ly.gjcar.driver.activity.OrderInfoAllActivity;
import com.ly.gjcar.driver.activity.OrderListTwoActivity;
import com.ly.gjcar.driver.activity.OrderServiceActivity;
import com.ly.gjcar.driver.activity.OrderServiceBaoActivity;
import com.ly.gjcar.driver.activity.RouteFinishActivity;
import com.ly.gjcar.driver.activity.RouteServiceActivity;
import com.ly.gjcar.driver.activity.RouteaddActivity;
import com.ly.gjcar.driver.activity.SplashActivity;
import com.ly.gjcar.driver.tts.TtsSpeaker;
import com.ly.gjcar.driver.green.entity.CitySearchBean2;
import com.ly.gjcar.driver.green.entity.JPushDataBeanDao;
import com.ly.gjcar.driver.utils.BaseApiRequest;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every branch below reads its data from these extras, keyed by JPushInterface constants.
        Bundle bundle = intent.getExtras();

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 接收Registration Id : " + bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            // The custom message's text is logged above; the handler is given the context and the
            // whole bundle.
            handleCustomMessage(context, bundle);

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 接收到推送下来的通知");
            Log.d("JPush", "[MyReceiver] 接收到推送下来的通知的ID1111: " + bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));
            try {
                // EXTRA_EXTRA carries the server's JSON payload. Its fields (code, productId,
                // orderId, imgUrl, message, imgUrlRedirect) drive both storage and routing.
                JSONObject extras = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                // Only notifications whose title lacks "新" are stored. Titles containing it are
                // the ones eligible for speech below, so a single notification is never both
                // stored and spoken.
                if(!bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE).contains("新")) {
                    CitySearchBean2 jPushData = new CitySearchBean2();
                    // The record's fields hold the push values: code in level, productId in
                    // sortOrder, orderId in name, imgUrl in initial, message in pinyin,
                    // imgUrlRedirect in province and the alert text in fullName.
                    jPushData.setLevel(extras.optInt("code"));
                    jPushData.setSortOrder(extras.optInt("productId"));
                    jPushData.setName(extras.optString("orderId"));//订单id
                    jPushData.setInitial(extras.optString("imgUrl"));
                    jPushData.setPinyin(extras.optString("message"));
                    jPushData.setProvince(extras.optString("imgUrlRedirect"));
                    jPushData.setFullName(bundle.getString(JPushInterface.EXTRA_ALERT));  //通知内容
                    // The arrival time in milliseconds, kept as a string in the code field.
                    jPushData.setCode("" + System.currentTimeMillis());
                    // hot=false marks the record as not yet opened. The opened-notification branch
                    // flips it to true for the matching orderId.
                    jPushData.setHot(false);
                    // Ties the record to the driver phone saved in "config"; an empty string is
                    // used when none is saved.
                    jPushData.setRemark(context.getSharedPreferences("config", context.MODE_PRIVATE).getString("phone", ""));
                    DGApplication.getInstance().getDaoSession().getJPushDataBeanDao().insert(jPushData);
                }
                // A missing code defaults to 1000, so speech happens only for an explicit code
                // 2000 with "新" in the title. A "新" title with any other code is neither stored
                // nor spoken.
                if (extras.optInt("code",1000) == 2000 && bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE).contains("新")) {
                    TtsSpeaker speaker = new TtsSpeaker(context);
                    speaker.speak(bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
                }
                // Posted after every notification whose payload parses, even one that was neither
                // stored nor spoken. A JSONException skips the post.
                EventBus.getDefault().post("refresh");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 用户点击打开了通知");
            SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
            // isForce defaults to 0, so the update check runs only when 1 has been saved.
            int isForce = prefs.getInt("isForce", 0);
            if(isForce == 1) {
                try {
                    //获当前版本号
                    PackageManager packageManager = context.getPackageManager();
                    PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                    // Versions are compared part by part, e.g. "1.2.10" is newer than "1.2.9".
                    if (LocationBaseActivity.compareVersions(prefs.getString("splash_version", ""), packageInfo.versionName) > 0) {
                        Intent splashIntent = new Intent(context, SplashActivity.class);
                        // NEW_TASK is required because a receiver's context is not an Activity;
                        // every startActivity in this class sets it for the same reason.
                        splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(splashIntent);
                        return;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    // If the app's own package info cannot be read, the tap opens nothing.
                    return;
                }
            }
            try {
                //打开自定义的Activity
                JSONObject extras = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                // Finds stored records by orderId. optString gives "" when the payload has no
                // orderId, so such pushes match only records whose orderId is empty.
                List<CitySearchBean2> list = DGApplication.getInstance().getDaoSession().getJPushDataBeanDao().queryBuilder().where(JPushDataBeanDao.Properties.OrderId.eq(extras.optString("orderId"))).list();
                // Only the first match is marked as opened; further matches keep hot=false.
                if (list.size() > 0) {
                    CitySearchBean2 bean = list.get(0);
                    bean.setId(bean.getId());
                    // Records opened here have hot=true, the counterpart of the false written on
                    // arrival.
                    bean.setHot(true);
                    DGApplication.getInstance().getDaoSession().getJPushDataBeanDao().update(bean);
                }
                // A missing code defaults to 1000 and opens the order list. For example, a payload
                // {"code":3000,"orderId":"A1"} calls openOrderDetail with "A1". Codes not listed
                // here open nothing, though the record is still marked as opened.
                switch (extras.optInt("code",1000)) {
                    case 1000:
                        Intent listIntent = new Intent(context, OrderListTwoActivity.class);
                        listIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(listIntent);
                        break;
                    case 2000:
                            // Codes 2000 to 5000 all take the same path; the destination screen is
                            // decided later from the fetched order, not from the push code.
                            openOrderDetail(context, extras.optString("orderId"));
                    break;
                    case 3000:
                            openOrderDetail(context, extras.optString("orderId"));
                    break;
                    case 4000:
                            openOrderDetail(context, extras.optString("orderId"));
                    break;
                    case 5000:
                            openOrderDetail(context, extras.optString("orderId"));
                    break;
                    case 5100:
                        // 5100 and 5200 build the same intent for MessageContentActivity.
                        Intent messageIntent = new Intent(context, MessageContentActivity.class);
                        messageIntent.putExtra("imgUrlRedirect", extras.optString("imgUrlRedirect"));
                        messageIntent.putExtra("message", extras.optString("message"));
                        messageIntent.putExtra("code", extras.optInt("code"));
                        // "time" is the moment of opening, not the arrival time stored with the
                        // record.
                        messageIntent.putExtra("time", "" + System.currentTimeMillis());
                        messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(messageIntent);
                    break;
                    case 5200:
                        Intent noticeIntent = new Intent(context, MessageContentActivity.class);
                        noticeIntent.putExtra("imgUrlRedirect", extras.optString("imgUrlRedirect"));
                        noticeIntent.putExtra("message", extras.optString("message"));
                        noticeIntent.putExtra("code", extras.optInt("code"));
                        noticeIntent.putExtra("time", "" + System.currentTimeMillis());
                        noticeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(noticeIntent);
                    break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // Defaults to false when the extra is absent.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Log.w("JPush", "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Log.d("JPush", "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    private void handleCustomMessage(Context context, Bundle bundle) {
        Log.e("myservie0", "processCustomMessageprocessCustomMessageprocessCustomMessageprocessCustomMessagenox_adb.exe connect 127.0.0.1:62001");
    }


    /**
     * Requests the order by id and opens a screen from the response's "data" in onSuccess. onError
     * is empty, so a failed request opens nothing.
     */
    private void openOrderDetail(final Context context, final String id) {
        BaseApiRequest request = new BaseApiRequest() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                Intent intent;
                // A missing status defaults to 100, which falls to the default branch and opens
                // the order list.
                switch (data.optInt("status", 100)) {
                    case 5000:
                        // For status 5000, productId 101 goes to RouteaddActivity and every other
                        // productId goes to OrderInfoAllActivity. Only this branch and the 1/2
                        // case of 6000 also pass totalFee.
                        if (data.optInt("productId") == 1 || data.optInt("productId") == 2) {
                            intent = new Intent(context, OrderInfoAllActivity.class);
                        } else if (data.optInt("productId") == 100) {
                            intent = new Intent(context, OrderInfoAllActivity.class);
                        } else if (data.optInt("productId") == 101) {
                            intent = new Intent(context, RouteaddActivity.class);
                        } else {
                            intent = new Intent(context, OrderInfoAllActivity.class);
                        }
                        intent.putExtra("id", data.optString("id"));
                        intent.putExtra("totalFee", data.optString("totalFee"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        break;
                    case 6000:
                        // For status 6000, productId 1 or 2 opens OrderServiceActivity and 11
                        // opens OrderServiceBaoActivity. Any other productId is decided from
                        // orderDayDetails.
                        if (data.optInt("productId") == 1 || data.optInt("productId") == 2) {
                            intent = new Intent(context, OrderServiceActivity.class);
                            intent.putExtra("id", data.optString("id"));
                            intent.putExtra("totalFee", data.optString("totalFee"));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } else if (data.optInt("productId") == 11) {
                            intent = new Intent(context, OrderServiceBaoActivity.class);
                            intent.putExtra("id", data.optString("id"));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } else {
                            JSONObject dayDetails = data.optJSONObject("orderDayDetails");
                            // An empty day map goes to the detail screens: 101 opens
                            // RouteaddActivity and any other productId opens OrderInfoAllActivity.
                            if (dayDetails.toString().equals("{}")) {
                                if (data.optInt("productId") == 100) {
                                    intent = new Intent(context, OrderInfoAllActivity.class);
                                    intent.putExtra("id", data.optString("id"));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                } else if (data.optInt("productId") == 101) {
                                    intent = new Intent(context, RouteaddActivity.class);
                                    intent.putExtra("id", data.optString("id"));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                } else {
                                    intent = new Intent(context, OrderInfoAllActivity.class);
                                    intent.putExtra("id", data.optString("id"));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }
                            } else {
                                // day entries are keyed by their index; take the one keyed by the count
                                JSONObject lastDay = (JSONObject) dayDetails.opt("" + dayDetails.length());
                                // optLong returns 0 for a missing field, so a day without a start
                                // or finish time counts as still in service. For example, with
                                // keys "1" and "2" the entry "2" is checked; if it has startDate
                                // but no finishDate, productId 100 or 101 opens
                                // RouteServiceActivity and any other opens
                                // OrderServiceBaoActivity.
                                if (lastDay.optLong("startDate") == 0 || lastDay.optLong("finishDate") == 0) {
                                    if (data.optInt("productId") == 101 || (data.optInt("productId") == 100)) {
                                        intent = new Intent(context, RouteServiceActivity.class);
                                        intent.putExtra("id", data.optString("id"));
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                    } else {
                                        intent = new Intent(context, OrderServiceBaoActivity.class);
                                        intent.putExtra("id", data.optString("id"));
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                    }
                                } else {
                                    // When that day has both start and finish times, routing
                                    // matches the empty-map case: 101 opens RouteaddActivity and
                                    // others open OrderInfoAllActivity.
                                    if (data.optInt("productId") == 100) {
                                        intent = new Intent(context, OrderInfoAllActivity.class);
                                        intent.putExtra("id", data.optString("id"));
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                    } else if (data.optInt("productId") == 101) {
                                        intent = new Intent(context, RouteaddActivity.class);
                                        intent.putExtra("id", data.optString("id"));
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                    } else {
                                        intent = new Intent(context, OrderInfoAllActivity.class);
                                        intent.putExtra("id", data.optString("id"));
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                    }
                                }


                            }

                        }
                        break;
                    case 10000:
                        // For status 10000, productId 1 or 2 opens OrderFinishActivity, 100 or 101
                        // opens RouteFinishActivity, and any other opens OrderFinishBaoActivity.
                        if (1 == data.optInt("productId") || 2 == data.optInt("productId")) {
                            intent = new Intent(context, OrderFinishActivity.class);
                            intent.putExtra("id", data.optString("id"));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } else if (100 == data.optInt("productId") || 101 == data.optInt("productId")) {
                            intent = new Intent(context, RouteFinishActivity.class);
                            intent.putExtra("id", data.optString("id"));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } else {
                            intent = new Intent(context, OrderFinishBaoActivity.class);
                            intent.putExtra("id", data.optString("id"));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                        break;
                    default:
                        intent = new Intent(context, OrderListTwoActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        break;
                }
            }
            @Override
            public void onError() {
            }
        };
        request.setTag("https://api.example/intercar-driver-api/api/v1.0/order/list/info");
        // The token comes from the same "config" preferences; an empty string is sent when none is
        // saved.
        request.setAuthToken(context.getSharedPreferences("config", Context.MODE_PRIVATE).getString("token", ""));
        // The order id travels as a header named "id".
        request.addHeader("id", id);
        request.execute(context, false);
    }
}
