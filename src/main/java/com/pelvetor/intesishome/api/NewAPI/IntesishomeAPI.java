/*
 * Declares the cloud's REST endpoints for Retrofit. Each method is an asynchronous form POST whose
 * result reaches the given callback instead of being returned. The callback type decides how a
 * reply is read: login takes the raw Response and its body is parsed by hand, and calls that
 * answer only success and errorMessage use ApiResponseModel. Unit lookups use DeviceResponseModel,
 * the profile uses ModelProfile, and two lists arrive as a raw Gson JsonObject tree.
 */
package com.pelvetor.intesishome.api.NewAPI;

import com.google.gson.JsonObject;
import com.pelvetor.intesishome.api.NewAPI.ResponseModel.ApiResponseModel;
import com.pelvetor.intesishome.api.NewAPI.ResponseModel.DeviceResponseModel;
import com.pelvetor.intesishome.model.ModelProfile;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * The cloud's REST calls. Each is a form POST with the fields apiVersion, platform, the
 * credentials (username, password) where the call needs them, and params: the JSON text of the
 * call's parameters.
 */
public interface IntesishomeAPI {
    /**
     * The only call without a params field. Its Response callback leaves the body unparsed, which
     * is why the login reply is read by hand.
     */
    @FormUrlEncoded
    @POST("/login")
    void login(@Field("apiVersion") String apiVersion, @Field("platform") String platform,
               @Field("username") String username, @Field("password") String password,
               Callback<Response> callback);

    /**
     * Sends no username or password fields, only apiVersion, platform and params.
     */
    @FormUrlEncoded
    @POST("/user/add")
    void addUser(@Field("apiVersion") String apiVersion, @Field("platform") String platform,
                 @Field("params") JSONObject params, Callback<ApiResponseModel> callback);

    /**
     * Its reply is delivered as a ModelProfile rather than a plain success model.
     */
    @FormUrlEncoded
    @POST("/user/detail")
    void detailUser(@Field("apiVersion") String apiVersion, @Field("platform") String platform,
                    @Field("username") String username, @Field("password") String password,
                    @Field("params") JSONObject params, Callback<ModelProfile> callback);

    /**
     * Changes the profile; the answer carries only success and errorMessage.
     */
    @FormUrlEncoded
    @POST("/user/edit")
    void editUser(@Field("apiVersion") String apiVersion, @Field("platform") String platform,
                  @Field("username") String username, @Field("password") String password,
                  @Field("params") JSONObject params, Callback<ApiResponseModel> callback);

    @FormUrlEncoded
    @POST("/user/email")
    void changeEmail(@Field("apiVersion") String apiVersion, @Field("platform") String platform,
                     @Field("username") String username, @Field("password") String password,
                     @Field("params") JSONObject params, Callback<ApiResponseModel> callback);

    @FormUrlEncoded
    @POST("/user/password")
    void changePassword(@Field("apiVersion") String apiVersion, @Field("platform") String platform,
                        @Field("username") String username, @Field("password") String password,
                        @Field("params") JSONObject params, Callback<ApiResponseModel> callback);

    /**
     * Search and detail both answer a DeviceResponseModel, which holds the plain fields plus the
     * unit found.
     */
    @FormUrlEncoded
    @POST("/device/search")
    void searchDevice(@Field("apiVersion") String apiVersion, @Field("platform") String platform,
                      @Field("username") String username, @Field("password") String password,
                      @Field("params") JSONObject params, Callback<DeviceResponseModel> callback);

    /**
     * Add, edit and remove of a unit all answer only success and errorMessage.
     */
    @FormUrlEncoded
    @POST("/device/add")
    void addDevice(@Field("apiVersion") String apiVersion, @Field("platform") String platform,
                   @Field("username") String username, @Field("password") String password,
                   @Field("params") JSONObject params, Callback<ApiResponseModel> callback);

    @FormUrlEncoded
    @POST("/device/detail")
    void detailDevice(@Field("apiVersion") String apiVersion, @Field("platform") String platform,
                      @Field("username") String username, @Field("password") String password,
                      @Field("params") JSONObject params, Callback<DeviceResponseModel> callback);

    @FormUrlEncoded
    @POST("/device/edit")
    void editDevice(@Field("apiVersion") String apiVersion, @Field("platform") String platform,
                    @Field("username") String username, @Field("password") String password,
                    @Field("params") JSONObject params, Callback<ApiResponseModel> callback);

    @FormUrlEncoded
    @POST("/device/remove")
    void removeDevice(@Field("apiVersion") String apiVersion, @Field("platform") String platform,
                      @Field("username") String username, @Field("password") String password,
                      @Field("params") JSONObject params, Callback<ApiResponseModel> callback);

    /**
     * Answered as a raw JsonObject, so the caller walks the reply tree itself.
     */
    @FormUrlEncoded
    @POST("/device/subfamilies")
    void subfamilies(@Field("apiVersion") String apiVersion, @Field("platform") String platform,
                     @Field("username") String username, @Field("password") String password,
                     @Field("params") JSONObject params, Callback<JsonObject> callback);

    /**
     * Also answered as a raw JsonObject tree, left for the caller to read.
     */
    @FormUrlEncoded
    @POST("/facility/list")
    void facilities(@Field("apiVersion") String apiVersion, @Field("platform") String platform,
                    @Field("username") String username, @Field("password") String password,
                    @Field("params") JSONObject params, Callback<JsonObject> callback);
}
