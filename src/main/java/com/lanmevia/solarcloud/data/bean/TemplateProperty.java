/*
 * Parcelable description of one template property: id, order, title, numeric type and unit,
 * written to and read from a Parcel in that same field order.
 */
package com.lanmevia.solarcloud.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TemplateProperty implements Parcelable {


    /**
     * Six type codes numbered 1 to 6; nothing in this class compares type against them.
     */
    public static final int TYPE_LONG = 1;
    public static final int TYPE_DOUBLE = 2;
    public static final int TYPE_STRING = 3;
    public static final int TYPE_DATETIME = 4;
    public static final int TYPE_LONG_UNSIGNED = 5;
    public static final int TYPE_DOUBLE_UNSIGNED = 6;

    @SerializedName("id")
    public int id;

    @SerializedName("order")
    public int order;

    @SerializedName("title")
    public String title;

    @SerializedName("type")
    public int type;

    @SerializedName("unit")
    public String unit;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order id, order, title, type, unit must match the reads in TemplateProperty(Parcel);
        // a mismatch shifts every later field.
        dest.writeInt(this.id);
        dest.writeInt(this.order);
        dest.writeString(this.title);
        dest.writeInt(this.type);
        dest.writeString(this.unit);
    }

    public TemplateProperty() {
    }

    protected TemplateProperty(Parcel in) {
        this.id = in.readInt();
        this.order = in.readInt();
        this.title = in.readString();
        this.type = in.readInt();
        this.unit = in.readString();
    }

    /**
     * Used by Template to rebuild its schemas list with createTypedArrayList.
     */
    public static final Parcelable.Creator<TemplateProperty> CREATOR = new Parcelable.Creator<TemplateProperty>() {
        @Override
        public TemplateProperty createFromParcel(Parcel source) {
            return new TemplateProperty(source);
        }

        @Override
        public TemplateProperty[] newArray(int size) {
            return new TemplateProperty[size];
        }
    };
}
