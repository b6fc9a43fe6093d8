/*
 * Gson model for a recursive area tree: each AreaTreeData node holds its own property info and a
 * subs list of child nodes, so the depth is set by the JSON.
 */
package com.lanmevia.solarcloud.data.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * description : 解析地区树
 */


public class JsonAreaTree extends JsonBase {
    @SerializedName("data")
    public List<AreaTreeData> data;

    public static class AreaTreeData {
        @SerializedName("info")
        public property info;

        /**
         * A node whose JSON has no subs key keeps subs as null rather than an empty list.
         */
        @SerializedName("subs")
        public List<AreaTreeData> subs;

        @SerializedName("superName")
        public String superName;

        @SerializedName("orderSn")
        public String orderSn;

        public static class property {
            @SerializedName("areaCode")
            public String areaCode;

            @SerializedName("areaName")
            public String areaName;

            @SerializedName("id")
            public String id;
        }
    }

}
