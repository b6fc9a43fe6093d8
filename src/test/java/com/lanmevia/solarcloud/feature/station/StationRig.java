package com.lanmevia.solarcloud.feature.station;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanmevia.solarcloud.network.SolarAPI;
import com.lanmevia.solarcloud.shell.Cloud;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import standin.cloud.CloudServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared setup for the station tests: the server stand-in, a user signed in, and waits. */
public class StationRig {
    public static CloudServer server;

    /** The base of each station test: the server for the class, a new user signed in for each test. */
    public abstract static class Case {
        protected final StationRig rig = new StationRig();

        @BeforeClass
        public static void startServer() throws Exception {
            StationRig.startServer();
        }

        @AfterClass
        public static void stopServer() {
            StationRig.stopServer();
        }

        @Before
        public void signIn() throws Exception {
            rig.start();
        }

        @After
        public void settle() throws Exception {
            rig.finish();
        }
    }

    private static int users;
    public final CloudServer srv = server;
    public String user;

    /** Once per test class, before the app starts: the app reads the server root at its start. */
    public static void startServer() throws Exception {
        server = CloudServer.start(0);
        System.setProperty("solarcloud.server", server.getRoot());
    }

    public static void stopServer() {
        server.close();
    }

    /** A user of the server's, new for each test. */
    public String newUser(String name) {
        name = name + (++users);
        server.addUser(name, "secret1");
        return name;
    }

    /** Signs a new user in, as the login screen does. */
    public void start() throws Exception {
        // ButterKnife takes a click only after the main looper re-enables it; a looper reset between tests may drop that
        java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        user = newUser("alice");
        final boolean[] done = {false};
        SolarAPI.login(user, "secret1", null, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                done[0] = true;
            }
        });
        await(new Callable<Boolean>() {
            public Boolean call() {
                return done[0];
            }
        });
    }

    /** After each test: lets the replies still on their way arrive here, not in the next test. */
    public void finish() throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return Cloud.noCallsLeft();
            }
        });
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until cond holds (replies arrive on okhttp threads), at most 10 s. */
    public static void await(Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (cond.call())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Waits until the activity shows a view with this text. */
    public static void awaitText(final Activity activity, final String text) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !findText(activity.getWindow().getDecorView(), text).isEmpty();
            }
        });
    }

    public static List<TextView> findText(View v, String text) {
        List<TextView> found = new ArrayList<>();
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text) && v.isShown())
            found.add((TextView) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                found.addAll(findText(((ViewGroup) v).getChildAt(i), text));
        return found;
    }

    /** Starts the activity an earlier screen asked for. */
    public static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && next.getComponent() == null) // permission requests
            next = shadowOf(from).getNextStartedActivity();
        assertTrue(String.valueOf(next), next != null && cls.getName().equals(next.getComponent().getClassName()));
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    private static int sns;

    /** A collector new to the server: netType 1 WiFi, 2 GPRS; state 0 normal, 1 alarm ("Grid overvoltage"),
     *  2 offline; subs devices behind it (an "ECIQ" SN is a UPS cabinet). */
    public String collector(String prefix, int netType, int state, int subs) {
        String sn = String.format(java.util.Locale.US, "%s%06d", prefix, ++sns);
        server.addCollector(sn, netType, state, state == 1 ? "Grid overvoltage" : null, subs);
        return sn;
    }

    /** A station of alice's (systemType 1 solar, 3 UPS) with the devices behind these collectors. */
    public int station(String name, int systemType, String... collectors) throws Exception {
        int id = server.addStation(user, name, systemType);
        for (String sn : collectors) {
            String body = "{\"devices\":{\"info\":{\"remoteSn\":\"" + sn + "\"}},\"stationId\":" + id + "}";
            Request req = new Request.Builder().url(server.getRoot() + "/common/ajax/device/info/add.do")
                    .post(RequestBody.create(MediaType.parse("application/json"), body)).build();
            String reply = OkHttpUtils.getInstance().getOkHttpClient().newCall(req).execute().body().string();
            assertTrue(reply, new JsonParser().parse(reply).getAsJsonObject().get("status").getAsInt() == 0);
        }
        return id;
    }

    /** The fragment of this class the activity holds. */
    public static <F extends Fragment> F fragment(FragmentActivity a, Class<F> cls) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (cls.isInstance(f))
                return cls.cast(f);
        throw new AssertionError(cls.getSimpleName());
    }

    /** Lets the chart page finish loading, then waits for the JSON the app hands to fn. */
    public static JsonObject pageJson(final WebView web, boolean load, final String fn) throws Exception {
        final String before = shadowOf(web).getLastLoadedUrl();
        if (load)
            shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        await(new Callable<Boolean>() {
            public Boolean call() {
                String url = shadowOf(web).getLastLoadedUrl();
                return url != null && !url.equals(before) && url.startsWith("javascript:" + fn + "('");
            }
        });
        return jsArg(shadowOf(web).getLastLoadedUrl());
    }

    /** The JSON in a javascript:fn('...') URL. */
    public static JsonObject jsArg(String url) {
        String arg = url.substring(url.indexOf("('") + 2, url.lastIndexOf("')"));
        // the app escapes quotes and the like as backslash-u escapes inside the JavaScript string
        return new JsonParser().parse(new com.google.gson.Gson().fromJson("\"" + arg + "\"", String.class)).getAsJsonObject();
    }

    /** Taps OK on the dialog that shows. */
    public static void confirm() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (d instanceof android.support.v7.app.AlertDialog)
            ((android.support.v7.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        else
            ((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    public static void awaitFinish(final Activity a) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }

    /** The area tree popup of a create or edit screen. */
    public static android.widget.ListView treeList(Activity a) {
        try {
            java.lang.reflect.Field f = a.getClass().getDeclaredField("treeListView");
            f.setAccessible(true);
            return (android.widget.ListView) f.get(a);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the area tree with the view clickId and taps down the path to a leaf. */
    public static void pickArea(final Activity a, final int clickId, String... path) throws Exception {
        final android.widget.ListView list = treeList(a);
        await(new Callable<Boolean>() { // the tree comes last in the screen's chain of lookups
            public Boolean call() {
                a.findViewById(clickId).performClick();
                return list.getAdapter().getCount() > 0;
            }
        });
        for (String name : path) {
            int i = 0;
            while (!((com.lanmevia.solarcloud.util.Node) list.getAdapter().getItem(i)).getName().equals(name))
                i++;
            list.getAdapter().getView(i, null, list).performClick();
        }
        idle();
    }

    public JsonObject call(String path, String... keyValues) throws Exception {
        return new JsonParser().parse(server.callAs(user, path, keyValues)).getAsJsonObject();
    }
}
