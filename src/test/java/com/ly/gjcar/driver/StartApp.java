/*
 * Drives the app from SplashActivity through every screen it opens, against the local
 * DriverApiServer, and records each screen where it comes to rest. start() prepares saved
 * preferences and server state for the chosen scenario, builds the splash activity, then
 * alternates run() with taps. run() advances the main looper in 100 ms steps and follows each
 * activity the current one starts. Once the screen has stayed unchanged with no HTTP call running,
 * run() calls print(), which draws the activity and any showing dialog into one numbered PNG and
 * prints the visible texts. shown() and collect() walk the view tree, both for printing and for
 * finding tap targets.
 */
package com.ly.gjcar.driver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ly.gjcar.driver.activity.SplashActivity;
import com.ly.gjcar.driver.okhttp.HttpManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.server.DriverApiServer;

/**
 * The start command (README, "## Start"): starts the stand-in server on loopback, launches
 * SplashActivity under Robolectric and lets the app run, following the activities it starts; each
 * screen it comes to rest on is printed (activity, visible texts, dialog, toast) and saved as a PNG
 * in target/start/. System properties choose the scenario:
 * start.scenario = first (first launch, the default) | later (no saved token) | token (saved token
 * of the seed driver 86-start.phone, default 13800000000); start.version (e.g. 1.3.0) and
 * start.force (1 = forced) raise the version the server announces; start.tap = texts to tap one
 * after another, comma-separated (e.g. 继续,继续,立即体验).
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    /**
     * The activity being followed. run() replaces it whenever it starts another activity, so
     * top(), print() and the taps always act on the newest one.
     */
    private Activity screen;
    /**
     * Only ever increased, and put in front of each file name so screens sort in the order they
     * were reached, e.g. 1-SplashActivity.png, 2-LoginActivity.png.
     */
    private int shots;

    @Test
    public void start() throws Exception {
        String scenario = System.getProperty("start.scenario", "first");
        // Fails at once on an unknown scenario instead of quietly running it as a later launch.
        assertTrue("start.scenario is first, later or token", scenario.matches("first|later|token"));
        // Every scenario except first marks the app as already launched before the splash reads
        // its config.
        if (!scenario.equals("first")) {
            config().edit().putBoolean("isFirstIn", false).commit();
        }
        if (scenario.equals("token")) {
            // The phone gets the "86-" prefix the login endpoint expects. The token is fetched
            // straight from the server and stored, so the app starts already signed in.
            String cellphone = "86-" + System.getProperty("start.phone", PHONE);
            String token = call("capi/v1.0/oauth/login", null, "cellphone", cellphone, "password", PASSWORD)
                    .getAsJsonObject("data").get("token").getAsString();
            config().edit().putString("token", token).commit();
            scenario += " of " + cellphone;
        }
        String version = System.getProperty("start.version", "");
        String force = System.getProperty("start.force", "0");
        // The server state changes only when a version is given; start.force must then parse as an
        // integer, or Integer.parseInt throws. The "\\n" puts a literal backslash-n into the
        // release notes.
        if (!version.isEmpty()) {
            DriverApiServer.state().setVersion(version, Integer.parseInt(force), "1.新增行程导航\\n2.修复已知问题");
            scenario += ", server version " + version + (force.equals("1") ? " (forced)" : "");
        }
        System.out.println("START stand-in server " + baseUrl + ", scenario " + scenario);
        // Frames run as the clock advances (LoginActivity's layout listener asks for a layout every frame).
        ShadowChoreographer.setPaused(true);
        screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        run();
        // Entries are trimmed, and empty ones are skipped, including the single empty entry an
        // unset property splits into. Each tap clicks the first matching view under top() and lets
        // the app settle before the next tap.
        for (String tap : System.getProperty("start.tap", "").split(",")) {
            if (tap.trim().isEmpty()) {
                continue;
            }
            List<Object> targets = shown(top(), tap.trim());
            assertTrue("no \"" + tap.trim() + "\" on screen to tap; it shows " + shown(top(), null), !targets.isEmpty());
            System.out.println("TAP " + tap.trim());
            ((View) targets.get(0)).performClick();
            run();
        }
    }

    /** Lets the app run until nothing changes any more, following the activities it starts. */
    private void run() throws Exception {
        String last = null;
        int quiet = 0;
        // Ends after 15 quiet steps in a row, at least 1.5 s of looper time with nothing changing.
        // There is no step limit, so a screen that keeps changing never ends the loop.
        while (quiet < 15) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // A real pause, so OkHttp's background threads can post their responses before the
            // next idle handles them.
            Thread.sleep(30);
            // An intent naming a component is built and set up with that intent, so its extras
            // arrive; quiet restarts because the screen changed.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                quiet = 0;
                continue;
            } else if (next != null) {
                File file = next.getData() != null && "file".equals(next.getData().getScheme())
                        ? new File(next.getData().getPath()) : null;
                System.out.println("HANDED ON to another app: " + next.getAction() + " " + next.getType() + " "
                        + next.getData() + (file == null ? "" : " (" + file.length() + " bytes)"));
            }
            // The fingerprint joins the class name, the finishing flag and the visible texts,
            // dialog included, so a ticking countdown keeps resetting quiet.
            String now = screen.getClass().getName() + screen.isFinishing() + shown(top(), null);
            boolean calling = HttpManager.getInstance().getClient().dispatcher().runningCallsCount() > 0;
            quiet = now.equals(last) && !calling ? quiet + 1 : 0;
            last = now;
        }
        print();
    }

    /**
     * Only the latest dialog counts, and only while it shows; once it is dismissed, top() and
     * print() fall back to the activity.
     */
    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The view taps go to: the dialog if one shows, else the activity. */
    private View top() {
        return dialog() != null ? dialog().getWindow().getDecorView() : screen.getWindow().getDecorView();
    }

    private void print() throws Exception {
        View decor = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // drawn first: drawing also moves a scrolling page (ViewPager) to where it is now
        decor.draw(canvas);
        if (dialog() != null) {
            View window = dialog().getWindow().getDecorView();
            // Dims the activity with translucent black, then centres the dialog, e.g. a 600 px
            // wide dialog on a 720 px bitmap is shifted 60 px to the right.
            canvas.drawColor(0x99000000);
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        // A later run writes the same names again and overwrites the earlier files.
        File out = new File("target/start", ++shots + "-" + screen.getClass().getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("SCREEN " + screen.getClass().getName()
                + (screen.isFinishing() ? "  (finished: the app has closed)" : ""));
        System.out.println("  texts  " + shown(decor, null));
        if (dialog() != null) {
            System.out.println("  dialog " + shown(dialog().getWindow().getDecorView(), null));
        }
        // ShadowToast keeps the latest toast, so a toast shown on an earlier screen is printed
        // again here.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  toast  " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("  png    " + out.getAbsolutePath());
    }

    /** The texts (hints in brackets) of the TextViews on screen under a view; with a text, the views showing it. */
    private static List<Object> shown(View root, String text) {
        // With text null the list holds strings to print; with a text it holds the matching View
        // objects, hence List<Object>.
        List<Object> found = new ArrayList<>();
        collect(root, text, found);
        return found;
    }

    private static void collect(View view, String text, List<Object> found) {
        // A view that is not VISIBLE or lies wholly off screen is skipped together with its whole
        // subtree.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // When listing, an empty TextView with a hint shows as the hint in brackets; hints never
        // match a tap text. Whitespace-only texts are ignored, and matching compares the trimmed
        // text exactly.
        if (view instanceof TextView && text == null && ((TextView) view).getText().length() == 0
                && ((TextView) view).getHint() != null) {
            found.add("(" + ((TextView) view).getHint() + ")");
        } else if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            String shownText = ((TextView) view).getText().toString().trim();
            if (text == null) {
                found.add(shownText.replace("\n", " / "));
            } else if (text.equals(shownText)) {
                found.add(view);
            }
        }
        // Depth-first in child order, so targets.get(0) in start() is the earliest match in the
        // tree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }
}
