/*
 * Start screen that applies the saved language, then offers help, wifi setup, manual login and a
 * demo login. Both login calls made here go through Api.login with this activity as the
 * LoginInterface, which supplies getActivity and launchMainActivity for that flow. When started
 * with the autoConnect extra, it logs in at once with the credentials kept in Preferences.
 */
package com.pelvetor.intesishome.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelvetor.intesishome.AppConstants;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.configwifi.ConfigWifiActivity;
import com.pelvetor.intesishome.utils.App;
import com.pelvetor.intesishome.utils.Preferences;

public class SplashActivity extends AppCompatActivity implements LoginInterface {

    /**
     * Combined in onResume into the analytics item name SCREEN_splash.
     */
    final String analyticsPrefix = "SCREEN";
    final String analyticsSufix = "splash";
    /**
     * Load the locale from Preferences
     */
    public void loadLanguage() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The value "default" follows the system language. Any other stored tag is applied only
        // when it differs from the language the resources already use, so an unchanged setting
        // makes no App.setLanguage call.
        String locale = prefs.getString("localezz", "default");

        if (locale.equals("default"))
            App.setLanguage(this, Resources.getSystem().getConfiguration().locale.getLanguage());
        else if (!locale.equals(getResources().getConfiguration().locale.getLanguage()))
            App.setLanguage(this, locale);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView so the layout is inflated with the chosen language.
        loadLanguage();

        setContentView(R.layout.activity_splash);

        Button helpButton = (Button) findViewById(R.id.help_button);
        // INVISIBLE keeps the button's space in the layout when help is off.
        helpButton.setVisibility( AppConstants.hasHelp ? View.VISIBLE : View.INVISIBLE );
        helpButton.setClickable( AppConstants.hasHelp );

        // BaseActivity.goToLogin(true) asks for a new login with the stored credentials.
        if (getIntent().getBooleanExtra("autoConnect", false))
            Api.login(this, this, Preferences.getString(this, "user"), Preferences.getString(this, "password"), true);
    }

    public void showHelp(View v) {
        Intent i = new Intent(this, WebViewActivity.class);
        // REORDER_TO_FRONT brings an existing WebViewActivity forward instead of stacking another
        // one.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        i.putExtra(WebViewActivity.PARCELABLE_ENDPOINT, AppConstants.helpEndpoint);
        i.putExtra(WebViewActivity.PARCELABLE_TITLE, getResources().getString(R.string.splash_help));

        startActivity(i);
    }

    public void showWifiConfig(View v) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = sharedPrefs.edit();
        // false marks wifi setup as started from this screen, while
        // SettingsActivity.goToWifiConfig writes true to the same key. commit stores it before
        // ConfigWifiActivity starts.
        edit.putBoolean("configFromControl", false);
        edit.commit();

        Intent i = new Intent(this, ConfigWifiActivity.class);
        startActivity(i);
    }

    public void showLoginActivity(View v) {
        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);
    }

    public void showViewAnExample(View v) {
        // Logs in with the fixed demo account. Unlike the auto-connect call in onCreate, it passes
        // false as the last argument.
        Api.login(this, this, "demo", "demo", false);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void launchMainActivity() {
        Intent i = new Intent(this, MainActivity.class);
        // Finishing first removes the splash from the back stack, so back from MainActivity does
        // not return here.
        this.finish();
        startActivity(i);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME,  analyticsPrefix.toUpperCase() + "_" + analyticsSufix.toLowerCase());
        // Logs VIEW_ITEM each time this screen resumes.
        FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
    }


}
