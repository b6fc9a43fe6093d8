/*
 * Gson model for a station's device list; each entry has the device serial, name, category id,
 * order number, its station id, and whether and when it was removed.
 */
package com.lanmevia.solarcloud.data.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class JsonStationDeviceList extends JsonBase{


    @SerializedName("data")
    public List<DeviceProperty> data;

    public static class DeviceProperty{
        @SerializedName("orderSn")
        public int orderSn;

        @SerializedName("removedTime")
        public String removedTime;

        @SerializedName("deviceCategoryId")
        public int deviceCategoryId;

        @SerializedName("deviceSn")
        public String deviceSn;


        /**
         * The removed flag and removedTime arrive as separate keys; neither is derived from the
         * other here.
         */
        @SerializedName("removed")
        public boolean removed;

        @SerializedName("id")
        public int id;

        @SerializedName("deviceName")
        public String deviceName;

        @SerializedName("stationId")
        public int stationId;
    }

}
