package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class StubServerTest {

    private static final String MOBILE = "13800000001";
    private StubServer server;
    private final HttpClient client = HttpClient.newHttpClient();
    private int lastStatus;

    @Before
    public void setUp() throws Exception {
        server = new StubServer().start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JsonObject send(String path, String contentType, byte[] body) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(server.baseUrl() + path))
                .header("Content-Type", contentType)
                .POST(HttpRequest.BodyPublishers.ofByteArray(body)).build();
        HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
        lastStatus = response.statusCode();
        return JsonParser.parseString(response.body()).getAsJsonObject();
    }

    private JsonObject post(String path, String... pairs) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
        }
        return send(path, "application/x-www-form-urlencoded", form.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String state(JsonObject reply) {
        return reply.get("state").getAsString();
    }

    private String login(String password) throws Exception {
        JsonObject reply = post("appapi/security/login", "mobile", MOBILE, "password", password, "sourceType", "1", "vertype", "1");
        return reply.has("token") ? reply.get("token").getAsString() : null;
    }

    @Test
    public void passwordLoginOpensSessionThatLogoutEnds() throws Exception {
        JsonObject refused = post("appapi/security/login", "mobile", MOBILE, "password", "wrong", "sourceType", "1", "vertype", "1");
        assertEquals("0", state(refused));
        assertEquals("手机号或密码错误", refused.get("message").getAsString());

        JsonObject first = post("appapi/security/login", "mobile", MOBILE, "password", "xl123456", "sourceType", "1", "vertype", "1");
        assertEquals("1", state(first));
        assertTrue(first.get("firstLogin").getAsBoolean());
        assertEquals("10001", first.getAsJsonObject("user").get("userid").getAsString());
        String stale = first.get("token").getAsString();
        JsonObject second = post("appapi/security/login", "mobile", MOBILE, "password", "xl123456", "vertype", "1");
        assertFalse(second.get("firstLogin").getAsBoolean());
        String token = second.get("token").getAsString();

        // A new login replaces the old session; a foreign userId is refused too.
        assertEquals("-1", state(post("appapi/member/getInfo", "userId", "10001", "token", stale)));
        assertEquals("-1", state(post("appapi/member/getInfo", "userId", "10002", "token", token)));
        JsonObject info = post("appapi/member/getInfo", "userId", "10001", "token", token);
        assertEquals("林小满", info.get("userName").getAsString());
        assertEquals(20, info.get("balanceAmount").getAsInt());

        assertEquals("1", state(post("appapi/security/logout", "userId", "10001", "token", token)));
        assertEquals("-1", state(post("appapi/member/getInfo", "userId", "10001", "token", token)));
    }

    @Test
    public void codeLoginUsesIssuedCodeOnceAndCaptchaFollowsRepeatedSends() throws Exception {
        assertEquals("0", state(post("security/getVcode", "mobile", "13900000000", "vcodeType", "1")));
        assertFalse(post("security/needVerifyCode", "mobile", MOBILE).get("wrapper").getAsBoolean());
        for (int i = 0; i < 3; i++) {
            assertEquals("1", state(post("security/getVcode", "mobile", MOBILE, "vcodeType", "1")));
        }
        assertTrue(post("security/needVerifyCode", "mobile", MOBILE).get("wrapper").getAsBoolean());

        String code = server.issuedCode(MOBILE);
        String wrong = code.equals("000000") ? "111111" : "000000";
        assertEquals("0", state(post("security/login", "mobile", MOBILE, "password", wrong, "vertype", "2")));
        JsonObject ok = post("security/login", "mobile", MOBILE, "password", code, "vertype", "2");
        assertEquals("1", state(ok));
        assertEquals("0", state(post("security/login", "mobile", MOBILE, "password", code, "vertype", "2")));

        String token = ok.get("token").getAsString();
        JsonObject sync = post("asynchronous/asynchronousInfo", "token", token, "verified", "1", "spaceSize", "1", "limitCode", "0");
        assertEquals(1, sync.get("verified").getAsInt());
        assertEquals(200, sync.get("spaceSize").getAsInt());
        assertFalse(sync.has("limitCode"));

        post("security/getVcode", "mobile", MOBILE, "vcodeType", "2");
        assertEquals("0", state(post("security/verifyVcode", "mobile", MOBILE, "code", wrong)));
        assertEquals("1", state(post("security/verifyVcode", "mobile", MOBILE, "code", server.issuedCode(MOBILE))));
    }

    @Test
    public void signInOnceADayGrowsBalance() throws Exception {
        String token = login("xl123456");
        assertEquals(25, post("member/siginGoldenCoin", "token", token).getAsJsonObject("wrapper").get("balanceAmount").getAsInt());
        assertEquals(1, post("member/getInfo", "token", token).get("signedToday").getAsInt());
        JsonObject again = post("member/siginGoldenCoin", "token", token);
        assertEquals("0", state(again));
        assertEquals("409", again.get("errorCode").getAsString());

        server.setClock(Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(1)));
        assertEquals(0, post("member/getInfo", "token", token).get("signedToday").getAsInt());
        assertEquals(30, post("member/siginGoldenCoin", "token", token).getAsJsonObject("wrapper").get("balanceAmount").getAsInt());
    }

    @Test
    public void profileChangesAreKeptAndMultipartIsRead() throws Exception {
        String token = login("xl123456");
        String boundary = "b0undary";
        String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n" + token
                + "\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"signature\"\r\n\r\n好好学习"
                + "\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"Filedata\"; filename=\"a.bin\"\r\n\r\n\u0001\u0002"
                + "\r\n--" + boundary + "--\r\n";
        assertEquals("1", state(send("appapi/member/changeSignature", "multipart/form-data; boundary=" + boundary, body.getBytes(StandardCharsets.UTF_8))));
        assertEquals(2, server.lastRequest("member/changeSignature").file("Filedata").length);
        post("member/setGoal", "token", token, "currentRank", "B", "targetRank", "A+");
        JsonObject info = post("member/getInfo", "token", token);
        assertEquals("好好学习", info.get("signature").getAsString());
        assertEquals("A+", info.getAsJsonObject("goal").get("targetRank").getAsString());

        assertEquals("0", state(post("member/setPassword", "token", token)));
        post("member/setPassword", "token", token, "password", "new-pass");
        assertEquals(null, login("xl123456"));
        assertNotNull(login("new-pass"));
    }

    @Test
    public void versionAnswersUnderAnyPrefixAndUnknownPathIs404() throws Exception {
        JsonObject old = post("openapi/version/index", "platform", "2", "ver", "0.9", "appId", "net.fenrezo.xuelec2").getAsJsonObject("upDatail");
        assertEquals("1", old.get("upgrade").getAsString());
        assertEquals("1", old.get("force").getAsString());
        assertEquals(server.baseUrl() + "files/xuele-1.0.apk", old.get("upgradeurl").getAsString());
        JsonObject current = post("version/index", "platform", "2", "ver", "1.0", "appId", "net.fenrezo.xuelec2").getAsJsonObject("upDatail");
        assertEquals("0", current.get("upgrade").getAsString());

        assertTrue(post("appapi/whiteList").getAsJsonArray("wrapper").size() > 0);
        assertTrue(post("system/getTime").get("time").getAsLong() > 0);
        post("appapi/nothing/here");
        assertEquals(404, lastStatus);
    }
}
