/*
 * Tests the main screen's three-page pager (waiting orders, accepted orders and the driver
 * centre), the history screen, and the routing, filter and review-status rules behind them, using
 * the orders seeded in DriverApiServer. openMain stores the controller and the activity in fields,
 * which accepted() and the lifecycle replays rely on, so it must run first. Expected lists are
 * computed from server state (each order's start time and fee), not written out by hand, and are
 * compared with what the cards show. Lists fill from asynchronous replies, so checks poll through
 * waitFor. The tall screen lets every row be laid out; one test overrides it to make scrolling
 * load pages.
 */
package com.ly.gjcar.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ly.gjcar.driver.activity.OrderAccpetUpActivity;
import com.ly.gjcar.driver.activity.OrderHistoryFourActivity;
import com.ly.gjcar.driver.activity.OrderInfoAllActivity;
import com.ly.gjcar.driver.activity.OrderListTwoActivity;
import com.ly.gjcar.driver.activity.OrderServiceActivity;
import com.ly.gjcar.driver.activity.OrderServiceBaoActivity;
import com.ly.gjcar.driver.activity.OrderFinishActivity;
import com.ly.gjcar.driver.activity.OrderFinishBaoActivity;
import com.ly.gjcar.driver.activity.RouteFinishActivity;
import com.ly.gjcar.driver.activity.RouteServiceActivity;
import com.ly.gjcar.driver.activity.RouteaddActivity;
import com.ly.gjcar.driver.fragment.OrderHistoryFragment;
import com.ly.gjcar.driver.utils.TimeUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import standin.server.DriverApiServer;

/**
 * The main screen, the waiting and accepted lists and history, then the rules
 * they rest on. The screen is tall enough for every row of a list to be laid out.
 */
@Config(qualifiers = "w360dp-h4000dp")
public class OrdersJobsTest extends AppTestBase {

    /** The seed driver's accepted orders (5000 and 6000). */
    private static final String[] ACCEPTED = {"1002", "1003", "2002", "2003", "10002", "10003", "11002", "11003",
            "12002", "12003", "13002", "13003", "100002", "100003", "101002", "101003"};

    /**
     * Set by openMain; the lifecycle tests replay this controller to imitate coming back to the
     * screen.
     */
    private ActivityController<OrderListTwoActivity> controller;
    private OrderListTwoActivity main;

    private OrderListTwoActivity openMain() {
        controller = Robolectric.buildActivity(OrderListTwoActivity.class).setup();
        return main = controller.get();
    }

