package com.lanmevia.solarassist.device.device;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.lanmevia.solarassist.device.device.FamilyRig.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Ea1_5kEngineerTest {

    private FamilyRig rig;

    @Before
    public void connect() throws Exception {
        rig = new FamilyRig("ea1_5ktlsi", DeviceManager.VERSION_ENGINEER);
    }

    @After
    public void close() {
        rig.close();
    }

    /** Engineer initialization: total energy shows the 32-bit pair 17-18 (high word first, /100) and writes 101-102 high word first. */
    @Test
    public void totalEnergyPair() throws Exception {
        Activity engineer = open(main(), R.id.textview_engineer);
        Activity init = open(engineer, R.id.initialization);
        init.findViewById(R.id.bt4).performClick();
        waitFor(() -> dialog() instanceof AlertDialog);
        TextView message = (TextView) dialog().findViewById(android.R.id.message);
        // The shown text is also the assertion message, so a failure reports what the dialog
        // actually read from registers 17-18.
        assertTrue(message.getText().toString(), message.getText().toString().contains("36700.2"));

        enter("123456789");
        // 123456789 is 0x075BCD15, so the low word is 52501 and the high word is 1883; waiting on
        // the low word in 102 gives the write time to arrive before 101 is checked.
        waitFor(() -> rig.inverter.getRegister(102) == (123456789 & 0xFFFF));
        assertEquals(123456789 >> 16, rig.inverter.getRegister(101));
    }
}
