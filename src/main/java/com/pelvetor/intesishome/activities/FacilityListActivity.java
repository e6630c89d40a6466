package com.pelvetor.intesishome.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.api.NewAPI.PelvetorHomeService;
import com.pelvetor.intesishome.model.ModelFacility;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The account's facilities as the cloud lists them ({"success", "data": [facility]}): each one's
 * name, country and time zone, as ModelFacility shows them.
 */
public class FacilityListActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        setTitle(R.string.settings_facilities);
        final ListView list = findViewById(R.id.list_view);
        new PelvetorHomeService<>(JsonObject.class, null).getService()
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
