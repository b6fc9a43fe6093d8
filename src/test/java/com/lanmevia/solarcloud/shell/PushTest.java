/*
 * Exercises the push wiring for a signed-in user. The alarm setting binds and unbinds the client
 * id on the server, an arriving notification shows the red dots, and a pass-through message
 * becomes a system notification. Deliveries run through the app's services, which until() starts
 * on each pass.
 */
package com.lanmevia.solarcloud.shell;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import com.igexin.sdk.PushManager;
import com.lanmevia.solarcloud.AppContext;
import com.lanmevia.solarcloud.MainActivity;
import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.application.assist.ApplicationSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends Cloud {

    @Test
    public void alarmPushIsSwitchedOffAndOnInTheSettings() throws Exception {
        MainActivity main = main("tom");
        // The client id arrives asynchronously, and it is kept so the test can check that the same
        // id is bound again.
        until(() -> AppContext.getInstance().getPushClientId() != null);
        String cid = AppContext.getInstance().getPushClientId();
        click(main, R.id.person_setting);
        ApplicationSettingActivity settings = next(main, ApplicationSettingActivity.class);
        click(settings, R.id.alarm);
        // Row 1 of the alarm dialog turns pushes off. The wait also needs the request queue to be
        // empty so that the server's list is read only after the app's request has finished.
        dialogPick(1);
        until(() -> noCallsLeft() && server.clientIdsOf("tom").isEmpty());
        click(settings, R.id.alarm);
        // Row 0 turns pushes back on and must bind the saved id again.
        dialogPick(0);
        until(() -> server.clientIdsOf("tom").contains(cid));
    }

    @Test
    public void arrivingPushShowsTheRedDotUntilThePersonTabOpens() throws Exception {
        MainActivity main = main("uma");
        PushManager.getInstance().deliverNotification("m1");
        until(() -> main.findViewById(R.id.image_alert_main).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.image_alert_person).getVisibility());
        // Opening the person tab hides the main dot, while the badge count stays at 1 for the
        // single delivered notification.
        click(main, R.id.tabbar_user);
        assertEquals(View.GONE, main.findViewById(R.id.image_alert_main).getVisibility());
        assertEquals(1, PushManager.getInstance().getHwBadgeNum());
    }

    @Test
    public void passThroughPushBecomesANotification() throws Exception {
        main("una");
        PushManager.getInstance().deliverTransmit("Inverter fault".getBytes("UTF-8"));
        NotificationManager manager = (NotificationManager) AppContext.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        until(() -> shadowOf(manager).size() == 1);
        assertEquals("Inverter fault", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText());
    }
}
