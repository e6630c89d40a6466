/*
 * Drives the sign-up form. It binds the inputs, enables the register button only while the terms
 * checkbox is ticked and checks field lengths plus a chosen country. It then posts the new account
 * to `addUser` and shows a success dialog that leaves the screen. The country picker records the
 * index that later selects the country code, and `onResume` logs a screen-view analytics event.
 * `ProfileEditActivity` extends it and swaps in its own outlets and analytics suffix.
 */
package com.pelvetor.intesishome.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelvetor.intesishome.AppConstants;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.api.NewAPI.Deserializer.DataAddUserDeserializer;
import com.pelvetor.intesishome.api.NewAPI.IOTokenTime;
import com.pelvetor.intesishome.api.NewAPI.PelvetorHomeService;
import com.pelvetor.intesishome.api.NewAPI.IntesishomeAPI;
import com.pelvetor.intesishome.api.NewAPI.ResponseModel.ApiResponseModel;
import com.pelvetor.intesishome.utils.App;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RegisterActivity extends BaseActivity {

    /**
     * Static, so one service instance is shared by every instance of this screen and of the
     * profile screen; `getApi` creates it on first use.
     */
    protected static IntesishomeAPI api;

    // UI references.
    protected EditText usernameTextField;
    protected EditText passwordTextField;
    protected EditText emailTextField;
    protected EditText firstnameTextField;
    protected EditText lastnameTextField;
    protected EditText countryTextField;

    /**
     * -1 means no country has been chosen, which `validRegister` rejects. Otherwise it is a
     * position in both `countries_name` and `countries_code`.
     */
    protected int selectedCountryIndex = -1;

    //spinner
    protected ProgressBar spinner;

    private static final String URL_TERMS_CONDITIONS = AppConstants.termsEndpoint;


    private Button registerButton;
    private CheckBox checkBox;

    final String prefixAnalytic = "SCREEN";
    /**
     * Not final, so a subclass can overwrite it in `onCreate` before `onResume` builds the event
     * name.
     */
    String sufixAnalytic = "register";

    /**
     * The saved choice "default" applies the device's system language every time. Any other saved
     * language is applied only when it differs from the language currently in this activity's
     * resources.
     */
    @Override
    public void loadLanguage() {
        //... Set up shared preferences
        SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        //... Get current locale
        String choice = prefs.getString("localezz", "default");
        if (choice.equals("default")) {
            // Set from Android locale
            String lang;
            // `Resources.getSystem()` reports the device locale, not the app's possibly overridden
            // configuration.
            lang = Resources.getSystem().getConfiguration().locale.getLanguage();
            App.setLanguage(this, lang);
        } else {
            // Set from shared preference
            if (!choice.equals(getResources().getConfiguration().locale.getLanguage())) {
                App.setLanguage(this, choice);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before `setContentView`, so any configuration change it makes comes before the
        // layout is inflated.
        loadLanguage();
        setContentView(R.layout.activity_register);
        // Set up the register form.
        prepareOutlets();
        // The register button starts dimmed and disabled until the terms checkbox is ticked.
        updateCheckedStatus(false);
    }

    protected void prepareOutlets() {
        spinner = (ProgressBar) findViewById(R.id.progress_bar);

        usernameTextField = (EditText) findViewById(R.id.usernameEditText);
        passwordTextField = (EditText) findViewById(R.id.passwordEditText);
        emailTextField = (EditText) findViewById(R.id.emailEditText);
        firstnameTextField = (EditText) findViewById(R.id.firstNameEditText);
        lastnameTextField = (EditText) findViewById(R.id.lastNameEditText);
        countryTextField = (EditText) findViewById(R.id.countryEditText);


        registerButton = (Button) findViewById(R.id.register_button);
        checkBox = (CheckBox) findViewById(R.id.termsCheckbox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateCheckedStatus(isChecked);
            }
        });
    }

    /**
     * Full opacity and enabled when checked, 40% opacity and disabled otherwise. The null check
     * covers subclasses whose outlets leave the button unbound.
     */
    public void updateCheckedStatus(Boolean checked) {

        if (registerButton != null) {
            registerButton.setAlpha(checked ? 1.0f : 0.4f);
            registerButton.setEnabled(checked);
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        Bundle bundle = new Bundle();
        // The item name logged here is "SCREEN_register" (ProfileEditActivity: "SCREEN_profile-edit").
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, this.prefixAnalytic.toUpperCase()+"_"+this.sufixAnalytic.toLowerCase());
        FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }

    /**
     * Only upper bounds are checked, and they are exclusive: a 25-character username fails and a
     * 24-character one passes. Empty fields pass, and the only other requirement is a chosen
     * country.
     */
    protected Boolean validRegister() {
        if (usernameTextField.getText().length() >= 25)
            return false;

        if (passwordTextField.getText().length() >= 50)
            return false;

        if (emailTextField.getText().length() >= 50)
            return false;

        if (firstnameTextField.getText().length() >= 30)
            return false;

        if (lastnameTextField.getText().length() >= 70)
            return false;

        if (selectedCountryIndex < 0)
            return false;

        return true;
    }

    public void actionTermsConditions(View view) {

        // Show terms and conditions in a web view
        Intent intent = new Intent(this, WebViewActivity.class);
        // `FLAG_ACTIVITY_REORDER_TO_FRONT` brings an existing `WebViewActivity` in the task to the
        // front instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(WebViewActivity.PARCELABLE_ENDPOINT, URL_TERMS_CONDITIONS);
        intent.putExtra(WebViewActivity.PARCELABLE_TITLE, getResources().getString(R.string.register_terms_conditions));

        startActivity(intent);
    }



    /**
     * Sends every form field plus the country code in one JSON body to `addUser`, with no stored
     * credentials. If the response or its error message is null, the spinner is hidden and no
     * alert appears.
     */
    public void actionRegister(View view) {
       if (validRegister() == false) {
            showNeutralAlert(getResources().getString(R.string.register), getResources().getString(R.string.register_fill_all));
            return;
        }

        String[] countriesCode = getResources().getStringArray(R.array.countries_code);

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("username", usernameTextField.getText().toString());
        parameters.put("email", emailTextField.getText().toString());
        parameters.put("password", passwordTextField.getText().toString());
        parameters.put("firstname", firstnameTextField.getText().toString());
        parameters.put("lastname", lastnameTextField.getText().toString());
        parameters.put("country", countriesCode[selectedCountryIndex]);

        IOTokenTime tokenTime = new IOTokenTime();
        // The token and time come from the same `IOTokenTime` instance, and the token is derived
        // from the typed username.
        parameters.put("token", tokenTime.getTokenUsername(usernameTextField.getText().toString()));
        parameters.put("time", tokenTime.getTime());

       JSONObject json = new JSONObject(parameters);

        //show progress indicator
        spinner.setVisibility(View.VISIBLE);

        // Performing a call to the API
        getApi().addUser(Api.ISH_API_VERSION, "android", json, new Callback<ApiResponseModel>() {
            @Override
            public void success(ApiResponseModel apiResponse, Response response) {
                spinner.setVisibility(View.GONE);
                if (apiResponse != null && apiResponse.success == true) {

                    showSuccessAlert();

                } else {
                    if (apiResponse != null && apiResponse.getErrorMessage() != null) {
                        // Map error message to string
                        int stringId = getResources().getIdentifier(apiResponse.getErrorMessage(), "string", getPackageName());
                        // `getIdentifier` returns 0 when the server message is not a string
                        // resource name, so the raw message is shown instead.
                        if (stringId != 0) {
                            showNeutralAlert(getResources().getString(R.string.register), stringId);
                        } else {
                            showNeutralAlert(getResources().getString(R.string.register), apiResponse.getErrorMessage());
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                spinner.setVisibility(View.GONE);
                // Every transport-level failure is reported as a missing connection, whatever its
                // cause.
                showNeutralAlert(getResources().getString(R.string.register), getResources().getString(R.string.no_internet_detected));
            }
        });
    }

    public void showCountriesPicker(View view) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this, R.style.AlertDialogTheme);

        builderSingle.setTitle("Countries");
        final String[] countries = getResources().getStringArray(R.array.countries_name);

        // The current text is matched against the names. When nothing matches, `indexOf` returns
        // -1 and the list opens with no item preselected.
        int index = Arrays.asList(countries).indexOf(countryTextField.getText().toString());

        builderSingle.setSingleChoiceItems(countries, index, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // One tap closes the dialog and records both the index used for the country code
                // and the name shown in the field.
                dialog.dismiss();
                selectedCountryIndex = which;
                updateCountryTextField(countries[which]);
            }
        });

        builderSingle.create().show();
    }

    public void updateCountryTextField(String country) {
        countryTextField.setText(country);
    }

    //region - API helper
    private static IntesishomeAPI getApi() {
        // Created lazily on the first registration attempt, then reused.
        if (api == null) {
            api = new PelvetorHomeService(ApiResponseModel.class, new DataAddUserDeserializer()).getService();
        }
        return api;
    }
    //endregion

    //region - Alerts helpers
    protected void showSuccessAlert() {
        // Pressing OK calls `goBack`, which goes back to the previous screen through
        // `onBackPressed`.
        new AlertDialog.Builder(RegisterActivity.this, R.style.AlertDialogTheme)
                .setTitle("Register")
                .setMessage("Time to check your email!")
                .setPositiveButton("OK", (dialog, which) -> goBack())
                .show();
    }
    //endregion

    public void goBack() {
        //jump to previous screen
        onBackPressed();
    }

    /**
     * Toggles between hidden and visible text. Any input type other than the exact hidden-password
     * combination, including the visible one, is switched to hidden, so the first tap on a field
     * set up differently hides it.
     */
    public void actionShowPassword(View view) {
        if (passwordTextField.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            passwordTextField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            passwordTextField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }
}
