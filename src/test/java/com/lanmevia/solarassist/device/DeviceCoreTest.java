/*
 * Tests the device layer without the Wi-Fi module. connect sets up the DeviceManager singleton's
 * device for ea50ktlsi, over RTU-over-TCP straight to an InverterStandIn on a free port. close
 * closes that device, clears the type and stops the inverter. Screen tests run DeviceMainActivity
 * and DeviceInforActivity against the inverter's registers. Device tests call readDataFromSlave
 * and cancel directly. Factory tests build SolarDevice instances from the vendor files and check
 * how their signals become Modbus reads.
 */
package com.lanmevia.solarassist.device;

import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.dispatch.activity.DeviceInforActivity;
import com.lanmevia.solarassist.device.dispatch.activity.DeviceMainActivity;
import com.lanmevia.solarassist.device.model.SolarSignalAnalog;
import com.lanmevia.solarassist.device.solar.ModbusMessageContext;
import com.lanmevia.solarassist.device.solar.SolarDevice;
import com.lanmevia.solarassist.device.solar.SolarDeviceFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import standin.inverter.InverterStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A device set up as the connect screens do, over RTU-over-TCP to the inverter stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCoreTest {

    private InverterStandIn inverter;

    @Before
    public void connect() throws Exception {
        // Only the host property is set here; the port goes to setIO directly.
        System.setProperty("solarassist.host", "127.0.0.1");
        inverter = InverterStandIn.start(0, "ea50ktlsi");
        // as LocaleMonitorParamsConfirm.connectDevice
        DeviceManager.getInstance().setDeviceType("ea50ktlsi");
        // The type must be set first, since getDevice builds the device for the type already set.
        SolarDevice device = DeviceManager.getInstance().getDevice(RuntimeEnvironment.getApplication());
        device.setIO(SolarDevice.CHANEL_MODBUS_RTU_TCP, "127.0.0.1", inverter.getPort(), "ssid");
        device.slaveId = 1;
    }

    @After
    public void close() {
        DeviceManager.getInstance().getDevice().close();
        // Resets the singleton's type so the next connect sets it from scratch.
        DeviceManager.getInstance().setDeviceType("");
        inverter.close();
    }

    @Test
    public void realTimePageAndDeviceInfoShowTheInvertersValues() throws Exception {
        // The controller is kept so the screen can be paused later.
        ActivityController<DeviceMainActivity> screen = Robolectric.buildActivity(DeviceMainActivity.class).setup();
        DeviceMainActivity main = screen.get();
        ListView all = (ListView) main.findViewById(R.id.fragment_realtime_all);
        // header row first, then state, daily energy, total energy (registers/ea50ktlsi.txt)
        waitFor(() -> row(all, 1).equals("Running"));
        assertEquals("185.0 kWh", row(all, 2));
        assertEquals("50000 kWh", row(all, 3));

        shadowOf(main).clickMenuItem(R.id.device_rate_info);
        screen.pause();// the info screen covers it: polling stops
        // Builds the info screen from the intent the menu item started.
        DeviceInforActivity info = Robolectric.buildActivity(DeviceInforActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView version = (ListView) info.findViewById(R.id.activity_device_version);
        ListView device = (ListView) info.findViewById(R.id.activity_device_message);
        waitFor(() -> row(version, 0).equals("V035"));
        assertEquals("V012", row(version, 1));
        assertEquals("EAPV050KTLSI", row(device, 0));
        assertEquals("EA50K2612170001", row(device, 1));
    }

    @Test
    public void powerDerateDialogRefusesOutOfRangeThenWritesAfterTheUnlock() throws Exception {
        DeviceMainActivity main = Robolectric.buildActivity(DeviceMainActivity.class).setup().get();
        main.findViewById(R.id.textview_glje).performClick();
        // reads the present value (FC03 40), then opens SolarRequest's dialog (0..100)
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView input = (TextView) dialog.findViewById(R.id.edittext_input);

        input.setText("150");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // An out-of-range value keeps the dialog open and puts the error on the TextInputLayout.
        // That layout is the EditText's grandparent, because it wraps the field in an inner frame.
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.activity_errortip_putvalue),
                ((TextInputLayout) input.getParent().getParent()).getError().toString());

        input.setText("55");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Success is the inverter's register 40 holding 55, with register 501 holding 0xEAFF as
        // well.
        waitFor(() -> inverter.getRegister(40) == 55);
        assertEquals(0xEAFF, inverter.getRegister(501));
    }

    /** A held register answers, one the inverter does not hold fails (0x9c41), a cancelled read never answers. */
    @Test
    public void readFromSlaveAnswersFailsOrIsCancelled() throws Exception {
        SolarDevice device = DeviceManager.getInstance().getDevice();
        List<String> answers = new ArrayList<>();
        // Each callback records ok with the payload length, or else the failure code. One register
        // read gives 2 bytes.
        device.readDataFromSlave(3, 40, 1, (ok, what, data) -> answers.add(ok + " " + (ok ? data.length : what)));
        waitFor(() -> answers.size() == 1);
        // Register 7000 is not held, so this read fails with the code asserted below.
        device.readDataFromSlave(3, 7000, 1, (ok, what, data) -> answers.add(ok + " " + (ok ? data.length : what)));
        waitFor(() -> answers.size() == 2);
        assertEquals(Arrays.asList("true 2", "false " + 0x9c41), answers);
        device.readDataFromSlave(3, 40, 1, (ok, what, data) -> answers.add("late"));
        // cancel drops the pending read, so "late" must never appear; the read issued after it
        // still answers.
        device.cancel();
        device.readDataFromSlave(3, 40, 1, (ok, what, data) -> answers.add("after"));
        waitFor(() -> answers.size() == 3);
        // Waits in real time past the last answer and then idles, so any late callback would have
        // arrived before the list is checked.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("true 2", "false " + 0x9c41, "after"), answers);
    }

    /** Reads cover exactly the registers the signals take, at most 120 each, in the order 04, 03, 02, 01. */
    @Test
    public void factoryGroupsContiguousAddressesIntoReads() throws Exception {
        for (String key : new String[]{"ea50ktlsi", "hornet", "eakmtcb"}) {
            SolarDevice d = SolarDeviceFactory.getDevice(RuntimeEnvironment.getApplication(), "east", key, "en");
            // 5 is above every function code, so the first context passes. Each later code must be
            // no greater than the one before it, which gives 04, 03, 02, 01.
            int lastFc = 5;
            Map<Integer, TreeSet<Integer>> read = new HashMap<>();
            for (ModbusMessageContext c : d.modbusMessageContextList) {
                assertTrue(key, c.functionCode <= lastFc && c.count <= SolarDeviceFactory.MAX_REGISTERS && c.count > 0);
                lastFc = c.functionCode;
                TreeSet<Integer> s = read.computeIfAbsent(c.functionCode, k -> new TreeSet<>());
                // Adding an address already in the set fails, which catches two contexts reading
                // the same register.
                for (int a = c.offset; a < c.offset + c.count; a++)
                    assertTrue(key + " read twice " + a, s.add(a));
            }
            // The registers covered by the 04 and 03 analog signals must equal those read. The 02
            // signals are keyed by address, so their keys are compared directly; function code 01
            // is not compared.
            assertEquals(key, analog(d.fSignal04.values()), read.getOrDefault(4, new TreeSet<>()));
            assertEquals(key, analog(d.fSignal03.values()), read.getOrDefault(3, new TreeSet<>()));
            assertEquals(key, d.fSignal02.keySet(), read.getOrDefault(2, new TreeSet<>()));
        }
        // a uint32 takes two registers; a run longer than 120 registers is split
        List<SolarSignalAnalog> run = new ArrayList<>();
        // Addresses 0, 2, 3 ... 130: the signal at 0 spans registers 0 and 1, and each other
        // signal spans one, giving 131 contiguous registers.
        for (int a = 0; a <= 130; a += a == 0 ? 2 : 1) {
            SolarSignalAnalog sig = new SolarSignalAnalog(a, "s" + a);
            sig.length = a == 0 ? 4 : 2;
            run.add(sig);
        }
        List<ModbusMessageContext> groups = new ArrayList<>();
        // initAnalogMessage is private and static, hence the reflection and the null receiver. It
        // fills groups from run, with 4 as its int argument.
        Method group = SolarDeviceFactory.class.getDeclaredMethod("initAnalogMessage", List.class, int.class, List.class);
        group.setAccessible(true);
        group.invoke(null, groups, 4, run);
        assertEquals(analog(run), analog(groups));
        // 131 registers split at 120 give two reads, of 120 and then 11 registers.
        assertEquals(2, groups.size());
        assertEquals(120, groups.get(0).count);
    }

    /** Every family polls in at most four requests in both languages, so a poll (1 s between RTU requests) ends within its 4 s period. */
    @Test
    public void everyFamilyPollsInAtMostFourRequests() throws Exception {
        for (String lang : new String[]{"zh", "en"}) {
            // Chinese uses the files in vendor/east, English those in vendor-en/east, and each
            // folder must hold 16 family files.
            String[] files = RuntimeEnvironment.getApplication().getAssets().list(("zh".equals(lang) ? "vendor" : "vendor-en") + "/east");
            assertEquals(16, files.length);
            for (String file : files) {
                // The file name without .xml is the family key passed to the factory.
                String key = file.replace(".xml", "");
                SolarDevice d = SolarDeviceFactory.getDevice(RuntimeEnvironment.getApplication(), "east", key, lang);
                assertTrue(lang + " " + key, d.modbusMessageContextList.size() <= 4);
            }
        }
    }

    /** ea3khd's and ea5khd's state and mode bits (32..39, 50..55, what getSystemState reads) are no alerts; only ea5khd's Fault and Fault mode are. */
    @Test
    public void stateAndModeBitsAreNoAlerts() throws Exception {
        for (String key : new String[]{"ea3khd", "ea5khd"}) {
            for (String lang : new String[]{"zh", "en"}) {
                SolarDevice d = SolarDeviceFactory.getDevice(RuntimeEnvironment.getApplication(), "east", key, lang);
                // Steps through 32..39, then jumps from 39 to 50 and runs to 55. Every one of
                // these addresses must exist in fSignal02.
                for (int a = 32; a <= 55; a = a == 39 ? 50 : a + 1) {
                    // Only ea5khd at 38 and 54 is expected to be an alert.
                    assertEquals(key + " " + lang + " " + a, key.equals("ea5khd") && (a == 38 || a == 54), d.fSignal02.get(a).isAlert);
                }
            }
        }
    }

    /**
     * Turns signals or read contexts into the set of registers they cover. A signal spans length /
     * 2 registers, so length 4 at address 0 gives {0, 1}; a context spans count registers from
     * offset. Any other item fails the cast.
     */
    private static TreeSet<Integer> analog(Collection<?> items) {
        TreeSet<Integer> s = new TreeSet<>();
        for (Object o : items) {
            int from = o instanceof SolarSignalAnalog ? ((SolarSignalAnalog) o).address : ((ModbusMessageContext) o).offset;
            int n = o instanceof SolarSignalAnalog ? ((SolarSignalAnalog) o).length / 2 : ((ModbusMessageContext) o).count;
            for (int a = from; a < from + n; a++) s.add(a);
        }
        return s;
    }

    private static String row(ListView list, int position) {
        // Builds a fresh row view from the adapter, so rows that are not on screen can be read
        // too.
        View v = list.getAdapter().getView(position, null, list);
        return ((TextView) v.findViewById(R.id.realtime_data)).getText().toString();
    }

    /**
     * Unlike Local.waitFor, each turn first idles 500 ms of looper time and only then checks, so
     * work already due runs before the check. It times out after 30 s of wall time, and exceptions
     * thrown by done pass straight through.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            if (done.call()) return;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }
}
