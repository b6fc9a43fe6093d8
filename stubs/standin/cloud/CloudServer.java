/*
 * Stand-in for the monitoring server behind SolarAPI: a small HTTP server on 127.0.0.1 that does
 * the work in memory and answers each call in the JSON shape the app parses
 * ({"status":0,"msg":..,"data":..}). A session cookie (JSESSIONID) is set at login.do and at
 * validimg.do; the calls that need a logged-in session answer status 21000 without one.
 *
 * Start: CloudServer.start(port) (0 = a free port), or main with the port as its argument.
 * Point the app at getRoot() (system property solarcloud.server).
 */
package standin.cloud;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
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
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CloudServer {

    /** One call: its parameters (query and form), body, session and the user logged in on it. */
    static class Req {
        String path, body;
        final Map<String, String> params = new HashMap<>();
        Store.Session session;
        Store.User user;
        String setCookie;

        String get(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }

        int getInt(String key, int dflt) {
            try {
                return Integer.parseInt(get(key));
            } catch (NumberFormatException e) {
                return dflt;
            }
        }

        JsonObject json() {
            return new JsonParser().parse(body).getAsJsonObject();
        }
    }

    interface Route {
        Object call(Req r) throws Exception;
    }

    /** A reply that is not JSON (the captcha image). */
    static class Raw {
        final String type;
        final byte[] bytes;
        Raw(String type, byte[] bytes) { this.type = type; this.bytes = bytes; }
    }

    static Map<String, Object> reply(int status, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("msg", msg);
        if (data != null) {
            m.put("data", data);
        }
        return m;
    }

    static Map<String, Object> ok(Object data) {
        return reply(0, "OK", data);
    }

    static Map<String, Object> fail(int status, String msg) {
        return reply(status, msg, null);
    }

    static final int NO_SESSION = 21000;

    final Store store = new Store();
    private final Map<String, Route> routes = new HashMap<>();
    private final Set<String> open = new HashSet<>();      // paths that need no session
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private DeviceCalls deviceCalls;
    private ExecutorService executor;

    void route(String path, Route route) {
        routes.put(path, route);
    }

    private final Map<String, Object> failData = new HashMap<>();

    /** A call whose reply carries this data even when it fails (the app reads it before the status). */
    void routeWithFailData(String path, Route route, Object data) {
        routes.put(path, route);
        failData.put(path, data);
    }

    void openRoute(String path, Route route) {
        routes.put(path, route);
        open.add(path);
    }

    public static CloudServer start(int port) throws IOException {
        CloudServer s = new CloudServer();
        new AccountCalls(s).register();
        new GroupShareCalls(s).register();
        new StationCalls(s).register();
        s.deviceCalls = new DeviceCalls(s);
        s.deviceCalls.register();
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.executor = Executors.newFixedThreadPool(4);
        s.server.setExecutor(s.executor);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The server root as SolarUrl builds it: "http://127.0.0.1:PORT", paths are appended. */
    public String getRoot() {
        return "http://127.0.0.1:" + getPort();
    }

    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---- for the app's tests: seed and look at the state ----

    /** Adds a user who can log in; returns the user id. */
    public synchronized int addUser(String name, String password) {
        return store.addUser(name, password).id;
    }

    /** The password the server holds for a user, or null when there is no such user. */
    public synchronized String passwordOf(String name) {
        Store.User u = store.user(name);
        return u == null ? null : u.password;
    }

    /** The text of the last captcha image handed out. */
    public synchronized String lastCaptcha() {
        return store.lastCaptcha;
    }

    /** The last code mailed to a user (password reset or email verification). */
    public synchronized String lastMailedCode(String name) {
        Store.User u = store.user(name);
        return u == null ? null : u.mailed;
    }

    /** Ends every session, as the server does when they expire: the next call answers 21000. */
    public synchronized void expireSessions() {
        store.sessions.clear();
    }

    /** The version the server offers in mobile/version.do. */
    public synchronized void setVersion(int versionCode, String versionName, boolean force) {
        store.versionCode = versionCode;
        store.versionName = versionName;
        store.versionForce = force;
    }

    /** Names of a user's friends. */
    public synchronized List<String> friendsOf(String name) {
        List<String> list = new ArrayList<>();
        for (int id : store.user(name).friends) {
            list.add(store.users.get(id).name);
        }
        return list;
    }

    /** Push client ids bound to a user. */
    public synchronized Set<String> clientIdsOf(String name) {
        return new HashSet<>(store.user(name).clientIds);
    }

    /** Makes two users friends. */
    public synchronized void befriend(String a, String b) {
        Store.User ua = store.user(a), ub = store.user(b);
        ua.friends.add(ub.id);
        ub.friends.add(ua.id);
    }

    /** Adds a station (systemType 1 solar, 3 UPS) owned by a user, in Haidian (Asia/Shanghai), a
     *  solar one of 10 kW at ¥0.5/kWh; returns its id. */
    public synchronized int addStation(String owner, String name, int systemType) {
        Store.Station st = store.newStation(store.user(owner).id, systemType, name);
        st.areaId = "112";
        st.longitude = "116.298056";
        st.latitude = "39.959912";
        if (systemType == 1) {
            st.schemas.put(1, "10");
            st.schemas.put(2, "¥");
            st.schemas.put(3, "0.5");
        }
        return st.id;
    }

    /** Adds a known collector (and the devices behind it) to a station, as the app does; returns
     *  the collector's device id. A collector in alarm raises its alarm. */
    public synchronized int addDevices(int stationId, String collectorSn) {
        Store.Collector c = store.collectors.get(collectorSn);
        return deviceCalls.create(c, store.stations.get(stationId), DeviceCalls.collectorCategory(c)).id;
    }

    /** Names of the stations a user owns. */
    public synchronized List<String> stationNamesOf(String owner) {
        List<String> list = new ArrayList<>();
        for (Store.Station st : store.stations.values()) {
            if (st.owner == store.user(owner).id) {
                list.add(st.name);
            }
        }
        return list;
    }

    /** Attaches station subId to superId: a share asked for, or already accepted. */
    public synchronized void share(int superId, int subId, boolean accepted) {
        Store.Link l = new Store.Link(superId, subId);
        l.accepted = accepted;
        store.links.add(l);
    }

    /** "Processing", "Accepted" or null: the share between two stations. */
    public synchronized String shareState(int superId, int subId) {
        Store.Link l = store.link(superId, subId);
        return l == null ? null : l.accepted ? "Accepted" : "Processing";
    }

    /** Makes a collector serial number known: netType 1 WiFi / 2 GPRS, state 0 normal / 1 alarm
     *  (alarmDesc) / 2 offline, with subs devices behind it ("ECIQ..." SNs are UPS cabinets). */
    public synchronized void addCollector(String sn, int netType, int state, String alarmDesc, int subs) {
        store.collector(sn, netType, state, alarmDesc, subs);
    }

    /** Makes a call as a user (no session needed) and returns the JSON reply, e.g.
     *  callAs("alice", "/common/ajax/station/getReal.do", "stationId", "101"). */
    public synchronized String callAs(String user, String path, String... keyValues) throws Exception {
        Req r = new Req();
        r.path = path;
        r.body = "";
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            r.params.put(keyValues[i], keyValues[i + 1]);
        }
        r.user = store.user(user);
        return gson.toJson(routes.get(path).call(r));
    }

    /** A user's profile as the server holds it: {nickName, mobile, email}. */
    public synchronized String[] profileOf(String name) {
        Store.User u = store.user(name);
        return new String[]{u.nickName, u.mobile, u.email};
    }

    /** QR codes reported scanned: {qrcodeId, tscode, user name}. */
    public synchronized List<String[]> scans() {
        return new ArrayList<>(store.scans);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.path = ex.getRequestURI().getPath();
            parse(ex.getRequestURI().getRawQuery(), r.params);
            byte[] in = readAll(ex.getRequestBody());
            r.body = new String(in, StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(r.body, r.params);
            }
            Object out;
            synchronized (this) {
                r.session = store.sessions.get(cookie(ex.getRequestHeaders().getFirst("Cookie")));
                r.user = r.session == null || r.session.userId == null ? null : store.users.get(r.session.userId);
                Route route = routes.get(r.path);
                if (route == null) {
                    send(ex, 404, "text/plain", ("no such call: " + r.path).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                if (r.user == null && !open.contains(r.path)) {
                    out = reply(NO_SESSION, "Please log in again", failData.get(r.path));
                } else {
                    try {
                        out = route.call(r);
                    } catch (RuntimeException e) {
                        out = fail(10001, "Parameter error: " + e);
                    }
                }
            }
            if (r.setCookie != null) {
                ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + r.setCookie + "; Path=/; HttpOnly");
            }
            if (out instanceof Raw) {
                send(ex, 200, ((Raw) out).type, ((Raw) out).bytes);
            } else {
                send(ex, 200, "application/json;charset=UTF-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The call's session, made (and its cookie set) when it has none. */
    Store.Session session(Req r) {
        if (r.session == null) {
            Store.Session s = new Store.Session();
            byte[] b = new byte[16];
            random.nextBytes(b);
            StringBuilder sb = new StringBuilder();
            for (byte x : b) {
                sb.append(String.format("%02x", x));
            }
            s.id = sb.toString();
            store.sessions.put(s.id, s);
            r.session = s;
            r.setCookie = s.id;
        }
        return r.session;
    }

    String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    private static String cookie(String header) {
        if (header != null) {
            for (String part : header.split(";")) {
                String p = part.trim();
                if (p.startsWith("JSESSIONID=")) {
                    return p.substring("JSESSIONID=".length());
                }
            }
        }
        return null;
    }

    private static void parse(String raw, Map<String, String> into) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        CloudServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        for (int i = 1; i < args.length; i++) {            // further arguments: name:password users
            String[] u = args[i].split(":", 2);
            s.addUser(u[0], u[1]);
        }
        System.out.println("Monitoring server stand-in at " + s.getRoot() + " (users register in the app,"
                + " or pass name:password after the port)");
    }
}
