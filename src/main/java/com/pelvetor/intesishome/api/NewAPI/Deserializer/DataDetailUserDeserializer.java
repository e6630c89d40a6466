/*
 * Deserializes a profile reply for Gson by taking only its data member and handing that object to
 * the ModelProfile constructor.
 */
package com.pelvetor.intesishome.api.NewAPI.Deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.pelvetor.intesishome.model.ModelProfile;

import java.lang.reflect.Type;

/** Reads the user's profile under "data"; null when the call failed. */
public class DataDetailUserDeserializer implements JsonDeserializer<ModelProfile> {
    @Override
    public ModelProfile deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonElement data = json.getAsJsonObject().get("data");
        // success and errorMessage are never read here; any reply without a data object, whether
        // it failed or not, yields null.
        return data != null && data.isJsonObject() ? new ModelProfile(data.getAsJsonObject()) : null;
    }
}
