/*
 * Holds a device list kept as one raw string.
 */
package com.lanmevia.solarcloud.data.model;

public class DeviceType {

    public String devices;
}
