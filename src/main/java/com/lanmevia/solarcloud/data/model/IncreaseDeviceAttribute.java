/*
 * Carries a device serial number and name between screens through a Parcel.
 */
package com.lanmevia.solarcloud.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class IncreaseDeviceAttribute implements Parcelable {

    public String sn;
    public String name;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads the fields back in this same order, sn then name.
        // Reordering either side silently swaps the two values.
        dest.writeString(sn);
        dest.writeString(name);
    }

    public static final Creator<IncreaseDeviceAttribute> CREATOR = new Creator<IncreaseDeviceAttribute>() {
        @Override
        public IncreaseDeviceAttribute createFromParcel(Parcel in) {
            return new IncreaseDeviceAttribute(in);
        }

        @Override
        public IncreaseDeviceAttribute[] newArray(int size) {
            return new IncreaseDeviceAttribute[size];
        }
    };

    /**
     * Leaves both fields null until the caller sets them, which the CREATOR path does not use.
     */
    public IncreaseDeviceAttribute() {
    }

    public IncreaseDeviceAttribute(Parcel in) {
        sn = in.readString();
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
