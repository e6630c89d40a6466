/*
 * Lists the facilities of the device passed in the intent and, after a confirmation dialog, moves
 * the device to the tapped facility with an edit request. The request repeats the device's id,
 * name and model alongside the new installation id. On success it calls actionLogin and opens
 * DeviceEditActivity with only the name and id, so that screen fetches fresh details from the
 * server. Without a device extra the screen shows an empty list with no click handler.
 */
package com.pelvetor.intesishome.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.adapters.DeviceEditFacilityListAdapter;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.api.NewAPI.Deserializer.DataAddUserDeserializer;
import com.pelvetor.intesishome.api.NewAPI.PelvetorHomeService;
import com.pelvetor.intesishome.api.NewAPI.IntesishomeAPI;
import com.pelvetor.intesishome.api.NewAPI.ResponseModel.ApiResponseModel;
import com.pelvetor.intesishome.model.ModelDevice;
import com.pelvetor.intesishome.model.ModelFacility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DeviceEditFacilityActivity extends BaseActivity {
    /**
     * The key the device is read under; DeviceEditActivity sends the device under
     * DeviceEditSubfamilyActivity.PARCELABLE_DEVICE, so the two strings have to match.
     */
    public static String PARCELABLE_DEVICE = "device";
    final String analyticsPrefix = "SCREEN";
    final String analyticsSufix = "device-facilities";
    /**
     * Set once in onCreate; every request, alert and return intent reads its identifier and name.
     */
    private ModelDevice device = null;
    private DeviceEditFacilityListAdapter mAdapter;

    protected static IntesishomeAPI editApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The device list layout is reused; its list_view holds the facilities.
        super.onCreate(savedInstanceState);

        // Load layout from res
        setContentView(R.layout.activity_device_list);

        // Get device model parcelable
        this.device = getIntent().getParcelableExtra(PARCELABLE_DEVICE);

        // When the extra is missing, no adapter or listener is set, so nothing can be tapped.
        if (device != null) {

            // Set the title
            setTitle(device.familyName != null ? device.familyName : "");

            // Get list view
            ListView list = (ListView) findViewById(R.id.list_view);

            // Create adapter
            mAdapter = new DeviceEditFacilityListAdapter(this, device.facilities);
            // The constructor and setFacilityList both get device.facilities, so list positions
            // line up with that list.
            mAdapter.setFacilityList(this.device.facilities);

            // Set adapter
            list.setAdapter(mAdapter);

            mAdapter.notifyDataSetChanged();

            final Activity context = this;
            // Set onclick listener
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
                    // position indexes device.facilities, the same list the adapter shows.
                    final ModelFacility facility =  device.facilities.get(position);
                    new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                            .setTitle(device.name)
                            .setMessage(R.string.device_update_facility)
                            .setPositiveButton("OK", (dialog, which) -> actionEditDevice(facility))
                            .setNegativeButton(R.string.cancel, null)
                            .show();
                }
            });
        }
    }

    /**
     * The device's current name and model are sent with the new installation id, so the edit
     * request leaves them as they are while changing the facility.
     */
    public void actionEditDevice(ModelFacility facility) {
        String username = Api.sUser;
        String password = Api.sPassword;
        Map<String, Object> parametersMap = new HashMap<>();
        parametersMap.put("id", device.identifier);
        parametersMap.put("name", device.name);
        parametersMap.put("installation", facility.id);
        parametersMap.put("model", device.model);
        JSONObject parameters = new JSONObject(parametersMap);

        getEditApi().editDevice(Api.ISH_API_VERSION, "android", username, password, parameters,  new Callback<ApiResponseModel>() {
            @Override
            public void success(ApiResponseModel response, Response response2) {

                if (response.success) {
                    // Login to refresh list
                    actionLogin();
                    // Reached only on success; on any failure the screen stays open with an alert.
                    actionGoBack();
                } else {
                    // A matching string resource name is shown localized; getIdentifier gives 0
                    // otherwise, and the raw message is shown.
                    int stringId = getResources().getIdentifier(response.getErrorMessage(), "string", DeviceEditFacilityActivity.this.getPackageName());
                    if (stringId > 0) {
                        showNeutralAlert(device.name, stringId);
                    } else {
                        showNeutralAlert(device.name, response.getErrorMessage());
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showNeutralAlert(device.name, getResources().getString(R.string.no_internet_detected));
            }
        });
    }

    /**
     * Starts DeviceEditActivity with a name and id but no device parcel, which makes it request
     * the updated details from the server.
     */
    private void actionGoBack() {
        Intent newIntent = new Intent(this, DeviceEditActivity.class);
        newIntent.putExtra(DeviceEditActivity.PARCELABLE_DEVICE_NAME, device.name);
        newIntent.putExtra(DeviceEditActivity.PARCELABLE_DEVICE_ID, device.identifier);
        startActivity(newIntent);
    }

    /**
     * Lazy and static: one client per process for this class, separate from the ones in
     * DeviceEditActivity.
     */
    private static IntesishomeAPI getEditApi() {
        if (editApi == null) {
            editApi = new PelvetorHomeService<>(ApiResponseModel.class, new DataAddUserDeserializer()).getService();
        }
        return editApi;
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle bundle = new Bundle();
        // The item name traces to "SCREEN" + "_" + "device-facilities", that is
        // "SCREEN_device-facilities".
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, analyticsPrefix.toUpperCase()+"_"+analyticsSufix.toLowerCase());
        FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }
}
