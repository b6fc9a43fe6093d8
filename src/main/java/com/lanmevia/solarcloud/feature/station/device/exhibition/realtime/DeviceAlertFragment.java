package com.lanmevia.solarcloud.feature.station.device.exhibition.realtime;

import android.support.v4.app.Fragment;

/**
 * Declaration only, so that the shell (MainActivity and the station list it holds) compiles before
 * the station part brings the device's alarm tab; the station part's class replaces this one.
 */
public class DeviceAlertFragment extends Fragment {
}
