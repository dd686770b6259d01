/*
 * Robolectric tests of the login, country picker, password reset and logout screens, run against
 * DriverApiServer. Each test builds its activities directly, fills fields through setText, clicks
 * views and then checks the activity started next, toasts, saved config and the server's own view
 * through the AppTestBase helpers call, config, settle, waitFor and nextStarted. Results of
 * started activities are fed back by hand with receiveResult. The helpers at the end hold the
 * steps the tests share: opening login, preparing the reset screen, answering the country picker
 * and reading lists.
 */
package com.ly.gjcar.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ly.gjcar.driver.AppTestBase;
import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.sortlist.CharacterParser;
import com.ly.gjcar.driver.sortlist.SortModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;
import standin.server.DriverApiServer;

/** Log in, country picker, password reset, log out. */
public class AuthJobsTest extends AppTestBase {

    // ---- log in ----

    /** The geocoder's answer for any place: an address in Shanghai. */
    @Implements(Geocoder.class)
    public static class ShanghaiGeocoder {
        /**
         * Replaces Geocoder.getFromLocation, so any coordinates resolve to one fixed Chinese
         * address without network access.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, "中国上海市黄浦区人民大道200号");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = ShanghaiGeocoder.class)
    public void loginWithTheDetectedCountryOpensTheMainScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // GPS is enabled with a last known position, so LoginActivity can read a location that the
        // shadow geocoder turns into the address, which selects the country without a pick.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        LoginActivity login = loginScreen();
        settle();
        // The row shows the country name, four spaces and the dial code; the same format is
        // checked after a pick.
        assertEquals("中国    86", text(login, R.id.tv_login_loction));

        EditText pass = (EditText) login.findViewById(R.id.et_login_pass);
        type(login, R.id.et_login_phone, PHONE);
        type(login, R.id.et_login_pass, "wrong1");
        // The eye button unmasks the password; the delete button empties the field and also
        // restores masking.
        login.findViewById(R.id.iv_login_pass_eye).performClick();
        assertFalse(pass.getTransformationMethod() instanceof PasswordTransformationMethod);
        login.findViewById(R.id.iv_login_pass_delete).performClick();
        assertEquals("", pass.getText().toString());
        assertTrue(pass.getTransformationMethod() instanceof PasswordTransformationMethod);
        type(login, R.id.et_login_pass, PASSWORD);

        // A good login starts the main screen, finishes login, sets the push alias to the phone,
        // and saves a token the profile endpoint accepts along with the profile fields.
        login.findViewById(R.id.tv_login_up).performClick();
        assertEquals(OrderListTwoActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals(PHONE, JPushInterface.getAlias());
        assertEquals(200, call("api/v1.0/driver/profile", config().getString("token", "")).get("code").getAsInt());
        assertEquals("中国", config().getString("login_country", ""));
        assertEquals("李明", config().getString("name", ""));
        assertEquals(40, config().getInt("regStatus", 0));
    }

    // ---- country picker ----

    @Test
    public void aPickedCountryReturnsToLogin() throws Exception {
        LoginActivity login = loginScreen();
        // The row starts the picker for a result; that same intent is used to build a real
        // SelectCountryActivity, so the picker sees its extras.
        login.findViewById(R.id.rl_login_country).performClick();
        Intent pick = shadowOf(login).getNextStartedActivityForResult().intent;

        SelectCountryActivity picker = Robolectric.buildActivity(SelectCountryActivity.class, pick).setup().get();
        // Filtering by the pinyin "riben" leaves a single row at position 0; clicking it finishes
        // the picker with result code 0 and the country name as an extra.
        type(picker, R.id.filter_edit, "riben");
        ListView list = (ListView) picker.findViewById(R.id.country_lvcountry);
        list.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        assertEquals(0, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("日本", result.getStringExtra("country"));

        // Feeding that result back to login updates the country row with name and dial code.
        shadowOf(login).receiveResult(pick, 0, result);
        assertEquals("日本    81", text(login, R.id.tv_login_loction));
    }

    // ---- password reset ----

    @Test
    public void aResetPasswordLogsIn() throws Exception {
        FindPassActivity reset = resetScreenWithCodeSent();
        // Reads back from the server state the last code it sent to this number, so the test types
        // exactly what the server will accept.
        String code = DriverApiServer.state().lastCode(CELLPHONE, "2");
        type(reset, R.id.et_findpass_verif, code);
        type(reset, R.id.et_findpass_newpass, "654321");
        reset.findViewById(R.id.tv_findpass_change).performClick();
        waitFor(toast("密码修改成功"));
        assertTrue(reset.isFinishing());

        // The old password now gets 400 and the new one 200, proving the change reached the
        // server, not just the screen.
        assertEquals(400, call("capi/v1.0/oauth/login", null, "cellphone", CELLPHONE, "password", PASSWORD)
                .get("code").getAsInt());
        assertEquals(200, call("capi/v1.0/oauth/login", null, "cellphone", CELLPHONE, "password", "654321")
                .get("code").getAsInt());
    }

    // ---- log out ----

    @Test
    public void logoutReturnsToLoginAndANewLaunchAsksToLogIn() throws Exception {
        // The alias is set by the test itself so it can see that logout clears it.
        final String token = logIn();
        JPushInterface.setAlias(RuntimeEnvironment.getApplication(), PHONE, null);
        SetActivity settings = Robolectric.buildActivity(SetActivity.class).setup().get();
        settings.findViewById(R.id.tv_set_esc).performClick();

        Intent next = nextStarted(settings);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Exactly new task plus clear task, so the back stack holding settings is dropped.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(settings.isFinishing());
        // Token and phone are stored as empty strings; a removed key would return the null default
        // and fail these checks.
        assertEquals("", config().getString("token", null));
        assertEquals("", config().getString("phone", null));
        assertEquals("", JPushInterface.getAlias());
        // Polled rather than checked once, so the test allows for the logout request still being
        // in flight when the screen has already moved on.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return AuthJobsTest.this.call("api/v1.0/driver/profile", token).get("code").getAsInt() == 401;
            }
        });

        // A fresh launch after one second of looper time goes to login, showing no usable token is
        // left.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    // ---- rules ----

    /** Each empty or short field toasts and sends nothing; a wrong password shows the server's message. */
    @Test
    public void loginRefusesMissingFieldsAndAWrongPassword() throws Exception {
        // Each row is country id (null means none picked), phone, password and expected toast. The
        // five-character password fails the local 6-18 length check; the seven-character one
        // passes every local check and is refused by the server, whose message is toasted.
        String[][] cases = {
                {null, PHONE, PASSWORD, "请选择所在国家"},
                {"86", "", PASSWORD, "请输入手机号"},
                {"86", PHONE, " ", "请输入密码"},
                {"86", PHONE, "12345", "请输入6-18位密码"},
                {"86", PHONE, "1234567", "手机号或密码错误"},
        };
        for (String[] c : cases) {
            // A new login screen for every case, so fields and state from the previous case do not
            // carry over.
            LoginActivity login = loginScreen();
            settle();
            if (c[0] != null) {
                pickCountry(login, R.id.rl_login_country, "中国", c[0]);
            }
            type(login, R.id.et_login_phone, c[1]);
            type(login, R.id.et_login_pass, c[2]);
            login.findViewById(R.id.tv_login_up).performClick();
            waitFor(toast(c[3]));
            settle();
            // The expected toast is the assertion message, so a failure names its case; nothing is
            // started, login stays open and no token is saved.
            assertEquals(c[3], c[3], ShadowToast.getTextOfLatestToast());
            assertNull(c[3], shadowOf(login).getNextStartedActivity());
            assertFalse(c[3], login.isFinishing());
            assertEquals(c[3], "", config().getString("token", ""));
        }
    }

