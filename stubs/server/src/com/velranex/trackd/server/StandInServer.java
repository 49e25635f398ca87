// Stand-in for the app's server, written for development and tests: it is NOT the real server.
package com.velranex.trackd.server;

import java.io.ByteArrayOutputStream;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A small working replacement for the app's back-end server, which cannot be had. It serves every
 * endpoint the app calls (as JSON POSTs under {@link Routes#API_PREFIX}), the upload endpoints of
 * the app's sync service, a file upload route and the GET of stored files, all computed from data
 * kept in memory and seeded from {@code stubs/server/seed.json}. It binds 127.0.0.1 only.
 *
 * <p>Start it with {@link #start(int)}, point the app's API base at {@link #baseUrl()} and its
 * file base at {@link #filesUrl()}.
 */
public final class StandInServer {

    /** One endpoint: computes the reply object from the call. */
    interface Endpoint {
        JSONObject handle(Call c) throws Exception;
    }

    /** A request as the endpoints see it: the JSON body, the caller and the store. */
    static final class Call {
        final JSONObject body;
        final JSONObject user;
        final Store store;
        final StandInServer server;

        Call(JSONObject body, JSONObject user, Store store, StandInServer server) {
            this.body = body;
            this.user = user;
            this.store = store;
            this.server = server;
        }

        /** A text field of the body ("" when absent). */
        String s(String key) {
            return body.optString(key).equals("null") ? "" : body.optString(key);
        }

        /** The caller's user id. */
        String me() {
            return user.optString("_id");
        }

        /** A success reply with the given extra keys. */
        JSONObject ok(Object... kv) throws JSONException {
            JSONObject o = Json.obj(kv);
            o.put("status", "1");
            return o;
        }

        /** A failure reply: status "0" with the text under both "msg" and "message". */
        JSONObject fail(String text, Object... kv) throws JSONException {
            JSONObject o = Json.obj(kv);
            o.put("status", "0");
            o.put("msg", text);
            o.put("message", text);
            return o;
        }
    }

    /** The path of every API call received, in order (the start command prints it). */
    public final List<String> requestLog = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Endpoint> routes = new HashMap<>();
    private final Set<String> open = new HashSet<>();
    private final Store store;
    private final HttpServer http;
    private final ExecutorService pool;

    private StandInServer(int port, String seedText) throws IOException, JSONException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        store = new Store(seedText, "http://127.0.0.1:" + http.getAddress().getPort() + Routes.FILES_PREFIX);
        AuthApi.register(routes);
        ReportApi.register(routes);
        IssueApi.register(routes);
        MessageApi.register(routes);
        SyncApi.register(routes);
        routes.put(Routes.PUSHES, c -> c.ok("pushes", Json.arr(c.store.takePushes(c.me()))));
        for (String name : new String[] {"LoginLink", "loginppzlink", "RegisterLink", "ForgotPinLink"}) {
            open.add(link(name));
        }
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext(Routes.API_PREFIX, this::serveApi);
        http.createContext(Routes.FILES_PREFIX, this::serveFile);
        http.start();
    }

    /** Starts on a port (0 = any free port) with the seed file found from the working folder. */
    public static StandInServer start(int port) {
        return start(port, findSeed());
    }

    /** Starts on a port (0 = any free port) with the given seed file. */
    public static StandInServer start(int port, Path seed) {
        try {
            return new StandInServer(port, new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("stand-in server could not start: " + e, e);
        }
    }

    /**
     * The seed: the system property "standin.seed" when set, otherwise stubs/server/seed.json in
     * the working folder or one of its parents.
     */
    static Path findSeed() {
        String prop = System.getProperty("standin.seed");
        if (prop != null && !prop.isEmpty()) {
            return Paths.get(prop);
        }
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path p = dir.resolve("stubs/server/seed.json");
            if (Files.isRegularFile(p)) {
                return p;
            }
        }
        throw new IllegalStateException("stubs/server/seed.json not found from " + Paths.get("").toAbsolutePath());
    }

    /** The port the server listens on. */
    public int port() {
        return http.getAddress().getPort();
    }

    /** The API base: link paths are appended to it ({@code baseUrl() + "login"}). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + Routes.API_PREFIX;
    }

    /** The files base: {@code filesUrl() + name} serves a stored file. */
    public String filesUrl() {
        return "http://127.0.0.1:" + port() + Routes.FILES_PREFIX;
    }

    /** Stops the server and its threads. */
    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Logs a user in without the app (for tests): the api key for a phone number or e-mail. */
    public String loginKey(String username) {
        synchronized (store) {
            JSONObject u = AuthApi.findUser(store, username, "");
            return u == null ? null : store.newKey(u.optString("_id"));
        }
    }

    /** Takes the push data messages queued for a user id (for the stand-in push delivery). */
    public List<JSONObject> takePushes(String userId) {
        synchronized (store) {
            return store.takePushes(userId);
        }
    }

    /** The mails the server "sent" (new PINs), each {to, subject, text}. */
    public List<JSONObject> sentMail() {
        synchronized (store) {
            return new ArrayList<>(store.mail);
        }
    }

    /** The path of a Global link name; fails fast on a name that is not in {@link Routes#LINKS}. */
    static String link(String name) {
        String p = Routes.LINKS.get(name);
        if (p == null) {
            throw new IllegalArgumentException("no route for link " + name);
        }
        return p;
    }

    // ----------------------------------------------------------------------------- HTTP

    /** Serves one JSON endpoint: reads the body, checks the api key and runs the endpoint. */
    private void serveApi(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(Routes.API_PREFIX.length());
            if (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            requestLog.add(path);
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            byte[] raw = readAll(ex.getRequestBody());
            if (path.equals(Routes.FILE_UPLOAD)) {
                synchronized (store) {
                    Uploads.serve(ex, raw, query, store, this);
                }
                return;
            }
            Endpoint e = routes.get(path);
            if (e == null) {
                send(ex, 404, Json.obj("status", "0", "msg", "No such endpoint: " + path));
                return;
            }
            if (!ex.getRequestMethod().equals("POST")) {
                send(ex, 405, Json.obj("status", "0", "msg", "POST a JSON body"));
                return;
            }
            JSONObject body;
            try {
                body = parseBody(new String(raw, StandardCharsets.UTF_8), query);
            } catch (JSONException bad) {
                send(ex, 400, Json.obj("status", "0", "msg", "Invalid Params", "message", "Invalid Params"));
                return;
            }
            synchronized (store) {
                JSONObject user = null;
                if (!open.contains(path)) {
                    user = store.get("users", store.apiKeys.get(body.optString("apiKey")));
                    if (user == null) {
                        send(ex, 401, Json.obj("status", "0", "error", "Unauthorized credentials"));
                        return;
                    }
                }
                send(ex, 200, e.handle(new Call(body, user, store, this)));
            }
        } catch (Exception err) {
            try {
                send(ex, 500, Json.obj("status", "0", "msg", "Server error: " + err));
            } catch (JSONException ignored) {
                ex.sendResponseHeaders(500, -1);
            }
        } finally {
            ex.close();
        }
    }

    /** Serves a stored file by GET (HEAD gives its headers only). */
    private void serveFile(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().substring(Routes.FILES_PREFIX.length());
            // The gallery asks for thumbnails by appending "&thumbnail=1" to a file address.
            if (name.indexOf('&') >= 0) {
                name = name.substring(0, name.indexOf('&'));
            }
            byte[] data;
            synchronized (store) {
                data = store.files.get(name);
            }
            if (data == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", Uploads.contentType(name));
            boolean head = ex.getRequestMethod().equals("HEAD");
            ex.sendResponseHeaders(200, head ? -1 : data.length);
            if (!head) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(data);
                }
            }
        } finally {
            ex.close();
        }
    }

    /**
     * The request body as an object: JSON as the app sends it, or a form-encoded body; query
     * parameters fill keys the body does not have.
     */
    private static JSONObject parseBody(String text, Map<String, String> query) throws JSONException {
        String t = text.trim();
        JSONObject body = new JSONObject();
        if (t.startsWith("{")) {
            body = new JSONObject(t);
        } else if (!t.isEmpty()) {
            for (Map.Entry<String, String> e : form(t).entrySet()) {
                body.put(e.getKey(), e.getValue());
            }
        }
        for (Map.Entry<String, String> e : query.entrySet()) {
            if (!body.has(e.getKey())) {
                body.put(e.getKey(), e.getValue());
            }
        }
        return body;
    }

    /** Decodes "a=1&b=2" into a map (empty for null). */
    static Map<String, String> form(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return m;
        }
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** Reads a request body completely. */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Writes a JSON reply. */
    static void send(HttpExchange ex, int code, JSONObject body) throws IOException {
        byte[] data = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /** Starts the server on the port given as the first argument (default 8765) and waits. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        StandInServer s = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
        System.out.println(s.baseUrl());
        System.out.println("files: " + s.filesUrl());
        Thread.currentThread().join();
    }
}
