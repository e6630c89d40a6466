/*
 * Lists the models of a subfamily passed in the intent and, after a confirmation dialog, switches
 * the device to the tapped model with an edit request. Both the device and the subfamily extras
 * are required, since onCreate dereferences each of them directly. The request sends the device's
 * id and current name with the chosen model's identifier, and no installation. On success it calls
 * actionLogin and opens DeviceEditActivity with only the name and id, which makes that screen
 * reload the details from the server.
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
import com.pelvetor.intesishome.adapters.DeviceEditModelListAdapter;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.api.NewAPI.Deserializer.DataAddUserDeserializer;
import com.pelvetor.intesishome.api.NewAPI.PelvetorHomeService;
import com.pelvetor.intesishome.api.NewAPI.IntesishomeAPI;
import com.pelvetor.intesishome.api.NewAPI.ResponseModel.ApiResponseModel;
import com.pelvetor.intesishome.model.ModelDevice;
import com.pelvetor.intesishome.model.ModelSubfamily;
import com.pelvetor.intesishome.model.ModelSubmodel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DeviceEditModelActivity extends BaseActivity {
    /**
     * Intent keys for the device being edited and for the subfamily whose models are listed.
     */
    public static String PARCELABLE_DEVICE = "device";
    public static String PARCELABLE_DEVICE_SUBFAMILY = "deviceFamily";
    final String analyticsPrefix = "SCREEN";
    final String analyticsSufix = "device-models";
    private ModelDevice device = null;
    /**
     * Source of the listed models; clicks map positions back into its models list.
     */
    private ModelSubfamily subfamily = null;
    private DeviceEditModelListAdapter mAdapter;

    protected static IntesishomeAPI editApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The device list layout is reused; its list_view holds the models.
        super.onCreate(savedInstanceState);

        // Load layout from res
        setContentView(R.layout.activity_device_list);

        // Get device model parcelable
        this.device = getIntent().getParcelableExtra(PARCELABLE_DEVICE);

        // Get device subfamily parcelable
        this.subfamily = getIntent().getParcelableExtra(PARCELABLE_DEVICE_SUBFAMILY);

        // Set the title
        setTitle(device.familyName);

        // Get list view
        ListView list = (ListView) findViewById(R.id.list_view);

        // Create adapter
        mAdapter = new DeviceEditModelListAdapter(this, subfamily.models);
        // The constructor and setModelList both get subfamily.models, so adapter positions match
        // that list.
        mAdapter.setModelList(this.subfamily.models);

        // Set adapter
        list.setAdapter(mAdapter);

        mAdapter.notifyDataSetChanged();

        final Activity context = this;
        // Set onclick listener
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
                // position indexes subfamily.models, the list the adapter shows.
                final ModelSubmodel submodel =  subfamily.models.get(position);
                // The dialog is titled with the device name; OK sends only the chosen submodel on,
                // and Cancel does nothing.
                new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                        .setTitle(device.name)
                        .setMessage(R.string.device_update_model)
                        .setPositiveButton("OK", (dialog, which) -> actionEditDevice(submodel))
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
        });
    }

    /**
     * Only id, name and the submodel's identifier are sent; the name goes unchanged so the edit
     * changes the model alone.
     */
    public void actionEditDevice(ModelSubmodel model) {
        String username = Api.sUser;
        String password = Api.sPassword;
        Map<String, Object> parametersMap = new HashMap<>();
        parametersMap.put("id", device.identifier);
        parametersMap.put("name", device.name);
        parametersMap.put("model", model.identifier);
        JSONObject parameters = new JSONObject(parametersMap);

        getEditApi().editDevice(Api.ISH_API_VERSION, "android", username, password, parameters,  new Callback<ApiResponseModel>() {
            @Override
            public void success(ApiResponseModel response, Response response2) {

                if (response.success) {
                    // Login to refresh list
                    actionLogin();
                    // Reached only on success; a failure leaves this screen open with an alert.
                    actionGoBack();
                } else {
                    // A matching string resource name is shown localized; otherwise getIdentifier
                    // gives 0 and the raw message is shown.
                    int stringId = getResources().getIdentifier(response.getErrorMessage(), "string", DeviceEditModelActivity.this.getPackageName());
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
     * Starts DeviceEditActivity with name and id but no device parcel, so that screen fetches the
     * device with its new model from the server.
     */
    private void actionGoBack() {
        Intent newIntent = new Intent(this, DeviceEditActivity.class);
        newIntent.putExtra(DeviceEditActivity.PARCELABLE_DEVICE_NAME, device.name);
        newIntent.putExtra(DeviceEditActivity.PARCELABLE_DEVICE_ID, device.identifier);
        startActivity(newIntent);
    }

    /**
     * Lazy and static: one client per process for this class, built on first use and reused
     * afterwards.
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
        // The item name traces to "SCREEN" + "_" + "device-models", that is
        // "SCREEN_device-models".
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, analyticsPrefix.toUpperCase()+"_"+analyticsSufix.toLowerCase());
        FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }
}
