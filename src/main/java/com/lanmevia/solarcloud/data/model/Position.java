package com.lanmevia.solarcloud.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 地图选点的结果:地址、国家、经纬度
 */
public class Position implements Parcelable {
    public String address;
    public String country;
    public double latitude;
    public double longitude;

    public Position() {
    }

    protected Position(Parcel in) {
        address = in.readString();
        country = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(country);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Position> CREATOR = new Creator<Position>() {
        @Override
        public Position createFromParcel(Parcel in) {
            return new Position(in);
        }

        @Override
        public Position[] newArray(int size) {
            return new Position[size];
        }
    };
}
