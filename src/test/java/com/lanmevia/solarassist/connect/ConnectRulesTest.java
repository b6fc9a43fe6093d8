/*
 * Checks how the local mode is entered from the start screen, and the plain rules the connection
 * jobs rest on. These cover the module command frame layout and its reply check, and parsing of
 * discovery replies, scan lines and protocol strings. They also cover the protocol list's match
 * with its device definition assets, model identification, and the input checks on Wi-Fi
 * parameters. Apart from the first test, all of them call the code directly, without activities.
 */
package com.lanmevia.solarassist.connect;

import android.content.Context;
import android.widget.PopupWindow;

import com.lanmevia.solarassist.connect.activity.HomeActivity;
import com.lanmevia.solarassist.connect.data.DeviceProtocol;
import com.lanmevia.solarassist.connect.hfwifi.message.HFGetProtocolMessage;
import com.lanmevia.solarassist.connect.hfwifi.message.HFMessage;
import com.lanmevia.solarassist.connect.hfwifi.message.HFSetProtocolMessage;
import com.lanmevia.solarassist.connect.hfwifi.message.HFSetSsidMessage;
import com.lanmevia.solarassist.connect.hfwifi.module.HFModule;
import com.lanmevia.solarassist.connect.hfwifi.module.HFSSID;
import com.lanmevia.solarassist.connect.util.InputCheckUtil;
import com.lanmevia.solarassist.connect.util.ProtocolUnit;
import com.lanmevia.solarcloud.ActivityModelChoose;
import com.lanmevia.solarcloud.util.LoginDataUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The local half's join to the start and the rules its jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ConnectRulesTest {

    @Test
    public void theLocalPickOpensHomeWhoseRemoteSwitchComesBackThroughThePick() {
        ActivityController<ActivityModelChoose> pick = Robolectric.buildActivity(ActivityModelChoose.class).setup();
        pick.get().findViewById(com.lanmevia.solarcloud.R.id.button_module_local).performClick();
        // The local button must lead to HomeActivity. The remote item in the mode popup then
        // finishes that screen and stores cloud mode.
        HomeActivity home = Local.next(pick.get(), HomeActivity.class);
        home.findViewById(R.id.mode_switch).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.linear_remote).performClick();
        assertTrue(home.isFinishing());
        assertEquals(ActivityModelChoose.MODULE_CLOUD, LoginDataUtil.getModeule());
        // Cycling the pick screen through stop and restart brings it back to the front; it must
        // stay open rather than finish.
        pick.pause().stop().restart().start().resume();
        assertFalse(pick.get().isFinishing());
    }

    /**
     * Builds a 64-byte reply: "wifi", the address byte at 4, 1 at 5, the body length at 8 and the
     * body from 9. For reply(254, "ok"), frame[8] is 2, 'o' and 'k' sit at 9 and 10, and the rest
     * is zero.
     */
    private static byte[] reply(int ip, String text) {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        byte[] frame = new byte[64];
        System.arraycopy("wifi".getBytes(StandardCharsets.US_ASCII), 0, frame, 0, 4);
        frame[4] = (byte) ip;
        frame[5] = 1;
        frame[8] = (byte) body.length;
        System.arraycopy(body, 0, frame, 9, body.length);
        return frame;
    }

    @Test
    public void moduleFramesCarryTheAddressByteAndLengthAndOnlyOkFromThatAddressPasses() {
        HFMessage ssid = new HFSetSsidMessage("10.10.100.254", "Office");
        byte[] head = {'w', 'i', 'f', 'i', (byte) 254, 1, 0, 0, 11};
        byte[] expected = new byte[head.length + 11];
        System.arraycopy(head, 0, expected, 0, head.length);
        System.arraycopy("ssid=Office".getBytes(StandardCharsets.US_ASCII), 0, expected, head.length, 11);
        assertArrayEquals(expected, ssid.encode());
        // Only a reply with the same address byte and the body ok passes. Address 1, or the body
        // error, fails.
        ssid.decode(reply(254, "ok"), 0, 11);
        assertTrue(ssid.checkResult());
        ssid.decode(reply(1, "ok"), 0, 11);
        assertFalse(ssid.checkResult());
        ssid.decode(reply(254, "error"), 0, 14);
        assertFalse(ssid.checkResult());

        // From the fields 1,1,0,5,16 the mode is 0, the slave address "5" and the protocol index
        // 16. buildCMD writes back the same text without the protocol= prefix.
        HFSetProtocolMessage.ProtocolInfo info = HFGetProtocolMessage.decodeResultString("protocol=1,1,0,5,16\n");
        assertEquals(0, info.getMode());
        assertEquals("5", info.slaveAddress);
        assertEquals(16, info.getProtocolIndex());
        assertEquals("1,1,0,5,16\n", HFSetProtocolMessage.buildCMD(info));
    }

    @Test
    public void discoveryRepliesAndScanLinesAreParsedAndOtherTextIsDropped() {
        HFModule module = HFModule.decodeBroadcast2Module("10.10.100.254,ACCF23000001,HF-LPB100");
        assertEquals("10.10.100.254", module.getIp());
        assertEquals("ACCF23000001", module.getMac());
        assertEquals("HF-LPB100", module.getModuleID());
        // A lowercase MAC yields an equal module.
        assertEquals(module, HFModule.decodeBroadcast2Module("10.10.100.254,accf23000001,HF-LPB100"));
        // Other replies give null instead of a module.
        assertNull(HFModule.decodeBroadcast2Module("HF-A11ASSISTHREAD"));
        assertNull(HFModule.decodeBroadcast2Module("+ok"));

        // The SSID keeps its inner comma: "My,Net" comes out whole, with the channel before it and
        // the MAC, security and signal 80 after it.
        HFSSID ssid = HFSSID.decode("11,My,Net,AA:BB:CC:DD:EE:FF,WPA2PSK/AES,80");
        assertEquals("My,Net", ssid.ssid);
        assertEquals("AA:BB:CC:DD:EE:FF", ssid.mac);
        assertEquals(80, ssid.indicator);
        // A bare acknowledgement and the column header line both give null.
        assertNull(HFSSID.decode("+ok="));
        assertNull(HFSSID.decode("Ch,SSID,BSSID,Security,Indicator"));
    }

    @Test
    public void everyListedProtocolHasItsDeviceDefinitionAndTheRegistersNameTheModel() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ProtocolUnit.initProtocolList(context);
        // For each listed protocol, the key derived from its name must equal its type and map back
        // to the same name. It must also have an XML asset under the vendor folder; open() throws
        // if the asset is missing, which fails the test.
        for (DeviceProtocol protocol : ProtocolUnit.sProtocolList) {
            String key = ProtocolUnit.getDeviceType(protocol.getDeviceName());
            assertEquals(protocol.getDeviceType(), key);
            assertEquals(protocol.getDeviceName(), ProtocolUnit.getProtocolNameByType(key));
            context.getAssets().open("vendor/east/" + key + ".xml").close();
        }
        // Six identification bytes map to a model key; an unknown middle value yields
        // unidentifiable.
        assertEquals("ea50ktlsi", ProtocolUnit.deviceIdentification(context, new byte[]{0, 1, 0, 4, 0, 0}));
        assertEquals("eakmtcb", ProtocolUnit.deviceIdentification(context, new byte[]{0, 9, 0, 7, 0, 2}));
        assertEquals("unidentifiable", ProtocolUnit.deviceIdentification(context, new byte[]{0, 1, 0, 99, 0, 0}));
        assertEquals("unidentifiable", ProtocolUnit.deviceIdentification(context, new byte[6]));
        assertEquals(0x8044, ProtocolUnit.getCommandType("BEE"));
    }

    @Test
    public void connectionParametersAreCheckedBeforeTheyAreParsed() {
        // Ports are accepted in 1..65535 and unit ids in 0..247. So 0 and 65536 fail as ports and
        // 248 fails as a unit, while an octet of 256 or a three-octet address fails the IP check.
        assertTrue(InputCheckUtil.checkWifiParameters("10.10.100.254", "8899", "247"));
        assertTrue(InputCheckUtil.checkWifiParameters("127.0.0.1", "65535", "0"));
        assertFalse(InputCheckUtil.checkWifiParameters("10.10.100.254", "0", "1"));
        assertFalse(InputCheckUtil.checkWifiParameters("10.10.100.254", "65536", "1"));
        assertFalse(InputCheckUtil.checkWifiParameters("10.10.100.254", "8899", "248"));
        assertFalse(InputCheckUtil.checkWifiParameters("10.10.100.256", "8899", "1"));
        assertFalse(InputCheckUtil.checkWifiParameters("10.10.100", "", "1"));
    }
}
