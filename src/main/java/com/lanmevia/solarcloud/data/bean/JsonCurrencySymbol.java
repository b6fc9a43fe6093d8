/*
 * Gson model for the currency symbol list, each entry a value paired with its display text.
 */
package com.lanmevia.solarcloud.data.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * description :解析货币符号
 */


public class JsonCurrencySymbol extends JsonBase {
    @SerializedName("data")
    public List<Symbol> data;

    public static class Symbol {
        @SerializedName("value")
        public String value;
        @SerializedName("text")
        public String text;
    }
}
