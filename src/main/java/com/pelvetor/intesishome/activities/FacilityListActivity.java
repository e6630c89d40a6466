package com.pelvetor.intesishome.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.pelvetor.intesishome.AppConstants;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.model.ModelFacility;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * The account's facilities as the cloud lists them ({"success", "data": [facility]}): each one's
 * name, country and time zone, as ModelFacility shows them.
 */
public class FacilityListActivity extends BaseActivity {

    interface FacilityAPI {
        @FormUrlEncoded
        @POST("/facility/list")
        void facilities(@Field("apiVersion") String apiVersion, @Field("platform") String platform,
                        @Field("username") String username, @Field("password") String password,
                        @Field("params") JSONObject params, Callback<JsonObject> callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        setTitle(R.string.settings_facilities);
        final ListView list = findViewById(R.id.list_view);
        new RestAdapter.Builder().setEndpoint(AppConstants.cloudUrl(this)).build().create(FacilityAPI.class)
                .facilities(Api.ISH_API_VERSION, "android", Api.sUser, Api.sPassword, new JSONObject(), new Callback<JsonObject>() {
                    @Override
                    public void success(JsonObject reply, Response response) {
                        ArrayList<String> rows = new ArrayList<>();
                        if (reply.has("data") && reply.get("data").isJsonArray()) {
                            for (ModelFacility facility : ModelFacility.createFacilities(reply.getAsJsonArray("data"))) {
                                rows.add(facility.name + "\n" + facility.getCountry(FacilityListActivity.this)
                                        + ", " + facility.getTimezone(FacilityListActivity.this));
                            }
                        }
                        list.setAdapter(new ArrayAdapter<>(FacilityListActivity.this, android.R.layout.simple_list_item_1, rows));
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        showNeutralAlert(getString(R.string.settings_facilities), getString(R.string.no_internet_detected));
                    }
                });
    }
}
