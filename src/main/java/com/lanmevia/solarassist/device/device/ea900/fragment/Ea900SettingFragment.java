/*
 * An empty Fragment used as the third EA900 page; it builds no view.
 */
package com.lanmevia.solarassist.device.device.ea900.fragment;

import android.support.v4.app.Fragment;

public class Ea900SettingFragment extends Fragment {

}
