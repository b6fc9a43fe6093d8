/*
 * Gson model for a two-level device tree with a show flag on every node: top-level privates, each
 * with its subDevices.
 */
package com.lanmevia.solarcloud.data.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * description : 解析设备同屏系列化信息
 */


public class JsonDeviceTreeEdit extends JsonBase {
    @SerializedName("data")
    public DeviceEdit data;

    public static class DeviceEdit {
        @SerializedName("privates")
        public List<Privates> privates;

        public static class Privates {
            /**
             * deviceId, categoryId and deviceName map to lower-case field names here and in
             * subDevices.
             */
            @SerializedName("deviceId")
            public int deviceid;
            @SerializedName("categoryId")
            public int categoryid;
            @SerializedName("deviceName")
            public String devicename;
            /**
             * Gson leaves show false when the key is absent.
             */
            @SerializedName("show")
            public boolean show;

            @SerializedName("subDevices")
            public List<subDevices> subdevices;


            public static class subDevices {
                @SerializedName("deviceId")
                public int deviceid;
                @SerializedName("categoryId")
                public int categoryid;
                @SerializedName("deviceName")
                public String devicename;
                @SerializedName("show")
                public boolean show;
            }
        }
    }

}
