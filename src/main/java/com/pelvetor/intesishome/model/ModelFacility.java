/*
 * Holds one facility's descriptive data and device ids, built either from a Gson JSON object or
 * from an Android Parcel so it can be passed between components. The static factory turns a JSON
 * array into a list of facilities by calling the JSON constructor for each element. The stored
 * country code and timezone number are turned into display strings by looking them up in
 * string-array resources, with fixed fallbacks when the lookup fails. writeToParcel and
 * readFromParcel must keep the same field order, since the parcel carries no field names.
 */
package com.pelvetor.intesishome.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelvetor.intesishome.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ModelFacility implements Parcelable {
    public String name = "";
    public String id;
    /**
     * Timezone is a 1-based position in the timezones resource array, so the default 72 maps to
     * index 71.
     */
    public Integer timezone = 72;
    public String country = "";
    public String postalcode = "";
    public String address = "";
    /**
     * Starts empty, so the JSON constructor and readFromParcel append into a ready list.
     */
    public List<String> devices = new ArrayList<>();

    public ModelFacility(Parcel in) {
        readFromParcel(in);
    }

    public ModelFacility(JsonObject jsonObject) {
        // The id and name keys must exist, because JsonObject.get returns null for an absent key;
        // only the later fields, guarded by has(), may be missing.
        if (!jsonObject.get("id").isJsonNull()) {
            id = jsonObject.get("id").getAsString();
        }

        if (!jsonObject.get("name").isJsonNull()) {
            name = jsonObject.get("name").getAsString();
        }

        if (jsonObject.has("country") && !jsonObject.get("country").isJsonNull()) {
            country = jsonObject.get("country").getAsString();
        }

        if (jsonObject.has("timezone") && !jsonObject.get("timezone").isJsonNull()) {
            timezone = jsonObject.get("timezone").getAsInt();
        }

        if (jsonObject.has("address") && !jsonObject.get("address").isJsonNull()) {
            address = jsonObject.get("address").getAsString();
        }

        if (jsonObject.has("postalcode") && !jsonObject.get("postalcode").isJsonNull()) {
            postalcode = jsonObject.get("postalcode").getAsString();
        }

        JsonArray jsonDevices = null;
        if (jsonObject.has("devices") && !jsonObject.get("devices").isJsonNull()) {
            jsonDevices = jsonObject.get("devices").getAsJsonArray();
        }
        if (jsonDevices != null) {
            for (JsonElement deviceId : jsonDevices) {
                // toString gives the element's JSON text, so a string id such as "a1" loses its
                // quotes and becomes a1, while a numeric id 42 stays 42.
                devices.add(deviceId.toString().replace("\"", ""));
            }
        }
    }

    public static ArrayList<ModelFacility> createFacilities(JsonArray jsonArray) {
        ArrayList<ModelFacility> facilities = new ArrayList<>();
        if (jsonArray != null) {
            for (JsonElement jsonElement : jsonArray) {
                // Each element must be a JSON object or the cast fails; a null array yields an
                // empty list.
                facilities.add(new ModelFacility((JsonObject) jsonElement));
            }
        }
        return facilities;
    }

    public String getCountry(Context context) {
        String[] countries = context.getResources().getStringArray(R.array.countries_name);
        int index = getCountryIndex(context);
        // indexOf gives -1 when the stored code is not in countries_code, which returns the fixed
        // name; the lookup relies on countries_name and countries_code listing countries in the
        // same order.
        if (index >= 0) {
            return countries[index];
        }

        return "Spain";
    }

    public int getCountryIndex(Context context){
        String[] countryCodes = context.getResources().getStringArray(R.array.countries_code);
        return Arrays.asList(countryCodes).indexOf(country);
    }

    public String getTimezone(Context context) {
        String[] timezones = context.getResources().getStringArray(R.array.timezones);
        int index = getTimezoneIndex(context);
        // Only a negative index falls back, so a stored timezone of 0 gives -1 and returns the
        // default string.
        if (index >= 0) {
            return timezones[index];
        }

        return "Madrid (GMT+01:00)";
    }

    public int getTimezoneIndex(Context context){
        // Converts the 1-based stored number to a 0-based array index, e.g. 72 becomes 71; the
        // context is not used.
        return timezone - 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(country);
        // Unboxing needs timezone to be non-null; the class itself only assigns it int values.
        dest.writeInt(timezone);
        dest.writeString(address);
        dest.writeString(postalcode);
        dest.writeStringList(devices);
    }

    public static final Creator<ModelFacility> CREATOR = new Creator<ModelFacility>() {
        @Override
        public ModelFacility createFromParcel(Parcel in) {
            return new ModelFacility(in);
        }

        @Override
        public ModelFacility[] newArray(int size) {
            return new ModelFacility[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public void readFromParcel(Parcel in) {
        id = in.readString();
        name = in.readString();
        country = in.readString();
        timezone = in.readInt();
        address = in.readString();
        postalcode = in.readString();
        // Fills the existing devices list, which is empty when called from the Parcel constructor.
        in.readStringList(devices);
    }
}
