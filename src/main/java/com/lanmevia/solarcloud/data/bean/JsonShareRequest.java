/*
 * Gson model of a share-request response: each ShareRequest names a station and lists its
 * SubStation entries, read from the JSON key subStations into the field sub.
 */
package com.lanmevia.solarcloud.data.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 请求分享数据解析
 */
public class JsonShareRequest extends JsonBase {

    @SerializedName("data")
    public List<ShareRequest> data;

    public static class ShareRequest {
        @SerializedName("stationName")
        public String stationName;

        @SerializedName("stationId")
        public int stationId;

        @SerializedName("subStations")
        public List<SubStation> sub;

        public static class SubStation {

            @SerializedName("userName")
            public String userName;

            @SerializedName("stationName")
            public String stationName;

            @SerializedName("stationId")
            public int stationId;

            /**
             * Without SerializedName, Gson matches groupId and groupName by their field names.
             */
            public int groupId;

            public String groupName;

        }

    }


}
