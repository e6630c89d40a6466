package com.pelvetor.intesishome.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.pelvetor.intesishome.AppConstants;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.api.NewAPI.Deserializer.DataAddUserDeserializer;
import com.pelvetor.intesishome.api.NewAPI.Deserializer.DataDetailDeviceDeserializer;
import com.pelvetor.intesishome.api.NewAPI.PelvetorHomeService;
import com.pelvetor.intesishome.api.NewAPI.IntesishomeAPI;
import com.pelvetor.intesishome.api.NewAPI.ResponseModel.ApiResponseModel;
import com.pelvetor.intesishome.api.NewAPI.ResponseModel.DeviceResponseModel;
import com.pelvetor.intesishome.model.ModelDevice;
import com.pelvetor.intesishome.views.CustomZXingScannerView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BarcodeScannerActivity extends BaseActivity implements ZXingScannerView.ResultHandler {

    protected static IntesishomeAPI api = null;
    protected static IntesishomeAPI addApi = null;
    final String analyticsPrefix = "SCREEN";
    final String analyticsSufix = "device-barcode";
    private ZXingScannerView mScannerView;
    /**
     * Only Code 128 and QR codes are decoded. Other formats never reach handleResult.
     */
    private List<BarcodeFormat> supportedFormats = Arrays.asList(BarcodeFormat.CODE_128, BarcodeFormat.QR_CODE);

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        this.setTitle(R.string.device_add_device);
        askForPermission();

        // Replaces the library's default finder overlay with the app's own view.
        mScannerView = new ZXingScannerView(this){
            @Override
            protected IViewFinder createViewFinderView(Context context) {
                return new CustomZXingScannerView(context);
            }
        };
        mScannerView.setFormats(supportedFormats);
        mScannerView.setAutoFocus(true);
        setContentView(mScannerView);


    }

    private void askForPermission(){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (ActivityPermissionHelper.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Request code 1 must match the case handled in onRequestPermissionsResult. Below
                // API 23 the manifest grant applies and nothing is requested.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
                return;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // onResume already tried to start the camera before permission existed, so it
                    // is restarted once access is granted.
                    mScannerView.stopCamera();
                    mScannerView.startCamera();
                } else {
                    Toast.makeText(this, "Permission denied to start Camera", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    public void actionSearchDevice(String code) {
        // Expects the dashed 29-character form built in handleResult. Every dash is stripped
        // before sending, so the server receives the bare 25 characters.
        if (code.length() == 29) {

            final String user = Api.sUser;
            final String password = Api.sPassword;

            final Map<String, String> params = new HashMap<String, String>();
            String formatedCode = code.replace("-", "");
            params.put("code", formatedCode);

            JSONObject jsonObj = new JSONObject(params);

            getApi().searchDevice(Api.ISH_API_VERSION, "android", user, password, jsonObj, new Callback<DeviceResponseModel>() {
                @Override
                public void success(DeviceResponseModel responseModel, Response response) {
                    if(responseModel.success){
                        addDevice(responseModel.device, code);
                    }else{
                        // The server error message is used as the name of a string resource in
                        // this package.
                        int resource = getResources().getIdentifier(responseModel.errorMessage, "string", getPackageName());
                        if (resource > 0) showNeutralAlert(getResources().getString(R.string.device_add_device), resource);
                        else showNeutralAlert(getResources().getString(R.string.device_add_device), responseModel.errorMessage);
                    }

                }

                @Override
                public void failure(RetrofitError error) {
                    //error case
                    showNeutralAlert(getResources().getString(R.string.device_add_device), getResources().getString(R.string.no_internet_detected));
                }
            });
        }else{
            showNeutralAlert(getResources().getString(R.string.device_add_device), getResources().getString(R.string.device_invalid_code));
        }
    }

    private void addDevice(ModelDevice device, String code){
        final String user = Api.sUser;
        final String password = Api.sPassword;

        final Map<String, String> params = new HashMap<String, String>();
        // The dashed code from the scan is passed through again, so it is stripped the same way as
        // in actionSearchDevice.
        String formatedCode = code.replace("-", "");
        params.put("code", formatedCode);
        params.put("name", "New Device");
        params.put("model", String.valueOf(device.model));
        params.put("subfamily", device.subfamily);

        JSONObject jsonObj = new JSONObject(params);

        getAddApi().addDevice(Api.ISH_API_VERSION, "android", user, password, jsonObj, new Callback<ApiResponseModel>() {
            @Override
            public void success(ApiResponseModel responseModel, Response response) {
                if(responseModel.success){
                    // Login runs before the detail screen opens, and both happen only after the
                    // server accepts the add.
                    actionLogin();
                    actionShowDetailDevice(device);
                }else{
                    int resource = getResources().getIdentifier(responseModel.getErrorMessage(), "string", getPackageName());
                    if (resource > 0) showNeutralAlert(getResources().getString(R.string.device_add_device), resource);
                    else showNeutralAlert(getResources().getString(R.string.device_add_device), responseModel.getErrorMessage());
                }

            }

            @Override
            public void failure(RetrofitError error) {
                //error case
                showNeutralAlert(getResources().getString(R.string.device_add_device), getResources().getString(R.string.no_internet_detected));
            }
        });
    }

    private void actionShowDetailDevice(ModelDevice device){
        Intent i = new Intent(BarcodeScannerActivity.this, DeviceEditActivity.class);
        // The device is marked as new.
        i.putExtra(DeviceEditActivity.PARCELABLE_DEVICE_NAME, getString(R.string.device_new_device));
        i.putExtra(DeviceEditActivity.PARCELABLE_DEVICE_ID, device.identifier);
        i.putExtra(DeviceEditActivity.PARCELABLE_DEVICE_MODEL, device);
        i.putExtra(DeviceEditActivity.PARCELABLE_DEVICE_NEW, true);
        startActivity(i);
    }

    @Override
    public void handleResult(Result rawResult) {
        Log.v("Barcode", rawResult.getText()); // Prints scan results
        Log.v("Barcode", rawResult.getBarcodeFormat().toString()); // Prints the scan format (qrcode, pdf417 etc.)

        // Only 25-character payloads are accepted. Dashes go in after every five characters, each
        // offset counting the dashes already inserted, e.g. "ABCDEFGHIJKLMNOPQRSTUVWXY" becomes
        // "ABCDE-FGHIJ-KLMNO-PQRST-UVWXY" (29 characters), the length actionSearchDevice expects.
        if (rawResult.getText().length() == 25) {
            String formatedText = new StringBuilder(rawResult.getText())
                    .insert(5, "-")
                    .insert(11, "-")
                    .insert(17, "-")
                    .insert(23, "-")
                    .toString();

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
            builder.setTitle(R.string.device_add_device).setMessage(formatedText)
                    .setPositiveButton(R.string.add, (dialog, which) -> actionSearchDevice(formatedText))
                    .setNegativeButton(R.string.cancel, (dialog, which) -> {
                        resumeCamera();
                    }).show();
        } else {
            showWrongBarcodeAlert();
        }
    }

    private void showWrongBarcodeAlert(){
        // The camera stays stopped while the dialog is shown. Scanning again both re-arms the
        // preview and restarts the camera, while the manual choice closes this screen.
        mScannerView.stopCamera();

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setTitle(R.string.wrong_barcode_title)
                .setMessage(R.string.wrong_barcode_description)
                .setPositiveButton(R.string.scan, (dialog, which) -> {
                    dialog.dismiss();
                    resumeCamera();
                    mScannerView.startCamera();
                })
                .setNegativeButton(R.string.manually, (dialog, which) -> finish())
                .show();
    }

    private void resumeCamera(){
        mScannerView.resumeCameraPreview(this);
    }

    /**
     * Built on first use and then shared by every instance through the static field.
     */
    private static IntesishomeAPI getAddApi() {
        if (addApi == null) {
            addApi = new PelvetorHomeService(ApiResponseModel.class, new DataAddUserDeserializer()).getService();
        }
        return addApi;
    }

    private static IntesishomeAPI getApi() {
        if (api == null) {
            api = new PelvetorHomeService(DeviceResponseModel.class, new DataDetailDeviceDeserializer()).getService();
        }
        return api;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps items from being added twice when the menu is rebuilt.
        menu.clear();
        getMenuInflater().inflate(R.menu.barcodescanner, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_info) {
            actionShowInfo();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void actionShowInfo() {
        String info = String.format(getString(R.string.activation_code_description), AppConstants.appTitle);
        AlertDialog.Builder adb = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        adb.setTitle(getString(R.string.activation_code_title))
                .setMessage(info)
                .setNeutralButton(R.string.ok, null)
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is repeated on each resume, paired with stopCamera in onPause.
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();          // Start camera on resume

        Bundle params = new Bundle();
        // Logs the item name "SCREEN_device-barcode".
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, analyticsPrefix.toUpperCase() + "_" + analyticsSufix.toLowerCase());

        FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
    }
}
