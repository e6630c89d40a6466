/*
 * Builds a DeviceResponseModel from a unit reply. success and errorMessage come from the shared
 * reader first, then the unit is built from the data object.
 */
package com.pelvetor.intesishome.api.NewAPI.Deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.pelvetor.intesishome.api.NewAPI.ResponseModel.DeviceResponseModel;
import com.pelvetor.intesishome.model.ModelDevice;

import java.lang.reflect.Type;

/** Reads a reply about one unit: the plain fields, and the unit under "data". */
public class DataDetailDeviceDeserializer implements JsonDeserializer<DeviceResponseModel> {
    @Override
    public DeviceResponseModel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject object = json.getAsJsonObject();
        DeviceResponseModel model = DataAddUserDeserializer.read(object, new DeviceResponseModel());
        JsonElement data = object.get("data");
        // When data is missing or is not an object, device keeps its default value, so a reply
        // with success true can still carry no unit.
        if (data != null && data.isJsonObject()) {
            model.device = new ModelDevice(data.getAsJsonObject());
        }
        return model;
    }
}
