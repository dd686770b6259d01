/*
 * Runs BaseApiRequest against a JDK HttpServer on a loopback port, reached through the
 * driver.api.url system property, which setup saves and teardown restores. The handler stores
 * every exchange and raw body and answers each request with the current reply string, so a test
 * scripts the server by changing reply. Recorder counts callbacks and, in run, pumps the
 * Robolectric main looper until the expected count arrives, because results are delivered there.
 * The tests then check method, path, decoded headers, multipart body and toasts.
 */
package com.ly.gjcar.driver.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The HTTP contract of BaseApiRequest against a small in-test server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseApiRequestTest {

    private HttpServer server;
    private String savedSetting;
    /**
     * Handler threads of the server append while the test thread reads, hence copy-on-write lists.
     */
    private final List<HttpExchange> exchanges = new CopyOnWriteArrayList<>();
    private final List<String> bodies = new CopyOnWriteArrayList<>();
    /**
     * A success envelope with code 200 and data.token "t1"; one test replaces it with a 401
     * envelope.
     */
    private String reply = "{\"code\":200,\"message\":\"成功\",\"data\":{\"token\":\"t1\"}}";

    /** Records the calls it gets on the main thread. */
    private class Recorder extends BaseApiRequest {
        /**
         * Envelope from the latest onSuccess; it stays null when only errors came.
         */
        JSONObject envelope;
        int errors;
        /**
         * Counts both outcomes, so run can wait for either.
         */
        int calls;

        @Override
        public void onSuccess(JSONObject envelope) {
            // A failure here shows a success callback that reached another thread.
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            this.envelope = envelope;
            calls++;
        }

        @Override
        public void onError() {
            errors++;
            calls++;
        }

        /**
         * expectedCalls is cumulative for an instance, so a second run on the same Recorder passes
         * 2.
         */
        void run(int expectedCalls) throws InterruptedException {
            execute(RuntimeEnvironment.getApplication(), false);
            // Callbacks arrive later, so poll every 10 ms for up to 10 seconds, idling the main
            // looper each time so posted callbacks run; the exact-count assert also fails if extra
            // calls already came.
            long end = System.currentTimeMillis() + 10000;
            while (calls < expectedCalls && System.currentTimeMillis() < end) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(expectedCalls, calls);
        }
    }

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the OS pick a free port, and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                // ISO-8859-1 maps each byte to exactly one char, so binary multipart content
                // survives for the contains checks.
                bodies.add(new String(readAll(in), "ISO-8859-1"));
                exchanges.add(exchange);
                byte[] out = reply.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, out.length);
                OutputStream os = exchange.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        server.start();
        // setProperty returns the previous value, which is kept so teardown can put it back.
        savedSetting = System.setProperty("driver.api.url", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
        // A null means the property was unset before, so it is cleared rather than set.
        if (savedSetting == null) {
            System.clearProperty("driver.api.url");
        } else {
            System.setProperty("driver.api.url", savedSetting);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }

    private static String header(HttpExchange exchange, String name) throws IOException {
        String value = exchange.getRequestHeaders().getFirst(name);
        // Header values are URL-decoded, so non-ASCII values such as the plate number compare as
        // plain text.
        return value == null ? null : URLDecoder.decode(value, "UTF-8");
    }

    @Test
    public void postsToTheConfiguredServerWithEncodedHeadersAndHandsOverTheEnvelope() throws Exception {
        Recorder request = new Recorder();
        // The tag carries a full URL on another host, yet the server gets the request; only its
        // path is kept, as asserted below.
        request.setTag("https://driver-api.example/intercar-driver-api/api/v1.0/reg/car");
        request.setAuthToken("tok-1");
        // Adds the client_id and client_secret headers checked below.
        request.addClientCredentials();
        request.addHeader("plateNumber", "粤B 12345");
        request.run(1);

        HttpExchange exchange = exchanges.get(0);
        assertEquals("POST", exchange.getRequestMethod());
        assertEquals("/intercar-driver-api/api/v1.0/reg/car", exchange.getRequestURI().getPath());
        assertEquals("tok-1", header(exchange, "token"));
        assertEquals("driver_app", header(exchange, "client_id"));
        assertEquals("driver_app_secret", header(exchange, "client_secret"));
        assertEquals("粤B 12345", header(exchange, "plateNumber"));
        assertEquals("t1", request.envelope.optJSONObject("data").optString("token"));
        assertEquals(0, request.errors);
    }

    @Test
    public void anInstanceRunAgainSendsOnlyTheParametersAddedSince() throws Exception {
        Recorder request = new Recorder();
        request.setTag("http://api.example/intercar-driver-api/api/v1.0/driver/location");
        request.addHeader("lat", "1.5");
        request.addHeader("id", "9");
        // The second run adds only lat; the asserts expect lat 2.5 and no id, so parameters are
        // dropped after each send.
        request.run(1);
        request.addHeader("lat", "2.5");
        request.run(2);

        assertEquals("9", header(exchanges.get(0), "id"));
        assertEquals("2.5", header(exchanges.get(1), "lat"));
        assertNull(header(exchanges.get(1), "id"));
    }

    @Test
    public void anotherCodeOrNoReplyToastsAndGoesToOnError() throws Exception {
        // A non-200 code must toast the envelope's message, call onError and leave envelope null.
        reply = "{\"code\":401,\"message\":\"登录已失效\"}";
        Recorder request = new Recorder();
        request.setTag("http://api.example/intercar-driver-api/api/v1.0/driver/profile");
        request.run(1);
        assertEquals(1, request.errors);
        assertNull(request.envelope);
        assertEquals("登录已失效", ShadowToast.getTextOfLatestToast());

        // With the server stopped the second run cannot connect; with error toasts off the toast
        // count stays at 1.
        server.stop(0);
        request.setShowErrorToast(false);
        request.run(2);
        assertEquals(2, request.errors);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void uploadSendsTheFileAsMultipartPartFileWithParametersAsHeaders() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        out.write("JPEGDATA".getBytes("UTF-8"));
        out.close();
        Recorder request = new Recorder();
        request.setTag("https://driver-api.example/intercar-driver-api/api/v1.0/reg/img");
        request.addHeader("type", "10");
        // The file goes as a multipart part named "file" with its own filename, while "type" is
        // still sent as a header.
        request.uploadAvatar(photo);
        request.run(1);

        HttpExchange exchange = exchanges.get(0);
        assertTrue(exchange.getRequestHeaders().getFirst("Content-Type").startsWith("multipart/form-data"));
        assertEquals("10", header(exchange, "type"));
        String body = bodies.get(0);
        assertTrue(body.contains("name=\"file\"; filename=\"photo.jpg\""));
        assertTrue(body.contains("JPEGDATA"));
    }
}
