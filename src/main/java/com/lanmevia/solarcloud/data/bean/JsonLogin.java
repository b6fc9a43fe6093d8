/*
 * Login reply whose data payload is one integer, kept in a private field.
 */
package com.lanmevia.solarcloud.data.bean;

import com.google.gson.annotations.SerializedName;

public class JsonLogin extends JsonBase{

    @SerializedName("data")
    private int data;
}
