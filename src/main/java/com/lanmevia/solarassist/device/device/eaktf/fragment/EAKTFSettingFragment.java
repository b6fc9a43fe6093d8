/*
 * Empty Fragment subclass; with no overrides, it shows no view of its own.
 */
package com.lanmevia.solarassist.device.device.eaktf.fragment;

import android.support.v4.app.Fragment;

public class EAKTFSettingFragment extends Fragment {
}
