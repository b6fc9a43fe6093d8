package com.lanmevia.solarcloud.shell;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dtr.zxing.activity.CaptureActivity;
import com.lanmevia.solarcloud.MainActivity;
import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.network.SolarAPI;
import com.lanmevia.solarcloud.util.LoginDataUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import okhttp3.Call;
import standin.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared setup of the cloud shell's tests: the server stand-in, waiting, typing, signing in. */
public abstract class Cloud {
    protected static CloudServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = CloudServer.start(0);
        System.setProperty("solarcloud.server", server.getRoot());
    }

    /** ButterKnife lets one click through until the main looper runs its re-enable; a reset looper may drop it. */
    @Before
    public void enableClicks() throws Exception {
        java.lang.reflect.Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    /** After each test: lets the replies still on their way arrive here, not in the next test. */
    @After
    public void settle() throws Exception {
        until(Cloud::noCallsLeft);
    }

    /** No request of the app's is waiting for its reply. */
    public static boolean noCallsLeft() {
        okhttp3.Dispatcher calls = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        return calls.runningCallsCount() + calls.queuedCallsCount() == 0;
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    /** Idles the main looper until the condition holds (network replies arrive from other threads). */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 8000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            runServices();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Runs the services the app started (the push SDK delivers through them). */
    @SuppressWarnings("unchecked")
    public static void runServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1).destroy();
        }
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The intent of the last start that next() followed. */
    public static Intent lastStart;

    /** Follows the activity's next start, checks where it goes and opens it. */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        final Activity a = from;
        final Intent[] started = new Intent[1];
        until(() -> {
            started[0] = shadowOf(a).getNextStartedActivity();
            while (started[0] != null && started[0].getComponent() == null) {
                started[0] = shadowOf(a).getNextStartedActivity();
            }
            return started[0] != null;
        });
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        lastStart = started[0];
        return open(type, started[0]);
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        View view = a.findViewById(id);
        assertTrue(view.performClick());
    }

    /** The dialog showing last, its message, and clicking its buttons (button1 = positive) or list rows. */
    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static String dialogMessage() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    public static void dialogClick(int buttonId) {
        assertTrue(dialog().findViewById(buttonId).performClick());
    }

    public static void dialogPick(int row) {
        ListView list = find(dialog().getWindow().getDecorView(), ListView.class);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    public static void dialogType(String text) {
        find(dialog().getWindow().getDecorView(), EditText.class).setText(text);
    }

    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Row index of a list once the list holds it (of the first group in an expandable list). */
    public static View row(Activity a, int listId, int index) throws Exception {
        ListView list = (ListView) a.findViewById(listId);
        if (list instanceof ExpandableListView) {
            ExpandableListAdapter adapter = ((ExpandableListView) list).getExpandableListAdapter();
            until(() -> adapter.getChildrenCount(0) > index);
            return adapter.getChildView(0, index, false, null, list);
        }
        until(() -> list.getAdapter().getCount() > index);
        return list.getAdapter().getView(index, null, list);
    }

    public static void rowClick(Activity a, int listId, int index) throws Exception {
        ListView list = (ListView) a.findViewById(listId);
        assertTrue(list.performItemClick(row(a, listId, index), index, index));
    }

    public static int rows(Activity a, int listId) {
        return ((ListView) a.findViewById(listId)).getAdapter().getCount();
    }

    /** Scans a QR code with this text from the main screen's toolbar (the scanner stand-in). */
    public static void scan(MainActivity main, String text) throws Exception {
        click(main, R.id.station_scan_login);
        CaptureActivity scanner = next(main, CaptureActivity.class);
        Intent request = lastStart;
        type(scanner, android.R.id.text1, text);
        click(scanner, android.R.id.button1);
        shadowOf(main).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /** Waits for a toast with this text. */
    public static void toast(String text) throws Exception {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A user on the server, logged in as the app logs in (session cookie, saved credentials). */
    public static void signIn(String name) throws Exception {
        server.addUser(name, "secret1");
        final boolean[] done = new boolean[1];
        SolarAPI.login(name, "secret1", null, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                done[0] = response.contains("\"status\":0");
            }
        });
        until(() -> done[0]);
        LoginDataUtil.saveUserInfo(name, "secret1");
        LoginDataUtil.saveModule(2);
    }

    /** The main screen of a signed-in user. */
    public static MainActivity main(String name) throws Exception {
        signIn(name);
        return open(MainActivity.class);
    }
}
