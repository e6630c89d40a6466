/*
 * Builds the settings screen: onCreate labels the language and unit buttons from default shared
 * preferences, and hides the device, profile and facility edit buttons unless a stored permission
 * flag is nonzero and the app is not in demo mode. Button handlers either open other activities or
 * show single-choice dialogs. The choice from a dialog is written back to the same preference keys
 * before restartActivity reloads the screen. tempUnitsArray is filled in onCreate and reused by
 * the units dialog, so that dialog depends on onCreate having run. Logging out clears local data
 * before handing over to the inherited goToLogin.
 */
package com.pelvetor.intesishome.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelvetor.intesishome.AppConstants;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.configwifi.ConfigWifiActivity;
import com.pelvetor.intesishome.model.DbUtils;
import com.pelvetor.intesishome.model.objects.CalendarPattern;
import com.pelvetor.intesishome.utils.App;
import com.pelvetor.intesishome.utils.Preferences;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsActivity extends BaseActivity {
    /**
     * Joined in onResume as the prefix in upper case, an underscore and the suffix in lower case,
     * giving the analytics item name SCREEN_settings.
     */
    final String analyticsPrefix = "SCREEN";
    final String analyticsSufix = "settings";

    /**
     * Unit labels in index order, Celsius then Fahrenheit. Index 0 maps to a stored tempUnits of
     * true and index 1 to false, both when reading here and in updateTempUnits.
     */
    String[] tempUnitsArray;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(getString(R.string.settings));
        getSupportActionBar().setSubtitle("v" + App.getAppVersion(getApplicationContext()));

        setContentView(R.layout.activity_settings);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored language tag is looked up in languageTags, and its position picks the label
        // from languageArray, so the two resource arrays must stay in the same order and length.
        String locale = prefs.getString("localezz", "default");
        String[] languageArray = getResources().getStringArray(R.array.languageArray);
        String[] languageTags = getResources().getStringArray(R.array.languageTags);
        int index = getIndexOfItemInArray(languageTags, locale);
        Button btn_language = (Button)findViewById(R.id.button_language);
        btn_language.setText(languageArray[index]);

        // tempUnits true (the default) becomes 1 and false becomes 0. XOR with 1 flips this into
        // the array index, so true gives 1 ^ 1 = 0, the Celsius label, and false gives index 1,
        // Fahrenheit.
        int tempUnits = prefs.getBoolean("tempUnits", true) ? 1 : 0;
        tempUnitsArray = new String[]{getString(R.string.celsius), getString(R.string.fahrenheit)};
        Button tempUnitsButton = (Button) findViewById(R.id.button_units);
        tempUnitsButton.setText(tempUnitsArray[ tempUnits ^ 1 ]);

        /**
         * Show the edit buttons only when the user has permission and is not in demo mode.
         */
        Button devices = (Button) findViewById(R.id.button_devices);
        Button profile = (Button) findViewById(R.id.button_profile);
        Button facility = (Button) findViewById(R.id.button_facility);

        // Each flag is read with default 0, so a missing key hides its button just as an explicit
        // 0 does.
        int canEditDevice = Preferences.getInt(getBaseContext(), "canEditDevice", 0);
        if (Api.isDemo() || canEditDevice == 0)
            devices.setVisibility(View.GONE);
        else
            devices.setVisibility(View.VISIBLE);

        int canEditProfile = Preferences.getInt(getBaseContext(), "canEditProfile", 0);
        if (Api.isDemo() || canEditProfile == 0)
            profile.setVisibility(View.GONE);
        else
            profile.setVisibility(View.VISIBLE);

        int canEditFacility = Preferences.getInt(getBaseContext(), "canEditFacility", 0);
        if (Api.isDemo() || canEditFacility == 0)
            facility.setVisibility(View.GONE);
        else
            facility.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the position of the first element equal to item, or -1 when the array is null, empty
     * or has no match. With duplicates the earliest index wins.
     */
    private static int getIndexOfItemInArray(String[] array, String item) {
        int index = -1;
        if (array != null && array.length > 0) {
            // Searches an ArrayList copy of the array, which is cleared afterwards, so the input
            // array is left unchanged.
            List<String> list = new ArrayList<>( Arrays.asList( array ) );
            index = list.indexOf(item);
            list.clear();
        }
        return index;
    }

    /**
     * Replace the inherited menu with the add-wifi-device action.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.addwifidevice, menu);

        // The result of the inherited call is returned, so it still decides whether the menu is
        // shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed, so it opens MainActivity just as the back key
        // does, rather than finishing this screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_add_wifi_device:
                goToWifiConfig();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Neither calls super nor finishes this activity, so back starts MainActivity instead of
        // popping this screen off the stack.
        startActivity(new Intent(this, MainActivity.class));
    }

    /**
    * Actions
    * */
    public void goToAbout(View v)
    {
        Intent i = new Intent(this, AboutActivity.class);
        startActivity(i);
    }


    public void goToLogin(View v)
    {
        // The dialog title is the value of Api.sUser, and the message inserts
        // AppConstants.appTitle into the log_out_message format string. Cancel has no listener, so
        // it only closes the dialog and nothing is cleared.
        String titleString = Api.sUser;

        new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle(titleString)
                .setMessage(String.format(getString(R.string.log_out_message), AppConstants.appTitle))
                .setPositiveButton("OK", (dialog, which) -> actionConfirmLogout())
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Runs only from the positive button of the goToLogin dialog. Push tag, database, credentials and
     * calendar data are cleared before super.goToLogin(false).
     */
    private void actionConfirmLogout() {
        OneSignal.deleteTag("user_tag");

        DbUtils.deleteAllTables(getBaseContext());
        Preferences.removeCredentials(getBaseContext());
        CalendarPattern.resetCalendarInformation(getBaseContext());
        CalendarPattern.refreshCalendarRulesView(getBaseContext());
        super.goToLogin(false);

    }

    public void goToProfile(View v)
    {
        startActivity(new Intent(this, ProfileEditActivity.class));
    }

    public void goToDevices(View v)
    {
        startActivity(new Intent(this, DeviceListActivity.class));
    }

    public void goToFacilities(View v)
    {
        startActivity(new Intent(this, FacilityListActivity.class));
    }

    /**
     * Reached from the action_add_wifi_device menu item. Writes true to configFromControl, while
     * SplashActivity writes false to the same key. commit writes synchronously, so the flag is
     * stored before ConfigWifiActivity starts.
     */
    public void goToWifiConfig() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = sharedPrefs.edit();
        edit.putBoolean("configFromControl", true);
        edit.commit();

        Intent intent = new Intent(this, ConfigWifiActivity.class);
        startActivity(intent);
    }
    public void goToTempUnitsDialog(View v)
    {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);

        alertDialogBuilder.setTitle(R.string.units);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The current setting is preselected with the same XOR mapping as onCreate. The list
        // labels come from tempUnitsArray, which onCreate must already have filled.
        int tempUnits = prefs.getBoolean("tempUnits", true) ? 1 : 0;

        alertDialogBuilder
                .setSingleChoiceItems(tempUnitsArray, tempUnits ^ 1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int item) {
                        dialog.dismiss();

                        // The chosen index is a position in tempUnitsArray: 0 for Celsius, 1 for
                        // Fahrenheit.
                        updateTempUnits( item );
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public void goToLanguageDialog(View v) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);

        alertDialogBuilder.setTitle(R.string.language);

        String[] languageArray = getResources().getStringArray(R.array.languageArray);
        String[] languageTags = getResources().getStringArray(R.array.languageTags);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String locale = prefs.getString("localezz", "default");
        // If the stored tag is not in languageTags the index is -1, which leaves no item checked
        // in the list.
        int index = getIndexOfItemInArray(languageTags, locale);

        alertDialogBuilder
                .setSingleChoiceItems(languageArray, index, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        dialog.dismiss();
                        // The list position is passed on and mapped back to a tag by index in
                        // updateLanguage.
                        updateLanguage(item);
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public void updateTempUnits(int tempUnitsInt) {
        /*
         * Save Values
         */
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = sharedPrefs.edit();
        // Index 0 (Celsius) stores true and any other index stores false, matching the XOR mapping
        // used when the value is read.
        edit.putBoolean("tempUnits", (tempUnitsInt == 0));

        edit.commit();

        // Re-launch this activity to update all views
        restartActivity();
    }

    public void updateLanguage(int selectedItem) {
        String[] languageTags = getResources().getStringArray(R.array.languageTags);
        // selectedItem must be a valid position in languageTags. The dialog's list comes from
        // languageArray, so both arrays need equal length.
        String selectedLanguage = languageTags[selectedItem];

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = sharedPrefs.edit();
        // Stored under the same key that SplashActivity.loadLanguage reads at start-up.
        edit.putString("localezz", selectedLanguage);

        edit.commit();

        // Re-launch this activity to update all views
        restartActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle params = new Bundle();
        // Logs a VIEW_ITEM event named SCREEN_settings each time the screen comes to the
        // foreground, not only when it is first created.
        params.putString(FirebaseAnalytics.Param.ITEM_NAME,  analyticsPrefix.toUpperCase() + "_" + analyticsSufix.toLowerCase());
        FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
    }
}
