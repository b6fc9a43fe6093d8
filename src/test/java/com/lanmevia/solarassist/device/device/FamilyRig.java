package com.lanmevia.solarassist.device.device;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.dispatch.activity.DeviceMainActivity;
import com.lanmevia.solarassist.device.solar.SolarDevice;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.inverter.InverterStandIn;

import static org.robolectric.Shadows.shadowOf;

/** Shared setup of the family tests: a device connected as the connect screens do, over RTU-over-TCP to the stand-in. */
final class FamilyRig {

    final InverterStandIn inverter;

    FamilyRig(String family, int version) throws Exception {
        System.setProperty("solarassist.host", "127.0.0.1");
        inverter = InverterStandIn.start(0, family);
        DeviceManager.getInstance().setCurrentVersion(version);
        DeviceManager.getInstance().setDeviceType(family);
        SolarDevice device = DeviceManager.getInstance().getDevice(RuntimeEnvironment.getApplication());
        device.setIO(SolarDevice.CHANEL_MODBUS_RTU_TCP, "127.0.0.1", inverter.getPort(), "ssid");
        device.slaveId = 1;
    }

    void close() {
        DeviceManager.getInstance().getDevice().close();
        DeviceManager.getInstance().setDeviceType("");
        DeviceManager.getInstance().setCurrentVersion(DeviceManager.VERSION_USER);
        inverter.close();
    }

    private static ActivityController<DeviceMainActivity> sMain;

    static DeviceMainActivity main() {
        sMain = Robolectric.buildActivity(DeviceMainActivity.class).setup();
        return sMain.get();
    }

    /** Clicks view id on from, then builds the screen that click started. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        if (sMain != null && from == sMain.get()) sMain.pause(); // the device screen stops polling behind another
        return started(from);
    }

    /** Builds the screen from last started. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T started(Activity from) throws Exception {
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The value shown on row position of a list whose rows hold valueId. */
    static String row(ListView list, int position, int valueId) {
        View v = list.getAdapter().getView(position, null, list);
        return ((TextView) v.findViewById(valueId)).getText().toString();
    }

    static void clickRow(ListView list, int position) {
        list.getAdapter().getView(position, null, list).performClick();
    }

    static Dialog dialog() throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Types text into SolarRequest's number dialog and presses OK; returns the dialog. */
    static AlertDialog enter(String text) throws Exception {
        AlertDialog d = (AlertDialog) dialog();
        ((TextView) d.findViewById(R.id.edittext_input)).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return d;
    }

    /** Picks item which of the showing list dialog. */
    static void pick(int which) throws Exception {
        ListView list = ((AlertDialog) dialog()).getListView();
        list.performItemClick(null, which, which);
    }

    static void ok() throws Exception {
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Idles the main looper until done holds; a page not filled yet (done throws) counts as not done. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        RuntimeException last = null;
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            try {
                if (done.call()) return;
            } catch (IndexOutOfBoundsException | NullPointerException e) {
                last = e;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out", last);
    }
}
