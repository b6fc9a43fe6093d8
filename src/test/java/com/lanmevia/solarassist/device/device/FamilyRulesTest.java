package com.lanmevia.solarassist.device.device;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The rules under the family pages: the values and row counts the pages rest on. */
@RunWith(RobolectricTestRunner.class)
public class FamilyRulesTest {
    private final DeviceScreenRig f = new DeviceScreenRig();

    @After
    public void tearDown() {
        f.close();
    }

    /** The device screen's info menu; waits until row pos of the nameplate list holds a value. */
    private List<String> nameplate(final int pos) throws Exception {
        // The menu item starts the info screen; next builds it, and its decor view is searched for
        // the nameplate list.
        shadowOf(f.screen).clickMenuItem(R.id.device_rate_info);
        final View info = DeviceScreenRig.next(f.screen).getWindow().getDecorView();
        // DeviceScreenRig.waitFor does not catch exceptions, so row pos must already exist when
        // the condition first runs.
        DeviceScreenRig.waitFor("the nameplate", () -> !DeviceScreenRig.values(info, R.id.activity_device_message).get(pos).trim().isEmpty());
        return DeviceScreenRig.values(info, R.id.activity_device_message);
    }

    @Test
    public void kmtcbRs485EnableListsNotEnabledFirst() throws Exception {
        f.start("eakmtcb");
        f.open();
        // Page 2 is the settings page; row 5 of the RS485 screen is the enable setting.
        f.page(2).findViewById(R.id.textview_485).performClick();
        final Activity rs = DeviceScreenRig.next(f.screen);
        DeviceScreenRig.waitFor("the read", () -> "Enabled".equals(DeviceScreenRig.row(rs, 5)));
        DeviceScreenRig.tapRow(rs, R.id.listview, 5);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the choice dialog must be the not-enabled option, and choosing it writes 0 to
        // register 89.
        assertEquals("Not enabled", choice.getListView().getAdapter().getItem(0));
        DeviceScreenRig.choose(0);
        DeviceScreenRig.waitFor("not enabled", () -> f.standIn.getRegister(89) == 0 && "Not enabled".equals(DeviceScreenRig.row(rs, 5)));
    }

    @Test
    public void kmtcbNameplateKeepsItsRowsForAnotherCbType() throws Exception {
        // Register 32771 set to 3 is a CB type other than the default; the nameplate must still
        // list 7 rows, with 3 shown in row 3.
        f.start("eakmtcb").setRegister(32771, 3);
        f.open();
        List<String> rows = nameplate(6);
        assertEquals(7, rows.size());
        assertEquals("3", rows.get(3));
        assertEquals("EAST Power Co.LTD", rows.get(6));
    }

    @Test
    public void hornetProtocolNumberStopsAtRegister85() throws Exception {
        f.start("hornet");
        for (int r = 76; r <= 85; r++) f.standIn.setRegister(r, 0x4142); // "AB", no NUL
        f.open();
        // Registers 76 through 85 give ten words, two characters each, so all 20 characters appear
        // when no terminator ends the text.
        assertEquals("ABABABABABABABABABAB", nameplate(2).get(2));
    }

    @Test
    public void ea660OverviewCardsNameTheValuesTheyShow() throws Exception {
        // Register 4 set to 123 shows as 12.3 on card A.
        f.start("ea660").setRegister(4, 123);
        f.open();
        final View overview = f.page(0);
        DeviceScreenRig.waitFor("card A", () -> "12.3".equals(text(overview, R.id.textview_signal_a)));
        assertEquals("PV power", text(overview, R.id.textview_signal_a_name));
        assertEquals("Total energy", text(overview, R.id.textview_signal_b_name));
        assertEquals("Today energy", text(overview, R.id.textview_signal_c_name));
    }

    @Test
    public void eabgdyStatusBitsFillItsRowsLowestBitFirstFor4411() throws Exception {
        f.start("eabgdy").setRegister(4411, 1);
        f.open();
        // Register 4411 set to 1 sets only its lowest bit, so row 105 shows ON, row 106 shows OFF,
        // and the list holds 135 rows in all.
        List<String> rows = DeviceScreenRig.shows(f.page(1), R.id.listview_grid, 105, "ON");
        assertEquals(135, rows.size());
        assertEquals("OFF", rows.get(106));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
