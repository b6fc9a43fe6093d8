/*
 * Gson model for pending friend requests, each carrying a user id, kept as a String here, and a
 * user name.
 */
package com.lanmevia.solarcloud.data.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class JsonFriendRequest extends JsonBase {

    @SerializedName("data")
    public List<FriendRq> data;

    public static class FriendRq {
        @SerializedName("userId")
        public String userId;
        @SerializedName("userName")
        public String name;
    }
}
