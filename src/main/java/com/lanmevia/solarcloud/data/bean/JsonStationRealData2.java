/*
 * Gson model for a station's real-time data in keyed form. Each figure, such as power, daily and
 * total energy, profit, CO2, SO2 and Tree, is its own object with a name and value, beside a load
 * time entry and a generic list. Any of these objects is null when its key is absent, so readers
 * must check it before use.
 */
package com.lanmevia.solarcloud.data.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class JsonStationRealData2 extends JsonBase {

    @SerializedName("data")
    public DataBean data;

    public static class DataBean {

        /**
         * Only loadTime and the list items carry code and order besides name and value.
         */
        @SerializedName("loadTime")
        public LoadTimeBean loadTime;
        /**
         * The field names match the JSON keys, capital letters included, which Gson compares case
         * sensitively.
         */
        @SerializedName("CO2")
        public CO2Bean CO2;
        @SerializedName("SO2")
        public SO2Bean SO2;
        @SerializedName("Tree")
        public TreeBean Tree;
        @SerializedName("Power")
        public PowerBean Power;
        @SerializedName("DailyEnergy")
        public DailyEnergyBean DailyEnergy;
        @SerializedName("TotalEnergy")
        public TotalEnergyBean TotalEnergy;
        @SerializedName("TotalProfit")
        public TotalProfitBean TotalProfit;
        /**
         * The list keeps the order received; nothing here sorts it.
         */
        @SerializedName("lists")
        public List<ListsBean> lists;

        public static class LoadTimeBean {
            @SerializedName("code")
            public String code;
            @SerializedName("name")
            public String name;
            @SerializedName("value")
            public String value;
            @SerializedName("order")
            public int order;
        }

        public static class CO2Bean {
            @SerializedName("name")
            public String name;
            @SerializedName("value")
            public String value;
        }

        public static class SO2Bean {
            @SerializedName("name")
            public String name;
            @SerializedName("value")
            public String value;
        }

        public static class TreeBean {
            @SerializedName("name")
            public String name;
            @SerializedName("value")
            public String value;
        }

        public static class PowerBean {
            @SerializedName("name")
            public String name;
            @SerializedName("value")
            public String value;
        }

        public static class DailyEnergyBean {
            @SerializedName("name")
            public String name;
            @SerializedName("value")
            public String value;
        }

        public static class TotalEnergyBean {
            @SerializedName("name")
            public String name;
            @SerializedName("value")
            public String value;
        }

        public static class TotalProfitBean {
            @SerializedName("name")
            public String name;
            @SerializedName("value")
            public String value;
        }

        /**
         * Generic entries with code, name, value and order, for figures without a fixed key.
         */
        public static class ListsBean {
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
