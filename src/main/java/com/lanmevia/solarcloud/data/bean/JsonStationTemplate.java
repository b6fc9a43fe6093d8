/*
 * Parcelable list of station templates, each with an id, a name and a list of TemplateProperty
 * items, so they can pass between Android components. Only data is written to the parcel. The
 * Parcel constructor rebuilds it through Template.CREATOR, which in turn rebuilds each property
 * through TemplateProperty.CREATOR.
 */
package com.lanmevia.solarcloud.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class JsonStationTemplate extends JsonBase implements Parcelable {


    @SerializedName("data")
    public List<Template> data;


    public static class Template implements Parcelable{
        @SerializedName("id")
        public int id;

        @SerializedName("name")
        public String name;

        @SerializedName("schemas")
        public List<TemplateProperty> schemas;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order id, name, schemas must match the read order in Template(Parcel);
            // swapping them would misread the stream.
            dest.writeInt(this.id);
            dest.writeString(this.name);
            // A null list is written as a -1 count and comes back null from createTypedArrayList.
            dest.writeTypedList(this.schemas);
        }

        public Template() {
        }

        protected Template(Parcel in) {
            this.id = in.readInt();
            this.name = in.readString();
            this.schemas = in.createTypedArrayList(TemplateProperty.CREATOR);
        }

        /**
         * Required by Parcelable; Android calls it to rebuild a Template from a parcel.
         */
        public static final Creator<Template> CREATOR = new Creator<Template>() {
            @Override
            public Template createFromParcel(Parcel source) {
                return new Template(source);
            }

            @Override
            public Template[] newArray(int size) {
                return new Template[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Mirrored by createTypedArrayList in the Parcel constructor.
        dest.writeTypedList(this.data);
    }

    public JsonStationTemplate() {
    }

    protected JsonStationTemplate(Parcel in) {
        this.data = in.createTypedArrayList(Template.CREATOR);
    }

    public static final Parcelable.Creator<JsonStationTemplate> CREATOR = new Parcelable.Creator<JsonStationTemplate>() {
        @Override
        public JsonStationTemplate createFromParcel(Parcel source) {
            return new JsonStationTemplate(source);
        }

        @Override
        public JsonStationTemplate[] newArray(int size) {
            return new JsonStationTemplate[size];
        }
    };
}
