/*
 * Holds a user profile read from a Gson JSON object or an Android Parcel, with language, country,
 * timezone and gender kept as raw codes. Display helpers map those codes to readable strings
 * through string-array resources, returning a fixed default when no match exists, and the index
 * helpers give the matching positions. Every JSON key must be present, and writeToParcel and
 * readFromParcel share one fixed field order.
 */
package com.pelvetor.intesishome.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.pelvetor.intesishome.R;

import java.util.Arrays;

public class ModelProfile implements Parcelable {
    public String email = "";
    public String firstname = "";
    public String lastname = "";
    public String birth = "";
    /**
     * These raw codes are private; callers read them through the helpers below, which translate
     * them.
     */
    private String gender = "";
    private String language = "";
    private String country = "";
    /**
     * 1-based position in the timezones array; the default 72 is index 71.
     */
    private Integer timezone = 72;
    public String address = "";
    public String city = "";
    public String postalcode = "";

    public ModelProfile(Parcel in) {
        readFromParcel(in);
    }

    public ModelProfile(JsonObject jsonObject) {
        // Each key must be present because JsonObject.get returns null for a missing key; only an
        // explicit JSON null keeps the field's default.
        if (!jsonObject.get("email").isJsonNull()) {
            email = jsonObject.get("email").getAsString();
        }

        if (!jsonObject.get("firstname").isJsonNull()) {
            firstname = jsonObject.get("firstname").getAsString();
        }

        if (!jsonObject.get("lastname").isJsonNull()) {
            lastname = jsonObject.get("lastname").getAsString();
        }

        if (!jsonObject.get("birth").isJsonNull()) {
            birth = jsonObject.get("birth").getAsString();
        }

        if (!jsonObject.get("gender").isJsonNull()) {
            gender = jsonObject.get("gender").getAsString();
        }

        if (!jsonObject.get("language").isJsonNull()) {
            language = jsonObject.get("language").getAsString();
        }

        if (!jsonObject.get("country").isJsonNull()) {
            country = jsonObject.get("country").getAsString();
        }

        if (!jsonObject.get("timezone").isJsonNull()) {
            // getAsInt needs a numeric value, or a string that parses as an integer.
            timezone = jsonObject.get("timezone").getAsInt();
        }

        if (!jsonObject.get("address").isJsonNull()) {
            address = jsonObject.get("address").getAsString();
        }

        if (!jsonObject.get("city").isJsonNull()) {
            city = jsonObject.get("city").getAsString();
        }

        if (!jsonObject.get("postalcode").isJsonNull()) {
            postalcode = jsonObject.get("postalcode").getAsString();
        }
    }

    public String getLanguage(Context context) {
        String[] languages = context.getResources().getStringArray(R.array.languageArray);
        int index = getLanguageIndex(context);
        // Relies on languageArray and languageTags sharing one order, so the tag at position i
        // names the language at position i; an unknown tag gives -1 and "English".
        if (index >= 0) {
            return languages[index];
        }

        return "English";
    }

    public int getLanguageIndex(Context context){
        String[] languageTags = context.getResources().getStringArray(R.array.languageTags);
        // Matches by exact, case-sensitive equality against the stored tag.
        return Arrays.asList(languageTags).indexOf(language);
    }

    public String getCountry(Context context) {
        String[] countries = context.getResources().getStringArray(R.array.countries_name);
        int index = getCountryIndex(context);
        if (index >= 0) {
            // An unmatched country code gives -1 from getCountryIndex and returns the fixed name
            // instead.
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
        if (index >= 0) {
            return timezones[index];
        }

        return "Madrid (GMT+01:00)";
    }

    public int getTimezoneIndex(Context context){
        // Context is unused; a stored 72 returns 71, and 0 returns -1, which makes getTimezone use
        // its default.
        return timezone - 1;
    }

    public String getGender() {
        // Only the exact codes "man" and "women" are recognised; any other value, including an
        // empty one, gives an empty label.
        if (gender.equals("man")) {
            return "Male";
        }

        if (gender.equals("women")) {
            return "Female";
        }

        return "";
    }

    public int getGenderIndex(Context context){
        // Positions 0 and 1 follow the same order as the labels in getGender; -1 means no
        // recognised code.
        if (gender.equals("man")) {
            return 0;
        }

        if (gender.equals("women")) {
            return 1;
        }

        return -1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match readFromParcel exactly, since values are read back by
        // position.
        dest.writeString(email);
        dest.writeString(firstname);
        dest.writeString(lastname);
        dest.writeString(birth);
        dest.writeString(gender);
        dest.writeString(language);
        dest.writeString(country);
        dest.writeInt(timezone);
        dest.writeString(address);
        dest.writeString(city);
        dest.writeString(postalcode);
    }

    public static final Creator<ModelProfile> CREATOR = new Creator<ModelProfile>() {
        @Override
        public ModelProfile createFromParcel(Parcel in) {
            return new ModelProfile(in);
        }

        @Override
        public ModelProfile[] newArray(int size) {
            return new ModelProfile[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public void readFromParcel(Parcel in) {
        email = in.readString();
        firstname = in.readString();
        lastname = in.readString();
        birth = in.readString();
        gender = in.readString();
        language = in.readString();
        country = in.readString();
        // Reads the timezone at the same position writeToParcel wrote it, between country and
        // address.
        timezone = in.readInt();
        address = in.readString();
        city = in.readString();
        postalcode = in.readString();
    }
}
