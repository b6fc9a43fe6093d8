/*
 * Station data that Gson fills from JSON through the SerializedName keys and that passes between
 * screens as a Parcelable. writeToParcel and the private Parcel constructor must list the same ten
 * fields in the same order.
 */
package com.lanmevia.solarcloud.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Station implements Parcelable {

    @SerializedName("stationId")
    public int stationId;
    /**
     * 电站名称
     */
    @SerializedName("stationName")
    public String stationName;

    /**
     * 电站的模板类型
     */
    @SerializedName("template")
    public int template;

    /**
     * country : 中国
     * timezone : UTC+8:00
     * areaId : 102
     */
    @SerializedName("country")
    public String country;
    /**
     * The JSON key timeZone maps to the lowercase field timezone.
     */
    @SerializedName("timeZone")
    public String timezone;
    @SerializedName("areaId")
    public String areaId;
    @SerializedName("address")
    public String address;
    @SerializedName("latitude")
    public String latitude;
    @SerializedName("longitude")
    public String longitude;
    /**
     * schemas has no SerializedName, so Gson uses the field name itself as the JSON key.
     */
    public String schemas;

    public Station() {
        // Gson can use this no-argument constructor, so a response without a country key keeps the
        // default "中国".
        country = "中国";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order differs from the declaration order: timezone and areaId come last, after
        // schemas, and the reader mirrors that order.
        dest.writeInt(this.stationId);
        dest.writeString(this.stationName);
        dest.writeInt(this.template);
        dest.writeString(this.country);
        dest.writeString(this.address);
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
        dest.writeString(this.schemas);
        dest.writeString(this.timezone);
        dest.writeString(this.areaId);
    }

    /**
     * Reads in exactly the order writeToParcel wrote. An added field needs a matching write and
     * read at the same position in both methods, or every later value shifts.
     */
    private Station(Parcel in) {
        this.stationId = in.readInt();
        this.stationName = in.readString();
        this.template = in.readInt();
        this.country = in.readString();
        this.address = in.readString();
        this.latitude = in.readString();
        this.longitude = in.readString();
        this.schemas = in.readString();
        this.timezone = in.readString();
        this.areaId = in.readString();
    }

    public static final Creator<Station> CREATOR = new Creator<Station>() {
        @Override
        public Station createFromParcel(Parcel source) {
            return new Station(source);
        }

        @Override
        public Station[] newArray(int size) {
            return new Station[size];
        }
    };
}
