package com.lanmevia.solarassist.device.device;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.common.activity.EA20_50KOtherSetActivity;
import com.lanmevia.solarassist.device.device.ea20_40ktlsi.activity.EA20_40KRS485Activity;
import com.lanmevia.solarassist.device.dispatch.activity.DeviceMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.lanmevia.solarassist.device.device.FamilyRig.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class Ea20_40kFamilyTest {

    private FamilyRig rig;

    @Before
    public void connect() throws Exception {
        rig = new FamilyRig("ea20_40ktlsi", DeviceManager.VERSION_USER);
    }

    @After
    public void close() {
        rig.close();
    }

    /** Real-time page; RS485's baud pick writes the code to register 7 after the 500 unlock and shows the rate. */
    @Test
    public void realTimeAnd485Baud() throws Exception {
        DeviceMainActivity main = main();
        ListView all = (ListView) main.findViewById(R.id.fragment_realtime_all);
        // state (49) comes with the last read of a poll, daily energy (39) before it
        waitFor(() -> row(all, 1, R.id.realtime_data).equals("Running"));
        // No wait is needed here, since the state row that was awaited arrives after the energy
        // read in the same poll.
        assertEquals("123.4 kWh", row(all, 2, R.id.realtime_data));

        EA20_40KRS485Activity rs485 = open(main, R.id.textview_485);
        ListView list = (ListView) rs485.findViewById(R.id.listview);
        waitFor(() -> row(list, 4, R.id.textview_value).equals("9600"));
        clickRow(list, 4);
        // List item 6 is written as code 6 to register 7 and shown as 38400.
        pick(6);
        waitFor(() -> row(list, 4, R.id.textview_value).equals("38400"));
        assertEquals(6, rig.inverter.getRegister(7));
        // The unlock value 0xEAFF must be in register 500 for the baud write to be accepted as the
        // test expects.
        assertEquals(0xEAFF, rig.inverter.getRegister(500));
    }

    /** A frequency typed in hertz is written in hundredths, rounded as typed: 64.1 Hz is 6410, not 6409. */
    @Test
    public void otherSetWritesTheTypedFrequencyInHundredths() throws Exception {
        EA20_50KOtherSetActivity other = open(main(), R.id.textview_otherset);
        ListView list = (ListView) other.findViewById(R.id.listview);
        // Row 12 may not exist or be filled yet; FamilyRig.waitFor treats the resulting exceptions
        // as not done until the value text appears.
        waitFor(() -> !row(list, 12, R.id.threshold_value).isEmpty());
        // The click goes to the threshold layout inside row 12, not to the row itself, because
        // that layout opens the number dialog.
        list.getAdapter().getView(12, null, list).findViewById(R.id.layout_threshold).performClick();
        enter("64.1");
        // Any nonzero value ends the wait, so a wrongly rounded 6409 fails the exact assertion
        // below instead of timing out.
        waitFor(() -> rig.inverter.getRegister(0x603B) != 0);
        assertEquals(6410, rig.inverter.getRegister(0x603B));
    }

    /** Midnight is a time like any other: confirming the picker at 00:30 writes hour 0, not 1. */
    @Test
    public void timePickedAtMidnightKeepsHourZero() throws Exception {
        // Hour 0 in register 403 gives the clock row "00:30:15", with 404 and 405 holding minute
        // and second.
        rig.inverter.setRegister(403, 0);
        Activity time = open(main(), R.id.textview_time);
        waitFor(() -> text(time, R.id.textview_time).equals("00:30:15"));
        time.findViewById(R.id.item_time).performClick();
        ((TimePickerDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The picker has no seconds, so a confirmed pick writes 0 to register 405; that marks the
        // write as done before hour and minute are checked.
        waitFor(() -> rig.inverter.getRegister(405) == 0);
        assertEquals("00:30", String.format("%02d:%02d", rig.inverter.getRegister(403), rig.inverter.getRegister(404)));
    }
}
