/*
 * Exercises the launcher flow under Robolectric: SplashActivity is built, virtual time on the main
 * looper is advanced, and the activity it starts next is read to check routing by the first-launch
 * flag, the saved token, the profile's registration status and the version reply from
 * DriverApiServer. launch, next and upgradeDialog are the shared steps, and nextStarted, waitFor,
 * call, config, logIn and settle are inherited from AppTestBase. Each test sets server state and
 * preferences before building the splash, because the splash reads both while it starts.
 */
package com.ly.gjcar.driver.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.ly.gjcar.driver.AppTestBase;
import com.ly.gjcar.driver.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.server.DriverApiServer;

/** Launch and routing, upgrade dialog. */
public class StartJobsTest extends AppTestBase {

    /** Launches the app at its launcher screen and lets the splash delay pass. */
    private ActivityController<SplashActivity> launch() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Idling one second of virtual time runs the splash's delayed posts, so its next screen
        // has already been started when tests inspect it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return splash;
    }

    private String next(SplashActivity splash) throws Exception {
        // Reduces the started intent to its component class name so routing asserts compare
        // against Class.getName().
        return nextStarted(splash).getComponent().getClassName();
    }

    private Dialog upgradeDialog() throws Exception {
        // The dialog appears only after the version reply arrives, so the latest dialog is polled
        // until it exists and is showing rather than read once.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    // ---- launch and routing ----

    @Test
    public void savedTokenOfAnApprovedDriverOpensTheMainScreenAndReturningSendsAHeartbeat() throws Exception {
        logIn();
        // Removing these keys first means the later asserts on name and regStatus pass only if the
        // splash wrote profile data back into config.
        config().edit().remove("name").remove("regStatus").commit();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // Pausing and stopping, then starting and resuming, simulates leaving and returning to the
        // app, and the test expects that return to record a heartbeat on the server as lastAlive.
        controller.pause().stop();
        controller.start().resume();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DriverApiServer.state().lastAlive(CELLPHONE) > 0;
            }
        });

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(OrderListTwoActivity.class.getName(), next(controller.get()));
        assertTrue(controller.get().isFinishing());
        // regStatus 40 is the value the test expects after the profile has been written back; the
        // key was removed above, so the default 0 would show it was never stored.
        assertEquals(40, config().getInt("regStatus", 0));
        assertEquals("李明", config().getString("name", ""));
        assertTrue(controller.get().getDatabasePath("green.db").exists());
    }

    @Test
    public void firstLaunchShowsTheThreeGuidePagesThenLogin() throws Exception {
        SplashActivity splash = launch().get();
        Intent guideIntent = nextStarted(splash);
        assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());
        // Leaving the splash clears isFirstIn, so only the very first launch goes to the guide.
        assertFalse(config().getBoolean("isFirstIn", true));

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpage_guide);
        // Expected button label per page: the first two advance the pager, and the last leaves the
        // guide.
        String[] buttons = {"继续", "继续", "立即体验"};
        for (int page = 0; page < 3; page++) {
            assertEquals(page, pager.getCurrentItem());
            // The tag follows FragmentPagerAdapter's "android:switcher:<pager id>:<position>"
            // naming, which finds each page's fragment without touching the adapter.
            TextView go = (TextView) guide.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.viewpage_guide + ":" + page)
                    .getView().findViewById(R.id.tv_guide_go);
            assertEquals(buttons[page], go.getText().toString());
            // Each click must move the pager to the next page, which the assert at the top of the
            // loop checks; on page 2 it opens login instead.
            go.performClick();
        }
        assertEquals(LoginActivity.class.getName(), nextStarted(guide).getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void laterLaunchesGoToLoginUnlessTheProfileSaysRegistered() throws Exception {
        config().edit().putBoolean("isFirstIn", false).commit();
        assertEquals("no token", LoginActivity.class.getName(), next(launch().get()));

        // The token comes straight from the login endpoint, so the saved token alone is tested;
        // per the assert message the profile still reports status 41, which keeps the user on
        // login.
        String token = call("capi/v1.0/oauth/login", null, "cellphone", "86-13700000000", "password", PASSWORD)
                .getAsJsonObject("data").get("token").getAsString();
        config().edit().putString("token", token).commit();
        assertEquals("regStatus 41", LoginActivity.class.getName(), next(launch().get()));

        // Finishing registration on the server changes the status to 30, after which the same
        // token routes to the order list and 30 is stored locally.
        call("api/v1.0/reg/finish", token);
        assertEquals("regStatus 30", OrderListTwoActivity.class.getName(), next(launch().get()));
        assertEquals(30, config().getInt("regStatus", 0));

        // With the server stopped there is no version reply, and the splash falls back to login.
        DriverApiServer.stop();
        assertEquals("no version reply", LoginActivity.class.getName(), next(launch().get()));
    }

    // ---- upgrade dialog ----

    @Test
    public void newerVersionShowsItsMessageAndUpdateHandsTheDownloadedApkToTheInstaller() throws Exception {
        // The message holds a literal backslash-n, yet the dialog must show a real line break, so
        // the two characters are turned into a newline somewhere along the way.
        DriverApiServer.state().setVersion("1.3.0", 0, "1.新增行程导航\\n2.修复已知问题");
        SplashActivity splash = launch().get();
        Dialog dialog = upgradeDialog();
        assertEquals("1.新增行程导航\n2.修复已知问题",
                ((TextView) dialog.findViewById(R.id.tv_upversion_dialog_content)).getText().toString());

        // Update must dismiss the dialog and start an ACTION_VIEW intent with the APK MIME type
        // that points at the downloaded file.
        dialog.findViewById(R.id.tv_upversion_dialog_up).performClick();
        assertFalse(dialog.isShowing());
        Intent install = nextStarted(splash);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        byte[] apk;
        // The expected bytes are read from the packaged apk resource and compared byte for byte
        // with the file the install intent names.
        try (InputStream in = getClass().getResourceAsStream("/standin/server/files/driver.apk")) {
            apk = new byte[in.available()];
            assertEquals(apk.length, in.read(apk));
        }
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        assertFalse(splash.isFinishing());
    }

    @Test
    public void onlyANewerVersionAsksAndLaterGoesOnUnlessForced() throws Exception {
        // Versions that must not count as newer, including one with a two-digit last segment.
        String[] notNewer = {"1.2.0", "1.1.9", "1.1.10"};
        for (String version : notNewer) {
            DriverApiServer.state().setVersion(version, 1, "更新");
            // isFirstIn is reset each round so a route to GuideActivity shows that routing went on
            // without any dialog.
            config().edit().putBoolean("isFirstIn", true).commit();
            assertEquals(version, GuideActivity.class.getName(), next(launch().get()));
            assertNull(version, ShadowDialog.getLatestDialog());
        }

        DriverApiServer.state().setVersion("1.3.0", 0, "更新");
        config().edit().putBoolean("isFirstIn", true).commit();
        SplashActivity splash = launch().get();
        // With force 0, the dismiss button lets routing continue, and the test expects isForce 0
        // and splash_version 1.3.0 to be stored.
        upgradeDialog().findViewById(R.id.tv_upversion_dialog_clean).performClick();
        assertEquals(GuideActivity.class.getName(), next(splash));
        assertEquals(0, config().getInt("isForce", -1));
        assertEquals("1.3.0", config().getString("splash_version", ""));

        // With force 1, the same button must close the splash without starting any other screen.
        DriverApiServer.state().setVersion("1.3.0", 1, "更新");
        splash = launch().get();
        upgradeDialog().findViewById(R.id.tv_upversion_dialog_clean).performClick();
        // settle lets pending work finish before the finishing state is checked.
        settle();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(1, config().getInt("isForce", -1));
    }
}