    /** A pager page of the main screen or of history. */
    private static Fragment fragment(FragmentActivity activity, int pager, int index) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so a page
        // is found by its pager id and index; pages not yet created are not found.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + index);
    }

    private static View page(FragmentActivity activity, int pager, int index) {
        return fragment(activity, pager, index).getView();
    }

    private RecyclerView accepted() {
        // The accepted list sits on the second pager page, at index 1.
        return (RecyclerView) page(main, R.id.vp_order_list_two, 1).findViewById(R.id.rv_more_accept);
    }

    private void waitForTexts(final View view, final List<String> texts) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Requires an exact match, order included, of every visible text.
                return visibleTexts(view).equals(texts);
            }
        });
    }

    private void waitUntilShown(final View view, final String... texts) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only requires these texts to be present; others may be shown too.
                return visibleTexts(view).containsAll(Arrays.asList(texts));
            }
        });
    }

    private void waitForRows(final RecyclerView list, final int rows) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == rows;
            }
        });
    }

    private void waitForCards(final RecyclerView list, final List<String> dates) throws Exception {
        awaitReplies();  // a list asked for before the one awaited must not answer after it
        // The count is two header rows plus one row per card, with no load-more footer.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // with the footer gone the last page has come: no load is pending
                return list.getAdapter().getItemCount() == 2 + dates.size() && cardDates(list).equals(dates);
            }
        });
    }

    /** The start times the order cards of a list show, top to bottom. */
    private static List<String> cardDates(View list) {
        List<String> dates = new ArrayList<>();
        for (String text : visibleTexts(list)) {
            // Only texts shaped like "3月5日 14:30" count as start times, so headers, fees and
            // labels are skipped.
            if (text.matches("\\d+月\\d+日 \\d+:\\d+")) {
                dates.add(text);
            }
        }
        return dates;
    }

    private static String shownDate(String id) {
        // Uses the app's own formatter, so expected and shown dates match character for character.
        return TimeUtils.formatMonthDayTime(DriverApiServer.state().order(id).get("expectStartDate").getAsString());
    }

    /** The card of an order: the row showing its start time and fee. */
    private static View card(RecyclerView list, String id) {
        // A row must show both the order's start time and its fee before it is taken as that
        // order's card.
        String fee = DriverApiServer.state().order(id).get("totalFee").getAsString();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = visibleTexts(list.getChildAt(i));
            if (texts.contains(shownDate(id)) && texts.contains(fee)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no card for order " + id);
    }

    /** yyyy-MM-dd in GMT+8, days from today. */
    private static String day(int days) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // The L suffix makes the multiplication long. For example, day(1) is tomorrow's date in
        // GMT+8 and day(-1) is yesterday's.
        return format.format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    /** The cards the accepted list must show for a date range (GMT+8; "0" to "9" is any), by start time. */
    private static List<String> acceptedBetween(String from, String to, boolean latestFirst) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        TreeMap<Long, String> byStart = new TreeMap<>();
        for (String id : ACCEPTED) {
            long start = DriverApiServer.state().order(id).get("expectStartDate").getAsLong();
            String date = format.format(new Date(start));
            // yyyy-MM-dd strings sort like dates. "0" sorts before and "9" after any date starting
            // with 1 to 8, which is why that pair means any date.
            if (date.compareTo(from) >= 0 && date.compareTo(to) <= 0) {
                // Adding byStart.size() keeps orders with equal start times as separate keys in
                // seeding order; times 100 leaves room for up to 100 matches, and ACCEPTED has 16.
                byStart.put(start * 100 + byStart.size(), shownDate(id));
            }
        }
        List<String> dates = new ArrayList<>(byStart.values());
        if (latestFirst) {
            Collections.reverse(dates);
        }
        return dates;
    }

    private static void assertStarted(Intent intent, Class<?> screen, String id) {
        // The order id is the failure message, so a failed route names its order.
        assertEquals(id, screen.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getStringExtra("id"));
    }

    @Test
    public void mainScreenShowsBothListsWithTheirCountsOnTheTabsAndBackLeaves() throws Exception {
        logIn();
        openMain();
        // The tab counts are 8 waiting and 16 accepted, matching ACCEPTED.
        waitForTexts(main.findViewById(R.id.magic_indicator_order_list_two), Arrays.asList("待接订单", "8", "已接订单", "16", "历史订单"));
        assertEquals(8, ((RecyclerView) page(main, R.id.vp_order_list_two, 0).findViewById(R.id.rv_fragment_wait)).getChildCount());
        waitForCards(accepted(), acceptedBetween("0", "9", false));
        // Page 2 is the driver centre, recognised by its rows.
        assertTrue(visibleTexts(page(main, R.id.vp_order_list_two, 2)).containsAll(Arrays.asList("李明", "我的账户", "历史订单")));
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void acceptingAWaitingOrderOpensItAndMovesItToTheAcceptedList() throws Exception {
        String token = logIn();
        openMain();
        View tabs = main.findViewById(R.id.magic_indicator_order_list_two);
        waitForTexts(tabs, Arrays.asList("待接订单", "8", "已接订单", "16", "历史订单"));
        RecyclerView waiting = (RecyclerView) page(main, R.id.vp_order_list_two, 0).findViewById(R.id.rv_fragment_wait);
        // The card's accept button asks first. Confirming opens the order's details and changes
        // its status on the server to 5000.
        card(waiting, "1001").findViewById(R.id.tv_item_order_wait_jiedan).performClick();
        View ask = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(Arrays.asList("确认接单吗?", "取消", "接单"), visibleTexts(ask));
        ask.findViewById(R.id.tv_dialog_ask_right).performClick();
        assertStarted(nextStarted(main), OrderInfoAllActivity.class, "1001");
        assertEquals(5000, DriverApiServer.state().order("1001").get("status").getAsInt());

        // Replaying the lifecycle as on return from details reloads both lists, so the counts
        // become 7 and 17.
        controller.pause().stop().restart().start().resume();  // back from the detail
        waitForTexts(tabs, Arrays.asList("待接订单", "7", "已接订单", "17", "历史订单"));
        waitUntilShown(accepted(), shownDate("1001"));

        // a push about another order reloads the waiting list and the accepted count
        awaitReplies();
        // The awaitReplies above lets earlier loads finish, so no late reply can overwrite the new
        // counts. The order is then accepted directly on the server, and only the refresh event
        // makes the screen notice it, giving 6 and 18.
        call("api/v1.0/order/airport/accept", token, "id", "2001");
        EventBus.getDefault().post("refresh");
        waitForTexts(tabs, Arrays.asList("待接订单", "6", "已接订单", "18", "历史订单"));
        assertEquals(6, waiting.getChildCount());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void acceptedListLoadsTheNextPageOnScrollingUntilTheLastOne() throws Exception {
        logIn();
        openMain();
        RecyclerView list = accepted();
        // Each page holds 10 orders, so 16 accepted orders give a first page of 10 and a second of
        // 6.
        waitForRows(list, 2 + 10 + 1);  // headers, page 1, load-more footer
        // Settling and checking again shows that no further page loads without scrolling.
        settle();
        assertEquals(2 + 10 + 1, list.getAdapter().getItemCount());  // nothing more before scrolling
        // Row 12 is the footer; reaching it loads the second page, giving 2 + 16 + 1 rows.
        list.scrollToPosition(12);
        waitForRows(list, 2 + 16 + 1);
        // Reaching the footer again loads an empty page, which removes the footer. Scrolling back
        // to row 17 then loads nothing more.
        list.scrollToPosition(18);
        waitForRows(list, 2 + 16);  // an empty page ends it: the footer goes
        list.scrollToPosition(17);
        settle();
        assertEquals(2 + 16, list.getAdapter().getItemCount());
        assertEquals(shownDate("100002"), cardDates(list).get(cardDates(list).size() - 1));
    }

    @Test
    public void historyShowsFinishedAndCancelledOrdersAndOpensEach() throws Exception {
        String token = logIn();
        OrderHistoryFourActivity history = Robolectric.buildActivity(OrderHistoryFourActivity.class).setup().get();
        // The lists are found by type rather than id, taking the first RecyclerView inside each
        // page.
        final RecyclerView finished = firstList(page(history, R.id.order_history_viewpager, 0));
        final RecyclerView cancelled = firstList(page(history, R.id.order_history_viewpager, 1));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return finished.getChildCount() == 8 && cancelled.getChildCount() == 16;
            }
        });
        assertTrue(visibleTexts(history.getWindow().getDecorView()).containsAll(Arrays.asList("历史订单", "已完成", "已取消", "已改派")));
        // Finished orders open one of three finish screens, chosen by the order.
        Object[][] routes = {{"1004", OrderFinishActivity.class}, {"2004", OrderFinishActivity.class},
                {"100004", RouteFinishActivity.class}, {"101004", RouteFinishActivity.class},
                {"10004", OrderFinishBaoActivity.class}, {"11004", OrderFinishBaoActivity.class}};
        for (Object[] route : routes) {
            card(finished, (String) route[0]).performClick();
            assertStarted(nextStarted(history), (Class<?>) route[1], (String) route[0]);
        }
        // A cancelled order opens the same finish screen as a finished one.
        card(cancelled, "1006").performClick();
        assertStarted(nextStarted(history), OrderFinishActivity.class, "1006");

        // Finishes order 1003 on the server; the pull-down refresh then has to bring it into the
        // finished list.
        call("api/v1.0/order/airport/finish", token, "id", "1003", "lat", "35.55", "lng", "139.78");
        ((OrderHistoryFragment) fragment(history, R.id.order_history_viewpager, 0)).onRefresh();  // pulled down
        waitUntilShown(finished, shownDate("1003"));
        nullDataOn("order/list/finish");  // the next page has no orders, sent as a null data value
        ((OrderHistoryFragment) fragment(history, R.id.order_history_viewpager, 0)).onLoadMore(9, 8);
        // The load-more page adds nothing, so the list keeps its 9 cards.
        awaitReplies();
        assertEquals(9, cardDates(finished).size());
        // The title bar's back button finishes history.
        history.findViewById(R.id.rl_title_black).performClick();
        assertTrue(history.isFinishing());
    }

    private static RecyclerView firstList(View view) {
        // Searches depth first and returns the first RecyclerView in layout order, or null when
        // the tree has none.
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView list = firstList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    @Test
    public void dateTabsFilterTheAcceptedListByTheSortsDirectionAndTheCalendarByItsRange() throws Exception {
        logIn();
        openMain();
        RecyclerView list = accepted();
        waitForCards(list, acceptedBetween("0", "9", false));
        // sort button, date tab, second tab's label, range from today, latest first
        Object[][] tabs = {
                {R.id.tv_fragment_accept_four_left, R.id.tv_fragment_accept_two_1, "明天", 0, 0, false},
                {R.id.tv_fragment_accept_four_left, R.id.tv_fragment_accept_two_2, "明天", 1, 1, false},
                {R.id.tv_fragment_accept_four_left, R.id.tv_fragment_accept_two_3, "明天", 0, 2, false},
                {R.id.tv_fragment_accept_four_right, R.id.tv_fragment_accept_two_1, "昨天", 0, 0, true},
                {R.id.tv_fragment_accept_four_right, R.id.tv_fragment_accept_two_2, "昨天", -1, -1, true},
                {R.id.tv_fragment_accept_four_right, R.id.tv_fragment_accept_two_3, "昨天", -2, 0, true}};
        // The sort button reloads the whole list in its direction and relabels the second tab: 明天
        // for earliest first and 昨天 for latest first. The date tab then limits the list to days
        // tab[3] to tab[4] from today, keeping the sort. For example, the last row shows the day
        // before yesterday to today, latest first.
        for (Object[] tab : tabs) {
            boolean latestFirst = (Boolean) tab[5];
            list.findViewById((Integer) tab[0]).performClick();
            waitForCards(list, acceptedBetween("0", "9", latestFirst));
            assertEquals(tab[2], ((TextView) list.findViewById(R.id.tv_fragment_accept_two_2)).getText().toString());
            list.findViewById((Integer) tab[1]).performClick();
            waitForCards(list, acceptedBetween(day((Integer) tab[3]), day((Integer) tab[4]), latestFirst));
        }

        // the calendar sheet: today is set on the side of the sort, the other day is picked
        list.findViewById(R.id.tv_fragment_accept_four_left).performClick();
        // Switches back to earliest first before opening the calendar sheet.
        waitForCards(list, acceptedBetween("0", "9", false));
        list.findViewById(R.id.tv_fragment_accept_two_4).performClick();
        // The fourth tab does not filter by itself; it opens OrderAccpetUpActivity with type 1 and
        // middle_onclick 1.
        Intent sheetIntent = nextStarted(main);
        assertEquals(OrderAccpetUpActivity.class.getName(), sheetIntent.getComponent().getClassName());
        assertEquals(1, sheetIntent.getIntExtra("type", 0));
        assertEquals(1, sheetIntent.getIntExtra("middle_onclick", 0));
        OrderAccpetUpActivity sheet = Robolectric.buildActivity(OrderAccpetUpActivity.class, sheetIntent).setup().get();
        // The right side of the sheet opens a date picker whose wheels are found in layout order
        // as year, month and day.
        sheet.findViewById(R.id.tv_popu_right).performClick();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Calendar in3Days = Calendar.getInstance();
        in3Days.add(Calendar.DAY_OF_MONTH, 3);
        List<NumberPicker> wheels = new ArrayList<>();
        collectWheels(picker, wheels);
        wheels.get(0).setValue(in3Days.get(Calendar.YEAR));
        // Calendar months start at 0, so the month wheel is given one more.
        wheels.get(1).setValue(in3Days.get(Calendar.MONTH) + 1);
        wheels.get(2).setValue(in3Days.get(Calendar.DAY_OF_MONTH));
        // Clicks every view labelled 确定, since the dialog's confirm button is not reached by id.
        for (View text : textViews(picker, "确定")) {
            text.performClick();
        }
        assertTrue(sheet.isFinishing());
        Intent range = shadowOf(sheet).getResultIntent();
        // The sheet returns onclick_index 4 along with the picked range.
        assertEquals(4, range.getIntExtra("onclick_index", 0));
        // Robolectric does not pass results between separately built activities, so the result is
        // handed to main directly, which filters the list by the range.
        shadowOf(main).receiveResult(sheetIntent, Activity.RESULT_OK, range);
        waitForCards(list, acceptedBetween(range.getStringExtra("startDate"), range.getStringExtra("endDate"), false));
        assertEquals(day(0), range.getStringExtra("startDate"));
    }

    private static void collectWheels(View view, List<NumberPicker> wheels) {
        // Adds each picker before its children, so the wheels come out in layout order.
        if (view instanceof NumberPicker) {
            wheels.add((NumberPicker) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectWheels(((ViewGroup) view).getChildAt(i), wheels);
        }
    }

    private static List<View> textViews(View view, String text) {
        List<View> found = new ArrayList<>();
        // Checks this view first and then its children, collecting every exact match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(textViews(((ViewGroup) view).getChildAt(i), text));
        }
        return found;
    }

    @Test
    public void tappingAnOrderOpensTheScreenForItsStatusAndProduct() throws Exception {
        String token = logIn();
        // in service with no day begun yet, and with its last day finished (day 2 of 3)
        for (String id : new String[]{"100002", "101002", "12002"}) {
            // Starts three orders and finishes a day of 100003, so the accepted list covers the
            // in-service states the routing table expects.
            call("api/v1.0/order/airport/start", token, "id", id, "lat", "35.68", "lng", "139.76");
        }
        call("api/v1.0/order/daily/finish", token, "id", "100003", "lat", "35.68", "lng", "139.76");
        openMain();
        RecyclerView list = accepted();
        waitForCards(list, acceptedBetween("0", "9", false));
        // Each row pairs an order with the screen its current status and product should open.
        Object[][] routes = {{"1002", OrderInfoAllActivity.class}, {"1003", OrderServiceActivity.class},
                {"2003", OrderServiceActivity.class}, {"11003", OrderServiceBaoActivity.class},
                {"100002", OrderInfoAllActivity.class}, {"101002", RouteaddActivity.class},
                {"12002", OrderInfoAllActivity.class}, {"100003", OrderInfoAllActivity.class},
                {"101003", RouteServiceActivity.class}, {"13003", OrderServiceBaoActivity.class}};
        for (Object[] route : routes) {
            card(list, (String) route[0]).performClick();
            assertStarted(nextStarted(main), (Class<?>) route[1], (String) route[0]);
        }

        RecyclerView waiting = (RecyclerView) page(main, R.id.vp_order_list_two, 0).findViewById(R.id.rv_fragment_wait);
        card(waiting, "1001").performClick();
        assertStarted(nextStarted(main), OrderInfoAllActivity.class, "1001");
        card(waiting, "101001").performClick();
        Intent route = nextStarted(main);
        // The waiting route order opens RouteaddActivity and carries its fee as the string extra
        // totalFee.
        assertStarted(route, RouteaddActivity.class, "101001");
        assertEquals("960", route.getStringExtra("totalFee"));
    }

    @Test
    public void eachListFollowsTheDriversReviewStatus() throws Exception {
        // driver, cached review status, what the lists show instead of orders (null: the orders)
        Object[][] drivers = {{CELLPHONE, 30, null},
                {"86-13700000000", 41, "资料审核未通过", "驾驶证照片不清晰，请重新上传"},
                {"86-13900000000", 30, "资料审核中，审核通过后即可接单"},
                {CELLPHONE, 40, "网络异常，请稍后重试"}};
        for (Object[] driver : drivers) {
            // Logs each driver in directly and writes the token and a cached review status into
            // config, so the screens start from that cached value.
            String token = call("capi/v1.0/oauth/login", null, "cellphone", (String) driver[0], "password", PASSWORD)
                    .getAsJsonObject("data").get("token").getAsString();
            config().edit().putString("token", token).putInt("regStatus", (Integer) driver[1]).commit();
            // The last row stops the server, so the lists show the network error even though the
            // cached status is 40.
            if (driver[2] != null && driver[2].toString().startsWith("网络")) {
                DriverApiServer.stop();
            }
            openMain();
            final OrderHistoryFourActivity history = Robolectric.buildActivity(OrderHistoryFourActivity.class).setup().get();
            final View waiting = page(main, R.id.vp_order_list_two, 0);
            final View finished = page(history, R.id.order_history_viewpager, 0);
            // With a null expectation, the approved driver's cached 30 is replaced by the server's
            // 40 once the lists load, and all three lists show orders.
            if (driver[2] == null) {
                waitForCards(accepted(), acceptedBetween("0", "9", false));
                waitFor(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return cardDates(waiting).size() == 8 && cardDates(finished).size() == 8;
                    }
                });
                assertEquals(40, config().getInt("regStatus", 0));
                continue;
            }
            // The remaining entries of the row, one or two texts, are copied out as the texts the
            // status views must show.
            final List<String> shown = Arrays.asList(Arrays.copyOfRange(driver, 2, driver.length, String[].class));
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The waiting and history status views must show exactly these texts, while
                    // the accepted list only needs the first, since it also shows headers.
                    return visibleTexts(waiting.findViewById(R.id.statusmanageview_wait)).equals(shown)
                            && visibleTexts(finished.findViewById(R.id.statusmanageview_history)).equals(shown)
                            && visibleTexts(accepted()).contains(shown.get(0));
                }
            });
            // No card start times may appear anywhere on the main screen.
            assertTrue(cardDates(main.getWindow().getDecorView()).isEmpty());
        }
    }
}
