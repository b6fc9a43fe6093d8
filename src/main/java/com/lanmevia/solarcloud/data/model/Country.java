/*
 * Gson maps a response's data array onto this list, one entry per country holding its name, its
 * dialling code and its country code.
 */
package com.lanmevia.solarcloud.data.model;

import com.google.gson.annotations.SerializedName;
import com.lanmevia.solarcloud.data.bean.JsonBase;

import java.util.List;

/**
 * 国家类
 */

public class Country extends JsonBase {
    /**
     * data : [{"countryName":"中国","phoneCode":86,"countryCode":"CN"}]
     */
    @SerializedName("data")
    public List<CountryIdentification> data;

    public static class CountryIdentification {
        /**
         * countryName : 中国
         * phoneCode : 86
         * countryCode : CN
         */
        @SerializedName("countryName")
        public String countryName;
        /**
         * phoneCode is typed String, so a JSON number such as 86 arrives as "86".
         */
        @SerializedName("phoneCode")
        public String phoneCode;
        @SerializedName("countryCode")
        public String countryCode;
    }
}
