/*
 * Drives the line-order screens under Robolectric against DriverApiServer, checking both what each
 * screen shows and what the server records after each tap. Each test logs in, builds a screen with
 * open, taps views and waits for button text that only changes once the app's request has
 * returned. Dialogs are answered through confirm, and started screens are read from the shadow's
 * next started intent. The server keeps its state for the whole test, so later asserts see what
 * earlier taps did, such as an order's status moving from 5000 to 6000 to 7000.
 */
package com.ly.gjcar.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ly.gjcar.driver.AppTestBase;
import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.bean.RouteInfoBean;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.server.DriverApiServer;

/** Line orders: detail with passengers, the day's trip, the finished order, the line page. */
public class RouteJobsTest extends AppTestBase {

    /**
     * Puts the order id under "id", then adds extras as key/value pairs. For example, "totalFee",
     * "960" becomes one string extra. An odd trailing key has no value and is skipped by the loop
     * bound. setup() takes the activity through its lifecycle up to resumed before the test sees
     * it.
     */
    private <T extends Activity> T open(Class<T> screen, String id, String... extras) throws Exception {
        Intent intent = new Intent().putExtra("id", id);
        // The bound i + 1 < length keeps extras[i + 1] in range when the array has an odd length.
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        final T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Runs the work that the screen started while loading, so its first server reply is
        // already shown when the test starts asserting.
        settle();
        // Robolectric leaves the window GONE; a device shows it, and with it the trip's Chronometer ticks.
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        return activity;
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the button, confirms its dialog if asked to, and waits for the button's next text. */
    private void tapUntil(final TextView button, final String next, boolean confirm) throws Exception {
        // The wait below ends only when the text contains next, so a request that fails and leaves
        // the label unchanged makes the wait run out rather than pass.
        button.performClick();
        if (confirm) {
            confirm();
        }
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return button.getText().toString().contains(next);
            }
        });
    }

    /** Taps the right-hand answer of the AskDialog just shown. */
    private void confirm() {
        // Takes the latest dialog without waiting, so the AskDialog must already be showing when
        // this is called.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ask_right).performClick();
    }

    private JsonObject order(String id) {
        return DriverApiServer.state().order(id);
    }

    @Test
    public void carpoolOrderIsAcceptedArrivedDialledAndStarted() throws Exception {
        logIn();
        RouteaddActivity activity = open(RouteaddActivity.class, "101001", "totalFee", "960");
        List<String> texts = visibleTexts(activity.getWindow().getDecorView());
        // Passing texts.toString() as the message shows every visible text when the check fails.
        assertTrue(texts.toString(), texts.contains("待接订单") && texts.contains("960") && texts.contains("2组乘客>5人"));
        // Before the order is accepted, the overseas phone line is not among the visible texts.
        assertFalse(texts.toString(), texts.contains("海外电话：86-13188889999"));
        // The page's WebView is the first child of its container, not a view with its own id.
        tapRemoteLink((WebView) ((ViewGroup) activity.findViewById(R.id.rl_routeadd_webview)).getChildAt(0));
        TextView action = (TextView) activity.findViewById(R.id.tv_routeadd_jiedan);

        // Accepting asks no question here, so no dialog is answered. The arrival step below does
        // answer one.
        tapUntil(action, "我已到达", false);
        assertEquals("接单成功", ShadowToast.getTextOfLatestToast());
        // The server records status 5000 once the order is accepted.
        assertEquals(5000, order("101001").get("status").getAsInt());
        View phone = activity.findViewById(R.id.tv_route_add_user_phone);
        assertTrue(phone.isShown());
        assertEquals("海外电话：86-13188889999", ((TextView) phone).getText().toString());
        phone.performClick();
        // Dialling passes the number with its country prefix as a tel: URI on an ACTION_DIAL
        // intent.
        Intent dial = nextStarted(activity);
        assertEquals(Intent.ACTION_DIAL + " tel:86-13188889999", dial.getAction() + " " + dial.getData());

        activity.findViewById(R.id.rl_route_add_siji).performClick();
        // The driver-notice row passes the product id (101 for this order), and the line row
        // passes the line id.
        assertEquals(101, nextStarted(activity).getIntExtra("productId", 0));
        activity.findViewById(R.id.ll_route_add_line).performClick();
        assertEquals("L101", nextStarted(activity).getStringExtra("lineId"));

        // Arriving is confirmed through the dialog. After it, the server's order carries
        // arriveDate and the button offers the day's start.
        tapUntil(action, "开始今日服务", true);
        assertTrue(order("101001").has("arriveDate"));
        // This step is not waited on. The intent started after the confirmation is read directly,
        // and only then is the server checked.
        action.performClick();
        confirm();
        Intent service = nextStarted(activity);
        assertEquals(RouteServiceActivity.class.getName() + " 101001", service.getComponent().getClassName() + " "
                + service.getStringExtra("id"));
        assertEquals(6000, order("101001").get("status").getAsInt());
        // Starting the day stamps startDate on day "1" of orderDayDetails and moves the status to
        // 6000.
        assertTrue(order("101001").getAsJsonObject("orderDayDetails").getAsJsonObject("1").has("startDate"));
    }

    // Rule: with the driver's position known, an order with no passenger groups yet still opens.
    @Test
    public void carpoolOrderWithoutPassengersOpensWhereTheDriverIs() throws Exception {
        logIn();
        ServiceJobsTest.locate(35.68, 139.77);
        // Empties the order's passenger groups on the server before the screen loads, so the count
        // reads 0 groups.
        DriverApiServer.state().setOrderField("101001", "passengerDetails", new JsonArray());
        RouteaddActivity activity = open(RouteaddActivity.class, "101001");
        List<String> texts = visibleTexts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("0组乘客>5人"));
    }

    @Test
    public void contactsStayHiddenUntilTheShowEvent() throws Exception {
        logIn();
        RouteaddActivity activity = open(RouteaddActivity.class, "101001");
        View contacts = activity.findViewById(R.id.ll_routeradd_userinfo);
        // A "refresh" event alone leaves the contact block hidden. Only "show" makes it visible.
        EventBus.getDefault().post("refresh");
        // Delivers the event's effects before the visibility is read.
        settle();
        assertEquals(View.GONE, contacts.getVisibility());
        EventBus.getDefault().post("show");
        settle();
        assertEquals(View.VISIBLE, contacts.getVisibility());
    }

    // The detail row opens the order's detail once the order info has come, and nothing without it.
    @Test
    public void dayInServiceOpensItsDetailOnceTheOrderInfoHasCome() throws Exception {
        logIn();
        RouteServiceActivity activity = open(RouteServiceActivity.class, "101003");
        activity.findViewById(R.id.rl_routebao_service_xiangq).performClick();
        // With the order info loaded, the detail row opens RouteaddActivity for the same id with
        // tag 1.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(RouteaddActivity.class.getName() + " 101003 1", detail.getComponent().getClassName() + " "
                + detail.getStringExtra("id") + " " + detail.getIntExtra("tag", 0));

        // With the server stopped, the order info never arrives, so the same tap must start
        // nothing.
        DriverApiServer.stop();
        activity = open(RouteServiceActivity.class, "101003");
        activity.findViewById(R.id.rl_routebao_service_xiangq).performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void dayInServiceUploadsLocationAndFinishesTheOrder() throws Exception {
        logIn();
        RouteServiceActivity activity = open(RouteServiceActivity.class, "101003");
        List<String> texts = visibleTexts(activity.getWindow().getDecorView());
        // The visible texts include the day count, the day number and a stop name from this
        // order's route.
        assertTrue(texts.toString(), texts.contains("包车天数：1天") && texts.contains("1") && texts.contains("镰仓大佛"));
        // Moves the main looper's clock on by 66 seconds so the tasks due in that span run. The
        // upload they send reaches the server on another thread, hence the wait.
        ShadowLooper.idleMainLooper(66, TimeUnit.SECONDS);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DriverApiServer.state().locations(CELLPHONE).size() > 0;
            }
        });

        activity.findViewById(R.id.tv_route_service_finish).performClick();
        confirm();
        // The service screen closes itself once the finish request succeeds. The server checks run
        // only after that.
        waitFor(finishing(activity));
        JsonObject order = order("101003");
        // Finishing the only day sets the status to 7000 and stamps finishDate on day "1".
        assertEquals(7000, order.get("status").getAsInt());
        assertTrue(order.getAsJsonObject("orderDayDetails").getAsJsonObject("1").has("finishDate"));
    }

    /**
     * Shared by the tests that wait for a service screen to close after its finish is confirmed.
     */
    private static Callable<Boolean> finishing(final Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    @Test
    public void finishedOrderListsItsDaysAndOpensPhotos() throws Exception {
        logIn();
        RouteFinishActivity activity = open(RouteFinishActivity.class, "100004");
        List<String> texts = visibleTexts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("已完成") && texts.contains("线路包车") && texts.contains("3日"));
        ListAdapter days = ((ListView) activity.findViewById(R.id.lv_router_finish)).getAdapter();
        // Order 100004 has three days, so the day list's adapter holds three rows.
        assertEquals(3, days.getCount());
        activity.findViewById(R.id.rl_route_finish_photo).performClick();
        Intent photos = nextStarted(activity);
        assertEquals(OrderEndActivity.class.getName() + " 100004", photos.getComponent().getClassName() + " "
                + photos.getStringExtra("id"));

        // A cancelled order uses the same screen with a cancelled title and status, and the photo
        // row is not shown.
        RouteFinishActivity cancelled = open(RouteFinishActivity.class, "101005");
        assertEquals("已取消订单 已取消", text(cancelled, R.id.tv_title_content) + " " + text(cancelled, R.id.tv_route_finish_status));
        assertFalse(cancelled.findViewById(R.id.rl_route_finish_photo).isShown());
    }

    @Test
    public void linePageLoadsTheOrdersLineBehindALoadingDialog() throws Exception {
        Intent intent = new Intent().putExtra("lineId", "L101");
        // Built without logIn or settle, since only the title, the URL and the loading dialog are
        // checked.
        RouteWebActivity activity = Robolectric.buildActivity(RouteWebActivity.class, intent).setup().get();
        assertEquals("线路详情", text(activity, R.id.tv_title_content));
        WebView web = (WebView) activity.findViewById(R.id.route_webview);
        // The URL loaded ends with the lineId query taken from the intent.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().endsWith("lineId=L101"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Robolectric's WebView loads nothing, so the test reports 100% progress to the chrome
        // client itself. That report is what closes the loading dialog.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void charterOrderOpenedByIdIsAcceptedCopiedArrivedAndStarted() throws Exception {
        logIn();
        RoutebaoActivity activity = open(RoutebaoActivity.class, "100001", "totalFee", "4200");
        // The title and the fee from the totalFee extra are checked together as one string.
        assertEquals("待接订单 4200", text(activity, R.id.tv_title_content) + " " + text(activity, R.id.tv_routebao_money));
        View contacts = activity.findViewById(R.id.ll_routerbao_userinfo);
        // The contact block stays hidden until the order is accepted.
        assertFalse(contacts.isShown());
        TextView next = (TextView) activity.findViewById(R.id.tv_routebao_next);
        tapUntil(next, "我已到达", false);
        assertTrue(contacts.isShown());

        activity.findViewById(R.id.tv_order_info_four_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the order id on the clipboard as the first item of the clip.
        assertEquals("100001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Arrival needs a confirmation, unlike acceptance above.
        tapUntil(next, "开始今日服务", true);
        next.performClick();
        confirm();
        assertEquals(RouteServiceActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // The started screen is the day's service screen, and the server status is now 6000.
        assertEquals(6000, order("100001").get("status").getAsInt());
    }

    @Test
    public void daysFollowEachOtherUntilTheLastFinishesTheOrder() throws Exception {
        logIn();
        RouteServiceActivity day2 = open(RouteServiceActivity.class, "100003");
        // Order 100003 is on day 2, and the second route item is that day's second stop.
        assertEquals("2 忍野八海", text(day2, R.id.tv_routebao_service_day) + " "
                + ((RouteInfoBean) ((ListView) day2.findViewById(R.id.lv_route_service_del))
                .getAdapter().getItem(1)).getNodeName());
        day2.findViewById(R.id.tv_route_service_finish).performClick();
        confirm();
        waitFor(finishing(day2));
        // Finishing a day that is not the last keeps the order in service at 6000.
        assertEquals(6000, order("100003").get("status").getAsInt());

        // Reopening the detail offers the next day's start, since the previous day has finished.
        RoutebaoActivity detail = open(RoutebaoActivity.class, "100003");
        TextView next = (TextView) detail.findViewById(R.id.tv_routebao_next);
        assertEquals("开始今日服务", next.getText().toString());
        next.performClick();
        confirm();
        // Only drains the started intent. Day 3's screen is then opened directly by id.
        nextStarted(detail);
        RouteServiceActivity day3 = open(RouteServiceActivity.class, "100003");
        assertEquals("3", text(day3, R.id.tv_routebao_service_day));
        day3.findViewById(R.id.tv_route_service_finish).performClick();
        confirm();
        waitFor(finishing(day3));
        // Finishing the last day sets the status to 7000, and the finish screen then lists all
        // three days.
        assertEquals(7000, order("100003").get("status").getAsInt());
        assertEquals(3, ((ListView) open(RouteFinishActivity.class, "100003").findViewById(R.id.lv_router_finish))
                .getAdapter().getCount());
    }

    /**
     * RouteServiceActivity is instrumented so that its clock is Robolectric's, which the test moves; the zone makes
     * it 08:05 local, in the first stop (08:00-08:15); 40 minutes on it is in the second (08:40-08:50).
     */
    @Test
    @Config(instrumentedPackages = "com.ly.gjcar.driver.activity.RouteServiceActivity")
    public void currentStopMovesAsTimePasses() throws Exception {
        long now = System.currentTimeMillis();
        // Pins Robolectric's clock to the same instant that the zone offset is computed from, so
        // the screen reads exactly 08:05 local.
        SystemClock.setCurrentTimeMillis(now);
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(now);
        // Minutes from the current UTC time to 08:05. The added 1440 keeps the value from going
        // negative before %. For example, 23:00 UTC gives (485 - 1380 + 1440) % 1440 = 545, which
        // is GMT+09:05.
        int offset = ((8 * 60 + 5) - (utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE)) + 1440) % 1440;
        // Shifts offsets over 12 hours to the negative side. For example, 20:00 UTC first gives
        // 725, and this turns it into -715, which is GMT-11:55.
        offset = offset > 720 ? offset - 1440 : offset;
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+",
                Math.abs(offset) / 60, Math.abs(offset) % 60)));
        try {
            logIn();
            RouteServiceActivity activity = open(RouteServiceActivity.class, "101003");
            ListView stops = (ListView) activity.findViewById(R.id.lv_route_service_del);
            // The enabled row indices, joined as a string for each step. At the start no row is
            // enabled; after 66 seconds row 0 is; 40 minutes later row 1 is. A result like "01"
            // would mean two rows are enabled at once.
            String[] expected = {"", "0", "1"};
            for (int step = 0; step < 3; step++) {
                StringBuilder current = new StringBuilder();
                for (int i = 0; i < stops.getAdapter().getCount(); i++) {
                    // Builds each row's view from the adapter, so the check does not depend on
                    // which rows the ListView has laid out.
                    if (stops.getAdapter().getView(i, null, stops).findViewById(R.id.item_iv_1).isEnabled()) {
                        current.append(i);
                    }
                }
                assertEquals("at step " + step, expected[step], current.toString());
                // The first step moves 66 seconds, and the later steps move 40 minutes each.
                ShadowLooper.idleMainLooper(step == 0 ? 66 : 40 * 60, TimeUnit.SECONDS);
            }
        } finally {
            // Restores the default zone so the tests that run later keep their own time zone.
            TimeZone.setDefault(zone);
        }
    }
}
