/*
 * Gson model for one device's details, with schemas listing each schema id and its value.
 */
package com.lanmevia.solarcloud.data.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * description : 解析设备详细数据
 */


public class JsonDeviceInfo extends JsonBase {
    @SerializedName("data")
    public DeviceInfo data;

    public static class DeviceInfo {
        @SerializedName("deviceId")
        public int deviceId;
        @SerializedName("categoryId")
        public int categoryId;
        @SerializedName("deviceName")
        public String deviceName;
        @SerializedName("remoteSn")
        public String remoteSn;
        @SerializedName("schemas")
        public List<Schema> schemas;

        public static class Schema {
            @SerializedName("schemaId")
            public int schemaId;
            /**
             * Values stay strings; any numeric parsing is left to the caller.
             */
            @SerializedName("schemaValue")
            public String schemaValue;
        }
    }

}