    /** regStatus 0, 10, 20 open a registration step over login; 30 and 41 save the profile and open the main screen. */
    @Test
    public void theProfilesRegStatusPicksTheScreen() throws Exception {
        // A second seed driver, logged in through the API so its token can move its registration
        // on between cases.
        String newDriver = "13900000000";
        String token = call("capi/v1.0/oauth/login", null, "cellphone", "86-" + newDriver, "password", PASSWORD)
                .getAsJsonObject("data").get("token").getAsString();
        // Each row is phone, the registration endpoint posted before logging in (null for none)
        // and the screen expected. The rows run in order and build on each other: the driver is
        // moved a step further each time, and the last row uses another seeded driver.
        Object[][] cases = {
                {newDriver, null, RegisteredTwoActivity.class},
                {newDriver, "reg/driver", RegisteredThreeActivity.class},
                {newDriver, "reg/car", RegisteredFourActivity.class},
                {newDriver, "reg/finish", OrderListTwoActivity.class},
                {"13700000000", null, OrderListTwoActivity.class},
        };
        for (Object[] c : cases) {
            if (c[1] != null) {
                call("api/v1.0/" + c[1], token, "name", "张伟");
            }
            LoginActivity login = loginScreen();
            settle();
            pickCountry(login, R.id.rl_login_country, "中国", "86");
            type(login, R.id.et_login_phone, (String) c[0]);
            type(login, R.id.et_login_pass, PASSWORD);
            login.findViewById(R.id.tv_login_up).performClick();
            Intent next = nextStarted(login);
            // Only the main screen finishes login; a registration step opens over it.
            boolean main = c[2] == OrderListTwoActivity.class;
            assertEquals(((Class<?>) c[2]).getName(), next.getComponent().getClassName());
            assertEquals(main, login.isFinishing());
            // The later registration steps receive the phone as an extra.
            if (c[2] == RegisteredThreeActivity.class || c[2] == RegisteredFourActivity.class) {
                assertEquals(c[0], next.getStringExtra("phone"));
            }
            if (main) {
                assertEquals("86-" + c[0], config().getString("cellphone", ""));
                // On the main screen the full cellphone is saved and the saved regStatus is at
                // least 30.
                assertTrue(config().getInt("regStatus", 0) >= 30);
            }
        }
    }

