/*
 * Gson model for a list of devices, each with name, sn, id, netType and its own schema entries.
 */
package com.lanmevia.solarcloud.data.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * description : 解析设备类型数据
 */


public class JsonDeviceList extends JsonBase{
    @SerializedName("data")
    public List<Device> data;

    public static class Device {
        @SerializedName("name")
        public String name;
        @SerializedName("sn")
        public String sn;
        @SerializedName("id")
        public int id;
        @SerializedName("netType")
        public int netType;
        /**
         * Each schema carries order, code, type, name and value; this bean keeps them in server
         * order and does not sort by order.
         */
        @SerializedName("schemas")
        public List<Schema> schemas;

        public static class Schema {
            @SerializedName("order")
            public int order;
            @SerializedName("code")
            public String code;
            @SerializedName("type")
            public int type;
            @SerializedName("name")
            public String name;
            @SerializedName("value")
            public String value;
        }
    }

}
