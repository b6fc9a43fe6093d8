package com.lanmevia.solarcloud.data.model;

public class Devices {
    /**
     *deviceId  设备的id
     *categoryId 设备的类别
     */
    public int deviceId;
    /**
     * The category the device belongs to.
     */
    public int categoryId;
}
