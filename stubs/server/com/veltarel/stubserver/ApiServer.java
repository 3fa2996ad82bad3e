// Stand-in: a small working replacement of the app's API server for runs and tests on this machine.
// It serves the app's API on 127.0.0.1 from stubs/server/data.json (or -Dstubserver.data=PATH)
// and in-memory state; nothing is canned, every answer is computed from that data and state.
package com.veltarel.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApiServer {
    public static final int DEFAULT_PORT = 8765;
    private static final Map<Integer, ApiServer> RUNNING = new HashMap<>();
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Pattern TOKEN = Pattern.compile("token=\"?([^\",\\s]*)\"?");
    private static final Pattern IMAGE_SIZE = Pattern.compile("w_(\\d+),h_(\\d+)");

    private final HttpServer http;
    private final ExecutorService executor;
    private final int port;
    private final List<Route> routes = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    // In-memory state; replaced as a whole by reset().
    private JsonObject data;
    // Sessions outlive stop(): a server started again on a port still knows the tokens given out
    // before, as a real server keeps them stored. reset() clears them.
    private static final Map<String, Integer> tokens = new HashMap<>();
    private final List<JsonObject> analytics = new ArrayList<>();
    private final List<String> requestLog = new ArrayList<>();
    private int requestCounter;
    private boolean stopped;

    // ---------------------------------------------------------------- lifecycle

    /** Starts a server on 127.0.0.1:port (0 picks a free port), or returns the one already running there. */
    public static synchronized ApiServer start(int port) {
        ApiServer running = RUNNING.get(port);
        if (running != null) return running;
        try {
            ApiServer server = new ApiServer(port);
            RUNNING.put(server.port, server);
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("stub server cannot listen on 127.0.0.1:" + port, e);
        }
    }

    /** Runs the server until the process is stopped. args[0] is the port, 8765 by default. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        final ApiServer server = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Stub API server listening on " + server.baseUrl());
        new CountDownLatch(1).await();
    }

    private ApiServer(int requestedPort) throws IOException {
        Map<String, Integer> sessions = new HashMap<>(tokens);
        reset();
        tokens.putAll(sessions);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0);
        port = http.getAddress().getPort();
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-api-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        defineRoutes();
        http.start();
    }

    public void stop() {
        synchronized (ApiServer.class) {
            if (stopped) return;
            stopped = true;
            RUNNING.values().removeIf(s -> s == this);
        }
        http.stop(0);
        executor.shutdownNow();
    }

    /** Reloads the data file into fresh state: tokens, analytics events and the request log are cleared too. */
    public synchronized void reset() {
        String file = System.getProperty("stubserver.data", "stubs/server/data.json");
        Path path = Paths.get(file);
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(path), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("stub server data file not readable: " + path.toAbsolutePath(), e);
        }
        tokens.clear();
        analytics.clear();
        requestLog.clear();
        requestCounter = 0;
    }

    // ---------------------------------------------------------------- test API

    public int port() {
        return port;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    /** The image template the app formats with (width, height, imageName). */
    public String imageTemplate() {
        return baseUrl() + "/images/w_%d,h_%d/%s";
    }

    public synchronized void setLatestAndroidVersion(String version) {
        data.addProperty("latest_android_version", version);
    }

    public synchronized String latestAndroidVersion() {
        return data.get("latest_android_version").getAsString();
    }

    /**
     * The live record of a user (case-insensitive email), or null: id, email, password, names,
     * role, status, subscription_source, watchlist (series ids), favorites (video ids),
     * playback_positions ({"videoId": seconds}), subscriptions (stored records).
     */
    public synchronized JsonObject user(String email) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(email)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The whole live state (series, home, plans, coupons, users, password_resets...). */
    public synchronized JsonObject data() {
        return data;
    }

    /** Events received so far, in order; each has its fields plus "auth_token" (or null) it came with. */
    public synchronized List<JsonObject> analyticsEvents() {
        return new ArrayList<>(analytics);
    }

    /** "METHOD /path?query" of every request received, in order. */
    public synchronized List<String> requestLog() {
        return new ArrayList<>(requestLog);
    }

    /** Logs a user in without HTTP; returns exactly the body POST /login would answer. */
    public synchronized String loginResponse(String email) {
        JsonObject u = user(email);
        if (u == null) throw new IllegalArgumentException("no such user: " + email);
        return GSON.toJson(userBody(u, newToken(u)));
    }

    public synchronized boolean isTokenValid(String token) {
        return tokens.containsKey(token);
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private interface Handler {
        Reply handle(Req r) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final boolean auth;
        final Handler handler;

        Route(String method, String path, boolean auth, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.auth = auth;
            this.handler = handler;
        }
    }

    private static final class Req {
        String method;
        String path;
        String[] groups;
        Map<String, String> params = new LinkedHashMap<>();
        JsonObject json;
        String token;
        JsonObject user;
        Headers headers;

        String param(String name) {
            String v = params.get(name);
            return v == null ? null : v.trim();
        }

        int intGroup(int i) {
            return Integer.parseInt(groups[i]);
        }
    }

    private static final class Reply {
        final int status;
        final byte[] body;
        final String type;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }
    }

    private static Reply json(int status, JsonElement body) {
        return new Reply(status, GSON.toJson(body).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static Reply ok(JsonElement body) {
        return json(200, body);
    }

    private static Reply error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("errors", message);
        return json(status, o);
    }

    private void route(String method, String path, boolean auth, Handler handler) {
        routes.add(new Route(method, path, auth, handler));
    }

    private void defineRoutes() {
        route("POST", "/login", false, this::login);
        route("DELETE", "/logout/?", true, this::logout);
        route("POST", "/users", false, this::createUser);
        route("POST", "/password_resets", false, this::passwordReset);
        route("GET", "/users/(\\d+)/favorites", true, this::listFavorites);
        route("GET", "/users/(\\d+)/subscriptions", true, this::listSubscriptions);
        route("GET", "/users/(\\d+)/subscriptions/([^/]+)", true, this::customerSubscriptions);
        route("POST", "/users/(\\d+)/subscriptions", true, this::createSubscription);
        route("PUT", "/users/(\\d+)/subscriptions/([^/]+)", true, this::updateSubscription);
        route("GET", "/users/([^/]+)", true, this::getUser);
        route("PUT", "/users/(\\d+)", true, this::updateUser);
        route("PATCH", "/users/(\\d+)", true, this::updateUser);
        route("GET", "/logged_in_apps", true, this::home);
        route("GET", "/series/(\\d+)", true, this::series);
        route("POST", "/search", true, this::search);
        route("GET", "/search", true, this::search);
        route("POST", "/watchlist", true, r -> watchlist(r, true, r.param("series_id")));
        route("DELETE", "/watchlist/(\\d+)", true, r -> watchlist(r, false, r.groups[0]));
        route("POST", "/favorites", true, r -> favorite(r, true, r.param("video_id")));
        route("DELETE", "/favorites/(\\d+)", true, r -> favorite(r, false, r.groups[0]));
        route("POST", "/videos/(\\d+)/update_playback_position", true, this::playbackPosition);
        route("GET", "/subscription/current_plans", false, this::plans);
        route("GET", "/coupons/([^/]+)", false, this::coupon);
        route("POST", "/analytics/log_events", false, this::logEvents);
        route("GET", "/app_version/android", false, r -> ok(obj("version", latestAndroidVersion())));
        route("GET", "/images/(.+)", false, this::image);
        route("GET", "/media/([^/]+)", false, this::media);
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = dispatch(ex);
        } catch (Exception e) {
            reply = error(500, "Server error: " + e);
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.status, head || reply.body.length == 0 ? -1 : reply.body.length);
        if (!head && reply.body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    private Reply dispatch(HttpExchange ex) throws Exception {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        r.path = ex.getRequestURI().getPath();
        r.headers = ex.getRequestHeaders();
        String rawQuery = ex.getRequestURI().getRawQuery();
        parseForm(rawQuery, r.params);
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.ROOT);
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (!text.isEmpty()) {
            if (contentType.contains("json") || text.startsWith("{")) {
                try {
                    JsonElement parsed = JsonParser.parseString(text);
                    if (parsed.isJsonObject()) r.json = parsed.getAsJsonObject();
                } catch (RuntimeException e) {
                    return error(400, "Malformed JSON body");
                }
            } else {
                parseForm(text, r.params);
            }
        }
        r.token = tokenOf(ex.getRequestHeaders().getFirst("Authorization"));
        String method = "HEAD".equals(r.method) ? "GET" : r.method;
        boolean binary = r.path.startsWith("/images/") || r.path.startsWith("/media/");
        synchronized (this) {
            requestLog.add(r.method + " " + r.path + (rawQuery == null ? "" : "?" + rawQuery));
        }
        for (Route route : routes) {
            Matcher m = route.path.matcher(r.path);
            if (!route.method.equals(method) || !m.matches()) continue;
            r.groups = new String[m.groupCount()];
            for (int i = 0; i < r.groups.length; i++) r.groups[i] = m.group(i + 1);
            if (binary) return route.handler.handle(r);
            synchronized (this) {
                if (route.auth) {
                    Integer id = r.token == null ? null : tokens.get(r.token);
                    r.user = id == null ? null : userById(id);
                    if (r.user == null) return error(401, "Not authorized: missing or invalid token");
                    if (route.path.pattern().startsWith("/users/(\\d+)") && r.user.get("id").getAsInt() != r.intGroup(0)) {
                        return error(403, "Not allowed for another user");
                    }
                }
                return route.handler.handle(r);
            }
        }
        return error(404, "Not found: " + r.method + " " + r.path);
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String tokenOf(String header) {
        if (header == null) return null;
        Matcher m = TOKEN.matcher(header);
        return m.find() && !m.group(1).isEmpty() ? m.group(1) : null;
    }

    // ---------------------------------------------------------------- JSON helpers

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], toJson(kv[i + 1]));
        return o;
    }

    private static JsonElement toJson(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return new JsonPrimitive(v.toString());
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static boolean containsInt(JsonArray a, int v) {
        for (JsonElement e : a) if (e.getAsInt() == v) return true;
        return false;
    }

    private static void removeInt(JsonArray a, int v) {
        for (int i = a.size() - 1; i >= 0; i--) if (a.get(i).getAsInt() == v) a.remove(i);
    }

    private static Integer parseIntOrNull(String s) {
        try {
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    private static long nowSeconds() {
        return Instant.now().getEpochSecond();
    }

    // ---------------------------------------------------------------- data look-ups

    /** The element of the array whose "id" equals id (compared as text), or null. */
    private static JsonObject byId(JsonArray array, Object id) {
        for (JsonElement e : array) if (e.getAsJsonObject().get("id").getAsString().equals(String.valueOf(id))) return e.getAsJsonObject();
        return null;
    }

    private JsonObject userById(int id) {
        return byId(data.getAsJsonArray("users"), id);
    }

    private JsonArray allSeries() {
        return data.getAsJsonArray("series");
    }

    private JsonObject seriesById(int id) {
        return byId(allSeries(), id);
    }

    /** The series holding the video, or null. */
    private JsonObject seriesOfVideo(int videoId) {
        for (JsonElement s : allSeries()) if (byId(s.getAsJsonObject().getAsJsonArray("videos"), videoId) != null) return s.getAsJsonObject();
        return null;
    }

    private JsonObject videoById(int videoId) {
        JsonObject s = seriesOfVideo(videoId);
        return s == null ? null : byId(s.getAsJsonArray("videos"), videoId);
    }

    private JsonObject findIn(String array, String id) {
        return byId(data.getAsJsonArray(array), id);
    }

    private String newToken(JsonObject user) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        tokens.put(sb.toString(), user.get("id").getAsInt());
        return sb.toString();
    }

    // ---------------------------------------------------------------- renderings

    private String absolute(String relative) {
        return relative.startsWith("http") ? relative : baseUrl() + (relative.startsWith("/") ? "" : "/") + relative;
    }

    private String imageUrl(String name, int w, int h) {
        return String.format(imageTemplate(), w, h, name);
    }

    /** user_info as the app stores it in user_info.json, plus subscription_source at the top level. */
    private JsonObject userBody(JsonObject u, String token) {
        boolean customer = u.getAsJsonArray("subscriptions").size() > 0;
        JsonObject info = obj("id", u.get("id"), "email", u.get("email"), "username", u.get("email"),
                "first_name", u.get("first_name"), "last_name", u.get("last_name"), "auth_token", token,
                "role", u.get("role"), "status", u.get("status"), "subscription_source", u.get("subscription_source"),
                "subscriber_account_id", customer ? "cus_" + u.get("id").getAsInt() : null,
                "created_at", u.get("created_at"), "updated_at", u.has("updated_at") ? u.get("updated_at") : u.get("created_at"));
        return obj("user_info", info, "subscription_source", u.get("subscription_source"));
    }

    /** A series as the app's parseJsonSingleSeries reads it; withImageName puts the poster name in imageUrl. */
    private JsonObject seriesJson(JsonObject s, JsonObject user, boolean withImageName) {
        int id = s.get("id").getAsInt();
        JsonObject images = s.getAsJsonObject("images");
        String poster = images.get("poster").getAsString();
        boolean hasFavorite = false;
        for (JsonElement v : s.getAsJsonArray("videos")) {
            hasFavorite |= containsInt(user.getAsJsonArray("favorites"), v.getAsJsonObject().get("id").getAsInt());
        }
        JsonObject o = obj("id", id, "name", s.get("name"), "displayName", s.get("name"),
                "description", s.get("description"), "popularity", s.get("popularity"),
                "episodeCount", String.valueOf(s.getAsJsonArray("videos").size()), "asset_type", "series",
                "created_at", s.get("created_at"), "updated_at", s.get("created_at"),
                "has_watchlist_items", containsInt(user.getAsJsonArray("watchlist"), id),
                "has_favorites", hasFavorite, "has_playlist_items", false,
                "images", obj("medium", imageUrl(poster, 300, 450),
                        "logo", imageUrl(images.get("logo").getAsString(), 400, 120),
                        "hero", imageUrl(images.get("hero").getAsString(), 1280, 720)));
        if (withImageName) o.addProperty("imageUrl", poster);
        return o;
    }

    /** A video as parseJsonSingleVideo reads it, with this user's favourite flag and playback position. */
    private JsonObject videoJson(JsonObject v, JsonObject series, JsonObject user) {
        int id = v.get("id").getAsInt();
        JsonArray streams = new JsonArray();
        String best = "";
        int bestHeight = -1;
        for (JsonElement e : v.getAsJsonArray("streams")) {
            JsonObject st = e.getAsJsonObject().deepCopy();
            String link = absolute(st.get("link_secure").getAsString());
            st.addProperty("link_secure", link);
            streams.add(st);
            if (st.has("height") && st.get("height").getAsInt() > bestHeight) {
                bestHeight = st.get("height").getAsInt();
                best = link;
            }
        }
        JsonElement position = user.getAsJsonObject("playback_positions").get(String.valueOf(id));
        String image = v.get("image").getAsString();
        return obj("id", id, "name", v.get("name"), "description", v.get("description"),
                "image_url", imageUrl(image, 640, 360), "featured_background", imageUrl(image, 1280, 720),
                "length", v.get("length"), "duration", v.get("length"), "published_at", v.get("published_at"),
                "downloadable", v.get("downloadable"), "has_favorites", containsInt(user.getAsJsonArray("favorites"), id),
                "playback_position", position == null ? 0 : position.getAsLong(),
                "series_id", series.get("id"), "series_name", series.get("name"),
                "stream", best, "streams", streams);
    }

    private JsonObject subscriptionJson(JsonObject u, JsonObject sub) {
        String customer = "cus_" + u.get("id").getAsInt();
        String id = sub.get("id").getAsString();
        JsonObject plan = findIn("plans", sub.get("plan_id").getAsString());
        String couponId = str(sub, "coupon");
        JsonObject coupon = couponId == null ? null : findIn("coupons", couponId);
        JsonObject discount = coupon == null ? null : obj("object", "discount", "subscription", id,
                "customer", customer, "start", sub.get("start"), "end", null, "coupon", coupon.deepCopy());
        return obj("id", id, "object", "subscription", "plan", plan == null ? null : plan.deepCopy(),
                "status", sub.get("status"), "customer", customer, "start", sub.get("start"),
                "cancel_at_period_end", sub.get("cancel_at_period_end"),
                "current_period_start", sub.get("current_period_start"), "current_period_end", sub.get("current_period_end"),
                "trial_start", sub.get("trial_start"), "trial_end", sub.get("trial_end"),
                "ended_at", null, "canceled_at", null, "quantity", 1, "application_fee_percent", null,
                "discount", discount, "tax_percent", null);
    }

    private Reply couponError(String code) {
        String message = "No such coupon: '" + code + "'";
        JsonObject stripeBody = obj("error", obj("message", message, "param", "coupon", "type", "invalid_request_error"));
        return json(422, obj("errors", obj("message", message, "http_status", 404,
                "http_body", GSON.toJson(stripeBody), "request_id", "req_stub_" + (++requestCounter), "param", "coupon")));
    }

    // ---------------------------------------------------------------- account endpoints

    private Reply login(Req r) {
        JsonObject u = isBlank(r.param("email")) ? null : user(r.param("email"));
        if (u == null || !u.get("password").getAsString().equals(r.params.get("password"))) {
            return error(422, "Invalid email or password");
        }
        u.addProperty("last_login_at", now());
        return ok(userBody(u, newToken(u)));
    }

    private Reply logout(Req r) {
        tokens.remove(r.token);
        r.user.addProperty("last_logout_at", now());
        return ok(obj("message", "Logged out"));
    }

    private Reply createUser(Req r) {
        String email = r.param("user[email]");
        String password = r.params.get("user[password]");
        String confirmation = r.params.get("user[password_confirmation]");
        if (isBlank(email) || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return error(422, "Email is invalid");
        if (user(email) != null) return error(422, "Email has already been taken");
        if (isBlank(password)) return error(422, "Password can't be blank");
        if (confirmation != null && !confirmation.equals(password)) {
            return error(422, "Password confirmation doesn't match Password");
        }
        int id = 0;
        for (JsonElement e : data.getAsJsonArray("users")) id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
        String source = r.param("user[subscription_source]");
        JsonObject u = obj("id", id + 1, "email", email, "password", password,
                "first_name", r.param("user[first_name]") == null ? "" : r.param("user[first_name]"),
                "last_name", r.param("user[last_name]") == null ? "" : r.param("user[last_name]"),
                "role", "user", "status", "inactive", "subscription_source", isBlank(source) ? null : source,
                "created_at", now(), "watchlist", new JsonArray(), "favorites", new JsonArray(),
                "playback_positions", new JsonObject(), "subscriptions", new JsonArray());
        data.getAsJsonArray("users").add(u);
        return json(201, userBody(u, newToken(u)));
    }

    private Reply getUser(Req r) {
        String key = r.groups[0];
        JsonObject u = key.matches("\\d+") ? userById(Integer.parseInt(key)) : user(key);
        if (u == null) return error(404, "User not found");
        if (u != r.user) return error(403, "Not allowed to read another user");
        return ok(userBody(u, r.token));
    }

    private Reply updateUser(Req r) {
        JsonObject u = r.user;
        String email = r.param("user[email]");
        String password = r.params.get("user[password]");
        String confirmation = r.params.get("user[password_confirmation]");
        if (email != null) {
            JsonObject other = user(email);
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return error(422, "Email is invalid");
            if (other != null && other != u) return error(422, "Email has already been taken");
        }
        if (password != null && (isBlank(password) || (confirmation != null && !confirmation.equals(password)))) {
            return error(422, isBlank(password) ? "Password can't be blank" : "Password confirmation doesn't match Password");
        }
        if (r.param("user[first_name]") != null) u.addProperty("first_name", r.param("user[first_name]"));
        if (r.param("user[last_name]") != null) u.addProperty("last_name", r.param("user[last_name]"));
        if (email != null) u.addProperty("email", email);
        if (password != null) u.addProperty("password", password);
        u.addProperty("updated_at", now());
        return ok(userBody(u, r.token));
    }

    private Reply passwordReset(Req r) {
        JsonObject u = isBlank(r.param("email")) ? null : user(r.param("email"));
        if (u == null) return error(422, "Email not found");
        if (!data.has("password_resets")) data.add("password_resets", new JsonArray());
        data.getAsJsonArray("password_resets").add(obj("email", u.get("email"), "requested_at", now()));
        return ok(obj("message", "Password reset instructions have been sent to " + u.get("email").getAsString()));
    }

    // ---------------------------------------------------------------- catalogue endpoints

    private JsonArray seriesArray(List<JsonObject> list, JsonObject user) {
        JsonArray a = new JsonArray();
        for (JsonObject s : list) a.add(seriesJson(s, user, true));
        return a;
    }

    private List<JsonObject> seriesWithLabel(String label) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : allSeries()) if (e.getAsJsonObject().getAsJsonArray("labels").contains(new JsonPrimitive(label))) list.add(e.getAsJsonObject());
        return list;
    }

    private List<JsonObject> seriesOfIds(JsonArray ids) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement id : ids) {
            JsonObject s = seriesById(id.getAsInt());
            if (s != null) list.add(s);
        }
        return list;
    }

    private static String latestEpisode(JsonObject s) {
        String latest = "";
        for (JsonElement v : s.getAsJsonArray("videos")) {
            String p = v.getAsJsonObject().get("published_at").getAsString();
            latest = p.compareTo(latest) > 0 ? p : latest;
        }
        return latest;
    }

    private Reply home(Req r) {
        JsonObject home = data.getAsJsonObject("home");
        JsonObject u = r.user;
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : allSeries()) all.add(e.getAsJsonObject());
        JsonArray featured = new JsonArray();
        int featuredId = home.get("featured_video_id").getAsInt();
        JsonObject fv = videoById(featuredId);
        if (fv != null) featured.add(videoJson(fv, seriesOfVideo(featuredId), u));
        List<JsonObject> popular = new ArrayList<>(all);
        popular.sort((a, b) -> b.get("popularity").getAsInt() - a.get("popularity").getAsInt());
        List<JsonObject> newest = new ArrayList<>(all);
        newest.sort((a, b) -> latestEpisode(b).compareTo(latestEpisode(a)));
        JsonArray ribbons = new JsonArray();
        for (JsonElement e : home.getAsJsonArray("dynamic_ribbons")) {
            JsonObject rib = e.getAsJsonObject();
            List<JsonObject> list = rib.has("label") ? seriesWithLabel(rib.get("label").getAsString())
                    : seriesOfIds(rib.getAsJsonArray("series"));
            ribbons.add(obj("title", rib.get("title"), "display", rib.get("display"), "series", seriesArray(list, u)));
        }
        return ok(obj("featured_video", featured,
                "watchlist", seriesArray(seriesOfIds(u.getAsJsonArray("watchlist")), u),
                "popular_series", seriesArray(popular.subList(0, Math.min(popular.size(), home.get("popular_count").getAsInt())), u),
                "dynamic_ribbons", ribbons,
                "new_episodes", seriesArray(newest.subList(0, Math.min(newest.size(), home.get("new_episodes_count").getAsInt())), u),
                "series_by_label", seriesArray(seriesWithLabel(home.get("series_by_label").getAsString()), u)));
    }

    private Reply series(Req r) {
        JsonObject s = seriesById(r.intGroup(0));
        if (s == null) return error(404, "Series not found");
        JsonObject o = seriesJson(s, r.user, true);
        JsonArray videos = new JsonArray();
        for (JsonElement v : s.getAsJsonArray("videos")) videos.add(videoJson(v.getAsJsonObject(), s, r.user));
        o.add("videos", videos);
        return ok(o);
    }

    private Reply search(Req r) {
        String query = r.param("query");
        JsonArray result = new JsonArray();
        if (!isBlank(query)) {
            String q = query.toLowerCase(Locale.ROOT);
            for (JsonElement e : allSeries()) {
                if (e.getAsJsonObject().get("name").getAsString().toLowerCase(Locale.ROOT).contains(q)) {
                    result.add(seriesJson(e.getAsJsonObject(), r.user, false));
                }
            }
        }
        return ok(result);
    }

    private Reply watchlist(Req r, boolean add, String seriesId) {
        Integer id = parseIntOrNull(seriesId);
        if (id == null) return error(422, "series_id is required");
        if (seriesById(id) == null) return error(404, "Series not found");
        JsonArray list = r.user.getAsJsonArray("watchlist");
        removeInt(list, id);
        if (add) list.add(id);
        return ok(obj("series_id", id, "in_watchlist", add, "watchlist", list.deepCopy()));
    }

    private Reply favorite(Req r, boolean add, String videoId) {
        Integer id = parseIntOrNull(videoId);
        if (id == null) return error(422, "video_id is required");
        if (videoById(id) == null) return error(404, "Video not found");
        JsonArray list = r.user.getAsJsonArray("favorites");
        removeInt(list, id);
        if (add) list.add(id);
        return ok(obj("video_id", id, "is_favorite", add, "favorites", list.deepCopy()));
    }

    private Reply listFavorites(Req r) {
        JsonArray a = new JsonArray();
        for (JsonElement id : r.user.getAsJsonArray("favorites")) {
            JsonObject v = videoById(id.getAsInt());
            if (v != null) a.add(videoJson(v, seriesOfVideo(id.getAsInt()), r.user));
        }
        return ok(a);
    }

    private Reply playbackPosition(Req r) {
        int id = r.intGroup(0);
        if (videoById(id) == null) return error(404, "Video not found");
        String value = r.param("value");
        long position;
        try {
            position = Long.parseLong(value);
        } catch (NumberFormatException | NullPointerException e) {
            return error(422, "value must be a whole number of seconds");
        }
        if (position < 0) return error(422, "value must not be negative");
        r.user.getAsJsonObject("playback_positions").addProperty(String.valueOf(id), position);
        return ok(obj("video_id", id, "playback_position", position));
    }

    // ---------------------------------------------------------------- subscription endpoints

    private Reply plans(Req r) {
        return ok(obj("plans", data.getAsJsonArray("plans").deepCopy()));
    }

    private Reply coupon(Req r) {
        JsonObject c = findIn("coupons", r.groups[0]);
        return c == null ? couponError(r.groups[0]) : ok(obj("coupon_info", c.deepCopy()));
    }

    private Reply listSubscriptions(Req r) {
        JsonArray a = new JsonArray();
        for (JsonElement s : r.user.getAsJsonArray("subscriptions")) a.add(subscriptionJson(r.user, s.getAsJsonObject()));
        return ok(a);
    }

    /** The customer object with subscriptions.data; a matching subscription id narrows data to it. */
    private Reply customerSubscriptions(Req r) {
        JsonArray all = new JsonArray();
        JsonArray matching = new JsonArray();
        for (JsonElement s : r.user.getAsJsonArray("subscriptions")) {
            JsonObject rendered = subscriptionJson(r.user, s.getAsJsonObject());
            all.add(rendered);
            if (rendered.get("id").getAsString().equals(r.groups[1])) matching.add(rendered);
        }
        JsonArray list = matching.size() > 0 ? matching : all;
        return ok(obj("id", "cus_" + r.user.get("id").getAsInt(), "object", "customer", "email", r.user.get("email"),
                "subscriptions", obj("object", "list", "data", list, "total_count", list.size(), "has_more", false)));
    }

    /** Form fields (plain or subscription[...]) overlaid by the JSON body's "subscription" object (or its root). */
    private static Map<String, String> subscriptionParams(Req r) {
        Map<String, String> p = new HashMap<>();
        for (Map.Entry<String, String> e : r.params.entrySet()) p.put(e.getKey().replaceFirst("^subscription\\[(.*)]$", "$1"), e.getValue());
        JsonObject j = r.json == null ? new JsonObject() : r.json.has("subscription") ? r.json.getAsJsonObject("subscription") : r.json;
        for (Map.Entry<String, JsonElement> e : j.entrySet()) p.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
        return p;
    }

    /** Validates plan_id, payment_token and an optional coupon_code; returns an error reply or null. */
    private Reply checkPayment(String planId, String paymentToken, String couponCode) {
        if (isBlank(planId)) return error(422, "plan_id can't be blank");
        if (findIn("plans", planId) == null) return error(422, "No such plan: " + planId);
        if (isBlank(paymentToken)) return error(422, "payment_token can't be blank");
        if (!isBlank(couponCode)) {
            JsonObject c = findIn("coupons", couponCode);
            if (c == null || !c.get("valid").getAsBoolean()) return couponError(couponCode);
        }
        return null;
    }

    private Reply createSubscription(Req r) {
        Map<String, String> p = subscriptionParams(r);
        String planId = p.get("plan_id");
        String coupon = p.get("coupon_code");
        Reply invalid = checkPayment(planId, p.get("payment_token"), coupon);
        if (invalid != null) return invalid;
        JsonObject u = r.user;
        for (JsonElement s : u.getAsJsonArray("subscriptions")) {
            String status = s.getAsJsonObject().get("status").getAsString();
            if (status.equals("active") || status.equals("trialing")) {
                return error(422, "User already has an active subscription");
            }
        }
        JsonObject plan = findIn("plans", planId);
        int trialDays = plan.has("trial_period_days") ? plan.get("trial_period_days").getAsInt() : 0;
        long start = nowSeconds();
        long periodEnd = trialDays > 0 ? start + trialDays * 86400L
                : start + plan.get("interval_count").getAsInt() * ("year".equals(str(plan, "interval")) ? 365L : 30L) * 86400L;
        String status = trialDays > 0 ? "trialing" : "active";
        JsonObject sub = obj("id", "sub_" + u.get("id").getAsInt() + "_" + (u.getAsJsonArray("subscriptions").size() + 1),
                "plan_id", planId, "status", status, "coupon", isBlank(coupon) ? null : coupon, "cancel_at_period_end", false,
                "start", start, "current_period_start", start, "current_period_end", periodEnd,
                "trial_start", trialDays > 0 ? start : null, "trial_end", trialDays > 0 ? periodEnd : null,
                "payment_token", p.get("payment_token"));
        u.getAsJsonArray("subscriptions").add(sub);
        u.addProperty("role", "subscriber");
        u.addProperty("status", status);
        u.addProperty("subscription_source", isBlank(p.get("subscription_source")) ? "android" : p.get("subscription_source"));
        if (!isBlank(p.get("first_name"))) u.addProperty("first_name", p.get("first_name"));
        if (!isBlank(p.get("last_name"))) u.addProperty("last_name", p.get("last_name"));
        return ok(subscriptionJson(u, sub));
    }

    private Reply updateSubscription(Req r) {
        JsonObject sub = null;
        for (JsonElement s : r.user.getAsJsonArray("subscriptions")) {
            if (s.getAsJsonObject().get("id").getAsString().equals(r.groups[1])) sub = s.getAsJsonObject();
        }
        if (sub == null) return error(404, "Subscription not found");
        Map<String, String> p = subscriptionParams(r);
        String planId = p.get("plan_id");
        String coupon = p.get("coupon_code");
        Reply invalid = checkPayment(planId, p.get("payment_token"), coupon);
        if (invalid != null) return invalid;
        sub.addProperty("plan_id", planId);
        sub.addProperty("payment_token", p.get("payment_token"));
        if (!isBlank(coupon)) sub.addProperty("coupon", coupon);
        return ok(subscriptionJson(r.user, sub));
    }

    // ---------------------------------------------------------------- analytics

    private Reply logEvents(Req r) {
        String events = r.params.get("events");
        JsonElement parsed;
        try {
            parsed = events == null ? null : JsonParser.parseString(events);
        } catch (RuntimeException e) {
            parsed = null;
        }
        if (parsed == null || !parsed.isJsonArray()) return error(422, "events must be a JSON array");
        int count = 0;
        for (JsonElement e : parsed.getAsJsonArray()) {
            if (e.isJsonObject()) {
                JsonObject event = e.getAsJsonObject().deepCopy();
                event.add("auth_token", toJson(r.token));
                analytics.add(event);
                count++;
            }
        }
        return ok(obj("received", count));
    }

    // ---------------------------------------------------------------- binary endpoints

    private Reply image(Req r) throws IOException {
        String rest = r.groups[0];
        int slash = rest.lastIndexOf('/');
        String name = rest.substring(slash + 1);
        int w = 320;
        int h = 180;
        Matcher m = IMAGE_SIZE.matcher(slash < 0 ? "" : rest.substring(0, slash));
        if (m.find()) {
            w = Integer.parseInt(m.group(1));
            h = Integer.parseInt(m.group(2));
        }
        if (name.isEmpty()) return error(404, "Image name missing");
        return new Reply(200, Assets.png(name, w, h), "image/png");
    }

    private Reply media(Req r) {
        String name = r.groups[0];
        boolean known = false;
        synchronized (this) {
            for (JsonElement s : allSeries()) {
                for (JsonElement v : s.getAsJsonObject().getAsJsonArray("videos")) {
                    for (JsonElement st : v.getAsJsonObject().getAsJsonArray("streams")) {
                        known |= st.getAsJsonObject().get("link_secure").getAsString().endsWith("/media/" + name);
                    }
                }
            }
        }
        if (!known) return error(404, "Media not found");
        byte[] bytes = Assets.media(name);
        String range = r.headers.getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range);
        if (m == null || !m.find() || (m.group(1).isEmpty() && m.group(2).isEmpty())) {
            Reply full = new Reply(200, bytes, Assets.mediaType(name));
            full.headers.put("Accept-Ranges", "bytes");
            return full;
        }
        int len = bytes.length;
        int from;
        int to;
        if (m.group(1).isEmpty()) {
            from = Math.max(0, len - Integer.parseInt(m.group(2)));
            to = len - 1;
        } else {
            from = Integer.parseInt(m.group(1));
            to = m.group(2).isEmpty() ? len - 1 : Math.min(len - 1, Integer.parseInt(m.group(2)));
        }
        if (from >= len || from > to) {
            Reply bad = new Reply(416, new byte[0], Assets.mediaType(name));
            bad.headers.put("Content-Range", "bytes */" + len);
            return bad;
        }
        byte[] part = new byte[to - from + 1];
        System.arraycopy(bytes, from, part, 0, part.length);
        Reply partial = new Reply(206, part, Assets.mediaType(name));
        partial.headers.put("Accept-Ranges", "bytes");
        partial.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + len);
        return partial;
    }
}
