/*
 * Common envelope every response bean extends: status code, message and per-field errors.
 */
package com.lanmevia.solarcloud.data.bean;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * description : 请求返回， 基类
 */


public class JsonBase {
    @SerializedName("status")
    public int status;

    @SerializedName("msg")
    public String message;

    /**
     * Starts as an empty map, so it is non-null when the response has no fieldErrors key.
     */
    @SerializedName("fieldErrors")
    public Map<String,String> fieldErrors = new HashMap<>();
}
