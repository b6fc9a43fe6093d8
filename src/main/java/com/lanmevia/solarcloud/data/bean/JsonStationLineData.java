/*
 * Gson model for station chart data: data is a list of dated points, each holding schema entries
 * with code, name, value and order. Values stay as Strings, so callers must parse them before
 * plotting.
 */
package com.lanmevia.solarcloud.data.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class JsonStationLineData extends JsonBase {

    @SerializedName("data")
    public List<StationLineData> data;

    public static class StationLineData {

        @SerializedName("schemas")
        public List<Schemas>  schemas;

        @SerializedName("date")
        public String date;

        public static class Schemas{
            @SerializedName("code")
            public String code;

            @SerializedName("name")
            public String name;

            @SerializedName("value")
            public String value;

            @SerializedName("order")
            public int order;

        }
    }

}
