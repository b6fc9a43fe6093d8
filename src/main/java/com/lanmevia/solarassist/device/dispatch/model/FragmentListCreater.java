/*
 * Base for per-device builders that produce the list of page fragments for a given device and
 * context.
 */
package com.lanmevia.solarassist.device.dispatch.model;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.lanmevia.solarassist.device.solar.SolarDevice;

import java.util.List;

public abstract class FragmentListCreater {

    public abstract List<Fragment> getFragmentList(SolarDevice device,Context context);
}
