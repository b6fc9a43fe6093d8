package com.lanmevia.solarassist.device.device;

import com.lanmevia.solarassist.device.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** Each family's real-time page, from the device screen, shows the stand-in's values. */
@RunWith(RobolectricTestRunner.class)
public class FamilyRealTimeTest {
    private final DeviceScreenRig f = new DeviceScreenRig();

    @After
    public void tearDown() {
        f.close();
    }

    /** Sets register to raw, opens the family's device screen, waits for text in row pos. */
    private List<String> shows(String family, int register, int raw, int listId, int pos, String text)
            throws Exception {
        // The register is set before open, so the first poll already reads raw.
        f.start(family).setRegister(register, raw);
        f.open();
        // Page 1 is the real-time page, reached through the middle tab.
        return DeviceScreenRig.shows(f.page(1), listId, pos, text);
    }

    @Test
    public void ea5khd() throws Exception {
        // 531 is shown in tenths: 53.1 V.
        shows("ea5khd", 5, 531, R.id.listview_battery, 0, "53.1 V");
    }

    @Test
    public void ea660() throws Exception {
        // The grid list must also hold 12 rows once row 0 shows 45 as 4.5 kW.
        assertEquals(12, shows("ea660", 0, 45, R.id.listview_grid, 0, "4.5 kW").size());
    }

    @Test
    public void ea900() throws Exception {
        shows("ea900", 0, 2315, R.id.listview_grid, 0, "231.5 V");
    }

    @Test
    public void ea990() throws Exception {
        shows("ea990", 0, 2315, R.id.listview_grid, 0, "231.5 V");
    }

    @Test
    public void eaktf() throws Exception {
        shows("eaktf", 1, 6123, R.id.listview_grid, 0, "612.3 V");
    }

    @Test
    public void eabgdy() throws Exception {
        // This family reads register 2304 into row 10, not row 0.
        shows("eabgdy", 2304, 2315, R.id.listview_grid, 10, "231.5 V");
    }

    @Test
    public void eakmtcb() throws Exception {
        // 912 is shown in hundredths: 9.12 A.
        shows("eakmtcb", 12, 912, R.id.fragment_box_pv, 0, "9.12 A");
    }

    @Test
    public void gf10_120k() throws Exception {
        shows("gf10_120k", 42, 2345, R.id.listview_grid, 0, "234.5 V");
    }

    @Test
    public void gf500_3000w() throws Exception {
        shows("gf500_3000w", 7, 2211, R.id.fragment_ac, 0, "221.1 V");
    }

    @Test
    public void hornet() throws Exception {
        shows("hornet", 256, 537, R.id.listview_all, 0, "53.7 V");
    }
}
