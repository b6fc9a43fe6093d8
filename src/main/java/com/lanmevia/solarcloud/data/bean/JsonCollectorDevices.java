/*
 * Gson model for the devices under a collector; each Device also implements Parcelable so it can
 * pass between Android components, writing its four strings in one fixed order that Device(Parcel)
 * reads back.
 */
package com.lanmevia.solarcloud.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * description : 解析采集器下设备
 */


public class JsonCollectorDevices extends JsonBase{
    @SerializedName("data")
    public List<Device> data;

    public static class Device implements Parcelable {
        @SerializedName("deviceName")
        public String deviceName;
        @SerializedName("remoteId")
        public String remoteId;
        @SerializedName("remoteSn")
        public String remoteSn;
        @SerializedName("address")
        public String address;


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order deviceName, remoteId, remoteSn, address must match Device(Parcel); writeString
            // accepts null, so missing keys come back as null.
            dest.writeString(this.deviceName);
            dest.writeString(this.remoteId);
            dest.writeString(this.remoteSn);
            dest.writeString(this.address);
        }

        public Device() {
        }

        protected Device(Parcel in) {
            this.deviceName = in.readString();
            this.remoteId = in.readString();
            this.remoteSn = in.readString();
            this.address = in.readString();
        }

        /**
         * Android uses this public static CREATOR to rebuild a Device from a Parcel or allocate an
         * array of them.
         */
        public static final Parcelable.Creator<Device> CREATOR = new Parcelable.Creator<Device>() {
            @Override
            public Device createFromParcel(Parcel source) {
                return new Device(source);
            }

            @Override
            public Device[] newArray(int size) {
                return new Device[size];
            }
        };
    }

}
