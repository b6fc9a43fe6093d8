/*
 * Gson model for a friend list reply: data holds friends, each with a user id, a user name and the
 * ids of the stations tied to that friend.
 */
package com.lanmevia.solarcloud.data.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class JsonFriendList extends JsonBase {

    @SerializedName("data")
    public List<Friends> data;

    public static class Friends {
        @SerializedName("userId")
        public int id;
        @SerializedName("userName")
        public String name;
        /**
         * Each stations entry only carries the station id, taken from the stationId key.
         */
        @SerializedName("stations")
        public List<stations> station;

        public static class stations {
            @SerializedName("stationId")
            public int id;
        }
    }
}
