/*
 * Drives the driver centre, profile, car info, customer service, message centre, push receiver,
 * school, settings and remaining screens under Robolectric, checking what each screen shows and
 * which activity it starts. Stored pushes are CitySearchBean2 rows in the JPushDataBeanDao table.
 * They are written either directly by store() or through broadcasts sent by push(), and are read
 * back by the centre badge and by MessageActivity. Screens that load from DriverApiServer are
 * checked with waitFor polling, because their replies arrive asynchronously. Started activities
 * are read off the shadow of the activity, or of the application when the push receiver starts
 * them. Tests that need a driver call logIn() first; the customer, school, settings and leftover
 * screens run without it.
 */
package com.ly.gjcar.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ly.gjcar.driver.activity.AcceptOrdersActivity;
import com.ly.gjcar.driver.activity.CarsInfoActivity;
import com.ly.gjcar.driver.activity.CustomerActivity;
import com.ly.gjcar.driver.activity.GuidanceActivity;
import com.ly.gjcar.driver.activity.HttpActivity;
import com.ly.gjcar.driver.activity.Login__Activity;
import com.ly.gjcar.driver.activity.MessageActivity;
import com.ly.gjcar.driver.activity.MessageContentActivity;
import com.ly.gjcar.driver.activity.OrderListTwoActivity;
import com.ly.gjcar.driver.activity.SchoolActivity;
import com.ly.gjcar.driver.activity.SetActivity;
import com.ly.gjcar.driver.activity.TestActivity;
import com.ly.gjcar.driver.activity.UserInfoActivity;
import com.ly.gjcar.driver.fragment.DriverCenterFragment;
import com.ly.gjcar.driver.green.entity.CitySearchBean2;
import com.ly.gjcar.driver.green.entity.JPushDataBeanDao;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;
import standin.server.DriverApiServer;

/**
 * Driver centre, profile and car views, customer service, messages and pushes, school,
 * settings and the leftover screens, used as a driver would.
 */
public class CentreJobsTest extends AppTestBase {

    /**
     * The application receives the test broadcasts, and its shadow records activities started
     * outside any activity, as the push receiver does.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Goes through the app's own DaoSession, so rows written here are the same rows the screens
     * query.
     */
    private JPushDataBeanDao messages() {
        return DGApplication.getInstance().getDaoSession().getJPushDataBeanDao();
    }

    /** A stored push as MyReceiver writes it. */
    private CitySearchBean2 store(String phone, int level, String orderId, String imgUrl, String alert, boolean read) {
        // Push fields land in the entity's own columns: level holds the push code, name the order
        // id, initial the image URL, pinyin the full text, province the link, fullName the alert,
        // code the arrival time, hot the read flag and remark the driver's phone.
        CitySearchBean2 row = new CitySearchBean2();
        row.setLevel(level);
        row.setName(orderId);
        row.setInitial(imgUrl);
        row.setPinyin(alert + "全文");
        // Left empty here; the message-centre test later writes a page URL into this column, and
        // the detail screen loads it into its WebView.
        row.setProvince("");
        row.setFullName(alert);
        // The arrival time as text. Rows stored later are listed first, so the tapped-message test
        // stores its table in reverse to get position i equal to row i.
        row.setCode("" + System.currentTimeMillis());
        row.setHot(read);
        // The phone decides whose push this is; rows stored under another phone check that the
        // badge and the list leave them out.
        row.setRemark(phone);
        messages().insert(row);
        return row;
    }

