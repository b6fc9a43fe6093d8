/*
 * Gson model for the station list. Each entry pairs base details with schema entries. The getters
 * turn these into labeled display lines by prefixing a string resource from the given Context, as
 * in "label: value". getAddress and the labeled getters read base directly, so base must be
 * non-null.
 */
package com.lanmevia.solarcloud.data.bean;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.lanmevia.solarcloud.R;

import java.util.List;

public class JsonStationList extends JsonBase {

    @SerializedName("data")
    public List<StationPropertys> data;

    public static class StationPropertys {

        @SerializedName("schemas")
        public List<Schemas> schemas;

        @SerializedName("base")
        public Bases base;

        public String getAddress() {
            return base.address;
        }

        /**
         * Joins the localized label, a colon and a space, then the createdDateTime text as
         * received.
         */
        public String getCreateTime(Context context) {
            return context.getString(R.string.station_create_time) + ": " + base.createTime;
        }

        /**
         * The owner line reads the username key, not a separate owner field.
         */
        public String getStationOwner(Context context) {
            return context.getString(R.string.station_owner) + ": " + base.username;
        }

        /**
         * Shows the deviceCounts field under the inverter count label.
         */
        public String getInverterCount(Context context) {
            return context.getString(R.string.inverter_count) + ": " + base.number;
        }

        /**
         * Scans schemas in list order and uses the first entry whose code is exactly Capacity.
         * Value and unit are joined with no space, so value 5 and unit kW give "label: 5kW".
         * Returns an empty string when schemas is null or has no such entry.
         */
        public String getCapacity(Context context) {
            if (this.schemas != null) {
                for (int i = 0; i < schemas.size(); i++) {
                    if ("Capacity".equals(schemas.get(i).code)) {
                        Schemas capacity = schemas.get(i);
                        return context.getString(R.string.install_capacity) + ": " + capacity.value + capacity.unit;
                    }
                }
            }
            return "";
        }

        public static class Bases {

            @SerializedName("address")
            public String address;

            @SerializedName("country")
            public String country;

            @SerializedName("createdDateTime")
            public String createTime;

            @SerializedName("deviceCounts")
            public String number;

            /**
             * Boxed Boolean, so it stays null when the own key is absent.
             */
            @SerializedName("own")
            public Boolean isself;

            @SerializedName("stationId")
            public int id;

            @SerializedName("latitude")
            public String latitude;

            @SerializedName("longitude")
            public String longitude;

            @SerializedName("stationName")
            public String name;

            @SerializedName("username")
            public String username;

            @SerializedName("stationTemplateId")
            public int template;

            @SerializedName("systemType")
            public int systemType;

            @SerializedName("systemTypeEnum")
            public String systemTypeEnum;

            @SerializedName("stationTemplateCode")
            public String templateCode;

            public String customEnum;
        }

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
    }
}
