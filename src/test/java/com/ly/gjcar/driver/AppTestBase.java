/*
 * Shared base for the Robolectric app tests. A static block reserves a loopback port once per run,
 * and before each test DriverApiServer starts on that port and EventBus gets a new default
 * instance. After each test, outstanding OkHttp calls are waited for before the server stops.
 * Replies come in on OkHttp threads and are handled on the main looper, so waitFor and settle pump
 * that looper in a loop with short sleeps. call() reaches the server directly over
 * HttpURLConnection, and logIn stores the token and profile in the "config" preferences.
 */
package com.ly.gjcar.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ly.gjcar.driver.okhttp.HttpManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import standin.server.DriverApiServer;

/**
 * Runs the app under Robolectric against the stand-in server, started in-process on a free
 * loopback port and named by the driver.api.url setting. The setting is made when this class is
 * first loaded, so that it holds before Robolectric creates the application (whose launch
 * heartbeat then reaches the stand-in server too), and it is kept for the whole run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** The approved seed driver. */
    protected static final String PHONE = "13800000000";
    /**
     * The country-code form of the phone number is what the login call sends.
     */
    protected static final String CELLPHONE = "86-" + PHONE;
    protected static final String PASSWORD = "123456";

    static {
        // An existing setting is kept, so a port given from outside wins.
        if (System.getProperty("driver.api.url") == null) {
            try {
                // Port 0 lets the system choose a free port. The socket is closed right after so
                // DriverApiServer can bind that port.
                ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                System.setProperty("driver.api.url", "http://127.0.0.1:" + socket.getLocalPort());
                socket.close();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected String baseUrl;

    /** Screens of earlier tests stay subscribed to the default bus: each test starts a bus of its own. */
    @Before
    public void newEventBus() throws Exception {
        // Clearing the private static field makes the next EventBus.getDefault() build a new bus.
        Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
        defaultInstance.setAccessible(true);
        defaultInstance.set(null, null);
    }

    @Before
    public void startServer() throws Exception {
        // The port is read back from the property, so every test reuses the same address.
        baseUrl = DriverApiServer.start(new URL(System.getProperty("driver.api.url")).getPort());
    }

    /** Lets the test's requests end inside it, so that no late reply reaches the next test. */
    @After
    public void stopServer() throws Exception {
        awaitReplies();
        DriverApiServer.stop();
    }

    /** Waits until every request sent so far has had its reply handled on the main thread. */
    protected void awaitReplies() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count drops to zero before the main-thread callbacks have run, so settle
                // follows to let them run.
                return HttpManager.getInstance().getClient().dispatcher().runningCallsCount() == 0;
            }
        });
        settle();
    }

    /** From now on the app's requests pass through the given interceptor too. */
    protected static void intercept(Interceptor interceptor) {
        // newBuilder keeps the client's existing interceptors, so repeated calls stack them.
        HttpManager.getInstance(HttpManager.getInstance().getClient().newBuilder().addInterceptor(interceptor).build());
    }

    /** From now on the server's replies on the given path carry a null data value, as an empty list may come. */
    protected static void nullDataOn(final String path) {
        intercept(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // The request is always sent, so the server still records it even when its reply
                // is replaced.
                Response response = chain.proceed(chain.request());
                if (!chain.request().url().encodedPath().endsWith(path)) {
                    return response;
                }
                // The original body is closed before a new body is swapped in; the status and
                // headers are kept.
                response.close();
                return response.newBuilder().body(ResponseBody.create(MediaType.parse("application/json"),
                        "{\"code\":200,\"data\":null}")).build();
            }
        });
    }

    /** A tapped link to a remote page stays out of a map page, which carries the JS interface. */
    protected static void tapRemoteLink(WebView web) {
        String shown = shadowOf(web).getLastLoadedUrl();
        // The client's handler is called directly. The assert then checks that no new URL was
        // loaded in the view.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/");
        assertEquals(shown, shadowOf(web).getLastLoadedUrl());
    }

    protected SharedPreferences config() {
        // Mode 0 is MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", 0);
    }

    /** Runs the main looper until the condition holds (HTTP replies arrive from OkHttp's threads). */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // This is a ten-second deadline. The condition is checked right after each idle, so one
        // that already holds returns without sleeping.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Lets pending replies arrive and the main looper settle, for checks that nothing happened. */
    protected void settle() throws Exception {
        // Thirty rounds of idle and 10ms sleep give at least about 300ms. There is no condition
        // here, so it suits checks that something did not happen.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The next activity the given one started, waited for. */
    protected Intent nextStarted(final Activity from) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent queued, and the get below takes it off. The next call
                // therefore sees the following start.
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(from).getNextStartedActivity();
    }

    /** Calls the stand-in server as the app does; returns its envelope. */
    protected JsonObject call(String path, String token, String... headers) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(baseUrl + "/intercar-driver-api/" + path).openConnection();
        c.setRequestMethod("POST");
        if (token != null) {
            c.setRequestProperty("token", token);
        }
        c.setRequestProperty("client_id", "driver_app");
        c.setRequestProperty("client_secret", "driver_app_secret");
        // The varargs are taken as name/value pairs sent as headers. With an odd count the last
        // name is dropped; five items give two pairs.
        for (int i = 0; i + 1 < headers.length; i += 2) {
            // Values are URL-encoded as UTF-8, so names such as "李明" fit in a header.
            c.setRequestProperty(headers[i], URLEncoder.encode(headers[i + 1], "UTF-8"));
        }
        c.setDoOutput(true);
        // Opening and closing the output stream sends the POST with an empty body.
        OutputStream out = c.getOutputStream();
        out.close();
        InputStream in = c.getInputStream();
        // The "\\A" delimiter reads the whole body as one token. An empty body makes next() throw.
        String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return JsonParser.parseString(body).getAsJsonObject();
    }

    /** Logs the seed driver in on the server and saves the token and profile as the app does. */
    protected String logIn() throws Exception {
        String token = call("capi/v1.0/oauth/login", null, "cellphone", CELLPHONE, "password", PASSWORD)
                .getAsJsonObject("data").get("token").getAsString();
        // regStatus 40 is the same code at which StatusManageView hides itself and the order list
        // shows. commit writes at once, before any screen reads it.
        config().edit().putString("token", token).putInt("regStatus", 40).putString("phone", PHONE)
                .putString("cellphone", CELLPHONE).putString("name", "李明").putBoolean("isFirstIn", false).commit();
        return token;
    }

    /** The texts of the visible TextViews under a view, in layout order. */
    protected static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Invisible and gone views are skipped together with everything under them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Texts are trimmed, and blank ones are left out, so spacer labels do not shift the
            // expected lists.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // The walk is depth-first in child order, which gives the on-screen order the tests
            // compare.
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
