/*
 * Gson model for incremental devices that is also Parcelable, both for the list wrapper and for
 * each IncreaseDeviceInfo. The wrapper parcels only its data list, writing it with writeList and
 * rebuilding it into a fresh ArrayList through the IncreaseDeviceInfo class loader. The JsonBase
 * fields status, message and fieldErrors therefore come back from a Parcel at their defaults.
 */
package com.lanmevia.solarcloud.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * description : 获取增量设备
 */


public class JsonDeviceIncrease extends JsonBase implements Parcelable{
    @SerializedName("data")
    public List<IncreaseDeviceInfo> data;

    public static class IncreaseDeviceInfo implements Parcelable{
        /**
         * The server's parentDeviceId is stored in deviceId.
         */
        @SerializedName("parentDeviceId")
        public int deviceId;
        @SerializedName("deviceCategoryId")
        public int categoryld;
        @SerializedName("deviceName")
        public String name;
        @SerializedName("id")
        public int id;
        @SerializedName("stationId")
        public int stationId;
        @SerializedName("version")
        public String version;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order categoryld, name, deviceId, id, stationId, version must match the Parcel constructor.
            dest.writeInt(this.categoryld);
            dest.writeString(this.name);
            dest.writeInt(this.deviceId);
            dest.writeInt(this.id);
            dest.writeInt(this.stationId);
            dest.writeString(this.version);
        }

        public IncreaseDeviceInfo() {
        }

        /**
         * Reads in the write order of writeToParcel; moving one read shifts every later field.
         */
        protected IncreaseDeviceInfo(Parcel in) {
            this.categoryld = in.readInt();
            this.name = in.readString();
            this.deviceId = in.readInt();
            this.id = in.readInt();
            this.stationId = in.readInt();
            this.version = in.readString();
        }

        public static final Creator<IncreaseDeviceInfo> CREATOR = new Creator<IncreaseDeviceInfo>() {
            @Override
            public IncreaseDeviceInfo createFromParcel(Parcel source) {
                return new IncreaseDeviceInfo(source);
            }

            @Override
            public IncreaseDeviceInfo[] newArray(int size) {
                return new IncreaseDeviceInfo[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only data is parcelled; a null list is rebuilt as an empty one by
        // JsonDeviceIncrease(Parcel).
        dest.writeList(this.data);
    }

    public JsonDeviceIncrease() {
    }

    protected JsonDeviceIncrease(Parcel in) {
        // A fresh list is needed because readList fills the list it is given instead of returning
        // one.
        this.data = new ArrayList<IncreaseDeviceInfo>();
        in.readList(this.data, IncreaseDeviceInfo.class.getClassLoader());
    }

    /**
     * Android uses this to rebuild the wrapper from a Parcel or allocate arrays of it.
     */
    public static final Parcelable.Creator<JsonDeviceIncrease> CREATOR = new Parcelable.Creator<JsonDeviceIncrease>() {
        @Override
        public JsonDeviceIncrease createFromParcel(Parcel source) {
            return new JsonDeviceIncrease(source);
        }

        @Override
        public JsonDeviceIncrease[] newArray(int size) {
            return new JsonDeviceIncrease[size];
        }
    };
}
