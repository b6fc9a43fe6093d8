/*
 * Plain holder for the details sent when adding a device. Its fields lack @SerializedName, so Gson
 * would use the field names themselves as keys.
 */
package com.lanmevia.solarcloud.data.bean;

public class JsonInfoAdd {

    public JsonAddDevice.addDevice devices;
    /**
     * 是否是共享电站
     */
    public boolean shareable;
    /**
     * sn类型
     */
    public int snType;
    /**
     * 电站id
     */
    public int stationId;
    /**
     * 电站系统类型
     */
    public int systemType;
}
