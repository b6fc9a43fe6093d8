package com.lanmevia.solarassist.device.device;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.dispatch.activity.DeviceMainActivity;
import com.lanmevia.solarassist.device.solar.SolarDevice;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.inverter.InverterStandIn;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared setup of the family page tests: the inverter stand-in for one family, the device as
 * the connect screens leave it (DeviceManager's type, RTU over TCP to 127.0.0.1), the device
 * screen, and waiting on the paused main looper while the poll thread talks to the stand-in.
 */
class DeviceScreenRig {
    InverterStandIn standIn;
    DeviceMainActivity screen;

    /** The stand-in for family; set its registers, then open(). */
    InverterStandIn start(String family) throws Exception {
        standIn = InverterStandIn.start(0, family);
        DeviceManager.getInstance().setDeviceType(family);
        return standIn;
    }

    DeviceMainActivity open() {
        SolarDevice device = DeviceManager.getInstance().getDevice(RuntimeEnvironment.getApplication());
        device.setIO(SolarDevice.CHANEL_MODBUS_RTU_TCP, "127.0.0.1", standIn.getPort(), "stand-in");
        device.slaveId = 1;
        screen = Robolectric.buildActivity(DeviceMainActivity.class).setup().get();
        return screen;
    }

    void close() {
        SolarDevice device = DeviceManager.getInstance().getDevice();
        if (device != null) device.close();
        DeviceManager.getInstance().setDeviceType("");
        if (standIn != null) standIn.close();
    }

    /** The device screen's page (0 overview, 1 real-time, 2 settings), after a tap on its tab. */
    View page(int index) {
        int[] tabs = {R.id.tab_item_left, R.id.tab_item_middle, R.id.tab_item_right};
        screen.findViewById(tabs[index]).performClick();
        idle();
        List<Fragment> pages = screen.getSupportFragmentManager().getFragments();
        return pages.get(index).getView();
    }

    /** Idles the main looper in 200 ms steps of its clock until cond holds (at most ~20 s). */
    static void waitFor(String what, Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            if (cond.call()) return;
            Thread.sleep(50);
        }
        fail("waited in vain for " + what);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The value column of a real-time list's rows. */
    static List<String> values(View root, int listId) {
        ListView list = (ListView) root.findViewById(listId);
        ListAdapter a = list.getAdapter();
        if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            View row = a.getView(i, null, list);
            out.add(((TextView) row.findViewById(R.id.realtime_data)).getText().toString());
        }
        return out;
    }

    /** Waits until row pos of the list shows expected (a poll, then the page's refresh). */
    static List<String> shows(final View root, final int listId, final int pos, final String expected)
            throws Exception {
        waitFor(expected + " in row " + pos, new Callable<Boolean>() {
            public Boolean call() {
                List<String> v = values(root, listId);
                return v.size() > pos && expected.equals(v.get(pos));
            }
        });
        return values(root, listId);
    }

    /** Builds and shows the screen that from started last. */
    static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("a screen was started", intent);
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The value text of row pos of a settings screen's list (R.id.listview), or null. */
    static String row(Activity a, int pos) {
        ListView list = (ListView) a.findViewById(R.id.listview);
        if (list.getAdapter() == null || list.getAdapter().getCount() <= pos) return null;
        View row = list.getAdapter().getView(pos, null, list);
        return ((TextView) row.findViewById(R.id.textview_value)).getText().toString();
    }

    static void tapRow(Activity a, int listId, int pos) {
        ListView list = (ListView) a.findViewById(listId);
        list.getAdapter().getView(pos, null, list).performClick();
        idle();
    }

    /** Types text into the open edit dialog and confirms it. */
    static void enter(String text) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edittext_input)).setText(text);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Picks item pos of the open list dialog, or its positive button when pos is -1. */
    static void choose(int pos) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        if (pos < 0) d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        else d.getListView().performItemClick(null, pos, pos);
        idle();
    }
}
