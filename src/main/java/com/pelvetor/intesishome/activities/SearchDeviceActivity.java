/*
 * Adds a device by its registration code in two server calls: the code, with its dashes removed,
 * is first looked up to get the device's model and subfamily, then the device is added under the
 * name "New Device". Both calls send the API version, the "android" platform and the credentials
 * held in Api. After a successful add the activity calls actionLogin and opens DeviceEditActivity
 * for the new device; a failure hides the spinner and shows an alert. A menu item opens the
 * barcode scanner screen, and each resume logs a screen view.
 */
package com.pelvetor.intesishome.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.api.NewAPI.Deserializer.DataAddUserDeserializer;
import com.pelvetor.intesishome.api.NewAPI.Deserializer.DataDetailDeviceDeserializer;
import com.pelvetor.intesishome.api.NewAPI.PelvetorHomeService;
import com.pelvetor.intesishome.api.NewAPI.IntesishomeAPI;
import com.pelvetor.intesishome.api.NewAPI.ResponseModel.ApiResponseModel;
import com.pelvetor.intesishome.api.NewAPI.ResponseModel.DeviceResponseModel;
import com.pelvetor.intesishome.customcontrols.RegistrationCodeTextWatcher;
import com.pelvetor.intesishome.model.ModelDevice;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchDeviceActivity extends BaseActivity {

    protected EditText registrationCode;
    protected ProgressBar spinner;
    final String analyticsPrefix = "SCREEN";
    final String analyticsSufix = "device-search";

    /**
     * Two services are cached because each is built for one response type with its own
     * deserializer; being static, they are built once and shared by every instance.
     */
    protected static IntesishomeAPI api;
    protected static IntesishomeAPI addApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_search_device);
        this.setTitle(R.string.device_add_device);

        this.spinner = (ProgressBar) findViewById(R.id.progress_bar);
        registrationCode = (EditText) findViewById(R.id.code_edit_text);
        // hasValidCode checks the raw text of this field, before the dashes are stripped for the
        // request.
        RegistrationCodeTextWatcher registrationCodeTextWatcher = new RegistrationCodeTextWatcher(registrationCode);
        registrationCode.addTextChangedListener(registrationCodeTextWatcher);
    }

    public void actionSearchDevice(View view) {
        if (this.hasValidCode()) {
            String username = Api.sUser;
            String password = Api.sPassword;
            Map<String, String> params = new HashMap<>();
            String code = registrationCode.getText().toString().replace("-", "");
            params.put("code", code);
            JSONObject jsonObject = new JSONObject(params);
            // The spinner stays visible from here until the add call ends or either call fails.
            spinner.setVisibility(View.VISIBLE);
            getApi().searchDevice(Api.ISH_API_VERSION, "android", username, password, jsonObject, new Callback<DeviceResponseModel>() {
                @Override
                public void success(DeviceResponseModel deviceResponseModel, Response response) {
                    // When a device is found, the spinner is left on while addDevice runs.
                    if (deviceResponseModel.success) {
                        addDevice(deviceResponseModel.device);
                    } else {
                        spinner.setVisibility(View.GONE);
                        // The server message is tried as the name of a string resource;
                        // getIdentifier returns 0 when there is none, and the raw message is shown
                        // instead.
                        int errorMessageTextId = getResources().getIdentifier(deviceResponseModel.errorMessage, "string", getPackageName());
                        if (errorMessageTextId > 0) {
                            showNeutralAlert(getResources().getString(R.string.device_add_device), errorMessageTextId);
                        } else {
                            showNeutralAlert(getResources().getString(R.string.device_add_device), deviceResponseModel.errorMessage);
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // Logged, and shown as in addDevice.
                    spinner.setVisibility(View.GONE);
                    Log.d("Search device", "api error");
                    showNeutralAlert(getResources().getString(R.string.device_add_device), getResources().getString(R.string.no_internet_detected));
                }
            });
        } else {
            // A code of the wrong length never reaches the server.
            showNeutralAlert(getResources().getString(R.string.device_add_device), getResources().getString(R.string.device_invalid_code));
        }
    }

    /**
     * Sends the same code again with the fixed name and the model and subfamily that the search
     * returned.
     */
    private void addDevice(final ModelDevice device) {
        String username = Api.sUser;
        String password = Api.sPassword;
        Map<String, String> params = new HashMap<>();
        String code = registrationCode.getText().toString().replace("-", "");
        params.put("code", code);
        params.put("name", "New Device");
        params.put("model", String.valueOf(device.model));
        params.put("subfamily", device.subfamily);
        JSONObject jsonObject = new JSONObject(params);
        getAddApi().addDevice(Api.ISH_API_VERSION, "android", username, password, jsonObject, new Callback<ApiResponseModel>() {
            @Override
            public void success(ApiResponseModel apiResponseModel, Response response) {
                spinner.setVisibility(View.GONE);
                if (apiResponseModel.success) {
                    // actionLogin is called before the edit screen opens; the device found by the
                    // search is passed on, not anything from the add reply.
                    actionLogin();
                    actionShowDetailDevice(device);
                } else {
                    int errorMessageTextId = getResources().getIdentifier(apiResponseModel.getErrorMessage(), "string", getPackageName());
                    if (errorMessageTextId > 0) {
                        showNeutralAlert(getResources().getString(R.string.device_add_device), errorMessageTextId);
                    } else {
                        showNeutralAlert(getResources().getString(R.string.device_add_device), apiResponseModel.getErrorMessage());
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                spinner.setVisibility(View.GONE);
                showNeutralAlert(getResources().getString(R.string.device_add_device), getResources().getString(R.string.no_internet_detected));
            }
        });
    }

    private void actionShowDetailDevice(ModelDevice device) {
        Intent intent = new Intent(this, DeviceEditActivity.class);
        // The edit screen opens flagged as new and shows the localized new-device name, while the
        // add call sent "New Device".
        intent.putExtra(DeviceEditActivity.PARCELABLE_DEVICE_NAME, getString(R.string.device_new_device));
        intent.putExtra(DeviceEditActivity.PARCELABLE_DEVICE_ID, device.identifier);
        intent.putExtra(DeviceEditActivity.PARCELABLE_DEVICE_MODEL, device);
        intent.putExtra(DeviceEditActivity.PARCELABLE_DEVICE_NEW, true);
        startActivity(intent);
    }

    private boolean hasValidCode() {
        // Valid means exactly 29 characters of raw text; no other check is made here.
        return registrationCode.getText().toString().length() == 29;
    }

    private static IntesishomeAPI getApi() {
        // Built lazily on first use and reused afterwards.
        if (api == null) {
            api = new PelvetorHomeService(DeviceResponseModel.class, new DataDetailDeviceDeserializer()).getService();
        }
        return api;
    }

    private static IntesishomeAPI getAddApi() {
        if (addApi == null) {
            addApi = new PelvetorHomeService(ApiResponseModel.class, new DataAddUserDeserializer()).getService();
        }
        return addApi;
    }

    private void actionShowBarcodeScanner() {
        Intent intent = new Intent(this, BarcodeScannerActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is cleared so it holds only the barcode menu plus whatever super adds.
        menu.clear();
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.devicebarcode, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Handled here; every other item goes to super.
            case R.id.action_barcode:
                actionShowBarcodeScanner();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle bundle = new Bundle();
        // Logs "SCREEN_device-search".
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, analyticsPrefix.toUpperCase() + "_" + analyticsSufix.toLowerCase());
        FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }
}
