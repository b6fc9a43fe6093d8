package com.lanmevia.solarassist.device.device;

import android.app.Activity;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.eakmtcb.activity.KMTCBEGBt1Activity;
import com.lanmevia.solarassist.device.device.eakmtcb.activity.KMTCBEGBt2Activity;
import com.lanmevia.solarassist.device.device.eakmtcb.activity.KMTCBEGBt3Activity;
import com.lanmevia.solarassist.device.device.eakmtcb.activity.KMTCBEGBt4Activity;
import com.lanmevia.solarassist.device.device.eakmtcb.activity.KMTCBEngineerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * From each family's settings page: a write reaches the stand-in and the screen reads it
 * back; the KMTCB engineer menu reaches its four pages.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilySettingsTest {
    private final DeviceScreenRig f = new DeviceScreenRig();

    @After
    public void tearDown() {
        // The engineer test changes the shared DeviceManager version and DeviceScreenRig.close
        // does not reset it, so it is reset here before the next test.
        DeviceManager.getInstance().setCurrentVersion(DeviceManager.VERSION_USER);
        f.close();
    }

    /** Opens family's settings row, then edits the address (row 0) of the screen it starts. */
    private Activity editAddress(String family, int rowId, final int register) throws Exception {
        f.start(family);
        f.open();
        f.page(2).findViewById(rowId).performClick();
        final Activity a = DeviceScreenRig.next(f.screen);
        // row returns null until the adapter has a row 0, which marks the first read as done.
        DeviceScreenRig.waitFor("the read", () -> DeviceScreenRig.row(a, 0) != null);
        DeviceScreenRig.tapRow(a, R.id.listview, 0);
        DeviceScreenRig.enter("9");
        DeviceScreenRig.waitFor("the write read back", () -> f.standIn.getRegister(register) == 9 && "9".equals(DeviceScreenRig.row(a, 0)));
        return a;
    }

    @Test
    public void ea5khdCommunicationAddress() throws Exception {
        editAddress("ea5khd", R.id.textview_communication, 16);
    }

    @Test
    public void kmtcbRs485AddressAfterTheUnlock() throws Exception {
        editAddress("eakmtcb", R.id.textview_485, 84);
        // KMTCB needs the unlock value 0xEAFF in register 501 before the address write to register
        // 84.
        assertEquals(0xEAFF, f.standIn.getRegister(501));
    }

    @Test
    public void gf10RS485Address() throws Exception {
        editAddress("gf10_120k", R.id.textview_communication, 13);
    }

    @Test
    public void gf500RemoteCommand() throws Exception {
        f.start("gf500_3000w");
        f.open();
        f.page(2).findViewById(R.id.textview_remote_setting).performClick();
        Activity remote = DeviceScreenRig.next(f.screen);
        DeviceScreenRig.tapRow(remote, R.id.fragment_listview, 0);
        // Passing -1 presses the positive button instead of picking a list item, sending the
        // command so that register 0xF008 becomes 0xFFFF.
        DeviceScreenRig.choose(-1);
        DeviceScreenRig.waitFor("the command", () -> f.standIn.getRegister(0xF008) == 0xFFFF);
    }

    @Test
    public void kmtcbEngineerMenuReachesItsFourPages() throws Exception {
        // The version is set before the device screen is built, so the engineer entry is present
        // on its settings page.
        DeviceManager.getInstance().setCurrentVersion(DeviceManager.VERSION_ENGINEER);
        f.start("eakmtcb");
        f.open();
        f.page(2).findViewById(R.id.textview_engineer).performClick();
        Activity menu = DeviceScreenRig.next(f.screen);
        assertTrue(menu instanceof KMTCBEngineerActivity);
        int[] buttons = {R.id.bt1, R.id.bt2, R.id.bt3, R.id.bt4};
        Class<?>[] pages = {KMTCBEGBt1Activity.class, KMTCBEGBt2Activity.class, KMTCBEGBt3Activity.class, KMTCBEGBt4Activity.class};
        // The menu is not paused between clicks; each click's started intent is built and its
        // class compared with the page expected for that button.
        for (int i = 0; i < 4; i++) {
            menu.findViewById(buttons[i]).performClick();
            assertEquals(pages[i], DeviceScreenRig.next(menu).getClass());
        }
    }
}
