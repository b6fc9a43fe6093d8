package com.lanmevia.solarassist.device.device;

import android.view.View;
import android.widget.ListView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.ea1_5ktlsi.activity.EA1_5KSCISetActivity;
import com.lanmevia.solarassist.device.dispatch.activity.DeviceMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.lanmevia.solarassist.device.device.FamilyRig.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class Ea1_5kFamilyTest {

    private FamilyRig rig;

    @Before
    public void connect() throws Exception {
        rig = new FamilyRig("ea1_5ktlsi", DeviceManager.VERSION_USER);
    }

    @After
    public void close() {
        rig.close();
    }

    /** Real-time page; the user build hides the engineer entry; SCI keeps its rows in place for an unknown parity, and the parity pick writes register 9's high byte. */
    @Test
    public void realTimeAndSciParity() throws Exception {
        DeviceMainActivity main = main();
        ListView system = (ListView) main.findViewById(R.id.fragment_parameters_sy);
        // header row first, then grid voltage
        waitFor(() -> row(system, 1, R.id.realtime_data).equals("230.2 V"));
        assertEquals(View.GONE, main.findViewById(R.id.engineer).getVisibility());

        // The high byte 7 is the parity under test and the low byte 1 must survive the write; the
        // value is set before the SCI screen opens so its first read sees it.
        rig.inverter.setRegister(9, 0x0701);
        EA1_5KSCISetActivity sci = open(main, R.id.textview_sci);
        ListView list = (ListView) sci.findViewById(R.id.listview);
        // The baud row at position 4 signals that the read has filled the list; only then is the
        // raw "7" in the parity row meaningful.
        waitFor(() -> row(list, 4, R.id.textview_value).equals("9600"));
        assertEquals("7", row(list, 2, R.id.textview_value));

        clickRow(list, 2);
        // Item 2 shows as "Even" and is written as 2 into the high byte, giving 0x0201 with the
        // low byte 1 kept.
        pick(2);
        waitFor(() -> row(list, 2, R.id.textview_value).equals("Even"));
        assertEquals(0x0201, rig.inverter.getRegister(9));
    }
}
