/*
 * Stand-in for okhttputils (see OkHttpUtils): a CookieStore kept in SharedPreferences, so cookies,
 * the session cookie among them, outlive a restart of the app. Expired cookies are dropped.
 */
package com.zhy.http.okhttp.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class PersistentCookieStore implements CookieStore {
    private static final String PREFS = "CookiePrefsFile";

    private final SharedPreferences prefs;
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            Cookie cookie = decode(String.valueOf(entry.getValue()));
            if (cookie != null) {
                cookies.put(entry.getKey(), cookie);
            }
        }
    }

    @Override
    public synchronized void add(HttpUrl uri, List<Cookie> list) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Cookie cookie : list) {
            // Keyed by domain, path and name and stored as JSON; okhttputils keys cookies by host
            // and stores them serialized.
            String key = cookie.domain() + "|" + cookie.path() + "|" + cookie.name();
            if (cookie.persistent() && cookie.expiresAt() < System.currentTimeMillis()) {
                cookies.remove(key);
                editor.remove(key);
            } else {
                cookies.put(key, cookie);
                editor.putString(key, encode(cookie));
            }
        }
        editor.apply();
    }

    @Override
    public synchronized List<Cookie> get(HttpUrl uri) {
        List<Cookie> result = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Cookie cookie : cookies.values()) {
            // Picks cookies by Cookie.matches and expiry; okhttputils returns every cookie kept
            // under the request's host.
            if (cookie.matches(uri) && (!cookie.persistent() || cookie.expiresAt() >= now)) {
                result.add(cookie);
            }
        }
        return result;
    }

    private static String encode(Cookie cookie) {
        try {
            return new JSONObject().put("name", cookie.name()).put("value", cookie.value())
                    .put("domain", cookie.domain()).put("path", cookie.path())
                    .put("expiresAt", cookie.persistent() ? cookie.expiresAt() : 0)
                    .put("secure", cookie.secure()).put("httpOnly", cookie.httpOnly())
                    .put("hostOnly", cookie.hostOnly()).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cookie decode(String text) {
        try {
            JSONObject o = new JSONObject(text);
            Cookie.Builder builder = new Cookie.Builder().name(o.getString("name")).value(o.getString("value"))
                    .path(o.getString("path"));
            if (o.getBoolean("hostOnly")) {
                builder.hostOnlyDomain(o.getString("domain"));
            } else {
                builder.domain(o.getString("domain"));
            }
            if (o.getLong("expiresAt") > 0) {
                builder.expiresAt(o.getLong("expiresAt"));
            }
            if (o.getBoolean("secure")) {
                builder.secure();
            }
            if (o.getBoolean("httpOnly")) {
                builder.httpOnly();
            }
            return builder.build();
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
    }
}
