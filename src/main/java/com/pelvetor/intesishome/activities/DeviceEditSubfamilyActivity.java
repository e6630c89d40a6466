package com.pelvetor.intesishome.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.api.NewAPI.PelvetorHomeService;
import com.pelvetor.intesishome.model.ModelDevice;
import com.pelvetor.intesishome.model.ModelSubfamily;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The subfamilies of the device's family, as the cloud lists them ({"success", "data": [subfamily]});
 * a tap opens DeviceEditModelActivity on that subfamily's models.
 */
public class DeviceEditSubfamilyActivity extends BaseActivity {
    public static String PARCELABLE_DEVICE = "device";

    private final ArrayList<ModelSubfamily> subfamilies = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        final ModelDevice device = getIntent().getParcelableExtra(PARCELABLE_DEVICE);
        if (device == null) return;
        setTitle(device.familyName);
        final ListView list = findViewById(R.id.list_view);
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, DeviceEditModelActivity.class);
            intent.putExtra(DeviceEditModelActivity.PARCELABLE_DEVICE, device);
            intent.putExtra(DeviceEditModelActivity.PARCELABLE_DEVICE_SUBFAMILY, subfamilies.get(position));
            startActivity(intent);
        });

        Map<String, Object> params = new HashMap<>();
        params.put("id", device.identifier);
        new PelvetorHomeService<>(JsonObject.class, null).getService()
                .subfamilies(Api.ISH_API_VERSION, "android", Api.sUser, Api.sPassword, new JSONObject(params), new Callback<JsonObject>() {
                    @Override
                    public void success(JsonObject reply, Response response) {
                        ArrayList<String> names = new ArrayList<>();
                        if (reply.has("data") && reply.get("data").isJsonArray()) {
                            for (JsonElement element : reply.getAsJsonArray("data")) {
                                ModelSubfamily subfamily = new ModelSubfamily(element.getAsJsonObject());
                                subfamilies.add(subfamily);
                                names.add(subfamily.name);
                            }
                        }
                        list.setAdapter(new ArrayAdapter<>(DeviceEditSubfamilyActivity.this, android.R.layout.simple_list_item_1, names));
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        showNeutralAlert(device.name, getString(R.string.no_internet_detected));
                    }
                });
    }
}
