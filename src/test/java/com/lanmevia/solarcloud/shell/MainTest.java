/*
 * Checks the main screen's scan-to-login flow and its switch between cloud and local modes. A QR
 * text is fed in through Cloud's scan(), and the module chooser is driven through a restart with a
 * Robolectric controller.
 */
package com.lanmevia.solarcloud.shell;

import android.widget.PopupWindow;

import com.lanmevia.solarcloud.ActivityModelChoose;
import com.lanmevia.solarcloud.MainActivity;
import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.feature.person.exhibition.ScanLoginActivity;
import com.lanmevia.solarcloud.util.LoginDataUtil;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTest extends Cloud {

    @Test
    public void scanToLoginReportsTheCodeAndOpensTheScanScreen() throws Exception {
        MainActivity main = main("vic");
        // The scanned text is JSON with a qrcodeId and a tscode, and the app reports it to the
        // server before it opens the scan screen.
        scan(main, "{\"qrcodeId\":\"q1\",\"tscode\":\"ts123456\"}");
        next(main, ScanLoginActivity.class);
        // Each recorded scan is an array whose first entry is the QR id and whose third entry is
        // the user's name.
        assertEquals("q1", server.scans().get(0)[0]);
        assertEquals("vic", server.scans().get(0)[2]);
    }

    @Test
    public void modeSwitchGoesToLocalAndComesBack() throws Exception {
        signIn("wes");
        // The chooser is kept as a controller so it can be restarted later; with the credentials
        // and module saved by signIn, its start goes straight to the main screen.
        ActivityController<ActivityModelChoose> chooser = Robolectric.buildActivity(ActivityModelChoose.class).setup();
        MainActivity main = next(chooser.get(), MainActivity.class);
        click(main, R.id.mode_switch);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The mode switch opens a popup, and clicking its local row must finish main and save the
        // local module.
        assertTrue(popup.getContentView().findViewById(R.id.linear_local).performClick());
        assertTrue(main.isFinishing());
        assertEquals(ActivityModelChoose.MODULE_LOCAL, LoginDataUtil.getModeule());
        // Restarted in local mode, the chooser must not start MainActivity, so the loop drains
        // every started activity and rejects any that target it.
        chooser.pause().stop().restart().start().resume();
        for (Intent i; (i = shadowOf(chooser.get()).getNextStartedActivity()) != null; ) {
            assertNotEquals(MainActivity.class.getName(), i.getComponent() == null ? null : i.getComponent().getClassName());
        }
        LoginDataUtil.saveModule(ActivityModelChoose.MODULE_CLOUD);
        // After the cloud module is saved back, the same restart must reach the main screen.
        chooser.pause().stop().restart().start().resume();
        next(chooser.get(), MainActivity.class);
    }
}
