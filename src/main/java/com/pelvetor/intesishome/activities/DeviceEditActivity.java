/*
 * Shows one device's details and edits them. It reads a name, an id, an optional parcelled device
 * and a new-device flag from the launching intent. The text fields are filled from the parcelled
 * device or, when none was passed, from a detail request to the server. The options menu renames
 * the device in place with an edit request, removes it, or opens the model and facility screens
 * with the current device. A successful rename or removal calls actionLogin, and a removal then
 * returns to DeviceListActivity. Both API clients live in static fields, so every instance of this
 * screen shares them.
 */
package com.pelvetor.intesishome.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.api.NewAPI.Deserializer.DataAddUserDeserializer;
import com.pelvetor.intesishome.api.NewAPI.Deserializer.DataDetailDeviceDeserializer;
import com.pelvetor.intesishome.api.NewAPI.PelvetorHomeService;
import com.pelvetor.intesishome.api.NewAPI.IntesishomeAPI;
import com.pelvetor.intesishome.api.NewAPI.ResponseModel.ApiResponseModel;
import com.pelvetor.intesishome.api.NewAPI.ResponseModel.DeviceResponseModel;
import com.pelvetor.intesishome.model.ModelDevice;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DeviceEditActivity extends BaseActivity {
    /**
     * Intent extra keys for starting this screen; DeviceEditFacilityActivity and
     * DeviceEditModelActivity send only the name and id, while the model and new-device extras are
     * optional.
     */
    public static String PARCELABLE_DEVICE_NAME = "deviceName";
    public static String PARCELABLE_DEVICE_ID = "deviceId";
    public static String PARCELABLE_DEVICE_MODEL = "deviceModel";
    public static String PARCELABLE_DEVICE_NEW = "deviceIsNew";

    /**
     * Upper bound in characters for the rename field, enforced by an InputFilter.LengthFilter
     * while the user types.
     */
    private static final int MAX_DEVICE_NAME_LENGTH = 45;
    final String analyticsPrefix = "SCREEN";
    final String analyticsSufix = "device-edit";
    /**
     * Null until a parcelled device arrives or the detail request succeeds; updateOutlets needs it
     * set, and a rename only sends a model once it is.
     */
    ModelDevice device;
    protected TextView nameTextField;
    protected TextView macTextField;
    protected TextView devtypeTextField;
    /**
     * onCreate replaces this with the name extra, which is null when that extra is absent.
     * prepareOutlets runs before that and writes this default into the name field until
     * updateOutlets overwrites it.
     */
    private String deviceName = "Device";
    protected TextView subfamilyTextField;
    protected TextView modelTextField;
    protected TextView facilityTextField;
    protected RelativeLayout facilityLayout;
    /**
     * Is 0 when the intent has no id extra; it is sent as "id" in the detail, edit and remove
     * requests.
     */
    private Long deviceId;
    /**
     * When true, both the facility menu item and the facility row are hidden.
     */
    private Boolean isNewDevice = false;

    /**
     * Built lazily by getDetailApi and getEditApi and, being static, shared by every instance.
     */
    protected static IntesishomeAPI detailApi;
    protected static IntesishomeAPI editApi;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView has to come before prepareOutlets, whose findViewById calls search the
        // inflated layout.
        super.onCreate(savedInstanceState);

        // Load layout from res
        setContentView(R.layout.activity_device_edit);

        // Get outlets locations
        prepareOutlets();

        // Set the title
        deviceName = getIntent().getStringExtra(PARCELABLE_DEVICE_NAME);
        setTitle(deviceName);

        //Set device Id
        deviceId = getIntent().getLongExtra(PARCELABLE_DEVICE_ID, 0);

        // Get device model parcelable
        this.device = getIntent().getParcelableExtra(PARCELABLE_DEVICE_MODEL);
        // Read before updateOutlets so that the facility row is already hidden when a new device
        // is shown.
        this.isNewDevice = getIntent().getBooleanExtra(PARCELABLE_DEVICE_NEW, false);

        // If device model parcelable not null
        if (this.device != null) {

            // Update outlets
            updateOutlets();
        } else {
            // Without a parcelled device the fields stay empty until the server answers
            // asynchronously.
            getExistingValues();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called: the list below (launch mode singleTask) gets the intent, and the
        // screens above it, this one included, finish.
        Intent listIntent = new Intent(this, DeviceListActivity.class);
        startActivity(listIntent);
    }

    /**
     * Fetches the device by deviceId with the stored credentials. On success the response device
     * replaces the field, its name is set to the one from the intent, and the fields are refilled.
     */
    private void getExistingValues() {
        String username = Api.sUser;
        String password = Api.sPassword;
        Map<String, Object> parametersMap = new HashMap<>();
        parametersMap.put("id", deviceId);
        JSONObject parameters = new JSONObject(parametersMap);


        getDetailApi().detailDevice(Api.ISH_API_VERSION, "android", username, password, parameters,  new Callback<DeviceResponseModel>() {

            @Override
            public void success(DeviceResponseModel response, Response response2) {

                if (response.success) {
                    // Get model from response
                    device = response.device;
                    // Keeps the name in the fields equal to the title the caller passed, whatever
                    // name the server returned.
                    device.name = deviceName;
                    // Update outlets
                    updateOutlets();
                } else {
                    // The server's error message is tried as the name of a string resource.
                    // getIdentifier returns 0 when no such resource exists, and in that case the
                    // raw message is shown instead.
                    int stringId = getResources().getIdentifier(response.errorMessage, "string", DeviceEditActivity.this.getPackageName());
                    if (stringId > 0) {
                        showNeutralAlert(getResources().getString(R.string.device_add_device), stringId);
                    } else {
                        showNeutralAlert(getResources().getString(R.string.device_add_device), response.errorMessage);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Any transport or conversion failure is reported as a missing internet
                // connection.
                showNeutralAlert(deviceName, getResources().getString(R.string.no_internet_detected));
            }
        });
    }

    /**
     * The menu is cleared before inflating so that a repeated call does not add the deviceedit
     * items twice.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clear menu
        menu.clear();

        // Load layout
        getMenuInflater().inflate(R.menu.deviceedit, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem updateFacilityItem = menu.findItem(R.id.action_update_facility);
        // The facility item is visible only for an existing device; returning true keeps the menu
        // displayed.
        updateFacilityItem.setVisible(!isNewDevice);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true to consume the click; any other id goes to the base
        // class.
        int id = item.getItemId();

        if (id == R.id.action_update_name) {
            actionUpdateName();
            return true;
        } else if (id == R.id.action_update_model) {
            actionUpdateModel();
            return true;
        } else if (id == R.id.action_update_facility) {
            actionUpdateFacility();
            return true;
        } else if (id == R.id.action_remove) {
            actionRemoveDevice();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The dialog's field starts with the current name. OK sends whatever text is there, an empty
     * string included, to actionConfirmUpdateName, and Cancel does nothing.
     */
    private void actionUpdateName() {
        final EditText editText = new EditText(this);
        editText.setText(deviceName);

        editText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(MAX_DEVICE_NAME_LENGTH)
        });

        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle(deviceName)
                .setMessage(R.string.device_new_name)
                .setView(editText)
                .setPositiveButton("OK", (dialog, which) -> actionConfirmUpdateName(editText.getText().toString()))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Sends the id, the new name and, once loaded, the model in one edit request; the local name
     * changes only after the server reports success.
     */
    private void actionConfirmUpdateName(final String name) {
        String username = Api.sUser;
        String password = Api.sPassword;
        Map<String, Object> parametersMap = new HashMap<>();
        parametersMap.put("id", deviceId);
        parametersMap.put("name", name);
        // The model is sent as an int, and as 0 when the device has none. Before the details have
        // loaded there is no device, and the model is left out so the server keeps it.
        if (device != null) parametersMap.put("model", device.model != null ? device.model.intValue() : 0);
        JSONObject parameters = new JSONObject(parametersMap);

        getEditApi().editDevice(Api.ISH_API_VERSION, "android", username, password, parameters,  new Callback<ApiResponseModel>() {
            @Override
            public void success(ApiResponseModel response, Response response2) {

                if (response.success) {
                    // Login to refresh list
                    actionLogin();

                    // deviceName is set before updateOutlets because updateOutlets reads this
                    // field, not device.name, for the name text.
                    deviceName = name;
                    setTitle(name);
                    // While no device has loaded, only the title and deviceName change; there are
                    // no fields to refill.
                    if (device != null) {
                        device.name = name;
                        // Update outlets
                        updateOutlets();
                    }
                } else {
                    // Error text resolves as in getExistingValues: a matching string resource is
                    // shown localized, otherwise the raw message.
                    int stringId = getResources().getIdentifier(response.getErrorMessage(), "string", DeviceEditActivity.this.getPackageName());
                    if (stringId > 0) {
                        showNeutralAlert(deviceName, stringId);
                    } else {
                        showNeutralAlert(deviceName, response.getErrorMessage());
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showNeutralAlert(deviceName, getResources().getString(R.string.no_internet_detected));
            }
        });
    }

    /**
     * Passes the current device, which is still null if neither the intent nor the detail request
     * has supplied it.
     */
    private void actionUpdateModel() {
        Intent newIntent = new Intent(this, DeviceEditSubfamilyActivity.class);
        newIntent.putExtra(DeviceEditSubfamilyActivity.PARCELABLE_DEVICE, device);
        startActivity(newIntent);
    }

    private void actionUpdateFacility() {
        Intent newIntent = new Intent(this, DeviceEditFacilityActivity.class);
        // The key comes from DeviceEditSubfamilyActivity, while DeviceEditFacilityActivity reads
        // its own PARCELABLE_DEVICE, so those two key strings have to match for the device to
        // arrive.
        newIntent.putExtra(DeviceEditSubfamilyActivity.PARCELABLE_DEVICE, device);
        startActivity(newIntent);
    }

    private void actionRemoveDevice() {
        // This local shadows the field. The dialog title uses device.name, or is empty before the
        // device loads, while the removal alerts use the field.
        String deviceName = "";

        if (device != null && device.name != null) {
            deviceName = device.name;
        }

        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle(deviceName)
                .setMessage(R.string.device_remove_device)
                .setPositiveButton("OK", (dialog, which) -> actionConfirmRemoveDevice())
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Removes the device by id alone. On success it refreshes through actionLogin and returns to
     * the list; otherwise the screen stays open with an alert.
     */
    private void actionConfirmRemoveDevice() {
        String username = Api.sUser;
        String password = Api.sPassword;
        Map<String, Object> parametersMap = new HashMap<>();
        parametersMap.put("id", deviceId);
        JSONObject parameters = new JSONObject(parametersMap);

        getEditApi().removeDevice(Api.ISH_API_VERSION, "android", username, password, parameters, new Callback<ApiResponseModel>() {

            @Override
            public void success(ApiResponseModel response, Response response2) {

                if (response.success) {
                    // Login to refresh list
                    actionLogin();
                    actionGoBack();
                } else {
                    int stringId = getResources().getIdentifier(response.getErrorMessage(), "string", DeviceEditActivity.this.getPackageName());
                    if (stringId > 0) {
                        showNeutralAlert(deviceName, stringId);
                    } else {
                        showNeutralAlert(deviceName, response.getErrorMessage());
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showNeutralAlert(deviceName, getResources().getString(R.string.no_internet_detected));
            }
        });
    }

    private void actionGoBack() {
        Intent newIntent = new Intent(this, DeviceListActivity.class);
        // CLEAR_TOP finishes the activities above an existing list instance, this one included,
        // and SINGLE_TOP hands the intent to that instance instead of creating a new one.
        newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(newIntent);
    }

    /**
     * Must run after setContentView; it also writes the current deviceName into the name field.
     */
    protected void prepareOutlets() {
        macTextField = (TextView)findViewById(R.id.mac_detail);
        devtypeTextField = (TextView)findViewById(R.id.type_detail);
        nameTextField = (TextView)findViewById(R.id.name_detail);
        nameTextField.setText(deviceName);
        subfamilyTextField = (TextView)findViewById(R.id.subfamily_detail);
        modelTextField = (TextView)findViewById(R.id.model_detail);
        facilityTextField = (TextView)findViewById(R.id.facility_detail);
        facilityLayout = (RelativeLayout) findViewById(R.id.facility_layout);
    }

    protected void updateOutlets() {
        // Requires device and its mac to be non-null; the MAC is shown upper-cased, so "a1b2"
        // displays as "A1B2".
        macTextField.setText(this.device.mac.toUpperCase());
        devtypeTextField.setText(device.familyName);
        nameTextField.setText(deviceName);
        subfamilyTextField.setText(device.subfamilyName);
        modelTextField.setText(device.modelName);
        facilityTextField.setText(device.facilityName);
        // The row is only ever hidden here, never shown again.
        if(isNewDevice){
            facilityLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Built on first use with the device-detail deserializer, then reused for the life of the
     * process.
     */
    private static IntesishomeAPI getDetailApi() {
        if (detailApi == null) {
            detailApi = new PelvetorHomeService<>(DeviceResponseModel.class, new DataDetailDeviceDeserializer()).getService();
        }
        return detailApi;
    }

    /**
     * A separate client whose responses are read as ApiResponseModel; both rename and removal use
     * it.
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
        // Logs a VIEW_ITEM event on every resume. The item name is "SCREEN" upper-cased, "_", and
        // "device-edit" lower-cased, which gives "SCREEN_device-edit".
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, analyticsPrefix.toUpperCase()+"_"+analyticsSufix.toLowerCase());
        FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }
}
