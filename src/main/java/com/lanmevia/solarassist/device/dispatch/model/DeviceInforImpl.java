/*
 * Maps a device type name, as given by DeviceManager, to a new instance of the matching
 * DeviceInfor subclass; each call builds a fresh object. Names are matched exactly, case included.
 * Any name not listed falls back to the EA50K variant, so the result is never null. The case
 * labels mirror those in FragmentListImpl, so a device gets the same fallback on both screens.
 */
package com.lanmevia.solarassist.device.dispatch.model;

import com.lanmevia.solarassist.device.device.bee.creater.BeeDeviceInfor;
import com.lanmevia.solarassist.device.device.ea1_5ktlsi.creater.EA1_5KDeviceInfor;
import com.lanmevia.solarassist.device.device.ea20_40ktlsi.creater.EA20_40KDeviceInfor;
import com.lanmevia.solarassist.device.device.ea3khd.creater.EA3KHDDeviceInfor;
import com.lanmevia.solarassist.device.device.ea50ktlsi.creater.EA50KDeviceInfor;
import com.lanmevia.solarassist.device.device.ea5khd.creater.EA5KHDDeviceInfor;
import com.lanmevia.solarassist.device.device.ea660.creater.Ea660DeviceInfor;
import com.lanmevia.solarassist.device.device.ea900.creater.Ea900DeviceInfor;
import com.lanmevia.solarassist.device.device.ea990.creater.Ea990DeviceInfor;
import com.lanmevia.solarassist.device.device.eabgdy.creater.EabgdyDeviceInfor;
import com.lanmevia.solarassist.device.device.eakmtcb.creater.EAKMTCBDeviceInfor;
import com.lanmevia.solarassist.device.device.eaktf.creater.EAKTFDeviceInfor;
import com.lanmevia.solarassist.device.device.gf10_120k.creater.GF10_120KDeviceInfor;
import com.lanmevia.solarassist.device.device.gf500_3000w.creater.GFDeviceInfor;
import com.lanmevia.solarassist.device.device.hornet.creater.HornetDeviceInfor;

public class DeviceInforImpl implements DeviceInforDispense{

    public DeviceInfor deviceDispense(String deviceName) {
        // The initial null is always replaced, since every path, default included, assigns a
        // value.
        DeviceInfor deviceInfor = null;
        // Switching on a null String throws NullPointerException, so the name must be set before
        // this is called.
        switch (deviceName){
            // The plain name and the _II name share one info class.
            case "ea1_5ktlsi":
            case "ea1_5ktlsi_II":
                deviceInfor = new EA1_5KDeviceInfor();
                break;
            case "ea20_40ktlsi":
                deviceInfor = new EA20_40KDeviceInfor();
                break;
            case "ea50ktlsi":
                deviceInfor = new EA50KDeviceInfor();
                break;
            case "ea3khd":
                deviceInfor = new EA3KHDDeviceInfor();
                break;
            case "ea5khd":
                deviceInfor = new EA5KHDDeviceInfor();
                break;
            case "gf500_3000w":
                deviceInfor = new GFDeviceInfor();
                break;
            case "gf10_120k":
                deviceInfor = new GF10_120KDeviceInfor();
                break;
            case "eakmtcb":
                deviceInfor = new EAKMTCBDeviceInfor();
                break;
            case "bee":
                deviceInfor = new BeeDeviceInfor();
                break;
            case "hornet":
                deviceInfor = new HornetDeviceInfor();
                break;
            case "ea900":
                deviceInfor = new Ea900DeviceInfor();
                break;
            case "ea990":
                deviceInfor = new Ea990DeviceInfor();
                break;
            case "eaktf":
                deviceInfor = new EAKTFDeviceInfor();
                break;
            case "ea660":
                deviceInfor = new Ea660DeviceInfor();
                break;
            case "eabgdy":
                deviceInfor = new EabgdyDeviceInfor();
                break;
            // Unknown names, such as a misspelled type, also get the EA50K info, and nothing here
            // reports that a type went unmatched.
            default:
                deviceInfor = new EA50KDeviceInfor();
        }
        return deviceInfor;
    }


}
