package com.lanmevia.solarassist.connect;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import standin.hfmodule.HFModuleStandIn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared setup of the local jobs: the module stand-in on free ports, the setting pointing at it. */
public class Local {
    public final HFModuleStandIn module;

    public Local(HFModuleStandIn.Rtu inverter) throws Exception {
        module = HFModuleStandIn.start(0, 0, inverter);
        System.setProperty("solarassist.host", "127.0.0.1");
        System.setProperty("solarassist.port.8899", "" + module.getTcpPort());
        System.setProperty("solarassist.port.48899", "" + module.getUdpPort());
    }

    public void close() {
        module.close();
        System.clearProperty("solarassist.host");
        System.clearProperty("solarassist.port.8899");
        System.clearProperty("solarassist.port.48899");
    }

    /** The phone's Wi-Fi: the DHCP server's address (127.0.0.1 = the module's own network here). */
    public static void dhcp(int a, int b, int c, int d) {
        DhcpInfo info = new DhcpInfo();
        info.serverAddress = a | b << 8 | c << 16 | d << 24;
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setDhcpInfo(info);
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the screen that from starts, and starts it. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertTrue(started[0].getComponent().getClassName(), started[0].getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Waits for a new alert dialog that holds the view id (0: any). */
    public static AlertDialog dialog(Dialog before, int id) {
        Dialog[] d = new Dialog[1];
        waitFor(() -> (d[0] = ShadowDialog.getLatestDialog()) != before && d[0] instanceof AlertDialog
                && d[0].isShowing() && (id == 0 || d[0].findViewById(id) != null));
        return (AlertDialog) d[0];
    }
}
