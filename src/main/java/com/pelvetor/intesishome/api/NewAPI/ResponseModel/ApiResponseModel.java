package com.pelvetor.intesishome.api.NewAPI.ResponseModel;

/** A plain reply of the cloud: whether the call worked, and if not, the name of its error. */
public class ApiResponseModel {
    public boolean success;
    public String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }
}