    /** Sends a broadcast as JPush does, with the manifest's action and category. */
    private void push(String action, String title, String extra) {
        // The receiver's manifest filter also needs the package name as category; without it the
        // broadcast would not match the filter.
        Intent intent = new Intent(action);
        intent.addCategory(app.getPackageName());
        intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, title);
        intent.putExtra(JPushInterface.EXTRA_ALERT, title + "：详情");
        intent.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        app.sendBroadcast(intent);
        // Idling the main looper runs the receiver's onReceive, and anything it posts, before the
        // test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String extra(int code, String orderId) {
        // Builds the JSON extras in the shape the receiver parses: code picks the kind of push and
        // its route, orderId names the order, and message is the body that MessageContentActivity
        // shows. For example, extra(5000, "1002") yields
        // {"code":5000,"productId":1,"orderId":"1002",...}.
        return "{\"code\":" + code + ",\"productId\":1,\"orderId\":\"" + orderId
                + "\",\"imgUrl\":\"\",\"message\":\"正文\",\"imgUrlRedirect\":\"\"}";
    }

    private Intent nextStartedByApp() throws Exception {
        // Starts made by the receiver go through the application, so this polls the application's
        // queue until one appears. It then removes that start, so the next call sees the start
        // after it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(app).getNextStartedActivity();
    }

    private static String started(Intent intent) {
        // getShortClassName drops the package prefix, giving ".activity.MessageActivity", and the
        // replace then leaves "MessageActivity".
        return intent.getComponent().getShortClassName().replace(".activity.", "");
    }

    /** The text the last TtsSpeaker spoke once its engine was ready, or null if none was made. */
    private static String spoken() {
        // Null means no TextToSpeech was ever created, so nothing tried to speak.
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (engine == null) {
            return null;
        }
        // The speaker holds its text until the engine reports it is ready; firing onInit with
        // SUCCESS makes it speak, and the text is then read back.
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return shadowOf(engine).getLastSpokenText();
    }

    private DriverCenterFragment centre(OrderListTwoActivity main) {
        // Searches the fragment manager rather than the pager, so the lookup works whichever page
        // index the centre occupies; it fails the test if the centre is absent.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DriverCenterFragment) {
                return (DriverCenterFragment) f;
            }
        }
        throw new AssertionError("no driver centre");
    }

    private static String text(View root, int id) {
        TextView view = (TextView) root.findViewById(id);
        // A hidden view yields null, so asserting a text also asserts that the view is visible.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private void waitForText(final Activity activity, final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls instead of asserting once, because the text is filled in from a server
                // reply.
                return text.equals(((TextView) activity.findViewById(id)).getText().toString());
            }
        });
    }

    private void confirmAsk() {
        // Taps the right-hand button of the app's ask dialog, which confirms the action in these
        // flows.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ask_right).performClick();
    }

    // The rule: the badge counts only this driver's unread pushes.
    @Test
    public void driverCentreShowsAvatarNameBadgeAndOpensEveryRow() throws Exception {
        logIn();
        // Gives the centre an avatar URL on the test server to load, plus a gender value; with
        // these set, the ring behind the avatar is shown.
        config().edit().putString("avatarPic", baseUrl + "/files/avatar.png").putString("gender", "0").commit();
        // Four rows: two are unread for this driver, one is already read, and one belongs to
        // another phone, so the badge must read 2.
        store(PHONE, 5000, "1002", "", "订单已确认", false);
        store(PHONE, 5200, "", "", "系统公告", false);
        store(PHONE, 5100, "", "", "已读的", true);
        store("13900000000", 5100, "", "", "别的司机的", false);
        OrderListTwoActivity main = Robolectric.buildActivity(OrderListTwoActivity.class).setup().get();
        View view = centre(main).getView();
        assertEquals("李明", text(view, R.id.tv_drivercenter_name));
        assertEquals("2", text(view, R.id.tv_driver_center_num));
        assertEquals(View.VISIBLE, view.findViewById(R.id.iv_driver_touxiang_bg).getVisibility());
        final ImageView avatar = (ImageView) view.findViewById(R.id.iv_drivercenter_avatarPic);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return avatar.getDrawable() != null;
            }
        });

        // A row stored after the screen opens is only counted once the "refresh" event arrives.
        // The badge is asserted right after the post with no wait, so the recount happens during
        // the post itself.
        store(PHONE, 5100, "", "", "新到的", false);
        EventBus.getDefault().post("refresh");
        assertEquals("3", text(view, R.id.tv_driver_center_num));

        int[] rows = {R.id.ll_fragment_driver_account, R.id.ll_fragment_driver_history, R.id.ll_fragment_driver_person,
                R.id.ll_fragment_driver_car, R.id.ll_fragment_driver_message, R.id.ll_fragment_driver_service,
                R.id.ll_fragment_driver_school, R.id.ll_fragment_driver_set};
        String[] screens = {"AccountActivity", "OrderHistoryFourActivity", "UserInfoActivity", "CarsInfoActivity",
                "MessageActivity", "CustomerActivity", "SchoolActivity", "SetActivity"};
        // Each row must start its own screen, in the order of the two arrays; nextStarted consumes
        // each start, so the next row's check only sees its own.
        for (int i = 0; i < rows.length; i++) {
            view.findViewById(rows[i]).performClick();
            assertEquals(screens[i], started(nextStarted(main)));
        }
    }

    @Test
    public void profileShowsTheServersDataAndEditsInStepTwo() throws Exception {
        logIn();
        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // Waits on the name alone; the other fields come from the same server reply, so they are
        // asserted directly.
        waitForText(screen, R.id.tv_userinfo_name, "李明");
        assertEquals("男", text(screen.getWindow().getDecorView(), R.id.tv_userinfo_sex));
        assertEquals("liming_driver", text(screen.getWindow().getDecorView(), R.id.tv_userinfo_wecat));
        assertEquals("81-09012345678", text(screen.getWindow().getDecorView(), R.id.tv_userinfo_usedCellphone));
        // The edit button asks first; only after confirming does it open registration step two,
        // with source 2.
        screen.findViewById(R.id.tv_title_right).performClick();
        confirmAsk();
        Intent edit = nextStarted(screen);
        assertEquals("RegisteredTwoActivity", started(edit));
        assertEquals(2, edit.getIntExtra("source", 0));
    }

    @Test
    public void carInfoShowsTheServersDataAndEditsInStepThree() throws Exception {
        logIn();
        CarsInfoActivity screen = Robolectric.buildActivity(CarsInfoActivity.class).setup().get();
        // Waits for the model text from the server reply before checking the seat count on the
        // same screen.
        waitForText(screen, R.id.tv_carsinfo_3, "丰田·埃尔法");
        assertEquals("6", text(screen.getWindow().getDecorView(), R.id.tv_carsinfo_2));
        screen.findViewById(R.id.tv_title_right).performClick();
        confirmAsk();
        Intent edit = nextStarted(screen);
        assertEquals("RegisteredThreeActivity", started(edit));
        assertEquals(3, edit.getIntExtra("source", 0));
    }

    @Test
    public void customerServiceShowsContactsAndDialsThePhone() throws Exception {
        // Needs no login; the contact details come from the server.
        CustomerActivity screen = Robolectric.buildActivity(CustomerActivity.class).setup().get();
        waitForText(screen, R.id.tv_customer_phone, "400-800-0000");
        assertEquals("邮箱 driver-service@example.com", text(screen.getWindow().getDecorView(), R.id.tv_customer_email));
        assertEquals("司机服务中心", text(screen.getWindow().getDecorView(), R.id.tv_customer_name));
        // ACTION_DIAL opens the dialler with the number filled in as a tel: URI, so no call
        // permission is needed.
        screen.findViewById(R.id.tv_customer_call).performClick();
        Intent dial = nextStarted(screen);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-800-0000", dial.getDataString());
    }

    // The rule: edit mode opens nothing and deletes only the checked rows.
    @Test
    public void messageCentreListsMarksOpensAndDeletesInEditMode() throws Exception {
        logIn();
        CitySearchBean2 order = store(PHONE, 5000, "1002", "", "订单已确认", false);
        CitySearchBean2 notice = store(PHONE, 5200, "", baseUrl + "/files/avatar.png", "系统公告内容", false);
        // Puts a page URL in the province column and writes it back, so the notice's detail page
        // has a link to load.
        notice.setProvince(baseUrl + "/files/notice.html");
        messages().update(notice);
        store("13900000000", 5100, "", "", "别的司机的", false);
        ActivityController<MessageActivity> controller = Robolectric.buildActivity(MessageActivity.class).setup();
        MessageActivity screen = controller.get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_message_content);
        // Only two of the three rows belong to this driver.
        assertEquals(2, list.getChildCount());
        View newest = list.getChildAt(0);
        View older = list.getChildAt(1);
        // Notice rows (5200) are titled 系统公告 and show their text in the image slot; order rows
        // (5000) are titled 订单消息 and use the plain text slot.
        assertEquals("系统公告", text(newest, R.id.tv_item_message_content_title));
        assertEquals("系统公告内容", text(newest, R.id.tv_item_message_content_image_con));
        assertEquals("订单消息", text(older, R.id.tv_item_message_content_title));
        assertEquals("订单已确认", text(older, R.id.tv_item_message_content_zi_con));
        assertEquals(View.VISIBLE, older.findViewById(R.id.tv_item_message_read).getVisibility());

        // Tapping the order row opens order details for its id and marks that row read in the
        // database.
        older.findViewById(R.id.item_message).performClick();
        Intent opened = nextStarted(screen);
        assertEquals("OrderInfoAllActivity", started(opened));
        assertEquals("1002", opened.getStringExtra("id"));
        assertTrue(messages().load(order.getId()).isHot());
        // The unread mark only disappears after the screen reloads on resume, so the test replays
        // pause and resume.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Becomes INVISIBLE rather than GONE, so the row keeps its layout.
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.tv_item_message_read).getVisibility());

        list.getChildAt(0).findViewById(R.id.item_message).performClick();
        Intent detail = nextStarted(screen);
        assertEquals("MessageContentActivity", started(detail));
        // Builds the detail screen from the started intent, which checks that the intent alone
        // carries the title and the link.
        MessageContentActivity page = Robolectric.buildActivity(MessageContentActivity.class, detail).setup().get();
        assertEquals("系统公告", text(page.getWindow().getDecorView(), R.id.tv_message_content_title));
        assertEquals(baseUrl + "/files/notice.html",
                shadowOf((WebView) page.findViewById(R.id.webview_message_content)).getLastLoadedUrl());

        // The title button switches to edit mode, and its label becomes 完成.
        screen.findViewById(R.id.tv_title_right).performClick();
        assertEquals("完成", text(screen.getWindow().getDecorView(), R.id.tv_title_right));
        // In edit mode a tapped row starts nothing. Deleting with only the second row checked
        // takes the database from 3 rows to 2, because the other driver's row stays, and leaves 1
        // row in the adapter.
        list.getChildAt(0).findViewById(R.id.item_message).performClick();
        ((CheckBox) list.getChildAt(1).findViewById(R.id.rb_message_select)).setChecked(true);
        screen.findViewById(R.id.ll_message_content_bottom_del).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(2, messages().count());
        assertEquals(1, list.getAdapter().getItemCount());

        // Select all followed by delete removes this driver's last row. Only the other driver's
        // row is left, so the list hides and the empty text shows.
        screen.findViewById(R.id.ll_message_content_bottom_all).performClick();
        screen.findViewById(R.id.ll_message_content_bottom_del).performClick();
        assertEquals(1, messages().count());
        assertEquals(View.GONE, list.getVisibility());
        assertTrue(text(screen.getWindow().getDecorView(), R.id.tv_message_empty).length() > 0);
    }

    // Pushes raise the badge, a new order is spoken, opening lowers it.
    @Test
    public void pushesAreStoredSpokenAndOpenTheirOrder() throws Exception {
        logIn();
        ActivityController<OrderListTwoActivity> controller = Robolectric.buildActivity(OrderListTwoActivity.class).setup();
        View view = centre(controller.get()).getView();
        // Three received pushes arrive, but the badge reads 2: the new-order push has 新 in its
        // title and is therefore not stored, as the later rule test checks.
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "订单已确认", extra(5000, "1002"));
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "车主消息", extra(5100, ""));
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "您有新订单", extra(2000, "1001"));
        assertEquals("2", text(view, R.id.tv_driver_center_num));
        // Of the three, only the new order's title is spoken.
        assertEquals("您有新订单", spoken());

        // Opening the stored order push starts order details from the application context, which
        // requires FLAG_ACTIVITY_NEW_TASK. After resume the badge drops to 1, because the opened
        // push's row now counts as read.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "订单已确认", extra(5000, "1002"));
        Intent opened = nextStartedByApp();
        assertEquals("OrderInfoAllActivity", started(opened));
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        controller.pause().resume();
        assertEquals("1", text(view, R.id.tv_driver_center_num));
    }

    @Test
    public void schoolOpensItsThreePages() throws Exception {
        SchoolActivity school = Robolectric.buildActivity(SchoolActivity.class).setup().get();
        int[] rows = {R.id.rl_school_1, R.id.rl_school_2, R.id.rl_school_3};
        // The last two rows both open pages titled 费用说明.
        String[] titles = {"司机服务标准", "费用说明", "费用说明"};
        for (int i = 0; i < rows.length; i++) {
            school.findViewById(rows[i]).performClick();
            Intent page = nextStarted(school);
            // Class.forName turns the component in the started intent into a live activity of that
            // class, built with the same intent.
            Activity shown = Robolectric.buildActivity(Class.forName(page.getComponent().getClassName())
                    .asSubclass(Activity.class), page).setup().get();
            assertEquals(titles[i], text(shown.getWindow().getDecorView(), R.id.tv_title_content));
            // Each page's back button must finish it.
            shown.findViewById(R.id.rl_title_black).performClick();
            assertTrue(shown.isFinishing());
        }
    }

    @Test
    public void settingsShowVersionCheckItAndOpenTheAgreement() throws Exception {
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        // The version row shows 1.2.0, and the version checks below compare against it.
        assertEquals("1.2.0", text(set.getWindow().getDecorView(), R.id.tv_set_version));
        // A server version equal to this one only produces the up-to-date toast.
        set.findViewById(R.id.rl_set_version).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "当前为最新版本".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Clearing the toast ensures the next wait cannot be satisfied by the earlier toast.
        ShadowToast.reset();
        // An older server version must also give the toast, with no upgrade dialog.
        DriverApiServer.state().setVersion("1.1.10", 0, "");
        set.findViewById(R.id.rl_set_version).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "当前为最新版本".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // A newer version with release notes; the dialog must show the notes' backslash-n as a
        // real line break.
        DriverApiServer.state().setVersion("1.3.0", 0, "1.新功能\\n2.修复");
        set.findViewById(R.id.rl_set_version).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Other dialogs may appear first, so the wait requires the latest dialog to be the
                // upgrade one, identified by its upgrade button.
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.findViewById(R.id.tv_upversion_dialog_up) != null;
            }
        });
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertEquals("1.新功能\n2.修复", text(upgrade.getWindow().getDecorView(), R.id.tv_upversion_dialog_content));
        // Upgrading starts an install intent typed as an Android package archive.
        upgrade.findViewById(R.id.tv_upversion_dialog_up).performClick();
        Intent install = nextStarted(set);
        assertEquals("application/vnd.android.package-archive", install.getType());

        set.findViewById(R.id.rl_set_xieyi).performClick();
        assertEquals("WebActivity", started(nextStarted(set)));
    }

    @Test
    public void leftoverScreensOpenAndDoWhatTheirCodeDoes() throws Exception {
        // These two screens only have to open without finishing themselves.
        assertFalse(Robolectric.buildActivity(HttpActivity.class).setup().get().isFinishing());
        assertFalse(Robolectric.buildActivity(AcceptOrdersActivity.class).setup().get().isFinishing());

        // The older login screen opens with text already in its password field, and its register
        // link opens registration step one.
        Login__Activity oldLogin = Robolectric.buildActivity(Login__Activity.class).setup().get();
        assertEquals("HelloHiAloha", text(oldLogin.getWindow().getDecorView(), R.id.et_login_pass));
        oldLogin.findViewById(R.id.tv_login_registered).performClick();
        assertEquals("RegisteredOneActivity", started(nextStarted(oldLogin)));

        GuidanceActivity guidance = Robolectric.buildActivity(GuidanceActivity.class).setup().get();
        // A tap on the guidance layout finishes the screen.
        guidance.findViewById(R.id.rl_guidance).performClick();
        assertTrue(guidance.isFinishing());

        // Its bulk alias test sets one alias after the other and stops after the last of its list.
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        tapRemoteLink((WebView) test.findViewById(R.id.webview));
        test.findViewById(R.id.tv_1).performClick();
        // Settling lets the chained alias calls run to the end before the alias is read.
        settle();
        assertEquals("5550100095", JPushInterface.getAlias());
    }

    // Rule: only a new order (code 2000, title with 新) is spoken; a title with 新 is never stored.
    @Test
    public void onlyNewOrdersAreSpokenAndTitlesWithNewAreNotStored() throws Exception {
        logIn();
        // Each row gives the code, the title, and how many rows this driver should have stored
        // afterwards: a 2000 push without 新 is stored but not spoken, and a 5100 push with 新 is
        // neither.
        Object[][] pushes = {{2000, "订单已改派", 1L}, {5100, "新的车主消息", 0L}};
        for (Object[] p : pushes) {
            // Clearing the table each round makes the count reflect only this push.
            messages().deleteAll();
            push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, (String) p[1], extra((Integer) p[0], "1001"));
            assertNull(p[1].toString(), spoken());
            assertEquals(p[1].toString(), p[2],
                    messages().queryBuilder().where(JPushDataBeanDao.Properties.Phone.eq(PHONE)).count());
        }
    }

    // Rule: an opened push routes by its code, and for orders by the order's status and product.
    @Test
    public void openedPushRoutesByCodeStatusAndProduct() throws Exception {
        logIn();
        // Rows are code, order id and expected screen; the same code 5000 lands on five different
        // screens depending on the order, and order 1006 falls back to the main list.
        Object[][] routes = {{1000, "", "OrderListTwoActivity"}, {2000, "101002", "RouteaddActivity"},
                {3000, "1003", "OrderServiceActivity"}, {4000, "10003", "OrderServiceBaoActivity"},
                {5000, "100003", "RouteServiceActivity"},
                {5000, "1005", "OrderFinishActivity"}, {5000, "101005", "RouteFinishActivity"},
                {5000, "12005", "OrderFinishBaoActivity"}, {5000, "1006", "OrderListTwoActivity"},
                {5200, "", "MessageContentActivity"}};
        // Kept after the loop: the last row is the 5200 notice, whose started intent is reused
        // below to build its detail page.
        Intent opened = null;
        for (Object[] r : routes) {
            push(JPushInterface.ACTION_NOTIFICATION_OPENED, "消息", extra((Integer) r[0], (String) r[1]));
            opened = nextStartedByApp();
            assertEquals(r[0] + "/" + r[1], r[2], started(opened));
        }
        MessageContentActivity page = Robolectric.buildActivity(MessageContentActivity.class, opened).setup().get();
        // The body comes from the message field of the push extras.
        assertEquals("正文", text(page.getWindow().getDecorView(), R.id.tv_message_content_con));
        // A bare intent carrying only a message still shows that text.
        page = Robolectric.buildActivity(MessageContentActivity.class, new Intent().putExtra("message", "无链接")).setup().get();
        assertEquals("无链接", text(page.getWindow().getDecorView(), R.id.tv_message_content_con));
        // With isForce 1, an opened push goes to the main list when splash_version is 1.1.10, but
        // to SplashActivity when it is 1.3.0, which is above the 1.2.0 the settings screen shows.
        config().edit().putInt("isForce", 1).putString("splash_version", "1.1.10").commit();
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "消息", extra(1000, ""));
        assertEquals("OrderListTwoActivity", started(nextStartedByApp()));
        config().edit().putInt("isForce", 1).putString("splash_version", "1.3.0").commit();
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "消息", extra(1000, ""));
        assertEquals("SplashActivity", started(nextStartedByApp()));
    }

    // Rule: a tapped message routes by its level, and for orders by status and product.
    @Test
    public void tappedMessageRoutesByLevelStatusAndProduct() throws Exception {
        logIn();
        Object[][] routes = {{5000, "1004", "OrderFinishActivity"}, {5000, "100003", "RouteServiceActivity"},
                {2000, "11003", "OrderServiceBaoActivity"}, {5000, "12005", "OrderFinishBaoActivity"}};
        // Stored in reverse because newer rows are listed first, so list position i ends up
        // holding routes[i].
        for (int i = routes.length - 1; i >= 0; i--) {
            store(PHONE, (Integer) routes[i][0], (String) routes[i][1], "", "消息" + i, false);
        }
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_message_content);
        for (int i = 0; i < routes.length; i++) {
            // Scrolling and idling lays out row i before findViewByPosition reads it, since that
            // call returns null for rows that are not laid out.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            list.getLayoutManager().findViewByPosition(i).findViewById(R.id.item_message).performClick();
            assertEquals(routes[i][1].toString(), routes[i][2], started(nextStarted(screen)));
        }
    }
}
