/*
 * Gson model for the create-station reply, carrying the new station id and its template id.
 */
package com.lanmevia.solarcloud.data.bean;

import com.google.gson.annotations.SerializedName;

/**
 * description : 解析创建电站请求返回
 */


public class JsonCreateStation extends JsonBase {
    @SerializedName("data")
    public property data;

    public static class property {
        @SerializedName("stationId")
        public int stationId;

        @SerializedName("templateId")
        public int templateId;

    }
}
