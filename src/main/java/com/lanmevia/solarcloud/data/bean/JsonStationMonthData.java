/*
 * Gson model of monthly station figures: min and max values with their dates, the average, total
 * and count, and a list of points. Numbers arrive as Strings, while each point's date is an int.
 */
package com.lanmevia.solarcloud.data.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class JsonStationMonthData extends JsonBase {

    @SerializedName("data")
    public StationMonthData data;

    public static class StationMonthData {
        @SerializedName("minValue")
        public String minValue;

        @SerializedName("minDate")
        public String minDate;

        @SerializedName("average")
        public String average;

        @SerializedName("total")
        public String total;

        @SerializedName("maxValue")
        public String maxValue;

        @SerializedName("maxDate")
        public String maxDate;

        @SerializedName("lists")
        public List<Data> lists;

        @SerializedName("count")
        public String count;

        /**
         * One point of lists, pairing a String value with an int date.
         */
        public static class Data {
            @SerializedName("value")
            public String value;

            @SerializedName("date")
            public int date;
        }
    }
}
