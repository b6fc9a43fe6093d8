/*
 * Contract for choosing a DeviceInfor from a device type name.
 */
package com.lanmevia.solarassist.device.dispatch.model;

public interface DeviceInforDispense {

    DeviceInfor deviceDispense(String deviceName);
}
