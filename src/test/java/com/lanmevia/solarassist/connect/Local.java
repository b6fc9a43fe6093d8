/*
 * Starts the servers the connect tests talk to and holds the helpers that drive Robolectric
 * screens against them. The constructor starts an optional InverterStandIn and an HFModuleStandIn
 * on free ports, passes the module's RTU frames on to the inverter, and publishes the host and
 * ports as system properties. close undoes all of it, so every constructor call needs a matching
 * close. waitFor is the loop the other helpers build on: it steps the main looper in virtual time
 * while the real sockets run, and fails after 20 s of wall time.
 */
package com.lanmevia.solarassist.connect;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmevia.solarassist.device.device.DeviceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.hfmodule.HFModuleStandIn;
import standin.inverter.InverterStandIn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared setup of the local jobs: the module stand-in on free ports, the setting pointing at it. */
public class Local {
    public final InverterStandIn inverter;
    public final HFModuleStandIn module;

    /** family: the inverter behind the module (null: none) */
    public Local(String family) throws Exception {
        // Port 0 lets the system pick a free port. With no family there is nothing behind the
        // module, and the frame handler below answers null.
        inverter = family == null ? null : InverterStandIn.start(0, family);
        module = HFModuleStandIn.start(0, 0, frame -> inverter == null ? null : inverter.answerRtu(frame));
        System.setProperty("solarassist.host", "127.0.0.1");
        // The property names keep the module's nominal ports 8899 and 48899, while the values are
        // the real ports the servers got.
        System.setProperty("solarassist.port.8899", "" + module.getTcpPort());
        System.setProperty("solarassist.port.48899", "" + module.getUdpPort());
    }

    /**
     * Closes the servers, then any device DeviceManager still holds, and clears the properties so
     * a later test never reads this test's ports.
     */
    public void close() {
        module.close();
        if (inverter != null) {
            inverter.close();
        }
        if (DeviceManager.getInstance().getDevice() != null) {
            DeviceManager.getInstance().getDevice().close();
        }
        System.clearProperty("solarassist.host");
        System.clearProperty("solarassist.port.8899");
        System.clearProperty("solarassist.port.48899");
    }

    /** The phone's Wi-Fi: the DHCP server's address (127.0.0.1 = the module's own network here). */
    public static void dhcp(int a, int b, int c, int d) {
        DhcpInfo info = new DhcpInfo();
        // Packs the four octets low byte first: dhcp(127, 0, 0, 1) gives 0x0100007F.
        info.serverAddress = a | b << 8 | c << 16 | d << 24;
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setDhcpInfo(info);
    }

    public static void waitFor(BooleanSupplier condition) {
        // The deadline is in wall time, because the looper's virtual clock moves 50 ms per turn
        // whatever the sockets have done.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs the main-thread work due in the next 50 ms of virtual time; the short real
            // sleep then lets socket threads answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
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
        // The array lets the lambda keep the intent it polled. getNextStartedActivity takes the
        // intent off the list, so each call gets the next start.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        // The message is the class actually started, so a wrong screen names itself in the
        // failure.
        assertTrue(started[0].getComponent().getClassName(), started[0].getComponent().getClassName().equals(type.getName()));
        // setup takes the new activity through create, start and resume with the captured intent.
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Waits until the screen shows a text that holds value. */
    public static void shows(Activity activity, String value) {
        String[] shown = new String[1];
        try {
            waitFor(() -> (shown[0] = texts(activity.getWindow().getDecorView())).contains(value));
        } catch (AssertionError e) {
            throw new AssertionError(value + " not in " + shown[0]);
        }
    }

    /**
     * Collects the text of every shown TextView under view, depth first, one per line. A value
     * without a newline can therefore only match inside a single view's text.
     */
    private static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView && view.isShown()) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /** Waits for a new alert dialog that holds the view id (0: any). */
    public static AlertDialog dialog(Dialog before, int id) {
        Dialog[] d = new Dialog[1];
        // Comparing by identity with before keeps the caller's earlier dialog from counting, so
        // passing the last dialog waits for the one after it.
        waitFor(() -> (d[0] = ShadowDialog.getLatestDialog()) != before && d[0] instanceof AlertDialog
                && d[0].isShowing() && (id == 0 || d[0].findViewById(id) != null));
        return (AlertDialog) d[0];
    }
}
