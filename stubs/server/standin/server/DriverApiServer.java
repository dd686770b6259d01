/*
 * Stand-in for the driver app's backend server (the HTTP API under /intercar-driver-api/, which
 * cannot be had here). Plain com.sun.net.httpserver on 127.0.0.1: every request is answered from
 * DriverApiState, in the envelope {code, message, data}; parameters arrive as percent-encoded
 * UTF-8 headers, uploads as the multipart part "file". Uploaded images and the APK are served
 * under /files/. The app is pointed here by the system property driver.api.url.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DriverApiServer {

    private static final String API_ROOT = "/intercar-driver-api/";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    private static HttpServer server;
    private static ExecutorService executor;
    private static DriverApiState state;

    private DriverApiServer() {
    }

    /** Runs the server on its own: optional argument = port (default 18080). */
    public static void main(String[] args) throws Exception {
        String url = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("Stand-in driver API server at " + url + "  (run the app with -Ddriver.api.url=" + url + ")");
        Thread.currentThread().join();
    }

    /** Starts the server with fresh state from seed.json; port 0 picks a free port. Returns the base URL. */
    public static synchronized String start(int port) throws IOException {
        stop();
        state = DriverApiState.load();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "driver-api-server");
                thread.setDaemon(true);
                return thread;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** The running server's state, with the hooks tests read and set. */
    public static synchronized DriverApiState state() {
        return state;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        DriverApiState current = state();
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        if (path.startsWith("/files/")) {
            Object[] file = current.file(path.substring("/files/".length()));
            if (file == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            send(exchange, (String) file[0], (byte[]) file[1]);
            return;
        }
        JsonObject reply;
        int root = path.indexOf(API_ROOT);
        if (root < 0) {
            reply = new JsonObject();
            reply.addProperty("code", 404);
            reply.addProperty("message", "接口不存在");
        } else {
            reply = current.handle(path.substring(root + API_ROOT.length()), request(exchange, body));
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        withBase(reply, "http://" + (host == null ? "127.0.0.1:" + exchange.getLocalAddress().getPort() : host));
        send(exchange, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    /** The header parameters, percent-decoded, and the multipart part "file" if there is one. */
    private static DriverApiState.Request request(HttpExchange exchange, byte[] body) {
        DriverApiState.Request request = new DriverApiState.Request();
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            String value = header.getValue().isEmpty() ? "" : header.getValue().get(0);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (IllegalArgumentException | UnsupportedEncodingException e) {
                // not percent-encoded (a transport header): kept as sent
            }
            request.headers.put(header.getKey().toLowerCase(Locale.ROOT), value);
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data") && type.contains("boundary=")) {
            String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length()).replace("\"", "").trim();
            readFilePart(body, boundary, request);
        }
        return request;
    }

    private static void readFilePart(byte[] body, String boundary, DriverApiState.Request request) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int part = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        while (part >= 0) {
            int headStart = part + delimiter.length - 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int end = headEnd < 0 ? -1 : indexOf(body, delimiter, headEnd + 4);
            if (end < 0) {
                return;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            if (head.contains("name=\"file\"")) {
                Matcher name = FILE_NAME.matcher(head);
                request.fileName = name.find() ? name.group(1) : null;
                for (String line : head.split("\r\n")) {
                    if (line.toLowerCase(Locale.ROOT).startsWith("content-type:")) {
                        request.fileType = line.substring("content-type:".length()).trim();
                    }
                }
                request.file = Arrays.copyOfRange(body, headEnd + 4, end);
                return;
            }
            part = end + 2;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Turns the server-relative file URLs ("/files/…") in a reply into absolute ones. */
    private static JsonElement withBase(JsonElement element, String base) {
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            for (String key : new ArrayList<>(object.keySet())) {
                object.add(key, withBase(object.get(key), base));
            }
        } else if (element.isJsonArray()) {
            for (int i = 0; i < element.getAsJsonArray().size(); i++) {
                element.getAsJsonArray().set(i, withBase(element.getAsJsonArray().get(i), base));
            }
        } else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()
                && element.getAsString().startsWith("/files/")) {
            return new JsonPrimitive(base + element.getAsString());
        }
        return element;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
