/*
 * Gson model for a device-add response: data holds the added device's info, its sub-devices, and
 * an old block with the same info-plus-subs shape. Every nested class implements Parcelable so the
 * parsed tree can pass between Android components. Each writeToParcel writes fields in exactly the
 * order its Parcel constructor reads them back, and nested objects go through writeParcelable or
 * writeList and are restored with the matching class loader. A field added or removed must change
 * on both sides in the same position.
 */
package com.lanmevia.solarcloud.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * description : 解析增量设备
 */


public class JsonAddDevice extends JsonBase {
    @SerializedName("data")
    public addDevice data;

    /**
     * Top of data; parcels info, then subs, then old, and the Parcel constructor reads them back
     * in that order.
     */
    public static class addDevice implements Parcelable {
        @SerializedName("info")
        public deviceInfo info;

        @SerializedName("subs")
        public List<deviceSubs> subs;

        @SerializedName("old")
        public oldDevice old;

        /**
         * One sub-device entry; unlike deviceInfo it carries deviceAddr, parcelled between
         * deviceCategoryId and stationId.
         */
        public static class deviceSubs implements Parcelable {
            @SerializedName("remoteSn")
            public String remoteSn;
            @SerializedName("remoteId")
            public String remoteId;
            @SerializedName("deviceName")
            public String deviceName;
            @SerializedName("deviceCategoryId")
            public int deviceCategoryId;
            @SerializedName("deviceAddr")
            public int deviceAddr;
            @SerializedName("stationId")
            public int stationId;

            @SerializedName("id")
            public int id;
            @SerializedName("version")
            public String version;

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Order remoteSn, remoteId, deviceName, deviceCategoryId, deviceAddr, stationId,
                // id, version must match deviceSubs(Parcel).
                dest.writeString(this.remoteSn);
                dest.writeString(this.remoteId);
                dest.writeString(this.deviceName);
                dest.writeInt(this.deviceCategoryId);
                dest.writeInt(this.deviceAddr);
                dest.writeInt(this.stationId);
                dest.writeInt(this.id);
                dest.writeString(this.version);
            }

            /**
             * No-arg constructor, usable by Gson and by callers building entries by hand.
             */
            public deviceSubs() {
            }

            protected deviceSubs(Parcel in) {
                this.remoteSn = in.readString();
                this.remoteId = in.readString();
                this.deviceName = in.readString();
                this.deviceCategoryId = in.readInt();
                this.deviceAddr = in.readInt();
                this.stationId = in.readInt();
                this.id = in.readInt();
                this.version = in.readString();
            }

            /**
             * Lets readList rebuild deviceSubs items; Android requires this field to be public
             * static and named CREATOR.
             */
            public static final Parcelable.Creator<deviceSubs> CREATOR = new Parcelable.Creator<deviceSubs>() {
                @Override
                public deviceSubs createFromParcel(Parcel source) {
                    return new deviceSubs(source);
                }

                @Override
                public deviceSubs[] newArray(int size) {
                    return new deviceSubs[size];
                }
            };
        }

        /**
         * Device header used both as addDevice.info and as oldDevice.info.
         */
        public static class deviceInfo implements Parcelable {
            @SerializedName("remoteSn")
            public String remoteSn;
            @SerializedName("remoteId")
            public String remoteId;
            @SerializedName("deviceName")
            public String deviceName;
            @SerializedName("deviceCategoryId")
            public int deviceCategoryId;
            @SerializedName("stationId")
            public int stationId;

            @SerializedName("version")
            public String version;

            @SerializedName("id")
            public int id;

            public deviceInfo() {
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Here version comes before id, the reverse of deviceSubs; deviceInfo(Parcel)
                // reads in this same order.
                dest.writeString(this.remoteSn);
                dest.writeString(this.remoteId);
                dest.writeString(this.deviceName);
                dest.writeInt(this.deviceCategoryId);
                dest.writeInt(this.stationId);
                dest.writeString(this.version);
                dest.writeInt(this.id);
            }

            protected deviceInfo(Parcel in) {
                this.remoteSn = in.readString();
                this.remoteId = in.readString();
                this.deviceName = in.readString();
                this.deviceCategoryId = in.readInt();
                this.stationId = in.readInt();
                this.version = in.readString();
                this.id = in.readInt();
            }

            public static final Parcelable.Creator<deviceInfo> CREATOR = new Parcelable.Creator<deviceInfo>() {
                @Override
                public deviceInfo createFromParcel(Parcel source) {
                    return new deviceInfo(source);
                }

                @Override
                public deviceInfo[] newArray(int size) {
                    return new deviceInfo[size];
                }
            };
        }

        /**
         * Same info-plus-subs shape as addDevice, without a nested old entry.
         */
        public static class oldDevice implements Parcelable {
            @SerializedName("info")
            public deviceInfo info;

            @SerializedName("subs")
            public List<deviceSubs> subs;


            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // writeParcelable records the class name before the fields, so a null info is
                // written and read back as null.
                dest.writeParcelable(this.info, flags);
                // writeList tags each element with its type; a null subs comes back as an empty
                // list, since oldDevice(Parcel) always creates one.
                dest.writeList(this.subs);
            }

            public oldDevice() {
            }

            protected oldDevice(Parcel in) {
                // The deviceInfo class loader lets readParcelable find the deviceInfo CREATOR.
                this.info = in.readParcelable(deviceInfo.class.getClassLoader());
                // A fresh list is needed because readList appends into the list it is given rather
                // than returning one.
                this.subs = new ArrayList<deviceSubs>();
                in.readList(this.subs, deviceSubs.class.getClassLoader());
            }

            public static final Parcelable.Creator<oldDevice> CREATOR = new Parcelable.Creator<oldDevice>() {
                @Override
                public oldDevice createFromParcel(Parcel source) {
                    return new oldDevice(source);
                }

                @Override
                public oldDevice[] newArray(int size) {
                    return new oldDevice[size];
                }
            };
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order info, subs, old is mirrored by addDevice(Parcel); swapping any two
            // breaks reading.
            dest.writeParcelable(this.info, flags);
            dest.writeList(this.subs);
            dest.writeParcelable(this.old, flags);
        }

        public addDevice() {
        }

        protected addDevice(Parcel in) {
            this.info = in.readParcelable(deviceInfo.class.getClassLoader());
            this.subs = new ArrayList<deviceSubs>();
            in.readList(this.subs, deviceSubs.class.getClassLoader());
            // old is read last because writeToParcel writes it last; a null old comes back as
            // null.
            this.old = in.readParcelable(oldDevice.class.getClassLoader());
        }

        /**
         * Creator here is Parcelable.Creator, reached through the implemented interface.
         */
        public static final Creator<addDevice> CREATOR = new Creator<addDevice>() {
            @Override
            public addDevice createFromParcel(Parcel source) {
                return new addDevice(source);
            }

            @Override
            public addDevice[] newArray(int size) {
                return new addDevice[size];
            }
        };
    }


}
