/*
 * Gson model for one station's base info, such as name, owner, location, time zone and template,
 * with its schema entries as name, value and unit triples. Callers can run sortSchemas to put
 * those entries in ascending order before showing them.
 */
package com.lanmevia.solarcloud.data.bean;

import com.google.gson.annotations.SerializedName;
import com.lanmevia.solarcloud.util.CheckUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class JsonStationBaseData extends JsonBase {

    @SerializedName("data")
    public StationInfo data;

    public static class StationInfo {
        @SerializedName("name")
        public String name;

        @SerializedName("owner")
        public String owner;

        @SerializedName("number")
        public String number;

        @SerializedName("createTime")
        public String createTime;

        @SerializedName("country")
        public String country;

        @SerializedName("address")
        public String address;

        @SerializedName("latitude")
        public String latitude;

        @SerializedName("id")
        public int id;

        @SerializedName("longitude")
        public String longitude;

        @SerializedName("system")
        public int syetem;

        @SerializedName("template")
        public int template;

        /**
         * Entries stay in the order received until sortSchemas runs.
         */
        @SerializedName("schemas")
        public List<Schemas> schemas;

        @SerializedName("templateCode")
        public int templateCode;

        @SerializedName("areaName")
        public String areaName;

        @SerializedName("timeZone")
        public String timezone;

        @SerializedName("areaId")
        public String areaId;

        public static class Schemas {
            @SerializedName("code")
            public String code;

            @SerializedName("unit")
            public String unit;

            @SerializedName("name")
            public String name;

            @SerializedName("order")
            public int order;

            @SerializedName("id")
            public int id;

            @SerializedName("value")
            public String value;
        }

        /**
         * Sorts schemas in place by ascending order, and does nothing when checkListNotNull
         * rejects the list. Collections.sort is stable, so entries with equal order keep their
         * received sequence. Example: orders 3, 1, 2 become 1, 2, 3.
         */
        public void sortSchemas() {
            if (CheckUtil.checkListNotNull(schemas)) {
                Collections.sort(schemas, new Comparator<Schemas>() {
                    @Override
                    public int compare(Schemas schemas, Schemas t1) {
                        // The difference of the two orders decides placement; for orders 1 and 3
                        // it is 1 - 3 = -2, so the first entry goes earlier.
                        int iResult = schemas.order - t1.order;

                        //order相同时返回0
                        if (0 == iResult) {
                            return 0;
                        }

                        return iResult;
                    }
                });
            }
        }
    }
}
