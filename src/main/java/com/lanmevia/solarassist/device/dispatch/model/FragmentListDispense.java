/*
 * Contract for choosing a page-fragment builder from a device type name.
 */
package com.lanmevia.solarassist.device.dispatch.model;

public interface FragmentListDispense {
    FragmentListCreater initFragmentList(String deviceName);
}
