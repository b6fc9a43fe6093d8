/*
 * Gson model of an update check reply: data maps each JSON key to version details, including
 * version name and code, notes, download links and a force flag.
 */
package com.lanmevia.solarcloud.data.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class JsonUpdate extends JsonBase{


    /**
     * Keys come straight from the reply object's keys; a key that is not there gives null from
     * get.
     */
    @SerializedName("data")
    public Map<String,UpdateData> data;

    public static class UpdateData{
        @SerializedName("version")
        public String version;

        @SerializedName("info")
        public String info;

        @SerializedName("url")
        public String url;

        @SerializedName("force")
        public boolean force;

        @SerializedName("versionCode")
        public int versionCode;

        @SerializedName("url_google_play")
        public String urlGooglePlay;
    }
}
