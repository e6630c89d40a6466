/*
 * Holds a product subfamily: a numeric id, a name and its list of submodels, filled from a Gson
 * JSON object or an Android Parcel. The JSON constructor builds one ModelSubmodel per element of
 * the models array, and the parcel methods write and read that list with ModelSubmodel's own
 * CREATOR, so the nested objects travel in the same parcel.
 */
package com.pelvetor.intesishome.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class ModelSubfamily implements Parcelable {
    public Long identifier;
    public String name = "";
    public ArrayList<ModelSubmodel> models = new ArrayList<>();

    public ModelSubfamily(Parcel in) {
        readFromParcel(in);
    }

    public ModelSubfamily(JsonObject jsonObject) {
        // The id, name and models keys must all be present, since get returns null for a missing
        // key; getAsLong needs a numeric id.
        if (!jsonObject.get("id").isJsonNull()) {
            identifier = jsonObject.get("id").getAsLong();
        }

        if (!jsonObject.get("name").isJsonNull()) {
            name = jsonObject.get("name").getAsString();
        }

        JsonArray jsonModels = null;
        if (!jsonObject.get("models").isJsonNull()) {
            jsonModels = jsonObject.get("models").getAsJsonArray();
        }
        if (jsonModels != null) {
            for(JsonElement jsonModel : jsonModels){
                // Each element must be a JSON object for the cast to succeed.
                models.add(new ModelSubmodel((JsonObject) jsonModel));
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue keeps an identifier that the JSON left null.
        dest.writeValue(identifier);
        dest.writeString(name);
        dest.writeTypedList(models);
    }

    public static final Creator<ModelSubfamily> CREATOR = new Creator<ModelSubfamily>() {
        @Override
        public ModelSubfamily createFromParcel(Parcel in) {
            return new ModelSubfamily(in);
        }

        @Override
        public ModelSubfamily[] newArray(int size) {
            return new ModelSubfamily[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public void readFromParcel(Parcel in) {
        // readValue returns null when a null was written, so the boxed Long is kept rather than
        // unboxed.
        identifier = (Long) in.readValue(Long.class.getClassLoader());
        name = in.readString();
        // Reads into the models list after name, mirroring the write order.
        in.readTypedList(models, ModelSubmodel.CREATOR);
    }
}
