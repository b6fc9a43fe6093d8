/*
 * Holds single checks of app rules: URL building per network mode, row layouts that measure to a
 * positive width, the session cookie surviving an application restart, and the cloud route's login
 * check. It also covers forced updates, a group screen opened with no id, and scans that lack
 * login fields.
 */
package com.lanmevia.solarcloud.shell;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmevia.solarcloud.ActivityModelChoose;
import com.lanmevia.solarcloud.AppContext;
import com.lanmevia.solarcloud.MainActivity;
import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.feature.person.authorization.login.LoginActivity;
import com.lanmevia.solarcloud.feature.person.exhibition.MyGroupInfoActivity;
import com.lanmevia.solarcloud.feature.person.exhibition.ScanLoginActivity;
import com.lanmevia.solarcloud.network.SolarAPI;
import com.lanmevia.solarcloud.network.SolarUrl;
import com.lanmevia.solarcloud.util.LoginDataUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RulesTest extends Cloud {

    @Test
    public void theSettingPointsTheServerRootAndTheOtherRowsHaveNoDoubleSlash() {
        // Mode 0 builds URLs on the root that Cloud took from the server. Mode 1 uses a fixed
        // host, and the expected string checks that joining the host and the path gives a single
        // slash.
        assertEquals(server.getRoot() + "/common/ajax/user/info.do", SolarUrl.getFormatUrl("/common/ajax/user/info.do"));
        SolarUrl.NETWORK_MODE = 1;
        assertEquals("http://node013.solar-host.example/EDIMS-WebOwner/x.do", SolarUrl.getFormatUrl("/x.do"));
        // NETWORK_MODE is a static field, so it is set back to 0 for the other tests.
        SolarUrl.NETWORK_MODE = 0;
    }

    @Test
    public void everyViewOfAFriendOrGroupRowGetsWidthInAPhoneWideList() {
        for (int layout : new int[]{R.layout.item_friends, R.layout.item_groud, R.layout.item_new_friend}) {
            ViewGroup row = (ViewGroup) LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(layout, null);
            // The width is fixed at exactly 1080 pixels and the height is left free, so a child
            // that measures to zero width shows a layout that leaves it no room.
            row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            for (int i = 0; i < row.getChildCount(); i++) {
                assertTrue(layout + "/" + i, row.getChildAt(i).getMeasuredWidth() > 0);
            }
        }
    }

    @Test
    public void theSessionCookieOutlivesARestart() throws Exception {
        signIn("xia");
        // Calling onCreate again reruns the application's setup as a restart would, and the
        // request that follows must still carry the saved session and get status 0.
        AppContext.getInstance().onCreate();
        final String[] reply = new String[1];
        SolarAPI.getPersonInfo(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Errors are stored as well, so the wait ends either way and the assertion message
                // shows the exception.
                reply[0] = e.toString();
            }

            @Override
            public void onResponse(String response, int id) {
                reply[0] = response;
            }
        });
        until(() -> reply[0] != null);
        assertTrue(reply[0], reply[0].contains("\"status\":0"));
    }

    @Test
    public void theCloudRouteAsksForALoginOnlyWhenItIsDue() throws Exception {
        LoginDataUtil.saveModule(ActivityModelChoose.MODULE_CLOUD);
        // In cloud mode with no saved credentials, the chooser opens the login screen; once
        // credentials are saved it goes to the main screen.
        next(open(ActivityModelChoose.class), LoginActivity.class);
        LoginDataUtil.saveUserInfo("yan", "secret1");
        next(open(ActivityModelChoose.class), MainActivity.class);
    }

    @Test
    public void aForcedUpdateCannotBeCancelled() throws Exception {
        server.setVersion(99, "9.9", true);
        MainActivity main = main("zed");
        // A forced update's dialog must contain the forced-update text, and the dialog must not be
        // cancelable.
        until(() -> dialog() != null && dialogMessage().contains(main.getString(R.string.forced_to_update)));
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        // The version is put back so that later tests in this class see no update.
        server.setVersion(1, "1.0", false);
    }

    @Test
    public void aGroupWithoutAnIdClosesWithoutAsking() throws Exception {
        MyGroupInfoActivity info = open(MyGroupInfoActivity.class);
        assertTrue(info.isFinishing());
        // The sleep and a single until() pass let the toast posted while the screen finishes reach
        // the main looper before it is read.
        Thread.sleep(300);
        until(() -> true);
        assertEquals(info.getString(R.string.plant_summary_parameters_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aScanWithoutLoginFieldsDoesNotReuseTheLastCode() throws Exception {
        MainActivity main = main("abe");
        scan(main, "{\"qrcodeId\":\"q7\",\"tscode\":\"ts777777\"}");
        next(main, ScanLoginActivity.class);
        // A plain text has no qrcodeId, so the second scan screen must not receive the previous
        // scan's id and must show the invalid message instead.
        scan(main, "a plain code");
        ScanLoginActivity screen = next(main, ScanLoginActivity.class);
        assertNull(lastStart.getStringExtra("qrcodeId"));
        assertEquals(screen.getString(R.string.scan_login_invalid), ((TextView) screen.findViewById(R.id.scan_login_text)).getText().toString());
    }
}
