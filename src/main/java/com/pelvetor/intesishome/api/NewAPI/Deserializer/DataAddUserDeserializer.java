/*
 * Turns the cloud's plain reply into an ApiResponseModel. It also provides read, which fills the
 * two shared fields on an instance of any subclass so that richer deserializers can reuse it.
 */
package com.pelvetor.intesishome.api.NewAPI.Deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.pelvetor.intesishome.api.NewAPI.ResponseModel.ApiResponseModel;

import java.lang.reflect.Type;

/** Reads a plain reply {"success":…, "errorMessage":…} (every call that returns no data). */
public class DataAddUserDeserializer implements JsonDeserializer<ApiResponseModel> {
    @Override
    public ApiResponseModel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return read(json.getAsJsonObject(), new ApiResponseModel());
    }

    /**
     * Fills and returns the same instance it is given. A missing or JSON null success reads as
     * false, and a missing or null errorMessage as null; for example, {"success":true} gives
     * success true and errorMessage null.
     */
    static <T extends ApiResponseModel> T read(JsonObject object, T model) {
        JsonElement success = object.get("success");
        model.success = success != null && !success.isJsonNull() && success.getAsBoolean();
        JsonElement error = object.get("errorMessage");
        model.errorMessage = error == null || error.isJsonNull() ? null : error.getAsString();
        return model;
    }
}
