package com.lanmevia.solarassist.device.device;

import android.view.View;
import android.widget.ListView;

import com.lanmevia.solarassist.device.R;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;

import com.lanmevia.solarassist.device.device.bee.activity.BeeControlActivity;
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
public class BeeFamilyTest {

    private FamilyRig rig;

    @Before
    public void connect() throws Exception {
        rig = new FamilyRig("bee", DeviceManager.VERSION_USER);
    }

    @After
    public void close() {
        rig.close();
    }

    /** Real-time page, then Control: a reactive mode outside the list shows as unknown; the active power range dialog refuses 120.0 %, writes 55.0 % after the zero-register batch writes and shows it back. */
    @Test
    public void realTimeAndActivePower() throws Exception {
        rig.inverter.setRegister(8480, 0x10);
        DeviceMainActivity main = main();
        ListView grid = (ListView) main.findViewById(R.id.listview_grid);
        waitFor(() -> row(grid, 8, R.id.realtime_data).equals("1480 W"));
        assertEquals("360.5 V", row(grid, 0, R.id.realtime_data));
        View page = main.getWindow().getDecorView();
        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 1080, 1920);
        assertEquals(grid.getAdapter().getCount(), grid.getChildCount()); // every row drawn, not only the first

        BeeControlActivity control = open(main, R.id.textview_control);
        waitFor(() -> text(control, R.id.textview_active_power).equals("100.0"));
        waitFor(() -> text(control, R.id.textview_reactive).equals("Unknown state"));
        control.findViewById(R.id.layout_active_power).performClick();
        assertTrue(enter("1200").isShowing());
        enter("550");
        waitFor(() -> text(control, R.id.textview_active_power).equals("55.0"));
        assertEquals(550, rig.inverter.getRegister(8476));
    }

    /** Time screen: shows the clock's packed bytes; a picked time writes day, hour, minute and 0 seconds to 8469-8470 and shows back. */
    @Test
    public void timeOfDay() throws Exception {
        DeviceMainActivity main = main();
        Activity system = open(main, R.id.textview_system);
        Activity time = open(system, R.id.system_time);
        waitFor(() -> text(time, R.id.textview_time).equals("09:30:15"));
        assertEquals("2026-12-17", text(time, R.id.textview_date));

        time.findViewById(R.id.item_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) dialog();
        picker.updateTime(14, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(time, R.id.textview_time).equals("14:05:00"));
        assertEquals((17 << 8) | 14, rig.inverter.getRegister(8469));
        assertEquals(5 << 8, rig.inverter.getRegister(8470));
    }

    /** Grid protection: frequency limits are hundredths of a hertz, as their range dialog takes them; a set limit is written and shown back. */
    @Test
    public void gridLimits() throws Exception {
        Activity grid = open(main(), R.id.textview_param);
        waitFor(() -> text(grid, R.id.textview_frequency4).equals("47.00"));
        assertEquals("253.0", text(grid, R.id.textview_voltage1));
        assertEquals("51.50", text(grid, R.id.textview_frequency1));
        assertEquals("47.50", text(grid, R.id.textview_frequency3));

        grid.findViewById(R.id.layout_frequency3).performClick();
        enter("4800");
        waitFor(() -> text(grid, R.id.textview_frequency3).equals("48.00"));
        assertEquals(4800, rig.inverter.getRegister(8501));
    }

    /** Country screen names each code as the device-info table does: codes past 0x14 map onto the list's tail, the pick writes the code back, and a code in neither shows as unknown. */
    @Test
    public void countryCodes() throws Exception {
        rig.inverter.setRegister(24617, 0x3D);
        Activity system = open(main(), R.id.textview_system);
        Activity country = open(system, R.id.textview_country);
        waitFor(() -> text(country, R.id.textview_mdspresult).equals("USA/Mexico"));

        country.findViewById(R.id.layout_mdsp).performClick();
        pick(21);
        waitFor(() -> text(country, R.id.textview_mdspresult).equals("Vorarlberg (Austria)"));
        assertEquals(0x19, rig.inverter.getRegister(24617));
        country.findViewById(R.id.layout_mdsp).performClick();
        pick(14);
        waitFor(() -> text(country, R.id.textview_mdspresult).equals("China"));
        assertEquals(0x0E, rig.inverter.getRegister(24617));

        rig.inverter.setRegister(24617, 0x30);
        Activity unknown = open(system, R.id.textview_country);
        waitFor(() -> text(unknown, R.id.textview_mdspresult).equals("Unknown state"));
    }
}
