/*
 * Stand-in for the driver app's backend (the service behind /intercar-driver-api/, which cannot be
 * had here): its data and rules. Drivers, orders, money and settings are held in memory, loaded
 * from seed.json; every endpoint reads and changes that state. DriverApiServer carries the HTTP.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DriverApiState {

    /** One call: its header parameters (lower-case names, decoded values) and the uploaded file. */
    public static class Request {
        final Map<String, String> headers = new LinkedHashMap<>();
        String fileName;
        String fileType;
        byte[] file;

        String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }
    }

    /** A failure the app is told about: envelope code and Chinese message. */
    static class ApiException extends RuntimeException {
        final int code;

        ApiException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final String CLIENT_ID = "driver_app";
    private static final String CLIENT_SECRET = "driver_app_secret";
    private static final int DISPATCHED = 3000, WAITING = 5000, IN_SERVICE = 6000, FINISHED = 7000,
            CANCELLED = 10000, REASSIGNED = 11000;
    /** Header names the profile keeps in this spelling (HTTP delivers names in any case). */
    private static final List<String> PROFILE_FIELDS = Arrays.asList("name", "gender", "identity", "idExpire",
            "drivingIdentityExpire", "wechat", "email", "serCities", "liveCityName", "serviceLanguage",
            "chineseServiceLanguage", "foreignServiceLanguage", "profession", "localLifespan", "usedCellphone",
            "avatarPic");
    /** Headers that are transport or account data, never personal data. */
    private static final List<String> NOT_PROFILE = Arrays.asList("token", "client_id", "client_secret", "host",
            "user-agent", "accept", "accept-encoding", "accept-language", "connection", "content-type",
            "content-length", "transfer-encoding", "cookie", "cellphone", "password", "regstatus", "regmessage");
    private static final List<String> CAR_FIELDS = Arrays.asList("plateNumber", "carBrand", "carModel", "carSeat",
            "carCreateDate", "insuranceExpire", "vahicleExpire");
    private static final String[][] REG_PIC_TYPES = {{"10", "identityCardPic"}, {"11", "identityCard2Pic"},
            {"13", "drivingIdentityPic"}, {"20", "vahicleRegPic"}, {"21", "carPic"}, {"24", "insurancePic"},
            {"25", "carAnglePic"}, {"26", "carSeatPic"}, {"27", "carTrunkPic"}};
    private static final Pattern NOW = Pattern.compile("now(?:([+-]\\d+)([dhm]))?");

    private final JsonObject seed;
    private final Map<String, JsonObject> drivers = new LinkedHashMap<>();
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileTypes = new HashMap<>();
    private final Random random = new Random();
    private JsonObject version;
    private int fileCount;
    private int withdrawalCount;

    DriverApiState(JsonObject seed) {
        this.seed = seed;
        long now = System.currentTimeMillis();
        for (JsonElement d : seed.getAsJsonArray("drivers")) {
            drivers.put(d.getAsJsonObject().get("cellphone").getAsString(), d.getAsJsonObject().deepCopy());
        }
        JsonObject templates = seed.getAsJsonObject("orderTemplates");
        for (JsonElement e : seed.getAsJsonArray("orders")) {
            JsonObject order = templates.getAsJsonObject(e.getAsJsonObject().get("productId").getAsString()).deepCopy();
            for (Map.Entry<String, JsonElement> field : e.getAsJsonObject().entrySet()) {
                order.add(field.getKey(), field.getValue().deepCopy());
            }
            order = resolveTimes(order, now, false).getAsJsonObject();
            for (String key : new String[]{"orderDayDetails", "lineDayDetails"}) {
                if (!order.has(key)) {
                    order.add(key, new JsonObject());
                }
            }
            for (String key : new String[]{"orderTracks", "passengerDetails"}) {
                if (!order.has(key)) {
                    order.add(key, new JsonArray());
                }
            }
            orders.put(order.get("id").getAsString(), order);
        }
        for (Map.Entry<String, JsonElement> country : seed.getAsJsonObject("cities").entrySet()) {
            for (JsonElement city : country.getValue().getAsJsonArray()) {
                city.getAsJsonObject().addProperty("country", country.getKey());
            }
        }
        version = seed.getAsJsonObject("version").deepCopy();
    }

    /** Loads the state from seed.json on the class path. */
    static DriverApiState load() throws IOException {
        InputStream in = DriverApiState.class.getResourceAsStream("seed.json");
        if (in == null) {
            throw new IOException("standin/server/seed.json is not on the class path");
        }
        try {
            return new DriverApiState(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject());
        } finally {
            in.close();
        }
    }

    /** "now", "now+26h", "now-3d", "now-90m" in the seed become epoch-ms (numbers inside day details). */
    private static JsonElement resolveTimes(JsonElement e, long now, boolean inDays) {
        if (e.isJsonObject()) {
            for (String key : new ArrayList<>(e.getAsJsonObject().keySet())) {
                e.getAsJsonObject().add(key, resolveTimes(e.getAsJsonObject().get(key), now,
                        inDays || key.equals("orderDayDetails")));
            }
        } else if (e.isJsonArray()) {
            for (int i = 0; i < e.getAsJsonArray().size(); i++) {
                e.getAsJsonArray().set(i, resolveTimes(e.getAsJsonArray().get(i), now, inDays));
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = NOW.matcher(e.getAsString());
            if (m.matches()) {
                long unit = m.group(2) == null ? 0 : m.group(2).equals("d") ? 86400000L
                        : m.group(2).equals("h") ? 3600000L : 60000L;
                long time = now + (unit == 0 ? 0 : Long.parseLong(m.group(1).replace("+", "")) * unit);
                return inDays ? new JsonPrimitive(time) : new JsonPrimitive(String.valueOf(time));
            }
        }
        return e;
    }

    // ---- hooks for tests and the start command (not reachable over HTTP) ----

    /** The last verification code sent to a phone for a type ("1" register, "2" reset), as an SMS would carry it. */
    public synchronized String lastCode(String cellphone, String type) {
        return codes.get(cellphone + "/" + type);
    }

    /** The locations a driver has uploaded, oldest first: {lat, lng, time}. */
    public synchronized JsonArray locations(String cellphone) {
        return driver(cellphone).getAsJsonArray("locations").deepCopy();
    }

    /** The time (epoch ms) of a driver's last heartbeat, 0 if none. */
    public synchronized long lastAlive(String cellphone) {
        JsonElement alive = driver(cellphone).get("alive");
        return alive == null ? 0 : alive.getAsLong();
    }

    /** An order as the server holds it (a copy), or null. */
    public synchronized JsonObject order(String id) {
        return orders.containsKey(id) ? orders.get(id).deepCopy() : null;
    }

    /** A driver's profile as driver/profile returns it (a copy). */
    public synchronized JsonObject profile(String cellphone) {
        return profileOf(driver(cellphone));
    }

    /** The change reason a driver sent with reg/finish, or null. */
    public synchronized String regMsg(String cellphone) {
        JsonElement regMsg = driver(cellphone).get("regMsg");
        return regMsg == null ? null : regMsg.getAsString();
    }

    /** Sets what config/version announces. */
    public synchronized void setVersion(String version, int isForce, String message) {
        this.version.addProperty("version", version);
        this.version.addProperty("isForce", isForce);
        this.version.addProperty("message", message);
    }

    /** Sets what a config/ endpoint (cashInfo, changeRegInfo, customerServiceInfo) answers. */
    public synchronized void setConfig(String name, JsonElement value) {
        seed.add(name, value);
    }

    /** Sets one field of an order as the server holds it. */
    public synchronized void setOrderField(String id, String field, JsonElement value) {
        orders.get(id).add(field, value);
    }

    // ---- files ----

    /** {content type, bytes} of an uploaded file or one shipped in files/, or null. */
    synchronized Object[] file(String name) throws IOException {
        if (files.containsKey(name)) {
            return new Object[]{fileTypes.get(name), files.get(name)};
        }
        InputStream in = name.contains("/") || name.contains("..") ? null
                : DriverApiState.class.getResourceAsStream("files/" + name);
        if (in == null) {
            return null;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".apk")
                ? "application/vnd.android.package-archive" : "application/octet-stream";
        try {
            return new Object[]{type, DriverApiServer.readAll(in)};
        } finally {
            in.close();
        }
    }

    // ---- the API ----

    /** Runs one endpoint (the path after /intercar-driver-api/) and returns its envelope. */
    synchronized JsonObject handle(String endpoint, Request r) {
        JsonObject reply = new JsonObject();
        try {
            JsonElement data;
            if (endpoint.startsWith("capi/v1.0/")) {
                if (!CLIENT_ID.equals(r.header("client_id")) || !CLIENT_SECRET.equals(r.header("client_secret"))) {
                    throw new ApiException(401, "客户端认证失败");
                }
                data = capi(endpoint.substring("capi/v1.0/".length()), r);
            } else if (endpoint.startsWith("api/v1.0/")) {
                String cellphone = r.header("token") == null ? null : tokens.get(r.header("token"));
                if (cellphone == null) {
                    throw new ApiException(401, "登录已失效，请重新登录");
                }
                data = api(endpoint.substring("api/v1.0/".length()), cellphone, r, reply);
            } else {
                throw new ApiException(404, "接口不存在");
            }
            reply.addProperty("code", 200);
            if (!reply.has("message")) {
                reply.addProperty("message", "成功");
            }
            reply.add("data", data == null ? new JsonObject() : data.deepCopy());
        } catch (ApiException e) {
            reply = failure(e.code, e.getMessage());
        } catch (NumberFormatException e) {
            reply = failure(400, "参数格式错误");
        }
        return reply;
    }

    private static JsonObject failure(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        return reply;
    }

    private JsonElement capi(String name, Request r) {
        switch (name) {
            case "oauth/login": {
                JsonObject driver = drivers.get(required(r, "cellphone"));
                if (driver == null || !driver.get("password").getAsString().equals(required(r, "password"))) {
                    throw new ApiException(400, "手机号或密码错误");
                }
                return tokenFor(driver.get("cellphone").getAsString());
            }
            case "oauth/getCode": {
                String cellphone = required(r, "cellphone");
                String type = required(r, "type");
                if (type.equals("1") && drivers.containsKey(cellphone)) {
                    throw new ApiException(400, "该手机号已注册");
                }
                if (type.equals("2") && !drivers.containsKey(cellphone)) {
                    throw new ApiException(400, "该手机号未注册");
                }
                codes.put(cellphone + "/" + type, String.format(Locale.ROOT, "%06d", random.nextInt(1000000)));
                return null;
            }
            case "oauth/init": {
                String cellphone = required(r, "cellphone");
                checkCode(cellphone, "1", r);
                if (drivers.containsKey(cellphone)) {
                    throw new ApiException(400, "该手机号已注册");
                }
                JsonObject driver = seed.getAsJsonObject("newDriver").deepCopy();
                driver.addProperty("cellphone", cellphone);
                driver.addProperty("password", required(r, "password"));
                drivers.put(cellphone, driver);
                return tokenFor(cellphone);
            }
            case "oauth/setPassword": {
                String cellphone = required(r, "cellphone");
                checkCode(cellphone, "2", r);
                if (!drivers.containsKey(cellphone)) {
                    throw new ApiException(400, "该手机号未注册");
                }
                drivers.get(cellphone).addProperty("password", required(r, "password"));
                return null;
            }
            case "config/version":
                return version;
            case "config/cashInfo":
            case "config/changeRegInfo":
            case "config/customerServiceInfo":
                return seed.get(name.substring("config/".length()));
            case "resource/bank":
                return seed.get("banks");
            case "resource/city":
                return seed.get("cities");
            default:
                throw new ApiException(404, "接口不存在");
        }
    }

    private JsonElement api(String name, String cellphone, Request r, JsonObject reply) {
        JsonObject driver = drivers.get(cellphone);
        JsonObject profile = driver.getAsJsonObject("profile");
        switch (name) {
            case "driver/profile":
                return profileOf(driver);
            case "driver/logout":
                tokens.remove(r.header("token"));
                return null;
            case "driver/alive":
                driver.addProperty("alive", System.currentTimeMillis());
                return null;
            case "driver/location": {
                JsonObject location = new JsonObject();
                location.addProperty("lat", required(r, "lat"));
                location.addProperty("lng", required(r, "lng"));
                location.addProperty("time", System.currentTimeMillis());
                driver.getAsJsonArray("locations").add(location);
                return null;
            }
            case "driver/carInfo":
                return driver.getAsJsonObject("car");
            case "driver/allRegPic": {
                JsonObject pics = new JsonObject();
                for (String[] type : REG_PIC_TYPES) {
                    JsonElement url = driver.getAsJsonObject("regPics").get(type[1]);
                    pics.addProperty(type[1], url == null ? "" : url.getAsString());
                }
                return pics;
            }
            case "driver/serviceLanguage":
                return languagesOf(profile);
            case "driver/accountInfo": {
                JsonObject account = driver.getAsJsonObject("account");
                BigDecimal cash = money(account, "cashAmount");
                BigDecimal frozen = money(account, "freezingAmount");
                JsonObject info = account.deepCopy();
                info.addProperty("totalAmount", cash.add(frozen).toPlainString());
                info.addProperty("isFullCash", cash.signum() > 0);
                return info;
            }
            case "driver/accountDetailPage": {
                List<JsonObject> entries = new ArrayList<>();
                String status = r.header("status") == null ? "1" : r.header("status");
                for (JsonElement e : driver.getAsJsonArray("accountEntries")) {
                    if (e.getAsJsonObject().get("status").getAsString().equals(status)) {
                        entries.add(e.getAsJsonObject());
                    }
                }
                return page(entries, r, 10);
            }
            case "driver/cashList":
                return driver.getAsJsonArray("cashRecords");
            case "driver/withdrawals":
                reply.addProperty("message", "提现申请已提交，预计3个工作日内到账");
                return withdraw(driver, r);
            case "reg/driver":
                for (Map.Entry<String, String> header : r.headers.entrySet()) {
                    if (!NOT_PROFILE.contains(header.getKey())) {
                        profile.addProperty(profileField(header.getKey()), header.getValue());
                    }
                }
                raiseRegStatus(profile, 10);
                return null;
            case "reg/car":
                for (String field : CAR_FIELDS) {
                    if (r.header(field) != null) {
                        driver.getAsJsonObject("car").addProperty(field, r.header(field));
                    }
                }
                raiseRegStatus(profile, 20);
                return null;
            case "reg/img": {
                String type = required(r, "type");
                String url = upload(r);
                String field = "pic" + type;
                for (String[] t : REG_PIC_TYPES) {
                    if (t[0].equals(type)) {
                        field = t[1];
                    }
                }
                driver.getAsJsonObject("regPics").addProperty(field, url);
                JsonObject data = new JsonObject();
                data.addProperty("url", url);
                return data;
            }
            case "reg/finish":
                if (r.header("regMsg") != null) {
                    driver.addProperty("regMsg", r.header("regMsg"));
                }
                if (profile.get("regStatus").getAsInt() != 40) {
                    profile.addProperty("regStatus", 30);
                }
                return null;
            case "order/common/img":
                required(r, "type");
                return new JsonPrimitive(upload(r));
            default:
                return orderApi(name, cellphone, r, reply);
        }
    }

    private JsonElement orderApi(String name, String cellphone, Request r, JsonObject reply) {
        switch (name) {
            case "order/list/info": {
                JsonObject order = visibleOrder(cellphone, r).deepCopy();
                order.remove("driver");
                order.remove("finishInfo");
                return order;
            }
            case "order/list/serviceInfo": {
                JsonObject notices = seed.getAsJsonObject("serviceNotices");
                String product = visibleOrder(cellphone, r).get("productId").getAsString();
                return notices.has(product) ? notices.get(product) : notices.get("default");
            }
            case "order/airport/refuseInfo":
            case "order/daily/refuseInfo":
                visibleOrder(cellphone, r);
                reply.addProperty("message", seed.getAsJsonObject("refuseInfo")
                        .get(name.startsWith("order/airport") ? "airport" : "daily").getAsString());
                return null;
            case "order/list/dispatch":
                return page(select(cellphone, true, DISPATCHED), r, Integer.MAX_VALUE);
            case "order/list/service": {
                List<JsonObject> list = select(cellphone, false, WAITING, IN_SERVICE);
                if (r.header("startDate") != null && r.header("endDate") != null) {
                    long from = day(r.header("startDate"));
                    long to = day(r.header("endDate")) + 86400000L;
                    List<JsonObject> inRange = new ArrayList<>();
                    for (JsonObject order : list) {
                        long start = order.get("expectStartDate").getAsLong();
                        if (start >= from && start < to) {
                            inRange.add(order);
                        }
                    }
                    list = inRange;
                }
                if ("4".equals(r.header("sort"))) {
                    Collections.reverse(list);
                }
                reply.addProperty("total", list.size());
                return page(list, r, 10);
            }
            case "order/list/finish":
            case "order/list/cancel": {
                List<JsonObject> list = name.endsWith("finish") ? select(cellphone, false, FINISHED)
                        : select(cellphone, false, CANCELLED, REASSIGNED);
                Collections.reverse(list);
                return page(list, r, 20);
            }
            case "order/airport/accept":
            case "order/daily/accept": {
                JsonObject order = visibleOrder(cellphone, r);
                requireStatus(order, DISPATCHED);
                order.addProperty("driver", cellphone);
                order.addProperty("status", WAITING);
                order.addProperty("acceptDate", String.valueOf(System.currentTimeMillis()));
                return null;
            }
            case "order/airport/arrive":
            case "order/daily/arrive": {
                JsonObject order = ownOrder(cellphone, r);
                requireStatus(order, WAITING, IN_SERVICE);
                order.addProperty("arriveDate", String.valueOf(System.currentTimeMillis()));
                order.addProperty("arriveLocation", required(r, "lat") + "," + required(r, "lng"));
                return null;
            }
            case "order/airport/start":
            case "order/daily/start": {
                JsonObject order = ownOrder(cellphone, r);
                requireStatus(order, WAITING, IN_SERVICE);
                String start = r.header("startDate") == null ? String.valueOf(System.currentTimeMillis())
                        : r.header("startDate");
                if (!order.has("startDate")) {
                    order.addProperty("startDate", start);
                }
                order.addProperty("status", IN_SERVICE);
                if (name.startsWith("order/daily")) {
                    JsonObject days = order.getAsJsonObject("orderDayDetails");
                    JsonObject last = days.getAsJsonObject(String.valueOf(days.size()));
                    JsonObject today = new JsonObject();
                    today.addProperty("startDate", Long.parseLong(start));
                    today.addProperty("startLat", Double.parseDouble(required(r, "lat")));
                    today.addProperty("startLng", Double.parseDouble(required(r, "lng")));
                    days.add(String.valueOf(last != null && !last.has("finishDate") ? days.size() : days.size() + 1),
                            today);
                }
                return null;
            }
            case "order/airport/finish":
            case "order/daily/finish": {
                JsonObject order = ownOrder(cellphone, r);
                requireStatus(order, IN_SERVICE);
                String now = String.valueOf(System.currentTimeMillis());
                if (name.startsWith("order/daily")) {
                    JsonObject days = order.getAsJsonObject("orderDayDetails");
                    JsonObject today = days.getAsJsonObject(r.header("day") != null && days.has(r.header("day"))
                            ? r.header("day") : String.valueOf(days.size()));
                    if (today == null || today.has("finishDate")) {
                        throw new ApiException(400, "今日服务尚未开始");
                    }
                    String finish = r.header("finishDate") == null ? now : r.header("finishDate");
                    today.addProperty("finishDate", Long.parseLong(finish));
                    today.addProperty("finishLat", Double.parseDouble(required(r, "lat")));
                    today.addProperty("finishLng", Double.parseDouble(required(r, "lng")));
                    today.addProperty("kilos", integer(r, "kilos"));
                    today.addProperty("minutes", integer(r, "minutes"));
                    int kilos = 0, minutes = 0, finished = 0;
                    for (Map.Entry<String, JsonElement> d : days.entrySet()) {
                        JsonObject o = d.getValue().getAsJsonObject();
                        if (o.has("finishDate")) {
                            finished++;
                            kilos += o.has("kilos") ? o.get("kilos").getAsInt() : 0;
                            minutes += o.has("minutes") ? o.get("minutes").getAsInt() : 0;
                        }
                    }
                    int total = order.has("day") && order.get("day").getAsInt() != 999 ? order.get("day").getAsInt() : 1;
                    if (finished >= total) {
                        finishOrder(order, finish, kilos, minutes);
                    }
                } else {
                    order.addProperty("finishLocation", required(r, "lat") + "," + required(r, "lng"));
                    finishOrder(order, now, integer(r, "kilos"), integer(r, "minutes"));
                }
                return null;
            }
            case "order/airport/refuse":
            case "order/daily/refuse": {
                JsonObject order = visibleOrder(cellphone, r);
                requireStatus(order, DISPATCHED, WAITING, IN_SERVICE);
                order.addProperty("driver", cellphone);
                order.addProperty("status", REASSIGNED);
                return null;
            }
            case "order/common/getFinishInfo": {
                JsonObject info = new JsonObject();
                JsonObject saved = orderById(cellphone, required(r, "orderId"), false).getAsJsonObject("finishInfo");
                for (String key : new String[]{"startImg", "groupImg", "content"}) {
                    info.addProperty(key, saved != null && saved.has(key) ? saved.get(key).getAsString() : "");
                }
                return info;
            }
            case "order/common/addFinishInfo": {
                JsonObject info = new JsonObject();
                for (String key : new String[]{"startImg", "groupImg", "content"}) {
                    info.addProperty(key, r.header(key) == null ? "" : r.header(key));
                }
                orderById(cellphone, required(r, "orderId"), false).add("finishInfo", info);
                return null;
            }
            default:
                throw new ApiException(404, "接口不存在");
        }
    }

    // ---- helpers ----

    private static String required(Request r, String name) {
        String value = r.header(name);
        if (value == null || value.isEmpty()) {
            throw new ApiException(400, "缺少参数" + name);
        }
        return value;
    }

    private static int integer(Request r, String name) {
        try {
            return r.header(name) == null ? 0 : (int) Double.parseDouble(r.header(name));
        } catch (NumberFormatException e) {
            throw new ApiException(400, "参数" + name + "格式错误");
        }
    }

    private JsonObject driver(String cellphone) {
        JsonObject driver = drivers.get(cellphone);
        if (driver == null) {
            throw new IllegalArgumentException("no driver " + cellphone);
        }
        return driver;
    }

    private JsonObject tokenFor(String cellphone) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, cellphone);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        return data;
    }

    private void checkCode(String cellphone, String type, Request r) {
        if (!required(r, "code").equals(codes.get(cellphone + "/" + type))) {
            throw new ApiException(400, "验证码错误");
        }
        codes.remove(cellphone + "/" + type);
    }

    private static JsonObject profileOf(JsonObject driver) {
        JsonObject profile = driver.getAsJsonObject("profile").deepCopy();
        profile.addProperty("cellphone", driver.get("cellphone").getAsString());
        return profile;
    }

    private static String profileField(String header) {
        for (String field : PROFILE_FIELDS) {
            if (field.equalsIgnoreCase(header)) {
                return field;
            }
        }
        return header;
    }

    private static void raiseRegStatus(JsonObject profile, int step) {
        if (profile.get("regStatus").getAsInt() < step) {
            profile.addProperty("regStatus", step);
        }
    }

    /** The seed's languages, chosen as the profile says, plus the driver's own (custom) ones. */
    private JsonArray languagesOf(JsonObject profile) {
        List<String> chinese = words(profile, "chineseServiceLanguage");
        List<String> foreign = words(profile, "foreignServiceLanguage");
        List<String> chosen = words(profile, "serviceLanguage");
        chosen.addAll(chinese);
        chosen.addAll(foreign);
        JsonArray list = new JsonArray();
        List<String> known = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("languages")) {
            String name = e.getAsJsonObject().get("name").getAsString();
            known.add(name);
            list.add(language(name, e.getAsJsonObject().get("chinese").getAsBoolean(), chosen.contains(name), false));
        }
        for (String name : chinese) {
            if (!known.contains(name)) {
                list.add(language(name, true, true, true));
            }
        }
        for (String name : foreign) {
            if (!known.contains(name)) {
                list.add(language(name, false, true, true));
            }
        }
        return list;
    }

    private static JsonObject language(String name, boolean chinese, boolean choose, boolean custom) {
        JsonObject language = new JsonObject();
        language.addProperty("chinese", chinese);
        language.addProperty("choose", choose);
        language.addProperty("custom", custom);
        language.addProperty("name", name);
        return language;
    }

    private static List<String> words(JsonObject profile, String key) {
        List<String> words = new ArrayList<>();
        if (profile.has(key)) {
            for (String word : profile.get(key).getAsString().trim().split("\\s+")) {
                if (!word.isEmpty()) {
                    words.add(word);
                }
            }
        }
        return words;
    }

    private static BigDecimal money(JsonObject o, String key) {
        return new BigDecimal(o.get(key).getAsString()).setScale(2, RoundingMode.HALF_UP);
    }

    private static String now(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return format.format(System.currentTimeMillis());
    }

    private static long day(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        try {
            return format.parse(date).getTime();
        } catch (ParseException e) {
            throw new ApiException(400, "日期格式错误");
        }
    }

    private static JsonArray page(List<JsonObject> items, Request r, int defaultSize) {
        int current = r.header("current") == null ? 1 : Integer.parseInt(r.header("current"));
        int size = r.header("size") == null ? defaultSize : Integer.parseInt(r.header("size"));
        JsonArray page = new JsonArray();
        for (int i = (int) Math.min((long) (current - 1) * size, items.size()); i < items.size() && page.size() < size; i++) {
            page.add(items.get(i));
        }
        return page;
    }

    private String upload(Request r) {
        if (r.file == null || r.file.length == 0) {
            throw new ApiException(400, "请上传图片");
        }
        String safe = (r.fileName == null || r.fileName.isEmpty() ? "upload.jpg" : r.fileName)
                .replaceAll("[^A-Za-z0-9._-]", "_");
        String stored = (++fileCount) + "-" + safe;
        files.put(stored, r.file);
        fileTypes.put(stored, r.fileType == null ? "application/octet-stream" : r.fileType);
        return "/files/" + stored;
    }

    /** The orders a driver sees, by expected start time: dispatched ones open to all, or the driver's own. */
    private List<JsonObject> select(String cellphone, boolean dispatched, int... statuses) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject order : orders.values()) {
            boolean own = order.has("driver") && order.get("driver").getAsString().equals(cellphone);
            if ((own || dispatched && !order.has("driver")) && hasStatus(order, statuses)) {
                list.add(order);
            }
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(a.get("expectStartDate").getAsLong(), b.get("expectStartDate").getAsLong());
            }
        });
        return list;
    }

    private static boolean hasStatus(JsonObject order, int... statuses) {
        for (int status : statuses) {
            if (order.get("status").getAsInt() == status) {
                return true;
            }
        }
        return false;
    }

    private static void requireStatus(JsonObject order, int... statuses) {
        if (!hasStatus(order, statuses)) {
            throw new ApiException(400, order.get("status").getAsInt() == DISPATCHED ? "订单尚未接单"
                    : "订单当前状态不能进行此操作");
        }
    }

    private JsonObject visibleOrder(String cellphone, Request r) {
        return orderById(cellphone, required(r, "id"), true);
    }

    private JsonObject ownOrder(String cellphone, Request r) {
        return orderById(cellphone, required(r, "id"), false);
    }

    private JsonObject orderById(String cellphone, String id, boolean openDispatched) {
        JsonObject order = orders.get(id);
        boolean own = order != null && order.has("driver") && order.get("driver").getAsString().equals(cellphone);
        if (order == null || !own && !(openDispatched && !order.has("driver")
                && order.get("status").getAsInt() == DISPATCHED)) {
            throw new ApiException(404, "订单不存在");
        }
        return order;
    }

    /** Ends an order and books its fee as frozen income. */
    private void finishOrder(JsonObject order, String finish, int kilos, int minutes) {
        order.addProperty("status", FINISHED);
        order.addProperty("endDate", finish);
        order.addProperty("kilos", String.valueOf(kilos));
        order.addProperty("minutes", String.valueOf(minutes));
        JsonObject driver = drivers.get(order.get("driver").getAsString());
        JsonObject account = driver.getAsJsonObject("account");
        BigDecimal fee = new BigDecimal(order.get("totalFee").getAsString());
        account.addProperty("freezingAmount", money(account, "freezingAmount").add(fee).toPlainString());
        JsonObject entry = new JsonObject();
        entry.addProperty("id", order.get("id").getAsString());
        entry.addProperty("amount", "+" + fee.setScale(2, RoundingMode.HALF_UP).toPlainString());
        entry.addProperty("amountMsg", "订单收入");
        entry.addProperty("createTime", now("yyyy-MM-dd HH:mm"));
        entry.addProperty("status", "0");
        prepend(driver.getAsJsonArray("accountEntries"), entry);
    }

    /** Withdraws the whole withdrawable amount to the account sent. */
    private JsonObject withdraw(JsonObject driver, Request r) {
        String type = required(r, "accountType");
        if (!type.equals("0") && !type.equals("1") && !type.equals("2")) {
            throw new ApiException(400, "不支持的收款方式");
        }
        String accountNo = required(r, "accountNo");
        String owner = required(r, "accountOwner");
        JsonObject account = driver.getAsJsonObject("account");
        BigDecimal cash = money(account, "cashAmount");
        if (cash.signum() <= 0) {
            throw new ApiException(400, "暂无可提现金额");
        }
        account.addProperty("cashAmount", "0.00");
        String time = now("yyyy-MM-dd HH:mm");
        JsonObject record = new JsonObject();
        record.addProperty("amount", cash.toPlainString());
        record.addProperty("createTime", time);
        record.addProperty("status", "已申请");
        record.addProperty("cashAccountType", Integer.parseInt(type));
        record.addProperty("cashAccountNo", accountNo);
        record.addProperty("accountOwner", owner);
        for (String key : new String[]{"bankName", "branchName", "bankAddress", "countryName", "swiftCode"}) {
            record.addProperty(key, r.header(key) == null ? "" : r.header(key));
        }
        record.addProperty("currencyName", type.equals("2") ? seed.get("overseasCurrency").getAsString() : "人民币");
        record.addProperty("rejectReason", "");
        prepend(driver.getAsJsonArray("cashRecords"), record);
        JsonObject entry = new JsonObject();
        entry.addProperty("id", "W" + (++withdrawalCount));
        entry.addProperty("amount", "-" + cash.toPlainString());
        entry.addProperty("amountMsg", "提现");
        entry.addProperty("createTime", time);
        entry.addProperty("status", "1");
        prepend(driver.getAsJsonArray("accountEntries"), entry);
        JsonObject data = new JsonObject();
        data.addProperty("amount", cash.toPlainString());
        return data;
    }

    private static void prepend(JsonArray array, JsonElement element) {
        array.asList().add(0, element);
    }
}
