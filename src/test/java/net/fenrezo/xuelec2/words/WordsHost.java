/*
 * Opens a StubServer session for the tests: it initialises AppContext and AppSharedPreferences,
 * starts the server, points AppHost at it and logs in the seed user. It then installs a params
 * provider on the shared HttpEngine, so the app's own requests carry userId 10001 and the token.
 * post sends further form requests straight to the server outside the app, user() reads the first
 * user in the server's data, and stop undoes the setup.
 */
package net.fenrezo.xuelec2.words;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import net.fenrezo.android.common.config2.AppSharedPreferences;
import net.fenrezo.android.core.http.HttpEngine;
import net.fenrezo.android.core.http.RequestParam;
import net.fenrezo.android.core.ui.AppContext;
import net.fenrezo.xuelec2.AppHost;

import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** Starts the stand-in server, signs the seed user in and sends its session with every request. */
final class WordsHost {

    final StubServer server;
    private final String token;

    WordsHost() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        AppSharedPreferences.init(RuntimeEnvironment.getApplication());
        server = new StubServer().start();
        AppHost.pointAt(server);
        // The login goes through post while the final token field is still unassigned, so post
        // reads it as null and sends no session prefix.
        token = post("appapi/security/login", "mobile", "13800000001", "password", "xl123456", "sourceType", "1", "vertype", "1")
                .get("token").getAsString();
        // HttpEngine is a singleton, so this provider stays in force for every later request until
        // stop clears it.
        HttpEngine.getInstance().setParamsProvider(() -> Arrays.asList(new RequestParam("userId", "10001"), new RequestParam("token", token)));
    }

    /** A request of the user's own, outside the app (to set up what it has practised). */
    JsonObject post(String path, String... pairs) throws Exception {
        // Builds a urlencoded body, with the session first once a token exists. For pairs ("name",
        // "a b"), it gives userId=10001&token=T&name=a+b. The pairs must come in twos; an odd
        // count reads past the end of the array.
        StringBuilder form = new StringBuilder(token == null ? "" : "userId=10001&token=" + token);
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(form.length() == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
        }
        HttpRequest request = HttpRequest.newBuilder(URI.create(server.baseUrl() + path))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form.toString())).build();
        String body = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
        return JsonParser.parseString(body).getAsJsonObject();
    }

    JsonObject user() {
        return server.data().getAsJsonArray("users").get(0).getAsJsonObject();
    }

    void stop() {
        // Clearing the provider before stopping keeps this test's token from being sent with a
        // later test's requests.
        HttpEngine.getInstance().setParamsProvider(null);
        AppHost.reset();
        server.stop();
    }
}
