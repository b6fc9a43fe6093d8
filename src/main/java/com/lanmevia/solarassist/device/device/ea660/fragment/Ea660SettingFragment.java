/*
 * Declares an empty Fragment that overrides nothing and adds no behaviour of its own.
 */
package com.lanmevia.solarassist.device.device.ea660.fragment;

import android.support.v4.app.Fragment;

public class Ea660SettingFragment extends Fragment {
}
