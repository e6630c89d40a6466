/*
 * Loads the signed-in user's profile, lets them edit it and sends the edits to the server. It
 * reuses the registration screen's fields, length checks and country picker. Credentials come from
 * the static `Api.sUser` and `Api.sPassword`, and every request body carries a token and time from
 * `IOTokenTime`. `getExistingValues` fills `profile` and `selectedCountryIndex` asynchronously,
 * and `actionEditProfile` only validates once a country index exists. Separate dialogs start an
 * email change or a password reset. Each request shows the spinner, hides it in both callbacks and
 * turns server errors into alerts.
 */
package com.pelvetor.intesishome.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.api.NewAPI.Deserializer.DataAddUserDeserializer;
import com.pelvetor.intesishome.api.NewAPI.Deserializer.DataDetailUserDeserializer;
import com.pelvetor.intesishome.api.NewAPI.IOTokenTime;
import com.pelvetor.intesishome.api.NewAPI.PelvetorHomeService;
import com.pelvetor.intesishome.api.NewAPI.IntesishomeAPI;
import com.pelvetor.intesishome.api.NewAPI.ResponseModel.ApiResponseModel;
import com.pelvetor.intesishome.model.ModelProfile;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProfileEditActivity extends RegisterActivity {


    /**
     * Cached apart from the inherited `api` because profile details deserialize into
     * `ModelProfile` through `DataDetailUserDeserializer`, not into `ApiResponseModel`; being
     * static, it is built once and shared by every instance.
     */
    protected static IntesishomeAPI detailApi;

    /**
     * Null until the `detailUser` success callback stores the loaded profile; `setExistingValues`
     * reads it and assumes it is set.
     */
    ModelProfile profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after `super.onCreate` but before `onResume` runs, so the analytics event logged in
        // `RegisterActivity.onResume` carries this suffix instead of "register".
        sufixAnalytic = "profile-edit";
        // `super.onCreate` has already inflated the register layout and run this class's
        // `prepareOutlets` against it, so the outlets are bound again below to the views of this
        // layout.
        setContentView(R.layout.activity_profile_edit);

        // This override leaves registerButton unset, so RegisterActivity.updateCheckedStatus finds
        // it null and does nothing.
        prepareOutlets();
        setTitle(R.string.profile);
        getExistingValues();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        menu.clear();
        // The menu is cleared first, so only the items from the profile menu resource are shown.
        getMenuInflater().inflate(R.menu.profile, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle top action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_update_profile) {
            // The update action in the action bar is the only way to submit profile edits; the
            // register button and terms checkbox are not used on this screen.
            actionEditProfile();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void prepareOutlets() {
        // Binds only the spinner and text fields; `checkBox` is not looked up either, so no terms
        // listener is attached here.
        spinner = (ProgressBar) findViewById(R.id.progress_bar);

        usernameTextField = (EditText) findViewById(R.id.usernameEditText);
        passwordTextField = (EditText) findViewById(R.id.passwordEditText);
        emailTextField = (EditText) findViewById(R.id.emailEditText);
        firstnameTextField = (EditText) findViewById(R.id.firstNameEditText);
        lastnameTextField = (EditText) findViewById(R.id.lastNameEditText);
        countryTextField = (EditText) findViewById(R.id.countryEditText);
    }


    /**
     * Requests the current user's details with the stored credentials, then copies them into the
     * form. A null profile and a transport failure both end in the same communication-error alert,
     * and the fields are left empty.
     */
    private void getExistingValues() {
        final String userName = Api.sUser;
        final String password = Api.sPassword;

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        IOTokenTime tokenTime = new IOTokenTime();
        parameters.put("token", tokenTime.getTokenUsername(userName));
        parameters.put("time", tokenTime.getTime());

        JSONObject json = new JSONObject(parameters);

        //show progress indicator
        spinner.setVisibility(View.VISIBLE);

        // The spinner shown just above stays visible until one of the two callbacks hides it.
        getDetailApi().detailUser(Api.ISH_API_VERSION, "android", userName, password, json, new Callback<ModelProfile>() {
            @Override
            public void success(ModelProfile profile, Response response) {
                spinner.setVisibility(View.GONE);

                if (profile != null) {
                    // The outer field is assigned explicitly because the callback parameter with
                    // the same name shadows it.
                    ProfileEditActivity.this.profile = profile;
                    setExistingValues();
                } else {
                    showNeutralAlert(getResources().getString(R.string.profile), getResources().getString(R.string.COMUNICATION_TCPSERVER_ERROR));
                    return;
                }
            }

            @Override
            public void failure(RetrofitError error) {
                spinner.setVisibility(View.GONE);

                showNeutralAlert(getResources().getString(R.string.profile), getResources().getString(R.string.COMUNICATION_TCPSERVER_ERROR));
                return;
            }
        });

    }



    /**
     * Validation depends on `selectedCountryIndex`. If loading the profile failed, it is still -1,
     * and `validRegister` rejects the form until the user picks a country. Only first name, last
     * name and country code are sent as profile data.
     */
    public void actionEditProfile() {

        if (super.validRegister() == false) {
            showNeutralAlert(getResources().getString(R.string.profile), getResources().getString(R.string.register_fill_all));
            return;
        }
        String userName = Api.sUser;
        String password = Api.sPassword;

        String[] countriesCode = getResources().getStringArray(R.array.countries_code);

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("firstname", firstnameTextField.getText().toString());
        parameters.put("lastname", lastnameTextField.getText().toString());
        // `countries_code` is indexed with a position that the picker takes from `countries_name`,
        // so both arrays must list countries in the same order.
        parameters.put("country", countriesCode[selectedCountryIndex]);

        IOTokenTime tokenTime = new IOTokenTime();
        // The token is derived from the username field's text, which `setExistingValues` filled
        // with `Api.sUser`, rather than from `Api.sUser` directly as the other requests do.
        parameters.put("token", tokenTime.getTokenUsername(usernameTextField.getText().toString()));
        parameters.put("time", tokenTime.getTime());

        JSONObject json = new JSONObject(parameters);

        //show progress indicator
        spinner.setVisibility(View.VISIBLE);

        // Performing a call to the API
        getApi().editUser(Api.ISH_API_VERSION, "android", userName, password, json, new Callback<ApiResponseModel>() {
            @Override
            public void success(ApiResponseModel apiResponse, Response response) {
                spinner.setVisibility(View.GONE);

                // A successful update hides the spinner and shows nothing further.
                if (apiResponse.success == true) {
                    return;
                }
                // The server's error text is looked up as a string resource name. `getIdentifier`
                // returns 0 when no such resource exists, so a positive id shows the localized
                // string and anything else shows the raw text.
                int stringId = getResources().getIdentifier(apiResponse.getErrorMessage(), "string", getPackageName());
                if (stringId > 0) {
                    showNeutralAlert(getResources().getString(R.string.profile), stringId);
                } else {
                    showNeutralAlert(getResources().getString(R.string.profile), apiResponse.getErrorMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                spinner.setVisibility(View.GONE);

                showNeutralAlert(getResources().getString(R.string.profile), getResources().getString(R.string.profile_unable_update));
                return;
            }
        });
    }

    /**
     * Username and password come from the stored credentials, the rest from the loaded profile.
     * Restoring `selectedCountryIndex` here lets `validRegister` pass without reopening the
     * country picker.
     */
    private void setExistingValues() {
        usernameTextField.setText(Api.sUser);
        passwordTextField.setText(Api.sPassword);
        emailTextField.setText(profile.email);
        firstnameTextField.setText(profile.firstname);
        lastnameTextField.setText( profile.lastname);
        countryTextField.setText(profile.getCountry(this));
        // The index is stored separately from the displayed country name because
        // `actionEditProfile` sends the code at this index, not the text.
        selectedCountryIndex = profile.getCountryIndex(this);
    }


    /**
     * The dialog's input starts with the current email. Update passes whatever was typed to
     * `actionResetEmail`, and Cancel has no listener, so it only closes the dialog.
     */
    public void showUpdateEmail(View view) {

        final EditText editText = new EditText(ProfileEditActivity.this);
        editText.setText(emailTextField.getText().toString());

        new AlertDialog.Builder(ProfileEditActivity.this, R.style.AlertDialogTheme)
                .setTitle(R.string.profile)
                .setMessage(R.string.profile_new_email)
                .setView(editText)
                .setPositiveButton(R.string.update, (dialog, which) -> actionResetEmail(editText.getText().toString()))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * The email field on screen is not changed. On success the user only gets an alert telling
     * them to verify the new address.
     */
    private void actionResetEmail(String newEmail) {
        final String userName = Api.sUser;
        final String password = Api.sPassword;

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        IOTokenTime tokenTime = new IOTokenTime();
        parameters.put("token", tokenTime.getTokenUsername(userName));
        parameters.put("time", tokenTime.getTime());
        parameters.put("email", newEmail);

        JSONObject json = new JSONObject(parameters);

        //show progress indicator
        spinner.setVisibility(View.VISIBLE);

        getApi().changeEmail(Api.ISH_API_VERSION, "android", userName, password, json, new Callback<ApiResponseModel>() {
            @Override
            public void success(ApiResponseModel apiResponse, Response response) {
                spinner.setVisibility(View.GONE);

                if (apiResponse.success == true) {
                    showNeutralAlert(getResources().getString(R.string.register_email), getResources().getString(R.string.profile_verify_email));
                    return;
                }
                int stringId = getResources().getIdentifier(apiResponse.getErrorMessage(), "string", getPackageName());
                if (stringId > 0) {
                    showNeutralAlert(getResources().getString(R.string.profile), stringId);
                } else {
                    showNeutralAlert(getResources().getString(R.string.profile), apiResponse.getErrorMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                spinner.setVisibility(View.GONE);
                showNeutralAlert(getResources().getString(R.string.profile), getResources().getString(R.string.profile_unable_update_email));
            }
        });
    }




    /**
     * The confirmation dialog has no input, so the request below carries no new password.
     */
    public void showUpdatePassword(View view) {

        new AlertDialog.Builder(ProfileEditActivity.this, R.style.AlertDialogTheme)
                .setTitle(R.string.profile)
                .setMessage(R.string.profile_confirm_password)
                .setPositiveButton("OK", (dialog, which) -> actionResetPassword())
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * The body holds only the token and time. Like a profile update, a successful reset closes
     * silently, and an error shows a resource string or the raw message.
     */
    private void actionResetPassword() {
        final String userName = Api.sUser;
        final String password = Api.sPassword;

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        IOTokenTime tokenTime = new IOTokenTime();
        parameters.put("token", tokenTime.getTokenUsername(userName));
        parameters.put("time", tokenTime.getTime());

        JSONObject json = new JSONObject(parameters);

        //show progress indicator
        spinner.setVisibility(View.VISIBLE);

        getApi().changePassword(Api.ISH_API_VERSION, "android", userName, password, json, new Callback<ApiResponseModel>() {
            @Override
            public void success(ApiResponseModel apiResponse, Response response) {
                spinner.setVisibility(View.GONE);

                if (apiResponse.success == true) {
                    return;
                }
                int stringId = getResources().getIdentifier(apiResponse.getErrorMessage(), "string", getPackageName());
                if (stringId != 0) {
                    showNeutralAlert(getResources().getString(R.string.profile), stringId);
                } else {
                    showNeutralAlert(getResources().getString(R.string.register), apiResponse.getErrorMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                spinner.setVisibility(View.GONE);
                showNeutralAlert(getResources().getString(R.string.profile), getResources().getString(R.string.profile_unable_update_password));
            }
        });
    }


    //region - API helper
    private static IntesishomeAPI getDetailApi() {
        // Lazily builds the service the first time profile details are requested.
        if (detailApi == null) {
            detailApi = new PelvetorHomeService(ModelProfile.class, new DataDetailUserDeserializer()).getService();
        }
        return detailApi;
    }
    /**
     * Redeclares the private static helper of `RegisterActivity`, but writes the same static `api`
     * field. Both helpers build it with the same model class and deserializer, so whichever screen
     * runs first creates the instance the other reuses.
     */
    private static IntesishomeAPI getApi() {
        if (api == null) {
            api = new PelvetorHomeService(ApiResponseModel.class, new DataAddUserDeserializer()).getService();
        }
        return api;
    }
    //endregion
}
