/*
 * Gson model for a data dictionary list, each entry a value with its display label.
 */
package com.lanmevia.solarcloud.data.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * description : 解析数据字典返回
 */


public class JsonDictionaryList extends JsonBase {
    @SerializedName("data")
    public List<Dictionary> data;

    public static class Dictionary {
        @SerializedName("value")
        public String value;
        @SerializedName("label")
        public String label;
    }
}
