package com.lanmevia.solarassist.device.device;

import android.widget.ListView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.ea3khd.activity.EA3KHDCommunicateActivity;
import com.lanmevia.solarassist.device.dispatch.activity.DeviceMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.lanmevia.solarassist.device.device.FamilyRig.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Ea3khdFamilyTest {

    private FamilyRig rig;

    @Before
    public void connect() throws Exception {
        rig = new FamilyRig("ea3khd", DeviceManager.VERSION_USER);
    }

    @After
    public void close() {
        rig.close();
    }

    /** Real-time page; Communication's address dialog refuses 300 (1..247), writes 12 to register 16 and shows it. */
    @Test
    public void realTimeAndCommunicationAddress() throws Exception {
        DeviceMainActivity main = main();
        ListView all = (ListView) main.findViewById(R.id.listview_all);
        // Row 4's power is the signal that a poll has filled the list; row 1's mode text, with its
        // trailing space, is checked only after it.
        waitFor(() -> row(all, 4, R.id.realtime_data).equals("2150 W"));
        assertEquals("Grid ", row(all, 1, R.id.realtime_data));

        EA3KHDCommunicateActivity comm = open(main, R.id.textview_communication);
        ListView list = (ListView) comm.findViewById(R.id.listview);
        waitFor(() -> row(list, 0, R.id.textview_value).equals("1"));
        clickRow(list, 0);
        // enter returns the dialog it confirmed; a dialog still showing means 300 was refused, and
        // the next enter types into that same dialog.
        assertTrue(enter("300").isShowing());
        enter("12");
        waitFor(() -> row(list, 0, R.id.textview_value).equals("12"));
        assertEquals(12, rig.inverter.getRegister(16));
    }
}
