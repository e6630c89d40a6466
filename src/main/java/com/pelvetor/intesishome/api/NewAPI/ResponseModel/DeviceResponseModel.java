package com.pelvetor.intesishome.api.NewAPI.ResponseModel;

import com.pelvetor.intesishome.model.ModelDevice;

/** The cloud's reply about one unit. */
public class DeviceResponseModel extends ApiResponseModel {
    public ModelDevice device;
}
