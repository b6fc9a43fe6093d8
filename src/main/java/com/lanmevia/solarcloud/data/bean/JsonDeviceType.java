/*
 * Gson model for device categories, each with a template number and its schema definitions.
 */
package com.lanmevia.solarcloud.data.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * description : 解析设备分类
 */


public class JsonDeviceType extends JsonBase{
    @SerializedName("data")
    public List<DeviceType> data;

    public static class DeviceType {
        @SerializedName("name")
        public String name;
        @SerializedName("id")
        public int id;
        @SerializedName("template")
        public int template;
        @SerializedName("schemas")
        public List<Schema> schemas;

        public static class Schema {
            @SerializedName("type")
            public int type;
            @SerializedName("unit")
            public String unit;
            /**
             * order and id are strings here, so any ordering by them is by text, putting 10 before
             * 9.
             */
            @SerializedName("order")
            public String order;
            @SerializedName("id")
            public String id;
            @SerializedName("title")
            public String title;
        }
    }
}
