/*
 * Gson model for one page of station alarms: total is the count reported by the server, and the
 * inner array fills alertData.
 */
package com.lanmevia.solarcloud.data.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * description : 解析电站告警
 */


public class JsonAlertPageList extends JsonBase {
    @SerializedName("data")
    public AlertPage data;

    public static class AlertPage {
        @SerializedName("total")
        public int total;
        /**
         * The JSON key is data again, nested inside the outer data object, so the field is named
         * alertData to tell them apart.
         */
        @SerializedName("data")
        public List<AlertDetail> alertData;

        public static class AlertDetail {
            @SerializedName("alarmDesc")
            public String alarmName;
            @SerializedName("alarmDateTime")
            public String startTime;
            @SerializedName("alarmEndDateTime")
            public String endTime;
            @SerializedName("deviceName")
            public String deviceName;
            @SerializedName("deviceId")
            public int deviceId;
            @SerializedName("stationId")
            public int stationId;
        }
    }


}
