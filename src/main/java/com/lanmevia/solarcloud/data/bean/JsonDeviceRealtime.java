/*
 * Gson model for one device's realtime reading: identity fields plus a schemas list of named
 * values.
 */
package com.lanmevia.solarcloud.data.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * description : 解析设备实时数据
 */


public class JsonDeviceRealtime extends JsonBase {
    @SerializedName("data")
    public RealtimeData data;

    public static class RealtimeData {
        @SerializedName("name")
        public String name;
        @SerializedName("sn")
        public String sn;
        @SerializedName("id")
        public int id;
        @SerializedName("version")
        public String version;
        @SerializedName("schemas")
        public List<Schemas> schemas;

        /**
         * Same order, code, name and value keys as the history MomentData entries, but no sorting
         * is done here.
         */
        public static class Schemas {
            @SerializedName("order")
            public int order;
            @SerializedName("code")
            public String code;
            @SerializedName("name")
            public String name;
            @SerializedName("value")
            public String value;
        }
    }

}
