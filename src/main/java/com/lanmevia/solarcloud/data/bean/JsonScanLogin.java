/*
 * Holds a QR code id and a tscode for scan login, both in private fields.
 */
package com.lanmevia.solarcloud.data.bean;

import com.google.gson.annotations.SerializedName;

public class JsonScanLogin {
    @SerializedName("qrcodeId ")
    private String qrcodeId;
    @SerializedName("tscode")
    private String tscode;
}
