package com.lanmevia.solarassist.device.device;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.dispatch.activity.DeviceMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.lanmevia.solarassist.device.device.FamilyRig.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class Ea50kFamilyTest {

    private FamilyRig rig;

    @Before
    public void connect() throws Exception {
        rig = new FamilyRig("ea50ktlsi", DeviceManager.VERSION_ENGINEER);
    }

    @After
    public void close() {
        rig.close();
    }

    /** Real-time page; an engineer build reaches the parameter page: 38 holding no single bit shows undecodable, the control-word bitmask keeps bits 8-9 and sets the bit checked. */
    @Test
    public void realTimeAndEngineerBitmask() throws Exception {
        DeviceMainActivity main = main();
        ListView all = (ListView) main.findViewById(R.id.fragment_realtime_all);
        waitFor(() -> row(all, 1, R.id.realtime_data).equals("Running"));
        assertEquals("185.0 kWh", row(all, 2, R.id.realtime_data));

        // 9 is bits 0 and 3, so no single option matches and row 0 of the base list shows the
        // undecodable text.
        rig.inverter.setRegister(38, 9); // not a single bit
        // 0x0301 sets bits 0, 8 and 9, which gives checked rows for 8 and 9 and an unchecked row
        // 1.
        rig.inverter.setRegister(39, 0x0301);
        Activity engineer = open(main, R.id.textview_engineer);
        Activity bt1 = open(engineer, R.id.bt1);
        ListView word39 = (ListView) bt1.findViewById(R.id.listview2);
        // Row 8 reflecting the set bit 8 is the sign that register 39 has been read.
        waitFor(() -> row(word39, 8, R.id.textview_value).equals(bt1.getString(R.string.able)));
        assertEquals(bt1.getString(R.string.enable), row(word39, 1, R.id.textview_value));
        ListView base = (ListView) bt1.findViewById(R.id.listview1);
        assertEquals(bt1.getString(R.string.unable_decode), row(base, 0, R.id.textview_value));

        clickRow(word39, 0);
        ListView items = ((AlertDialog) dialog()).getListView();
        // Item 1 checks bit 1: 0x0301 | 0x0002 = 0x0303, the value awaited below.
        items.performItemClick(null, 1, 1);
        ok();
        // bits 8 and 9 came up checked, so they are written back with bit 1
        waitFor(() -> rig.inverter.getRegister(39) == 0x0303);
        waitFor(() -> row(word39, 1, R.id.textview_value).equals(bt1.getString(R.string.able)));
    }
}
