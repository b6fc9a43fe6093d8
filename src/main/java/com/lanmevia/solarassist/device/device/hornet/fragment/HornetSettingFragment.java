/*
 * Adds no members to Fragment, so it keeps every default, including having no view of its own.
 */
package com.lanmevia.solarassist.device.device.hornet.fragment;

import android.support.v4.app.Fragment;

public class HornetSettingFragment extends Fragment {

}
