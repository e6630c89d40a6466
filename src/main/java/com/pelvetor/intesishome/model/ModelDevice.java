/*
 * Holds one unit's catalogue details and carries them between components as a Parcel. The JSON
 * constructor checks every key through has(), which treats a missing key and a JSON null alike:
 * identifier and model become null, name stays empty, and the other strings become null. The
 * Parcel constructor reads the fields in exactly the order writeToParcel writes them, so adding or
 * moving a field means changing both together.
 */
package com.pelvetor.intesishome.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A unit as the REST service details it (search, add, detail), parsed from JSON or restored from a
 * Parcel. A JSON null or a missing key keeps the field's default.
 */
public class ModelDevice implements Parcelable {
    public Long identifier;
    public String name = "";
    public String mac;
    public String familyName;
    public String subfamily;
    public String subfamilyName;
    public Long model;
    public String modelName;
    public String facilityName;
    public List<ModelFacility> facilities = new ArrayList<>();

    public ModelDevice(Parcel in) {
        // readValue pairs with writeValue, so an identifier written as null comes back as null,
        // which a primitive long read could not express.
        identifier = (Long) in.readValue(Long.class.getClassLoader());
        name = in.readString();
        mac = in.readString();
        familyName = in.readString();
        subfamily = in.readString();
        subfamilyName = in.readString();
        model = (Long) in.readValue(Long.class.getClassLoader());
        modelName = in.readString();
        facilityName = in.readString();
        // Fills the list already created by the field initialiser.
        in.readTypedList(facilities, ModelFacility.CREATOR);
    }

    public ModelDevice(JsonObject jsonObject) {
        identifier = has(jsonObject, "id") ? jsonObject.get("id").getAsLong() : null;
        // When the key is absent or null, name keeps its initial empty string rather than becoming
        // null.
        name = has(jsonObject, "name") ? jsonObject.get("name").getAsString() : name;
        mac = string(jsonObject, "mac");
        familyName = string(jsonObject, "familyName");
        subfamily = string(jsonObject, "subfamily");
        subfamilyName = string(jsonObject, "subfamilyName");
        model = has(jsonObject, "model") ? jsonObject.get("model").getAsLong() : null;
        modelName = string(jsonObject, "modelName");
        facilityName = string(jsonObject, "facilityName");
        // Without the key, facilities stays the empty list from the initialiser, not null.
        if (has(jsonObject, "facilities")) {
            facilities = ModelFacility.createFacilities(jsonObject.get("facilities").getAsJsonArray());
        }
    }

    private static boolean has(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // Gson returns null for a missing key but a JsonNull element for "key": null; both count
        // as absent here.
        return e != null && !e.isJsonNull();
    }

    private static String string(JsonObject o, String key) {
        return has(o, key) ? o.get(key).getAsString() : null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(identifier);
        dest.writeString(name);
        dest.writeString(mac);
        dest.writeString(familyName);
        dest.writeString(subfamily);
        dest.writeString(subfamilyName);
        dest.writeValue(model);
        dest.writeString(modelName);
        dest.writeString(facilityName);
        dest.writeTypedList(facilities);
    }

    public static final Creator<ModelDevice> CREATOR = new Creator<ModelDevice>() {
        @Override
        public ModelDevice createFromParcel(Parcel in) {
            return new ModelDevice(in);
        }

        @Override
        public ModelDevice[] newArray(int size) {
            return new ModelDevice[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
