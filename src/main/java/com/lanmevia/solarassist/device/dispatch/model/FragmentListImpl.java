/*
 * Picks the builder of the main screen's page fragments for a device type name. DeviceListAdapter
 * calls it once per adapter and then asks the returned builder for the fragment list. Sixteen
 * names map to fifteen builders, with the two ea1_5ktlsi names sharing one. Any other name falls
 * back to the EA50K builder, so the result is never null. The names listed here must be kept
 * identical to those in DeviceInforImpl; otherwise a type would get its own pages but the default
 * info screen, or the reverse.
 */
package com.lanmevia.solarassist.device.dispatch.model;

import com.lanmevia.solarassist.device.device.bee.creater.BeeFragmentListCreater;
import com.lanmevia.solarassist.device.device.ea1_5ktlsi.creater.EA1_5KFragmentCreater;
import com.lanmevia.solarassist.device.device.ea20_40ktlsi.creater.EA20_40KFragmentListCreater;
import com.lanmevia.solarassist.device.device.ea3khd.creater.EA3KHDFragmentListCreater;
import com.lanmevia.solarassist.device.device.ea50ktlsi.creater.EA50KFragmentListCreater;
import com.lanmevia.solarassist.device.device.ea5khd.creater.EA5KHDFragmentListCreater;
import com.lanmevia.solarassist.device.device.ea660.creater.Ea660FragmentListCreater;
import com.lanmevia.solarassist.device.device.ea900.creater.Ea900FragmentListCreater;
import com.lanmevia.solarassist.device.device.ea990.creater.Ea990FragmentListCreater;
import com.lanmevia.solarassist.device.device.eabgdy.creater.EabgdyFragmentListCreater;
import com.lanmevia.solarassist.device.device.eakmtcb.creater.EAKMTCBFragmentListCreater;
import com.lanmevia.solarassist.device.device.eaktf.creater.EAKTFFragmentListCreater;
import com.lanmevia.solarassist.device.device.gf10_120k.creater.GF10_120kFragmentListCreater;
import com.lanmevia.solarassist.device.device.gf500_3000w.creater.GFFragmentListCreater;
import com.lanmevia.solarassist.device.device.hornet.creater.HornetFragmentListCreater;

public class FragmentListImpl implements FragmentListDispense{

    public FragmentListCreater initFragmentList(String deviceName) {
        // Every path assigns a value, so the initial null never escapes.
        FragmentListCreater creater = null;
        // A null name throws NullPointerException at this switch, before any builder is made.
        switch (deviceName){
            // The _II variant reuses the same page builder as the plain name.
            case "ea1_5ktlsi":
            case "ea1_5ktlsi_II":
                creater = new EA1_5KFragmentCreater();
                break;
            case "ea20_40ktlsi":
                creater = new EA20_40KFragmentListCreater();
                break;
            case "ea50ktlsi":
                creater = new EA50KFragmentListCreater();
                break;
            case "ea3khd":
                creater = new EA3KHDFragmentListCreater();
                break;
            case "ea5khd":
                creater = new EA5KHDFragmentListCreater();
                break;
            case "gf500_3000w":
                creater = new GFFragmentListCreater();
                break;
            case "gf10_120k":
                creater = new GF10_120kFragmentListCreater();
                break;
            case "eakmtcb":
                creater = new EAKMTCBFragmentListCreater();
                break;
            case "bee":
                creater = new BeeFragmentListCreater();
                break;
            case "hornet":
                creater = new HornetFragmentListCreater();
                break;
            case "ea900":
                creater = new Ea900FragmentListCreater();
                break;
            case "ea990":
                creater = new Ea990FragmentListCreater();
                break;
            case "eaktf":
                creater = new EAKTFFragmentListCreater();
                break;
            case "ea660":
                creater = new Ea660FragmentListCreater();
                break;
            case "eabgdy":
                creater = new EabgdyFragmentListCreater();
                break;
            // Unknown names get the EA50K pages and nothing reports the mismatch, so a new device
            // type needs a case here as well as in DeviceInforImpl.
            default:
                creater = new EA50KFragmentListCreater();
        }
        return creater;
    }
}
