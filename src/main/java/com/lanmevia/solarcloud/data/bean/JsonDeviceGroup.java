/*
 * Gson model for device categories, split into plain categories and collector categories.
 */
package com.lanmevia.solarcloud.data.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * description : 解析设备类型
 */


public class JsonDeviceGroup extends JsonBase {
    @SerializedName("data")
    public DeviceGroup data;

    public static class DeviceGroup {
        @SerializedName("normal")
        public List<Normal> normal;
        @SerializedName("collector")
        public List<Collector> collector;

        public static class Normal {
            @SerializedName("id")
            public int id;
            @SerializedName("categoryName")
            public String categoryName;
        }

        /**
         * A collector pairs its own category in info with the categories listed under it in subs,
         * both reusing Normal.
         */
        public static class Collector {
            @SerializedName("info")
            public Normal info;

            @SerializedName("subs")
            public List<Normal> subs;
        }
    }


}
