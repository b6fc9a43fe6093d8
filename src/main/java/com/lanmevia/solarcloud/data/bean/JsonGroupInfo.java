/*
 * Gson model of a group-info response: a JsonBase whose data list holds one GroupInfo per station,
 * mapping owner name, station name and id, system type and an isSelf flag from same-named JSON
 * keys.
 */
package com.lanmevia.solarcloud.data.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class JsonGroupInfo extends JsonBase {

    @SerializedName("data")
    public List<GroupInfo> data;

    public static class GroupInfo {
        @SerializedName("ownerName")
        public String ownerName;

        @SerializedName("stationName")
        public String stationName;

        @SerializedName("stationId")
        public int stationId;

        @SerializedName("systemType")
        public int systemType;

        @SerializedName("isSelf")
        public boolean isSelf;
    }
}
