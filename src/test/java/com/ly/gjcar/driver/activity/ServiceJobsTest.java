/*
 * Drives the order screens (detail, map, service, finish, photos, notice and history) under
 * Robolectric against DriverApiServer, asserting both what each screen shows and the order state
 * the server stores. The static helpers set up the position, record or delay HTTP requests with
 * OkHttp interceptors, and make picture files. The instance helpers open screens and wait until
 * text, visibility or finishing shows that an asynchronous reply has been handled. Tests usually
 * log in, open a screen by order id, answer its AskDialog with confirm, follow the intent it
 * starts into the next screen, and then read the server's order. Calls to intercept and config
 * persist for the rest of a test, so the order of steps matters.
 */
package com.ly.gjcar.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.util.concurrent.Uninterruptibles;
import com.google.gson.JsonObject;
import com.ly.gjcar.driver.AppTestBase;
import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.dialog.AskDialog;
import com.ly.gjcar.driver.utils.MapJsInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import standin.server.DriverApiServer;

/** Order detail, map, service, finish, photos and notice, and the rules they rest on. */
public class ServiceJobsTest extends AppTestBase {

    /** Turns GPS on with a last known position, which the fused-location stand-in reads. */
    static void locate(double lat, double lng) {
        // Static so that other tests, such as RouteJobsTest, can set a position before opening a
        // screen.
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Each call replaces the last known position, so a later call makes the next reading use
        // the new point.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Answers the AskDialog, once shown, with its right button; returns its title. */
    String confirm() throws Exception {
        // The dialog often appears only after a reply arrives, so this waits until an AskDialog is
        // actually showing rather than taking whatever dialog came last.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AskDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        Dialog ask = ShadowDialog.getLatestDialog();
        // The title is read before the click, since answering the dialog closes it.
        String title = ((TextView) ask.findViewById(R.id.tv_dialog_ask_title)).getText().toString();
        ask.findViewById(R.id.tv_dialog_ask_right).performClick();
        return title;
    }

    /** Records each request the app sends as "path" plus " day=N" when it sends a day. */
    static List<String> recordRequests() {
        // A copy-on-write list, because requests may be added from network threads while the test
        // reads the list on its own thread.
        final List<String> calls = new CopyOnWriteArrayList<>();
        intercept(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request r = chain.request();
                // For example, "/intercar-driver-api/api/v1.0/order/daily/start" with a day header
                // of 1 is recorded as "order/daily/start day=1".
                String path = r.url().encodedPath().replace("/intercar-driver-api/api/v1.0/", "");
                calls.add(r.header("day") == null ? path : path + " day=" + r.header("day"));
                return chain.proceed(r);
            }
        });
        return calls;
    }

    /** Holds the server's replies on the given path until the returned latch is counted down. */
    static CountDownLatch holdReplies(final String path) {
        // After the one countDown, the latch stays at zero, so every later matching request passes
        // straight through. The interceptor is never removed.
        final CountDownLatch latch = new CountDownLatch(1);
        intercept(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Matches on the end of the path, so "order/list/info" holds every request whose
                // path ends that way.
                if (chain.request().url().encodedPath().endsWith(path)) {
                    // Blocks the thread that sends the request, not the test thread, until the
                    // test counts the latch down.
                    Uninterruptibles.awaitUninterruptibly(latch);
                }
                return chain.proceed(chain.request());
            }
        });
        return latch;
    }

    <T extends Activity> T open(Class<T> type, String id) {
        // An explicit component is set so that follow's check of the target class holds for
        // directly opened screens.
        return follow(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("id", id));
    }

    <T extends Activity> T follow(Class<T> type, Intent intent) {
        // Fails at once if the app started a different screen than the test expects, before trying
        // to build it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Robolectric keeps the window hidden, so the trip timer is told it is seen, as on a device. */
    static void seeTimer(Activity a) {
        ((Chronometer) a.findViewById(R.id.tv_order_service_time)).dispatchWindowVisibilityChanged(View.VISIBLE);
    }

    /** Waits until the TextView shows text containing the given one. */
    void waitText(final Activity a, final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) a.findViewById(id)).getText().toString().contains(text);
            }
        });
    }

    /**
     * Used where a screen closes itself after a successful request. The server is read only after
     * this returns.
     */
    void waitFinishing(final Activity a) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }

    /**
     * A slot's placeholder turns GONE once a picked photo fills it, so this is how the tests know
     * the image was taken.
     */
    void waitGone(final Activity a, final int id) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.findViewById(id).getVisibility() == View.GONE;
            }
        });
    }

    /** Waits for the first uploaded location; returns its latitude. */
    String firstLocationLat() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DriverApiServer.state().locations(CELLPHONE).size() > 0;
            }
        });
        // The first upload's latitude as a string, for example "35.8" for the position set before
        // the screen opened.
        return DriverApiServer.state().locations(CELLPHONE).get(0).getAsJsonObject().get("lat").getAsString();
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void idle(int seconds) {
        // Moves the main looper's clock on and runs the tasks that fall due. Timers and periodic
        // location work run only through this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Picks a small real image for a photo slot through the gallery picker. */
    void pickPhoto(OrderEndActivity a, int slot, int placeholder, String name) throws Exception {
        tap(a, slot);
        // The slot opens a choice dialog, and tv_photo_phone takes the gallery path.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo_phone).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.sollalor.photopicker.PhotoPickerActivity", pick.getComponent().getClassName());
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(image(a.getFilesDir(), name).getPath());
        // Returns the picked path under "select_result" as the picker would, and the screen reads
        // the file from there.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
        waitGone(a, placeholder);
    }

    static File image(File dir, String name) throws IOException {
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        // Writes a real 40x30 PNG so the screen has an image it can decode and show.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    @Test
    public void orderDetailArriveAndStart() throws Exception {
        logIn();
        // This position is what the arrival later reports, as "35.7,140.3" in arriveLocation.
        locate(35.7, 140.3);
        OrderInfoAllActivity a = open(OrderInfoAllActivity.class, "1002");
        waitText(a, R.id.tv_order_info_all_type, "接机订单");
        // Runs the tasks posted while the reply was shown before the visible texts are collected.
        idle(1);
        List<String> texts = visibleTexts(a.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("改派", "450", "成田国际机场 T1  NH920",
                "张伟", "无", "zhangwei88", "X 3", "举牌接机", "中文服务", "订单号 1002", "我已到达")));

        tap(a, R.id.ll_order_info_all_passengerCellphone);
        assertEquals("tel:86-13911112222", shadowOf(a).getNextStartedActivity().getDataString());
        tap(a, R.id.ll_order_info_all_copy);
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("1002", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        tap(a, R.id.ll_order_info_all_start_end);
        // The route row passes the order's arrival latitude as a double extra.
        assertEquals(35.692, shadowOf(a).getNextStartedActivity().getDoubleExtra("arriveLat", 0), 1e-9);
        tap(a, R.id.rl_order_info_all_xuzhi);
        assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("productId", 0));
        tap(a, R.id.ll_order_info_all_money_details);
        Activity money = follow(MoneyDetailsActivity.class, shadowOf(a).getNextStartedActivity());
        assertTrue(visibleTexts(money.getWindow().getDecorView()).contains("¥450"));

        TextView tracks = (TextView) a.findViewById(R.id.tv_order_info_all_orderTracks);
        // The collapsed height is measured before the tap, and expanding the tracks exactly
        // doubles it.
        int collapsed = tracks.getHeight();
        tap(a, R.id.rl_order_info_all_orderTracks);
        idle(1);
        assertEquals(2 * collapsed, tracks.getHeight());

        tap(a, R.id.tv_order_info_all_up);
        confirm();
        waitText(a, R.id.tv_order_info_all_up, "开始服务");
        assertEquals("35.7,140.3", DriverApiServer.state().order("1002").get("arriveLocation").getAsString());
        tap(a, R.id.tv_order_info_all_up);
        // The start question's title comes back from confirm and is checked for its exact wording.
        assertEquals("请确认乘客是否已上车?", confirm());
        follow(OrderServiceActivity.class, nextStarted(a));
        // The detail screen closes once the service screen is started.
        assertTrue(a.isFinishing());
        assertEquals(6000, DriverApiServer.state().order("1002").get("status").getAsInt());
    }

    @Test
    public void reassignWithTheServersReason() throws Exception {
        // The token is kept to query the service list directly after the reassignment.
        String token = logIn();
        OrderInfoAllActivity a = open(OrderInfoAllActivity.class, "2002");
        waitText(a, R.id.tv_order_info_all_type, "送机订单");
        tap(a, R.id.tv_title_right);
        assertTrue(confirm().startsWith("改派后订单将重新派给其他司机"));
        waitFinishing(a);
        assertEquals("改派成功", ShadowToast.getTextOfLatestToast());
        // After reassignment, the order id no longer appears in the driver's service list from the
        // server.
        assertFalse(call("api/v1.0/order/list/service", token).get("data").toString().contains("\"2002\""));
    }

    @Test
    public void routeMapGetsItsPoints() throws Exception {
        Intent intent = new Intent().putExtra("productId", 1).putExtra("departLat", 35.77)
                .putExtra("departLng", 140.39).putExtra("arriveLat", 35.69).putExtra("arriveLng", 139.69);
        // Built without logIn, since the map page needs only the coordinates in the intent.
        OrderInfoMapActivity a = Robolectric.buildActivity(OrderInfoMapActivity.class, intent).setup().get();
        WebView web = (WebView) ((LinearLayout) a.findViewById(R.id.ll_map_webview)).getChildAt(0);
        assertEquals("file:///android_asset/jsdisplaymap.html", shadowOf(web).getLastLoadedUrl());
        ((MapJsInterface) shadowOf(web).getJavascriptInterface("JSInterface")).jsCallJavaNoParams();
        idle(1);
        // The points are passed in the order depart lat, depart lng, arrive lat, arrive lng.
        assertEquals("javascript:initMap(35.77,140.39,35.69,139.69)", shadowOf(web).getLastLoadedUrl());
        tapRemoteLink(web);
    }

    @Test
    public void inServiceTimerLocationAndFinish() throws Exception {
        logIn();
        locate(35.80, 140.39);
        // Holds the order info reply so that the screen's first position fix is taken before the
        // departure point is known.
        CountDownLatch info = holdReplies("order/list/info");
        OrderServiceActivity a = open(OrderServiceActivity.class, "1003");
        settle();  // the first fix comes before the departure point
        info.countDown();
        // The timer shows about 40 minutes once the held info is released and applied.
        waitText(a, R.id.tv_order_service_time, "40:0");
        seeTimer(a);
        assertEquals("0km", text(a, R.id.tv_order_service_kilos));
        idle(61);  // a minute on, give or take the phase of the timer's one-second tick
        assertTrue(text(a, R.id.tv_order_service_time), text(a, R.id.tv_order_service_time).startsWith("41:0"));
        // The distance rises to 3km after the first minute's fix.
        waitText(a, R.id.tv_order_service_kilos, "3km");
        assertEquals("35.8", firstLocationLat());
        locate(35.83, 140.39);  // each minute takes a fresh fix
        idle(60);
        waitText(a, R.id.tv_order_service_kilos, "6km");

        tap(a, R.id.tv_order_service_finish);
        confirm();
        OrderFinishActivity done = follow(OrderFinishActivity.class, nextStarted(a));
        waitText(done, R.id.tv_orderinfofinish_status_1, "订单已完成");
        assertEquals("6km", text(done, R.id.tv_orderinfofinish_kilos));
        JsonObject order = DriverApiServer.state().order("1003");
        assertEquals(7000, order.get("status").getAsInt());
        // The server stores the distance shown (6km) as "6". Minutes may be 40 or 41, depending on
        // where the timer's tick falls.
        assertEquals("6", order.get("kilos").getAsString());
        assertTrue(order.get("minutes").getAsInt() >= 40 && order.get("minutes").getAsInt() <= 41);
        // Finishing the trip also sets the order_change flag in the app's preferences to 1.
        assertEquals(1, config().getInt("order_change", 0));
    }

    @Test
    public void charterFromDayOneToItsFinish() throws Exception {
        logIn();
        locate(43.07, 141.35);
        // A "1" stored under the order id makes the detail offer the start rather than arrival
        // (compare the check that arriving writes "1" for 1002).
        config().edit().putString("12002", "1").commit();
        OrderInfoAllActivity info = open(OrderInfoAllActivity.class, "12002");
        waitText(info, R.id.tv_order_info_all_type, "日包车");
        tap(info, R.id.tv_order_info_all_up);
        confirm();
        // Installed after the detail's own requests, so only the service screen's info reply is
        // held.
        CountDownLatch dayInfo = holdReplies("order/list/info");
        OrderServiceBaoActivity a = follow(OrderServiceBaoActivity.class, nextStarted(info));
        settle();  // the first fix comes before the departure point
        dayInfo.countDown();
        waitText(a, R.id.tv_order_service_finish, "第1天服务结束");
        seeTimer(a);
        assertEquals("0km", text(a, R.id.tv_order_service_kilos));
        assertEquals("包车天数：1天", text(a, R.id.tv_order_service_bao_allday));
        assertEquals("1", text(a, R.id.tv_order_service_bao_day));
        locate(43.10, 141.35);
        // A little over a minute, so one periodic fix and upload happen after the position moves.
        idle(67);
        // The first upload still carries the position from before the move.
        assertEquals("43.07", firstLocationLat());
        assertTrue(text(a, R.id.tv_order_service_time).startsWith("01:"));
        assertEquals("3km", text(a, R.id.tv_order_service_kilos));
        tap(a, R.id.tv_order_service_finish);
        confirm();
        waitFinishing(a);
        JsonObject order = DriverApiServer.state().order("12002");
        assertEquals(7000, order.get("status").getAsInt());
        // The day's distance is stored on day "1" of orderDayDetails as a whole number.
        assertEquals(3, order.getAsJsonObject("orderDayDetails").getAsJsonObject("1").get("kilos").getAsInt());
    }

    @Test
    public void finishedOrders() throws Exception {
        logIn();
        OrderFinishActivity a = open(OrderFinishActivity.class, "1004");
        waitText(a, R.id.tv_orderinfofinish_status_1, "订单已完成");
        assertEquals("68km", text(a, R.id.tv_orderinfofinish_kilos));
        assertEquals("¥ 450", text(a, R.id.tv_orderinfofinish_money));
        assertEquals("东京希尔顿酒店", text(a, R.id.tv_orderinfo_end));
        tap(a, R.id.cardview_order_info_photo);
        assertEquals("1004", shadowOf(a).getNextStartedActivity().getStringExtra("id"));

        OrderFinishBaoActivity bao = open(OrderFinishBaoActivity.class, "10004");
        waitText(bao, R.id.tv_order_bao_finish_day, "2日包车");
        idle(1);
        // Only the texts inside the day list are read, so the first one is the first day's label.
        List<String> texts = visibleTexts(bao.findViewById(R.id.lv_order_bao_finish));
        assertEquals("第1天", texts.get(0));
        assertTrue(texts.toString(), texts.contains("第2天"));
        assertEquals("订单已完成", text(bao, R.id.tv_order_bao_finish_status));
        tap(bao, R.id.cardview_order_bao_finish_xuzhi);
        // The charter's notice row passes product id 10.
        assertEquals(10, shadowOf(bao).getNextStartedActivity().getIntExtra("productId", 0));
    }

    @Test
    public void photosAndNote() throws Exception {
        logIn();
        OrderEndActivity a = open(OrderEndActivity.class, "1004");
        settle();
        pickPhoto(a, R.id.rl_order_end_1, R.id.ll_order_end_11, "place.png");
        pickPhoto(a, R.id.rl_order_end_2, R.id.ll_order_end_22, "group.png");
        ((TextView) a.findViewById(R.id.et_order_end_content)).setText("客人准时上车，行李四件");
        // The note "客人准时上车，行李四件" has 6 + 1 + 4 = 11 characters, so the counter reads 11/50.
        assertEquals("11/50", text(a, R.id.tv_order_end_num));
        tap(a, R.id.tv_order_end_upp);
        waitFinishing(a);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JsonObject info = DriverApiServer.state().order("1004").getAsJsonObject("finishInfo");
        assertEquals("客人准时上车，行李四件", info.get("content").getAsString());
        // Both photos are uploaded first, and the stored URLs point under the server's /files/
        // path.
        assertTrue(info.get("startImg").getAsString().startsWith(baseUrl + "/files/"));
        assertTrue(info.get("groupImg").getAsString().startsWith(baseUrl + "/files/"));

        // Reopening loads the saved finish info: the note comes back, and the group slot's
        // placeholder stays hidden.
        OrderEndActivity again = open(OrderEndActivity.class, "1004");
        waitText(again, R.id.et_order_end_content, "客人准时上车");
        assertEquals(View.GONE, again.findViewById(R.id.ll_order_end_22).getVisibility());
    }

    @Test
    public void cameraPhotoFillsItsSlotWhenTheScreenWasRecreatedMeanwhile() throws Exception {
        logIn();
        // Registers an activity for ACTION_IMAGE_CAPTURE so the screen's camera intent resolves.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE), ShadowResolveInfo.newResolveInfo("Camera", "camera", "Camera"));
        // Registers the MediaStoreScan provider under the MediaStore authority, where the camera
        // path is given to the screen.
        Robolectric.setupContentProvider(RegJobsTest.MediaStoreScan.class, MediaStore.AUTHORITY);
        ActivityController<OrderEndActivity> controller = Robolectric.buildActivity(OrderEndActivity.class,
                new Intent().putExtra("id", "1004")).setup();
        settle();
        tap(controller.get(), R.id.rl_order_end_2);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo_take).performClick();
        Intent camera = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        // The screen names the output file in EXTRA_OUTPUT. The test writes a real picture there,
        // as a camera would, before returning.
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        image(shot.getParentFile(), shot.getName());
        // Rebuilds the screen before the result arrives, so the pending slot and file must survive
        // the recreation.
        OrderEndActivity a = controller.recreate().get();
        // A camera returns no data intent, so the screen must find the photo from what it kept
        // across recreation.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        waitGone(a, R.id.ll_order_end_22);
        // Only the slot that was tapped is filled, and the first slot's placeholder still shows.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_order_end_11).getVisibility());
    }

    @Test
    public void noticeByProduct() throws Exception {
        logIn();
        // Product 2 picks the title and notice for this product, and the content arrives from the
        // server.
        Intent intent = new Intent().putExtra("productId", 2).putExtra("id", "2002");
        DriverNoticeActivity a = Robolectric.buildActivity(DriverNoticeActivity.class, intent).setup().get();
        assertEquals("送机", text(a, R.id.tv_drivernotict_title));
        waitText(a, R.id.tv_drivernotict_content, "送机须知");
    }

    @Test
    public void olderDetailScreensAndHistory() throws Exception {
        logIn();
        locate(35.7, 139.8);
        OrderInfoActivity info = open(OrderInfoActivity.class, "2002");
        waitText(info, R.id.tv_orderinfo_cellphone, "81-08011112222");
        // This screen's WebView is the first child of its container.
        tapRemoteLink((WebView) ((ViewGroup) info.findViewById(R.id.rl_webview)).getChildAt(0));
        tap(info, R.id.tv_orderinfo_up);
        confirm();
        waitText(info, R.id.tv_orderinfo_up, "开始服务");
        tap(info, R.id.tv_orderinfo_up);
        confirm();
        follow(OrderServiceActivity.class, nextStarted(info));
        assertEquals(6000, DriverApiServer.state().order("2002").get("status").getAsInt());

        OrderInfoBaoActivity bao = open(OrderInfoBaoActivity.class, "11002");
        waitText(bao, R.id.tv_orderinfo_day, "半日包车");
        // The half-day screen's WebView has its own id.
        tapRemoteLink((WebView) bao.findViewById(R.id.webview_orderinfobao));
        tap(bao, R.id.tv_orderinfobao_up);
        confirm();
        waitText(bao, R.id.tv_orderinfobao_up, "开始服务");
        tap(bao, R.id.tv_orderinfobao_up);
        confirm();
        follow(OrderServiceBaoActivity.class, nextStarted(bao));
        assertEquals(6000, DriverApiServer.state().order("11002").get("status").getAsInt());

        OrdersHistoryActivity history = Robolectric.buildActivity(OrdersHistoryActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) history.findViewById(R.id.rv_fragment_history);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter is set only when the list reply arrives, so both the null case and
                // the empty case are waited out.
                return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
            }
        });
        idle(1);
        assertTrue(visibleTexts(list.getChildAt(0)).contains("已完成"));
        // Tapping the first finished order opens its finish screen with id 1004.
        list.getChildAt(0).performClick();
        assertEquals("1004", follow(OrderFinishActivity.class, shadowOf(history).getNextStartedActivity())
                .getIntent().getStringExtra("id"));

        nullDataOn("order/list/finish");  // no orders, sent as a null data value
        final OrdersHistoryActivity none = Robolectric.buildActivity(OrdersHistoryActivity.class).setup().get();
        // With no orders, the status view shows its empty text instead of the list.
        waitFor(() -> visibleTexts(none.findViewById(R.id.statusmanageview_history)).contains("暂无订单"));
        assertEquals(View.GONE, none.findViewById(R.id.rv_fragment_history).getVisibility());
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void detailButtonAndReassignByStatus() throws Exception {
        logIn();
        // Marks 2002 as already arrived locally, which is why its row expects 开始服务.
        config().edit().putString("2002", "1").commit();
        // id, tag, button text (null = hidden), title-right visibility, title
        Object[][] table = {
                {"1001", 0, "接单", View.INVISIBLE, "待接订单"},
                {"1002", 0, "我已到达", View.VISIBLE, "待服务订单"},
                {"2002", 0, "开始服务", View.VISIBLE, "待服务订单"},
                {"1003", 0, "开始服务", View.VISIBLE, "待服务订单"},
                {"1004", 0, "我已到达", View.GONE, "订单详情"},
                {"1003", 1, null, View.GONE, "待服务订单"},
        };
        // Each row builds a fresh detail screen with its own id and tag, and waits for the title
        // to prove the reply was applied.
        for (Object[] row : table) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderInfoAllActivity.class)
                    .putExtra("id", (String) row[0]).putExtra("tag", (int) row[1]);
            OrderInfoAllActivity a = follow(OrderInfoAllActivity.class, intent);
            waitText(a, R.id.tv_title_content, (String) row[4]);
            View button = a.findViewById(R.id.tv_order_info_all_up);
            // The order id serves as the failure message. A null button text means the button must
            // be GONE.
            assertEquals(row[0] + "", row[2] == null ? View.GONE : View.VISIBLE, button.getVisibility());
            if (row[2] != null) {
                assertEquals(row[0] + "", row[2], text(a, R.id.tv_order_info_all_up));
            }
            assertEquals(row[0] + "", (int) row[3], a.findViewById(R.id.tv_title_right).getVisibility());
        }
        // Arriving moves on to 开始服务 even when the server can't be reached, without a toast.
        OrderInfoAllActivity a = open(OrderInfoAllActivity.class, "1002");
        waitText(a, R.id.tv_order_info_all_type, "接机订单");
        // Stopped after the order has loaded, so only the arrival request fails.
        DriverApiServer.stop();
        tap(a, R.id.tv_order_info_all_up);
        confirm();
        waitText(a, R.id.tv_order_info_all_up, "开始服务");
        // Arrival is recorded locally as "1" under the order id even though the request failed.
        assertEquals("1", config().getString("1002", ""));
        assertEquals(null, ShadowToast.getLatestToast());
    }

    @Test
    public void productChoosesEndpointAndServiceScreen() throws Exception {
        logIn();
        // Recording starts before any screen opens, so the first nine action calls can be checked
        // in order below.
        List<String> calls = recordRequests();
        // Ids of different products, each accepted through its own endpoint.
        for (String id : new String[]{"1001", "11001", "13001"}) {
            OrderInfoAllActivity a = open(OrderInfoAllActivity.class, id);
            waitText(a, R.id.tv_order_info_all_up, "接单");
            tap(a, R.id.tv_order_info_all_up);
            waitText(a, R.id.tv_order_info_all_up, "我已到达");
            assertEquals(5000, DriverApiServer.state().order(id).get("status").getAsInt());
        }
        // id, screen started after 开始服务
        Object[][] starts = {{"2002", OrderServiceActivity.class}, {"11002", OrderServiceBaoActivity.class},
                {"100002", RouteServiceActivity.class}};
        for (Object[] row : starts) {
            // Marks each order as arrived locally so the button offers the start.
            config().edit().putString((String) row[0], "1").commit();
            OrderInfoAllActivity a = open(OrderInfoAllActivity.class, (String) row[0]);
            waitText(a, R.id.tv_order_info_all_id, "订单号");
            tap(a, R.id.tv_order_info_all_up);
            confirm();
            assertEquals(((Class<?>) row[1]).getName(), nextStarted(a).getComponent().getClassName());
        }
        OrderInfoAllActivity daily = open(OrderInfoAllActivity.class, "10002");
        waitText(daily, R.id.tv_order_info_all_type, "日包车");
        tap(daily, R.id.tv_title_right);
        assertTrue(confirm().startsWith("包车订单改派后"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The reassignment of a charter is done once the server status reaches 11000.
                return DriverApiServer.state().order("10002").get("status").getAsInt() == 11000;
            }
        });
        // The half day ends on the airport endpoint and shows the charter finish screen.
        OrderServiceBaoActivity half = open(OrderServiceBaoActivity.class, "11003");
        waitText(half, R.id.tv_order_service_bao_allday, "半天");
        tap(half, R.id.tv_order_service_finish);
        confirm();
        follow(OrderFinishBaoActivity.class, nextStarted(half));
        // removeAll drops every info request, leaving only the action calls in the order they were
        // sent.
        calls.removeAll(Arrays.asList("order/list/info"));
        // Mapping: 1001 and 11001 use the airport accept, and 13001 the daily one. 2002 uses the
        // airport start; 11002 and 100002 use the daily start for day 1. 10002 uses refuseInfo
        // then refuse, and 11003 the airport finish.
        assertEquals(Arrays.asList("order/airport/accept", "order/airport/accept", "order/daily/accept",
                "order/airport/start", "order/daily/start day=1", "order/daily/start day=1", "order/daily/refuseInfo",
                "order/daily/refuse", "order/airport/finish"), calls.subList(0, 9));
    }

    @Test
    public void chartersCountTheirDays() throws Exception {
        logIn();
        List<String> calls = recordRequests();
        OrderServiceBaoActivity second = open(OrderServiceBaoActivity.class, "10003");
        waitText(second, R.id.tv_order_service_finish, "第2天服务结束");
        assertEquals("2", text(second, R.id.tv_order_service_bao_day));
        tap(second, R.id.tv_order_service_finish);
        confirm();
        waitFinishing(second);
        // The day-2 finish sends its day in the header, and finishing the last day sets the status
        // to 7000.
        assertTrue(calls.contains("order/daily/finish day=2"));
        assertEquals(7000, DriverApiServer.state().order("10003").get("status").getAsInt());

        // Day 1 of 2 ends, the order stays in service, and the next start opens day 2.
        OrderServiceBaoActivity first = open(OrderServiceBaoActivity.class, "13003");
        waitText(first, R.id.tv_order_service_finish, "第1天服务结束");
        tap(first, R.id.tv_order_service_finish);
        confirm();
        waitFinishing(first);
        assertEquals(6000, DriverApiServer.state().order("13003").get("status").getAsInt());
        OrderInfoAllActivity info = open(OrderInfoAllActivity.class, "13003");
        waitText(info, R.id.tv_order_info_all_up, "开始服务");
        waitText(info, R.id.tv_order_info_all_type, "日包车");
        tap(info, R.id.tv_order_info_all_up);
        confirm();
        OrderServiceBaoActivity next = follow(OrderServiceBaoActivity.class, nextStarted(info));
        assertTrue(calls.contains("order/daily/start day=2"));
        waitText(next, R.id.tv_order_service_finish, "第2天服务结束");

        // The day just started has no distance yet and shows 0km.
        OrderFinishBaoActivity days = open(OrderFinishBaoActivity.class, "13003");
        waitText(days, R.id.tv_order_bao_finish_day, "2日包车");
        idle(1);
        List<String> rows = visibleTexts(days.findViewById(R.id.lv_order_bao_finish));
        // Day 2's texts start at index 4, and its distance sits at index 7.
        assertEquals("第2天", rows.get(4));
        assertEquals("0km", rows.get(7));
    }

    @Test
    public void finishInfoNeedsBothPhotosAndKeepsTheNoteTo50() throws Exception {
        String token = logIn();
        OrderEndActivity none = open(OrderEndActivity.class, "1004");
        settle();
        // With neither photo, the upload stops at the first check, before any request is sent.
        tap(none, R.id.tv_order_end_upp);
        assertEquals("请上传上车地点照片", ShadowToast.getTextOfLatestToast());
        // Adds only the start photo directly through the API, so the reopened screen starts with
        // slot 1 filled.
        call("api/v1.0/order/common/addFinishInfo", token, "orderId", "1004", "startImg", baseUrl + "/files/a.jpg");
        OrderEndActivity a = open(OrderEndActivity.class, "1004");
        waitGone(a, R.id.ll_order_end_11);
        TextView note = (TextView) a.findViewById(R.id.et_order_end_content);
        // Fifty NUL characters are replaced with 字, which gives exactly the maximum length.
        String fifty = new String(new char[50]).replace('\0', '字');
        note.setText(fifty);
        assertEquals("50/50", text(a, R.id.tv_order_end_num));
        // A 51st character is rejected: the counter stays at 50/50 and a toast reports the limit.
        note.setText(fifty + "多");
        assertEquals("50/50", text(a, R.id.tv_order_end_num));
        assertEquals("最多输入50个字符", ShadowToast.getTextOfLatestToast());
        tap(a, R.id.tv_order_end_upp);
        // With only the start photo, the second check stops the upload.
        assertEquals("请上传与客人合照或其他照片", ShadowToast.getTextOfLatestToast());
        settle();
        // Nothing was sent, so the server still holds no group image and the screen stays open.
        assertEquals("", DriverApiServer.state().order("1004").getAsJsonObject("finishInfo").get("groupImg").getAsString());
        assertFalse(a.isFinishing());
    }
}
