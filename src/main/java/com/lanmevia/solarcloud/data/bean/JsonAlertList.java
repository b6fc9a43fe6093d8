/*
 * Gson model for a recent-alarm list; each Alert maps server keys to differently named fields,
 * such as alarmDesc to alarmName and alarmDateTime to startTime.
 */
package com.lanmevia.solarcloud.data.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * description : 解析最近告警
 */


public class JsonAlertList extends JsonBase {
    @SerializedName("data")
    public List<Alert> data;

    public static class Alert {
        @SerializedName("alarmCode")
        public String alarmCode;
        @SerializedName("alarmDesc")
        public String alarmName;
        @SerializedName("alarmDateTime")
        public String startTime;
        /**
         * Kept as the raw server string; no date parsing happens here.
         */
        @SerializedName("alarmEndDateTime")
        public String endTime;
        @SerializedName("deviceId")
        public int deviceId;
        @SerializedName("deviceName")
        public String deviceName;
    }
}
