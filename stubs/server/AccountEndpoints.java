/*
 * Stand-in for the backend's account part (see StubServer): SMS codes, login and logout, the
 * member's profile, daily sign-in, sync info, server time, the URL white list and the version
 * check. Users come from the "users" list of the data file and are changed in place.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

final class AccountEndpoints {

    private final StubServer server;
    /** mobile → code issued and not yet used */
    private final Map<String, String> codes = new HashMap<>();
    /** mobile → "date:count" of codes sent that day */
    private final Map<String, String> sends = new HashMap<>();

    AccountEndpoints(StubServer s) {
        this.server = s;
        s.open("security/needVerifyCode", this::needVerifyCode);
        s.open("security/getVcode", this::getVcode);
        s.open("security/verifyVcode", this::verifyVcode);
        s.open("security/login", this::login);
        s.open("security/logout", this::logout);
        s.open("system/logout", this::logout);
        s.secured("member/getInfo", this::getInfo);
        s.secured("member/changeSignature", r -> {
            String signature = r.param("signature");
            if (signature == null) {
                return missing("signature");
            }
            profile(user(r)).addProperty("signature", signature);
            return StubServer.ok("修改成功");
        });
        s.secured("member/setPassword", r -> {
            String password = r.param("password");
            if (password == null || password.isEmpty()) {
                return missing("password");
            }
            user(r).addProperty("password", password);
            return StubServer.ok("密码设置成功");
        });
        s.secured("member/setGoal", r -> {
            if (r.param("currentRank") == null || r.param("targetRank") == null) {
                return missing("currentRank, targetRank");
            }
            JsonObject user = user(r);
            JsonObject goal = user.has("goal") ? user.getAsJsonObject("goal") : new JsonObject();
            goal.addProperty("currentRank", r.param("currentRank"));
            goal.addProperty("targetRank", r.param("targetRank"));
            user.add("goal", goal);
            return StubServer.ok("目标设置成功");
        });
        s.secured("member/siginGoldenCoin", this::signIn);
        s.secured("asynchronous/asynchronousInfo", this::syncInfo);
        s.open("system/getTime", r -> {
            JsonObject reply = StubServer.ok("");
            reply.addProperty("time", server.now());
            return reply;
        });
        s.open("whiteList", r -> StubServer.ok("", server.data().getAsJsonArray("whiteList").deepCopy()));
        s.open("version/index", this::version);
    }

    String issuedCode(String mobile) {
        return codes.get(mobile);
    }

    // ---- users

    JsonObject userByMobile(String mobile) {
        for (JsonElement e : server.data().getAsJsonArray("users")) {
            if (profile(e.getAsJsonObject()).get("mobile").getAsString().equals(mobile)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user of the request's session. */
    JsonObject user(StubServer.Request r) {
        for (JsonElement e : server.data().getAsJsonArray("users")) {
            if (profile(e.getAsJsonObject()).get("userid").getAsString().equals(r.userId())) {
                return e.getAsJsonObject();
            }
        }
        throw new IllegalStateException("session of an unknown user " + r.userId());
    }

    /** The fields that go out as M_User. */
    static JsonObject profile(JsonObject user) {
        return user.getAsJsonObject("profile");
    }

    private static JsonObject missing(String names) {
        return StubServer.fail("400", "缺少参数：" + names);
    }

    // ---- security

    private int sentToday(String mobile) {
        String entry = sends.get(mobile);
        String today = server.today().toString();
        return entry != null && entry.startsWith(today + ":") ? Integer.parseInt(entry.substring(today.length() + 1)) : 0;
    }

    /** A captcha comes first once a mobile has been sent the data file's number of codes today. */
    private JsonObject needVerifyCode(StubServer.Request r) {
        String mobile = r.param("mobile");
        if (mobile == null || mobile.isEmpty()) {
            return missing("mobile");
        }
        JsonObject reply = StubServer.ok("");
        reply.addProperty("wrapper", sentToday(mobile) >= server.data().get("captchaAfterSends").getAsInt());
        return reply;
    }

    /** Issues a new six-digit code (type "1" by SMS, "2" by a phone call) to a known mobile. */
    private JsonObject getVcode(StubServer.Request r) {
        String mobile = r.param("mobile");
        if (mobile == null || mobile.isEmpty()) {
            return missing("mobile");
        }
        if (userByMobile(mobile) == null) {
            return StubServer.fail("404", "该手机号未注册");
        }
        String code = String.format("%06d", server.randomInt(1000000));
        codes.put(mobile, code);
        sends.put(mobile, server.today() + ":" + (sentToday(mobile) + 1));
        return StubServer.ok("2".equals(r.param("vcodeType")) ? "验证码将通过电话通知到您" : "验证码已发送");
    }

    /** Uses up the issued code when it matches; the mobile then counts as verified. */
    private boolean useCode(String mobile, String code) {
        if (code == null || !code.equals(codes.get(mobile))) {
            return false;
        }
        codes.remove(mobile);
        userByMobile(mobile).addProperty("mobileVerified", true);
        return true;
    }

    private JsonObject verifyVcode(StubServer.Request r) {
        return useCode(r.param("mobile"), r.param("code")) ? StubServer.ok("验证成功") : StubServer.fail("401", "验证码错误");
    }

    /** vertype 1: password; 2: the code issued to the mobile. */
    private JsonObject login(StubServer.Request r) {
        String mobile = r.param("mobile");
        String password = r.param("password");
        if (mobile == null || password == null) {
            return missing("mobile, password");
        }
        JsonObject user = userByMobile(mobile);
        if ("2".equals(r.param("vertype"))) {
            if (user == null || !useCode(mobile, password)) {
                return StubServer.fail("401", "验证码错误");
            }
        } else if (user == null || !password.equals(user.get("password").getAsString())) {
            return StubServer.fail("401", "手机号或密码错误");
        }
        boolean firstLogin = !user.has("loggedIn");
        user.addProperty("loggedIn", true);
        JsonObject reply = StubServer.ok("登录成功");
        reply.addProperty("token", server.openSession(profile(user).get("userid").getAsString()));
        reply.add("user", profile(user).deepCopy());
        reply.addProperty("firstLogin", firstLogin);
        reply.addProperty("loginStatus", 0);
        reply.addProperty("passwordType", user.get("password").getAsString().isEmpty() ? 0 : 1);
        reply.add("limitModules", user.getAsJsonArray("limitModules").deepCopy());
        return reply;
    }

    /** Ends the token's session; an unknown token has nothing to end. */
    private JsonObject logout(StubServer.Request r) {
        if (r.userId() != null) {
            server.closeSession(r.param("token"));
        }
        return StubServer.ok("已退出");
    }

    // ---- member

    private boolean signedToday(JsonObject user) {
        return user.has("signedOn") && user.get("signedOn").getAsString().equals(server.today().toString());
    }

    private JsonObject getInfo(StubServer.Request r) {
        JsonObject user = user(r);
        JsonObject profile = profile(user);
        JsonObject reply = StubServer.ok("");
        reply.add("userHead", profile.get("userhead"));
        reply.add("userName", profile.get("username"));
        reply.add("signature", profile.get("signature"));
        reply.addProperty("signedToday", signedToday(user) ? 1 : 0);
        reply.add("balanceAmount", user.get("balanceAmount"));
        if (user.has("goal")) {
            reply.add("goal", user.get("goal").deepCopy());
        }
        return reply;
    }

    /** Once a day; each sign-in adds the data file's signCoins to the balance. */
    private JsonObject signIn(StubServer.Request r) {
        JsonObject user = user(r);
        if (signedToday(user)) {
            return StubServer.fail("409", "今天已经签到过了");
        }
        int balance = user.get("balanceAmount").getAsInt() + server.data().get("signCoins").getAsInt();
        user.addProperty("balanceAmount", balance);
        user.addProperty("signedOn", server.today().toString());
        JsonObject wrapper = new JsonObject();
        wrapper.addProperty("balanceAmount", balance);
        return StubServer.ok("签到成功", wrapper);
    }

    /** Each flag set to 1 asks for its part; there is no open-time limit. */
    private JsonObject syncInfo(StubServer.Request r) {
        JsonObject user = user(r);
        JsonObject reply = StubServer.ok("");
        if ("1".equals(r.param("limitCode"))) {
            reply.add("limitCode", user.getAsJsonArray("limitModules").deepCopy());
        }
        if ("1".equals(r.param("verified"))) {
            reply.addProperty("verified", user.has("mobileVerified") ? 1 : 0);
        }
        if ("1".equals(r.param("serverTime"))) {
            reply.addProperty("serverTime", server.now());
        }
        if ("1".equals(r.param("spaceSize"))) {
            reply.add("spaceSize", user.get("spaceSize"));
        }
        return reply;
    }

    // ---- version

    /** upgrade "1" when the data file's version is newer than ver; force "1" below its minVer. */
    private JsonObject version(StubServer.Request r) {
        JsonObject app = server.data().getAsJsonObject("app");
        String ver = r.param("ver");
        if (ver == null || !app.get("appId").getAsString().equals(r.param("appId"))) {
            return StubServer.ok("");
        }
        JsonObject detail = new JsonObject();
        detail.addProperty("upgrade", compare(app.get("ver").getAsString(), ver) > 0 ? "1" : "0");
        detail.addProperty("force", compare(app.get("minVer").getAsString(), ver) > 0 ? "1" : "0");
        detail.addProperty("ver", app.get("ver").getAsString());
        detail.addProperty("upexplain", app.get("upexplain").getAsString());
        detail.addProperty("upgradeurl", server.baseUrl() + app.get("file").getAsString());
        JsonObject reply = StubServer.ok("");
        reply.add("upDatail", detail);
        return reply;
    }

    /** Compares dotted versions number by number. */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(number(x, i), number(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
