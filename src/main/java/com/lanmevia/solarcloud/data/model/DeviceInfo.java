/*
 * Holds a station id and a device category id, with the device list and the field list kept as raw
 * strings.
 */
package com.lanmevia.solarcloud.data.model;

public class DeviceInfo {

    /**
     * devices : []
     * schemas : [{"id":1,"value":"温度"},{"id":2,"value":"电流"},{"id":3,"value":"电压"}]
     */
    public int stationId;
    public int categoryId;
    public String devices;
    public String schemas;
}
