package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The HTTP contract the app's jobs rest on, driven through real HTTP against the stand-in server. */
public class DriverApiServerTest {

    private String api;

    @Before
    public void startServer() throws Exception {
        api = DriverApiServer.start(0) + "/intercar-driver-api/";
    }

    @After
    public void stopServer() {
        DriverApiServer.stop();
    }

    /** POSTs with the parameters as percent-encoded headers, as the app sends them. */
    private JsonObject post(String path, String... headers) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(api + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("client_id", "driver_app");
        connection.setRequestProperty("client_secret", "driver_app_secret");
        for (int i = 0; i < headers.length; i += 2) {
            connection.setRequestProperty(headers[i], URLEncoder.encode(headers[i + 1], "UTF-8"));
        }
        assertEquals(200, connection.getResponseCode());
        return JsonParser.parseReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    private String login(String cellphone, String password) throws Exception {
        return post("capi/v1.0/oauth/login", "cellphone", cellphone, "password", password)
                .getAsJsonObject("data").get("token").getAsString();
    }

    private static boolean listed(JsonArray orders, String id) {
        for (JsonElement order : orders) {
            if (order.getAsJsonObject().get("id").getAsString().equals(id)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void loginIssuesTheTokenThatProfileNeeds() throws Exception {
        assertEquals(400, post("capi/v1.0/oauth/login", "cellphone", "86-13800000000", "password", "x")
                .get("code").getAsInt());
        assertEquals(401, post("api/v1.0/driver/profile", "token", "none").get("code").getAsInt());
        JsonObject profile = post("api/v1.0/driver/profile", "token", login("86-13800000000", "123456"))
                .getAsJsonObject("data");
        assertEquals(40, profile.get("regStatus").getAsInt());
        assertEquals("李明", profile.get("name").getAsString());
    }

    @Test
    public void acceptMovesTheOrderFromDispatchToService() throws Exception {
        String token = login("86-13800000000", "123456");
        assertTrue(listed(post("api/v1.0/order/list/dispatch", "token", token).getAsJsonArray("data"), "1001"));
        assertEquals(200, post("api/v1.0/order/airport/accept", "token", token, "id", "1001").get("code").getAsInt());
        assertEquals(400, post("api/v1.0/order/airport/accept", "token", token, "id", "1001").get("code").getAsInt());
        assertFalse(listed(post("api/v1.0/order/list/dispatch", "token", token).getAsJsonArray("data"), "1001"));
        assertTrue(listed(post("api/v1.0/order/list/service", "token", token, "current", "2", "sort", "1")
                .getAsJsonArray("data"), "1001"));
        assertEquals(5000, post("api/v1.0/order/list/info", "token", token, "id", "1001")
                .getAsJsonObject("data").get("status").getAsInt());
    }

    @Test
    public void withdrawalMovesTheCashIntoARecord() throws Exception {
        String token = login("86-13800000000", "123456");
        assertEquals(200, post("api/v1.0/driver/withdrawals", "token", token, "accountType", "0",
                "accountNo", "liming@example.com", "accountOwner", "李明").get("code").getAsInt());
        JsonObject account = post("api/v1.0/driver/accountInfo", "token", token).getAsJsonObject("data");
        assertEquals("0.00", account.get("cashAmount").getAsString());
        assertFalse(account.get("isFullCash").getAsBoolean());
        JsonObject record = post("api/v1.0/driver/cashList", "token", token).getAsJsonArray("data")
                .get(0).getAsJsonObject();
        assertEquals("1280.50", record.get("amount").getAsString());
        assertEquals("李明", record.get("accountOwner").getAsString());
    }

    @Test
    public void registrationKeepsChineseHeadersIntact() throws Exception {
        String cellphone = "86-13612345678";
        post("capi/v1.0/oauth/getCode", "cellphone", cellphone, "type", "1");
        String token = post("capi/v1.0/oauth/init", "cellphone", cellphone, "password", "654321",
                "code", DriverApiServer.state().lastCode(cellphone, "1")).getAsJsonObject("data").get("token").getAsString();
        post("api/v1.0/reg/driver", "token", token, "name", "张 三+", "serCities", "东京  大阪  ");
        JsonObject profile = post("api/v1.0/driver/profile", "token", token).getAsJsonObject("data");
        assertEquals("张 三+", profile.get("name").getAsString());
        assertEquals("东京  大阪  ", profile.get("serCities").getAsString());
        assertEquals(10, profile.get("regStatus").getAsInt());
    }
}
