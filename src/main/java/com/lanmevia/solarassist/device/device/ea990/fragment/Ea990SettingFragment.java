/*
 * Settings page for EA990 that defines no view or behavior of its own.
 */
package com.lanmevia.solarassist.device.device.ea990.fragment;

import android.support.v4.app.Fragment;

/**
 * 说明: EA990 设置界面
 */

public class Ea990SettingFragment extends Fragment {
    public Ea990SettingFragment() {
    }
}
