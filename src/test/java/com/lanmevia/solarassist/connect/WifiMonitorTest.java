package com.lanmevia.solarassist.connect;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmevia.solarassist.connect.activity.ChooseProtocolActivity;
import com.lanmevia.solarassist.connect.activity.HomeActivity;
import com.lanmevia.solarassist.connect.activity.LocaleMonitorParamsConfirm;
import com.lanmevia.solarassist.connect.activity.UdpSearchActivity;
import com.lanmevia.solarassist.device.dispatch.activity.DeviceMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Monitoring an inverter through the Wi-Fi module, from the home screen to the device screen. */
@RunWith(RobolectricTestRunner.class)
public class WifiMonitorTest {
    private Local local;

    @Before
    public void setUp() throws Exception {
        local = new Local("ea50ktlsi");
        // the identification registers (ProtocolUnit): product class 1, model 4 = EA50KTLSI
        local.inverter.setRegister(0x8001, 1);
        local.inverter.setRegister(0x8002, 4);
    }

    @After
    public void tearDown() {
        local.close();
    }

    /**
     * Hands the click a real row view from the adapter, for listeners that read the clicked view;
     * the position also serves as the id.
     */
    private static void pick(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void theUdpSearchFindsTheModuleAndTheInverterValuesShowOnTheDeviceScreen() {
        Local.dhcp(192, 168, 1, 1);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.layout_wifi_module).performClick();
        UdpSearchActivity search = Local.next(home, UdpSearchActivity.class);
        ListView modules = (ListView) search.findViewById(R.id.listtview);
        // One entry: the module answering the UDP search.
        Local.waitFor(() -> modules.getAdapter().getCount() == 1);
        pick(modules, 0);
        ChooseProtocolActivity choose = Local.next(search, ChooseProtocolActivity.class);
        pick((ListView) choose.findViewById(R.id.activity_device_chose_list), 3);
        LocaleMonitorParamsConfirm confirm = Local.next(choose, LocaleMonitorParamsConfirm.class);
        confirm.findViewById(R.id.device_chose_connect).performClick();
        DeviceMainActivity device = Local.next(confirm, DeviceMainActivity.class);
        // 185.0 kWh is the value DeviceCoreTest reads as daily energy from an ea50ktlsi inverter,
        // so seeing it here shows the data crossed both the module and the inverter.
        Local.shows(device, "185.0 kWh");
    }

    @Test
    public void onTheModulesOwnNetworkItsAddressAndSlaveAreOffered() {
        Local.dhcp(127, 0, 0, 1);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.layout_wifi_module).performClick();
        ChooseProtocolActivity choose = Local.next(home, ChooseProtocolActivity.class);
        pick((ListView) choose.findViewById(R.id.activity_device_chose_list), 0);
        LocaleMonitorParamsConfirm confirm = Local.next(choose, LocaleMonitorParamsConfirm.class);
        assertEquals("127.0.0.1", ((EditText) confirm.findViewById(R.id.chose_ip)).getText().toString());
        // The field shows the nominal 8899 even though the module listens on the free port
        // published under solarassist.port.8899.
        assertEquals("8899", ((EditText) confirm.findViewById(R.id.chose_port)).getText().toString());
        assertEquals("1", ((EditText) confirm.findViewById(R.id.chose_slave)).getText().toString());
        assertEquals(confirm.getString(R.string.wifi_module_version) + "HF_EX",
                ((TextView) confirm.findViewById(R.id.wifi_module_version)).getText().toString());
    }
}