    /** Rows follow the pinyin of their names; the side bar jumps to a letter; search takes a name part or a pinyin start. */
    @Test
    public void countriesAreInPinyinOrderAndFoundByNameOrPinyin() throws Exception {
        SelectCountryActivity picker = Robolectric.buildActivity(SelectCountryActivity.class).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.country_lvcountry);
        List<String> names = names(list);
        // One row for every entry in the country array.
        assertEquals(picker.getResources().getStringArray(R.array.country_code_list_zhh).length, names.size());
        // The first five rows are fixed; the loop then checks that the first pinyin letter never
        // goes back, starting from "a".
        assertEquals("[澳大利亚, 阿联酋, 埃及, 阿根廷, 巴西]", names.subList(0, 5).toString());
        String previous = "a";
        for (String name : names) {
            String letter = CharacterParser.getInstance().getSpelling(name).substring(0, 1);
            assertTrue(name, letter.compareTo(previous) >= 0);
            previous = letter;
        }

        View sideBar = picker.findViewById(R.id.sidrbar);
        // Treats the side bar as 27 equal bands with A at the top and touches the middle of R's
        // band: 17.5/27 of the height, e.g. a 540 px bar gives y = 350.
        float riY = sideBar.getHeight() * ('R' - 'A' + 0.5f) / 27;
        sideBar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, riY, 0));
        // The letter overlay shows R and the list selection jumps to the first country under R.
        assertEquals("R", text(picker, R.id.dialog));
        assertEquals("日本", names.get(list.getSelectedItemPosition()));

        // A character matches every name that contains it, a pinyin start matches names whose
        // spelling begins with it, and an empty filter restores the full list in its original
        // order.
        String[][] searches = {{"国", "德国 法国 韩国 美国 泰国 英国 中国 中国香港 中国澳门 中国台湾"},
                {"rui", "瑞士 瑞典"}, {"", String.join(" ", names)}};
        for (String[] s : searches) {
            type(picker, R.id.filter_edit, s[0]);
            assertEquals(s[0], s[1], String.join(" ", names(list)));
        }
    }

    /** The code button follows the phone field, counts down 60 s after a code is sent, then offers a resend. */
    @Test
    public void theCodeButtonCountsDownAndThenOffersAResend() throws Exception {
        FindPassActivity reset = resetScreenWithCodeSent();
        TextView getCode = (TextView) reset.findViewById(R.id.tv_findpass_getcode);
        assertFalse(getCode.isEnabled());
        // Right after sending, the button is disabled and shows the seconds left.
        assertEquals("59", getCode.getText().toString().trim());
        // After 60 s of looper time it reads resend and is enabled again; emptying the phone
        // disables it once more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新获取", getCode.getText().toString());
        assertTrue(getCode.isEnabled());
        type(reset, R.id.et_findpass_phone, "");
        assertFalse(getCode.isEnabled());
    }

    // ---- helpers ----

    /**
     * The login screen, resumed but not attached to a window: its layout listener asks for a new
     * layout on every frame, which would hold the main looper's messages behind layout barriers.
     */
    private static LoginActivity loginScreen() {
        // setup() would also call visible() and attach the window; it stops short of that here.
        return Robolectric.buildActivity(LoginActivity.class).create().start().postCreate(null).resume().get();
    }

    /** The reset screen with China picked, the seed phone typed and a reset code sent. */
    private FindPassActivity resetScreenWithCodeSent() throws Exception {
        FindPassActivity reset = Robolectric.buildActivity(FindPassActivity.class).setup().get();
        View getCode = reset.findViewById(R.id.tv_findpass_getcode);
        // The code button starts disabled and enables only once a country and a phone are filled
        // in.
        assertFalse(getCode.isEnabled());
        pickCountry(reset, R.id.rl_findpass_country, "中国", "86");
        type(reset, R.id.et_findpass_phone, PHONE);
        assertTrue(getCode.isEnabled());
        getCode.performClick();
        waitFor(toast("验证码已发送到您的手机上，请注意查收。"));
        return reset;
    }

    /** Taps the screen's country row and hands back the picker's answer. */
    private static void pickCountry(Activity screen, int row, String name, String id) {
        screen.findViewById(row).performClick();
        // The picker is started but never run; a result carrying the country name and id extras is
        // built and delivered with code 0, as the real picker would return it.
        Intent result = new Intent().putExtra("country", name).putExtra("countryId", id);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), 0, result);
    }

    /**
     * setText runs the field's text watchers, so screens react as they would to typing.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Reads the adapter's current rows, so after a filter only the matching countries are listed.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((SortModel) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /**
     * A condition for waitFor that holds only while the latest toast is exactly this text.
     */
    private static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }
}
