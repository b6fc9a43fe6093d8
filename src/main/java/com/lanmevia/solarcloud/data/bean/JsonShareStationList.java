/*
 * Gson model for shared stations: data splits them into a Processing list and an Accepted list,
 * both built from the same station id, name and owner entry.
 */
package com.lanmevia.solarcloud.data.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class JsonShareStationList extends JsonBase {

    @SerializedName("data")
    public Share data;

    public static class Share {
        /**
         * The keys start with a capital letter, and Gson matches keys case sensitively, so the
         * JSON must use the same case.
         */
        @SerializedName("Processing")
        public List<Accept> processing;
        @SerializedName("Accepted")
        public List<Accept> accepted;

        public static class Accept {
            @SerializedName("stationId")
            public int id;
            @SerializedName("stationName")
            public String name;
            @SerializedName("ownerName")
            public String ownerName;
        }
    }
}
