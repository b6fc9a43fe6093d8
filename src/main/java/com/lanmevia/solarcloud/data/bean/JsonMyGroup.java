/*
 * Gson model of the my-groups response read by MyGroupActivity; each Group keeps its station name,
 * id and system type inside a nested base object, so callers read group.base.stationId and
 * similar.
 */
package com.lanmevia.solarcloud.data.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 解析json，我的分组信息
 */
public class JsonMyGroup extends JsonBase {

    @SerializedName("data")
    public List<Group> data;

    public static class Group {

        @SerializedName("base")
        public Base base;

        public static class Base {

            @SerializedName("stationName")
            public String stationName;

            @SerializedName("stationId")
            public int stationId;

            @SerializedName("systemType")
            public int systemType;
        }
    }
}
