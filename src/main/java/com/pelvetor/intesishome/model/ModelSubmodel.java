/*
 * Holds one submodel's id and name, built either from a Gson object or from a Parcel written by
 * writeToParcel. The Parcel constructor must read the fields in the order writeToParcel writes
 * them, id then name, or a restored object gets mixed values.
 */
package com.pelvetor.intesishome.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

/**
 * Submodel of a subfamily, parsed from one "models" element or restored from a Parcel.
 */
public class ModelSubmodel implements Parcelable {
    /**
     * Stays null when the JSON has no "id" or has it as null; writeValue and readValue carry that
     * null through a Parcel.
     */
    public Long identifier;
    /**
     * Keeps the empty default when the JSON has no usable "name".
     */
    public String name = "";

    public ModelSubmodel(Parcel in) {
        identifier = (Long) in.readValue(Long.class.getClassLoader());
        name = in.readString();
    }

    public ModelSubmodel(JsonObject jsonObject) {
        if (jsonObject.has("id") && !jsonObject.get("id").isJsonNull()) {
            identifier = jsonObject.get("id").getAsLong();
        }
        if (jsonObject.has("name") && !jsonObject.get("name").isJsonNull()) {
            name = jsonObject.get("name").getAsString();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(identifier);
        dest.writeString(name);
    }

    public static final Creator<ModelSubmodel> CREATOR = new Creator<ModelSubmodel>() {
        @Override
        public ModelSubmodel createFromParcel(Parcel in) {
            return new ModelSubmodel(in);
        }

        @Override
        public ModelSubmodel[] newArray(int size) {
            return new ModelSubmodel[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because the Parcel holds no file descriptors.
        return 0;
    }
}
