/*
 * Stand-in for the monitoring server: the account calls (login with its captcha, register,
 * forgotten, reset and changed passwords, the profile and its email check), friends, push
 * binding, scan-to-login, the language, the app version and the alarm pages.
 *
 * Statuses the app handles: 0 ok; 21000 no session; at login 20001 wrong password, 20005 no such
 * user (both count as failures: from the third on a captcha is needed), 20002 captcha needed or
 * wrong. Other failures carry a message the app shows: 10001 bad parameters, 20003 name taken,
 * 20004 wrong code, 20006 passwords differ, 10003 not allowed.
 */
package standin.cloud;

import static standin.cloud.CloudServer.fail;
import static standin.cloud.CloudServer.ok;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

class AccountCalls {
    private final CloudServer s;
    private final Store st;

    AccountCalls(CloudServer s) {
        this.s = s;
        this.st = s.store;
    }

    void register() {
        s.openRoute("/common/ajax/user/login.do", this::login);
        s.openRoute("/common/ajax/user/register.do", this::registerUser);
        s.openRoute("/common/ajax/validimg.do", this::captcha);
        s.openRoute("/common/ajax/mobile/version.do", r -> {
            Map<String, Object> android = new LinkedHashMap<>();
            android.put("version", st.versionName);
            android.put("info", "Version " + st.versionName);
            android.put("url", s.getRoot() + "/download/solarcloud-" + st.versionName + ".apk");
            android.put("force", st.versionForce);
            android.put("versionCode", st.versionCode);
            android.put("url_google_play", "market://details?id=com.lanmevia.solarcloud");
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("Android", android);
            return ok(data);
        });
        s.openRoute("/common/ajax/language/resert.do", r -> {
            int id = r.getInt("languageId", 0);
            if (id != 1 && id != 2) {
                return fail(10001, "Unknown language");
            }
            s.session(r).languageId = id;
            if (r.user != null) {
                r.user.languageId = id;
            }
            return ok(null);
        });
        s.openRoute("/common/ajax/user/password/back.do", this::forgotPassword);
        s.openRoute("/common/ajax/user/password/resert.do", this::resetPassword);
        s.openRoute("/common/ajax/user/loginout.do", r -> {
            if (r.session != null) {
                st.sessions.remove(r.session.id);
            }
            return ok(null);
        });
        s.route("/common/ajax/user/password/save.do", this::changePassword);
        s.route("/common/ajax/user/info.do", r -> {
            Store.User u = r.user;
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("id", String.valueOf(u.id));
            p.put("loginName", u.name);
            p.put("nickName", u.nickName);
            p.put("mobile", u.mobile);
            p.put("email", u.email);
            p.put("emailValidated", u.emailValidated ? "1" : "0");
            p.put("mobileValidated", "0");
            return ok(p);
        });
        s.route("/common/ajax/user/info/save.do", r -> {
            String email = r.get("email");
            if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return fail(10001, "Invalid email address");
            }
            if (!email.equalsIgnoreCase(String.valueOf(r.user.email))) {
                r.user.emailValidated = false;
            }
            r.user.nickName = r.get("nickName");
            r.user.mobile = r.get("mobile");
            r.user.email = email;
            return ok(null);
        });
        s.route("/common/ajax/user/email/active.do", r -> {
            String email = r.get("email");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return fail(10001, "Invalid email address");
            }
            r.user.pendingEmail = email;
            r.user.emailCode = r.user.mailed = s.randomDigits(6);
            return reply0("A verification code has been sent to " + email);
        });
        s.route("/common/ajax/user/email/verify.do", r -> {
            Store.User u = r.user;
            if (u.emailCode == null || !u.emailCode.equals(r.get("verifyCode"))) {
                return fail(20004, "Wrong verification code");
            }
            u.email = u.pendingEmail;
            u.emailValidated = true;
            u.emailCode = null;
            return ok(null);
        });
        friends();
        s.route("/common/ajax/user/getui/add.do", r -> {
            String cid = r.get("clientId");
            if (cid.isEmpty()) {
                return fail(10001, "No client id");
            }
            for (Store.User u : st.users.values()) {
                u.clientIds.remove(cid);
            }
            r.user.clientIds.add(cid);
            return ok(null);
        });
        s.route("/common/ajax/user/getui/delete.do", r -> {
            r.user.clientIds.remove(r.get("clientId"));
            return ok(null);
        });
        s.route("/common/ajax/user/qrcode/scanned.do", r -> {
            String id = r.get("qrcodeId"), ts = r.get("tscode");
            if (id.isEmpty() || ts.length() < 2 || !sign(id, ts).equals(r.get("sign"))) {
                return fail(10001, "Invalid QR code");
            }
            st.scans.add(new String[]{id, ts, r.user.name});
            return ok(null);
        });
        s.route("/common/ajax/alarm/page/real.do", r -> alarmPage(r, true));
        s.route("/common/ajax/alarm/page/log.do", r -> alarmPage(r, false));
        s.route("/common/ajax/alarm/real.do", r -> {                 // a station's active alarms
            r.params.put("pageIndex", "1");
            r.params.put("pageSize", "1000");
            Map<?, ?> page = (Map<?, ?>) ((Map<?, ?>) alarmPage(r, true)).get("data");
            return ok(page.get("data"));
        });
    }

    private static Map<String, Object> reply0(String msg) {
        return CloudServer.reply(0, msg, null);
    }

    private Object login(CloudServer.Req r) {
        Store.User u = st.user(r.get("username"));
        if (u == null) {
            return fail(20005, "The user does not exist");
        }
        if (u.failures >= 3 && !captchaOk(r, r.get("validCode"))) {
            return fail(20002, "Please enter the verification code");
        }
        if (!u.password.equals(r.params.get("password"))) {
            u.failures++;
            return fail(20001, "Wrong user name or password");
        }
        u.failures = 0;
        int language = r.session == null ? u.languageId : r.session.languageId;
        if (r.session != null) {                      // a fresh session id at each login
            st.sessions.remove(r.session.id);
            r.session = null;
        }
        Store.Session session = s.session(r);
        session.userId = u.id;
        session.languageId = u.languageId = language;
        String cid = r.get("clientId");
        if (!cid.isEmpty()) {
            u.clientIds.add(cid);
        }
        return ok(u.id);
    }

    private boolean captchaOk(CloudServer.Req r, String code) {
        return r.session != null && r.session.captcha != null && r.session.captcha.equalsIgnoreCase(code);
    }

    private Object registerUser(CloudServer.Req r) {
        String name = r.get("username"), password = r.params.get("password");
        if (name.length() < 2 || name.length() > 50 || password == null || password.length() < 6
                || password.length() > 100) {
            return fail(10001, "User name 2-50 characters, password 6-100 characters");
        }
        if (st.user(name) != null) {
            return fail(20003, "The user name is already taken");
        }
        Store.User u = st.addUser(name, password);
        u.mobile = r.get("mobile");
        u.email = r.get("email");
        return ok(u.id);
    }

    private Object forgotPassword(CloudServer.Req r) {
        if (!captchaOk(r, r.get("validCode"))) {
            return fail(20004, "Wrong verification code");
        }
        Store.User u = st.user(r.get("username"));
        if (u == null) {
            return fail(20005, "The user does not exist");
        }
        u.resetCode = u.mailed = s.randomDigits(6);
        return reply0("A verification code has been sent to your email");
    }

    private Object resetPassword(CloudServer.Req r) {
        Store.User u = st.user(r.get("username"));
        if (u == null) {
            return fail(20005, "The user does not exist");
        }
        if (u.resetCode == null || !u.resetCode.equals(r.get("verifyCode"))) {
            return fail(20004, "Wrong verification code");
        }
        Object bad = newPassword(r);
        if (bad != null) {
            return bad;
        }
        u.password = r.params.get("password");
        u.resetCode = null;
        u.failures = 0;
        return ok(null);
    }

    private Object changePassword(CloudServer.Req r) {
        if (!captchaOk(r, r.get("validCode"))) {
            return fail(20004, "Wrong verification code");
        }
        if (!r.user.password.equals(r.params.get("oldpsw"))) {
            return fail(20001, "Wrong old password");
        }
        Object bad = newPassword(r);
        if (bad != null) {
            return bad;
        }
        r.user.password = r.params.get("password");
        return ok(null);
    }

    private Object newPassword(CloudServer.Req r) {
        String p = r.params.get("password");
        if (p == null || p.length() < 6 || p.length() > 100) {
            return fail(10001, "Password 6-100 characters");
        }
        if (!p.equals(r.params.get("againpsw"))) {
            return fail(20006, "The passwords differ");
        }
        return null;
    }

    private void friends() {
        s.route("/ajax/user/attached/lists.do", r -> {
            List<Object> list = new ArrayList<>();
            for (int id : r.user.friends) {
                Store.User f = st.users.get(id);
                List<Object> stations = new ArrayList<>();
                for (Store.Station station : st.stations.values()) {
                    if (station.owner == id) {
                        stations.add(Collections.singletonMap("stationId", station.id));
                    }
                }
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("userId", f.id);
                m.put("userName", f.name);
                m.put("stations", stations);
                list.add(m);
            }
            return ok(list);
        });
        s.route("/common/ajax/user/attached/requests.do", r -> {
            List<Object> list = new ArrayList<>();
            for (int id : r.user.requestsFrom) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("userId", String.valueOf(id));
                m.put("userName", st.users.get(id).name);
                list.add(m);
            }
            return ok(list);
        });
        s.route("/common/ajax/user/attached/askfor.do", r -> {
            Store.User f = st.user(r.get("friendName"));
            if (f == null) {
                return fail(20005, "The user does not exist");
            }
            if (f == r.user || r.user.friends.contains(f.id)) {
                return fail(10003, f == r.user ? "You cannot add yourself" : "Already friends");
            }
            f.requestsFrom.add(r.user.id);
            return reply0("Friend request sent");
        });
        s.route("/common/ajax/user/attached/agree.do", r -> {
            int id = r.getInt("friendId", -1);
            if (!r.user.requestsFrom.remove(id)) {
                return fail(10003, "No such request");
            }
            Store.User f = st.users.get(id);
            f.requestsFrom.remove(r.user.id);
            r.user.friends.add(id);
            f.friends.add(r.user.id);
            return ok(null);
        });
        s.route("/common/ajax/user/attached/refuse.do", r -> {
            if (!r.user.requestsFrom.remove(r.getInt("friendId", -1))) {
                return fail(10003, "No such request");
            }
            return ok(null);
        });
        s.route("/common/ajax/user/attached/delete.do", r -> {
            int id = r.getInt("friendId", -1);
            if (!r.user.friends.remove(id)) {
                return fail(10003, "Not a friend");
            }
            st.users.get(id).friends.remove(r.user.id);
            return ok(null);
        });
    }

    /** Alarms of the stations the user sees, narrowed by stationId / deviceId / searchDate. */
    private Object alarmPage(CloudServer.Req r, boolean active) {
        int stationId = r.getInt("stationId", 0), deviceId = r.getInt("deviceId", 0);
        int page = Math.max(1, r.getInt("pageIndex", 1)), size = Math.max(1, r.getInt("pageSize", 10));
        String day = r.get("searchDate");
        Readings rd = new Readings(st);
        List<Store.Alarm> found = new ArrayList<>();
        for (Store.Alarm a : st.alarms) {
            Store.Device d = st.devices.get(a.deviceId);
            if (d == null || !st.canSee(r.user, st.stations.get(a.stationId))
                    || (stationId != 0 && a.stationId != stationId) || (deviceId != 0 && a.deviceId != deviceId)
                    || (active && a.end != 0) || (!day.isEmpty() && !time(rd, a, a.start).startsWith(day))) {
                continue;
            }
            found.add(a);
        }
        found.sort((a, b) -> Long.compare(b.start, a.start));
        List<Object> rows = new ArrayList<>();
        for (int i = (page - 1) * size; i < found.size() && i < page * size; i++) {
            Store.Alarm a = found.get(i);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("alarmCode", "A" + a.id);
            m.put("alarmDesc", a.desc);
            m.put("alarmDateTime", time(rd, a, a.start));
            m.put("alarmEndDateTime", a.end == 0 ? "" : time(rd, a, a.end));
            m.put("deviceName", st.devices.get(a.deviceId).name);
            m.put("deviceId", a.deviceId);
            m.put("stationId", a.stationId);
            rows.add(m);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("total", found.size());
        data.put("data", rows);
        return ok(data);
    }

    /** An alarm's time in its station's time zone. */
    private String time(Readings rd, Store.Alarm a, long millis) {
        return java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                .format(java.time.Instant.ofEpochMilli(millis).atZone(rd.zone(st.stations.get(a.stationId))));
    }

    /** The sign the app puts on a scanned QR code: SHA-1 hex of the sorted parts joined. */
    static String sign(String qrcodeId, String tscode) throws Exception {
        List<String> parts = new ArrayList<>();
        parts.add("QRCODE_SIGN_SALT");
        parts.add(tscode.substring(2));
        parts.add(qrcodeId);
        Collections.sort(parts);
        byte[] d = MessageDigest.getInstance("SHA-1").digest(String.join("", parts).getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    // ---- the captcha image ----

    private static final String[] DIGITS = {   // 3x5 glyphs, a row per 3 bits
            "111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
            "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

    private Object captcha(CloudServer.Req r) throws IOException {
        String code = s.randomDigits(4);
        s.session(r).captcha = code;
        st.lastCaptcha = code;
        int scale = 5, w = 4 * 4 * scale + 2 * scale, h = 7 * scale;
        int[][] px = new int[h][w];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                px[y][x] = 0xEEEEEE;
            }
        }
        for (int c = 0; c < 4; c++) {
            String g = DIGITS[code.charAt(c) - '0'];
            for (int i = 0; i < 15; i++) {
                if (g.charAt(i) == '1') {
                    int x0 = scale + (c * 4 + i % 3) * scale, y0 = scale + (i / 3) * scale + (c % 2);
                    for (int y = y0; y < y0 + scale && y < h; y++) {
                        for (int x = x0; x < x0 + scale; x++) {
                            px[y][x] = 0x1E4E8C;
                        }
                    }
                }
            }
        }
        return new CloudServer.Raw("image/png", png(px, w, h));
    }

    private static byte[] png(int[][] px, int w, int h) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    z.write(px[y][x] >> 16);
                    z.write(px[y][x] >> 8);
                    z.write(px[y][x]);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
