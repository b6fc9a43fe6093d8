package com.lanmevia.solarassist.connect;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.lanmevia.solarassist.connect.activity.HomeActivity;
import com.lanmevia.solarassist.connect.activity.ModuleConnectRouterActivity;
import com.lanmevia.solarassist.connect.activity.WifiModuleSetActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The Wi-Fi module's own jobs from the home screen, on the module's network, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ModuleJobsTest {
    /**
     * Gives the firmware test a file that is deleted once the test ends.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Local local;

    @Before
    public void setUp() throws Exception {
        local = new Local(null);
        Local.dhcp(127, 0, 0, 1);
    }

    @After
    public void tearDown() {
        local.close();
    }

    /**
     * The firmware test passes a VIEW intent carrying its file here; the others pass null.
     */
    private WifiModuleSetActivity settings(Intent intent) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        home.findViewById(R.id.layout_wifi_ap_setting).performClick();
        return Local.next(home, WifiModuleSetActivity.class);
    }

    /**
     * Idling after the click runs whatever the button's handler posted to the main looper before
     * the caller checks results.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aWrittenSlaveAddressIsReadBackAndOneOutOfRangeIsRefused() {
        WifiModuleSetActivity set = settings(null);
        set.findViewById(R.id.set_module_protocol).performClick();
        AlertDialog dialog = Local.dialog(null, R.id.input_address);
        EditText address = (EditText) dialog.findViewById(R.id.input_address);
        assertEquals("1", address.getText().toString());
        address.setText("17");
        ((Spinner) dialog.findViewById(R.id.spinner_protocol_devicetype)).setSelection(15); // the list's last, "Protocol 17"
        // Idles so the spinner's selection is delivered before the positive button reads the
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // Waits until the module has stored the write, compared as the string the module reports.
        Local.waitFor(() -> local.module.getProtocol().equals("1,1,1,17,17"));
        // Passing the old dialog waits for the alert that follows it, which is declined.
        AlertDialog reboot = Local.dialog(dialog, 0);
        click(reboot, DialogInterface.BUTTON_NEGATIVE);

        set.findViewById(R.id.set_module_protocol).performClick();
        dialog = Local.dialog(reboot, R.id.input_address);
        address = (EditText) dialog.findViewById(R.id.input_address);
        // Reopening the dialog must show the values just written: address 17 and spinner position
        // 15.
        assertEquals("17", address.getText().toString());
        assertEquals(15, ((Spinner) dialog.findViewById(R.id.spinner_protocol_devicetype)).getSelectedItemPosition());
        address.setText("248");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // 248 is refused on the screen with the range toast, and the module's setting stays as it
        // was.
        assertEquals(set.getString(R.string.slave_address_range), ShadowToast.getTextOfLatestToast());
        assertEquals("1,1,1,17,17", local.module.getProtocol());
    }

    @Test
    public void theImportedFirmwareGoesOverFrameByFrameToItsEnd() throws Exception {
        // 144 + 2 * 1024 + 308 = 2500 bytes, filled from a fixed seed so every run sends the same
        // data.
        byte[] firmware = new byte[144 + 2 * 1024 + 308];
        new Random(7).nextBytes(firmware);
        File file = folder.newFile("module.bin");
        Files.write(file.toPath(), firmware);
        WifiModuleSetActivity set = settings(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
        set.findViewById(R.id.module_update).performClick();
        // Confirms the first alert the update button opens.
        click(Local.dialog(null, 0), DialogInterface.BUTTON_POSITIVE);
        String done = set.getString(R.string.connect_update_done);
        // Polls the latest toast until it reads the done text; a toast with any other text keeps
        // the wait going.
        Local.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(firmware, local.module.getFirmware());
        set.findViewById(R.id.set_module_protocol).performClick(); // the module is out of update mode
        Local.dialog(null, R.id.input_address);
    }

    @Test
    public void withoutAnImportedFileNoUpdateStarts() {
        WifiModuleSetActivity set = settings(null);
        set.findViewById(R.id.module_update).performClick();
        click(Local.dialog(null, 0), DialogInterface.BUTTON_POSITIVE);
        // With no VIEW intent there is no file, and the confirmation ends in the no-file toast.
        assertEquals(set.getString(R.string.connect_update_no_file), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theModuleJoinsTheRouterPickedFromItsScan() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.layout_wifi_router).performClick();
        ModuleConnectRouterActivity router = Local.next(home, ModuleConnectRouterActivity.class);
        ListView list = (ListView) router.findViewById(R.id.router_list);
        // The module's scan answers with two networks, and the first one is picked.
        Local.waitFor(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 0, 0);
        AlertDialog dialog = Local.dialog(null, R.id.edittext_simple);
        ((EditText) dialog.findViewById(R.id.edittext_simple)).setText("secret123");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // The screen finishing marks the join as sent. The module must then hold the picked
        // network with the typed password and report one reboot.
        Local.waitFor(router::isFinishing);
        assertEquals("STA,Office,WPA2PSK,AES,secret123", local.module.getStation());
        Local.waitFor(() -> local.module.getReboots() == 1);
    }
}
