/*
 * Stand-in for the app's backend: the servers behind ApiService (both), LoginApi and the hosts that
 * @BaseUrl names, which can't be had. A small HTTP server on the JDK's com.sun.net.httpserver:
 * form-encoded or multipart POSTs in, JSON out with the fields the app's response models read
 * (state "1" done, "0" refused with a message, "-1" unknown token). State lives in memory, seeded
 * from one data file (stubs/server/seed.json). Each path has one handler in a map; a request is
 * routed by the last segments of its path, so an endpoint answers under any prefix (/appapi/,
 * /openapi/, ...) and on every host pointed here.
 *
 * Start on its own: java -cp target/classes:<gson jar> server.StubServer [port] [data file]
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    public static final String STATE_OK = "1";
    public static final String STATE_FAIL = "0";
    public static final String STATE_EXPIRED = "-1";

    public static final String DEFAULT_DATA = "stubs/server/seed.json";

    static final Gson GSON = new Gson();

    /** One endpoint: computes its reply from the request and the server's state. */
    public interface Handler {
        JsonObject handle(Request request);
    }

    private static final class Route {
        final boolean needsLogin;
        final Handler handler;

        Route(boolean needsLogin, Handler handler) {
            this.needsLogin = needsLogin;
            this.handler = handler;
        }
    }

    /** A parsed request: form fields (query, urlencoded body or multipart text parts) and files. */
    public static final class Request {
        public final String path;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        String userId;

        Request(String path) {
            this.path = path;
        }

        /** The first value of a field, or null. */
        public String param(String name) {
            List<String> values = params.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        /** Every value of a repeated field. */
        public List<String> params(String name) {
            List<String> values = params.get(name);
            return values == null ? new ArrayList<String>() : values;
        }

        /** The bytes of a multipart part, or null. */
        public byte[] file(String name) {
            return files.get(name);
        }

        /** The user of the session that the request's token names, or null. */
        public String userId() {
            return userId;
        }

        void add(String name, String value) {
            List<String> values = params.get(name);
            if (values == null) {
                values = new ArrayList<>();
                params.put(name, values);
            }
            values.add(value);
        }
    }

    private final Map<String, Route> routes = new HashMap<>();
    /** token → userId; a user holds one session at a time. */
    private final Map<String, String> sessions = new HashMap<>();
    private final List<Request> requests = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final JsonObject data;
    private Clock clock = Clock.systemDefaultZone();
    private HttpServer http;

    final AccountEndpoints account;
    final MediaEndpoints media;
    public final OrderEndpoints orders;
    /** path -> bytes served as they are (downloads and previews). */
    private final Map<String, byte[]> files = new HashMap<>();

    public StubServer() throws IOException {
        this(Paths.get(DEFAULT_DATA));
    }

    public StubServer(Path dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        new QuizEndpoints(this);
        account = new AccountEndpoints(this);
        new HomeEndpoints(this);
        media = new MediaEndpoints(this);
        new WordsEndpoints(this);
        orders = new OrderEndpoints(this);
    }

    /** Adds an endpoint that answers without a session. */
    public void open(String path, Handler handler) {
        routes.put(path, new Route(false, handler));
    }

    /** Serves bytes as they are under a path (found by the path's tail like an endpoint). */
    public synchronized void file(String path, byte[] bytes) {
        files.put(path, bytes);
    }

    /** The content of a finished upload under its file key, or null. */
    public synchronized byte[] uploaded(String fileKey) {
        return media.stored(fileKey);
    }

    /** Adds an endpoint that needs a known token (and a matching userId when one is sent). */
    public void secured(String path, Handler handler) {
        routes.put(path, new Route(true, handler));
    }

    public StubServer start() throws IOException {
        return start(0);
    }

    public StubServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:port/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public synchronized void setClock(Clock clock) {
        this.clock = clock;
    }

    public synchronized long now() {
        return clock.millis();
    }

    public synchronized LocalDate today() {
        return LocalDate.now(clock);
    }

    /** The seed data and everything the endpoints changed in it. */
    public JsonObject data() {
        return data;
    }

    /** The records under name in the data, none when it has no such list. */
    List<JsonObject> all(String name) {
        List<JsonObject> list = new ArrayList<>();
        JsonArray array = data.getAsJsonArray(name);
        if (array != null) {
            for (JsonElement e : array) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /** The first record under name whose key holds value, or null. */
    JsonObject find(String name, String key, String value) {
        for (JsonObject o : all(name)) {
            if (o.has(key) && str(o, key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    /** A record's value under key as text; "" when the record, key or value is missing. */
    static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** The last code issued to a mobile by security/getVcode and not yet used, or null. */
    public synchronized String issuedCode(String mobile) {
        return account.issuedCode(mobile);
    }

    /** The last request that reached an endpoint, or null. */
    public synchronized Request lastRequest(String path) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).path.equals(path)) {
                return requests.get(i);
            }
        }
        return null;
    }

    // ---- sessions

    synchronized String openSession(String userId) {
        sessions.values().remove(userId);
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        sessions.put(token.toString(), userId);
        return token.toString();
    }

    synchronized void closeSession(String token) {
        sessions.remove(token);
    }

    synchronized int randomInt(int bound) {
        return random.nextInt(bound);
    }

    // ---- replies

    public static JsonObject ok(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("state", STATE_OK);
        reply.addProperty("message", message);
        return reply;
    }

    public static JsonObject ok(String message, JsonElement wrapper) {
        JsonObject reply = ok(message);
        reply.add("wrapper", wrapper);
        return reply;
    }

    public static JsonObject fail(String errorCode, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("state", STATE_FAIL);
        reply.addProperty("message", message);
        reply.addProperty("errorCode", errorCode);
        return reply;
    }

    static JsonObject expired() {
        JsonObject reply = new JsonObject();
        reply.addProperty("state", STATE_EXPIRED);
        reply.addProperty("message", "登录已过期，请重新登录");
        reply.addProperty("errorCode", STATE_EXPIRED);
        return reply;
    }

    // ---- HTTP

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String rawPath = exchange.getRequestURI().getPath();
            List<String> segments = new ArrayList<>();
            for (String s : rawPath.split("/")) {
                if (!s.isEmpty()) {
                    segments.add(s);
                }
            }
            // The longest tail of the path that names an endpoint wins, whatever comes before it.
            Route route = null;
            String path = null;
            for (int i = 0; i < segments.size() && route == null; i++) {
                path = String.join("/", segments.subList(i, segments.size()));
                route = routes.get(path);
            }
            if (route == null) {
                byte[] file = null;
                for (int i = 0; i < segments.size() && file == null; i++) {
                    synchronized (this) {
                        file = files.get(String.join("/", segments.subList(i, segments.size())));
                    }
                }
                if (file != null) {
                    exchange.sendResponseHeaders(200, file.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(file);
                    }
                    return;
                }
                send(exchange, 404, fail("404", "no endpoint for " + rawPath));
                return;
            }
            Request request = new Request(path);
            parseForm(exchange.getRequestURI().getRawQuery(), request);
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/")) {
                parseMultipart(body, boundaryOf(type), request);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), request);
            }
            JsonObject reply;
            synchronized (this) {
                requests.add(request);
                request.userId = sessionUser(request);
                if (route.needsLogin && request.userId == null) {
                    reply = expired();
                } else {
                    reply = route.handler.handle(request);
                }
            }
            send(exchange, 200, reply);
        } catch (RuntimeException e) {
            send(exchange, 500, fail("500", String.valueOf(e)));
        }
    }

    /** The session's user when the token is known and the userId sent (if any) is its user. */
    private String sessionUser(Request request) {
        String userId = sessions.get(request.param("token"));
        String sent = request.param("userId");
        if (userId == null || (sent != null && !sent.isEmpty() && !sent.equals(userId))) {
            return null;
        }
        return userId;
    }

    private static void send(HttpExchange exchange, int code, JsonObject reply) throws IOException {
        byte[] bytes = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static void parseForm(String form, Request request) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            request.add(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static String boundaryOf(String contentType) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!m.find()) {
            throw new IllegalArgumentException("multipart without boundary");
        }
        return m.group(1);
    }

    private static final Pattern PART_NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern PART_FILE = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    /** Parts with a file name become files; the others become fields. */
    static void parseMultipart(byte[] body, String boundary, Request request) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delimiter, start);
            int headersEnd = indexOf(body, headerEnd, start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String disposition = "";
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    disposition = line.substring(line.indexOf(':') + 1);
                }
            }
            Matcher name = PART_NAME.matcher(disposition);
            if (name.find()) {
                if (PART_FILE.matcher(disposition).find()) {
                    request.files.put(name.group(1), content);
                } else {
                    request.add(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (data[i + j] != target[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Starts the server on its own: [port (0 = free)] [data file]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path dataFile = Paths.get(args.length > 1 ? args[1] : DEFAULT_DATA);
        StubServer server = new StubServer(dataFile).start(port);
        System.out.println("Stand-in server at " + server.baseUrl());
    }
}
