package com.pelvetor.intesishome.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.model.objects.Device;
import com.pelvetor.intesishome.model.objects.Scene;
import com.pelvetor.intesishome.tcpserver.TCPServer;
import com.pelvetor.intesishome.utils.App;
import com.pelvetor.intesishome.utils.Preferences;

public class BaseActivity extends AppCompatActivity {

    public void onConnectionChange(final boolean connected) {
        // This may be called off the UI thread, and the action bar must be updated on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateActionBar(connected);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration skips the connection check so it is never sent to login.
        if (!(this.getClass().equals(RegisterActivity.class))) {
            boolean isConnected = TCPServer.getInstance().isConnected();
            updateActionBar(isConnected);

            if ((!Api.isDemo()) && (!TCPServer.getInstance().isConnected())) {
                // Without remembered credentials, this returns to login and clears the stored user
                // and password. Otherwise it reconnects, unless a login is already in progress.
                if(!Preferences.mustRemember(getApplicationContext())) {
                    goToLogin(false);
                } else if (!Api.isTryingToLogin()) {
                    actionLogin();
                }
            }
        }
    }

    protected void actionLogin() {
        Api.login(this, Preferences.getString(this, "user"), Preferences.getString(this, "password"), true);
    }

    public void loadLanguage() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String locale = sharedPref.getString("localezz", "default");

        // "default" follows the system language rather than a stored choice.
        if (locale.equals("default")) {
            App.setLanguage(this, Resources.getSystem().getConfiguration().locale.getLanguage());
        } else if (!locale.equals(getResources().getConfiguration().locale.getLanguage())) {
            App.setLanguage(this, locale);
        }
    }

    public void goToLogin(boolean login) {
        // Passing false also wipes the stored credentials, so no automatic login can follow.
        if (!login) {
            Preferences.removeString(this, "user");
            Preferences.removeString(this, "password");
        }

        // Together with NEW_TASK and CLEAR_TASK, this leaves the splash screen as the only
        // activity.
        finishAffinity();

        Intent i = new Intent(this, SplashActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra("autoConnect", login);
        startActivity(i);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void goToDevice(Device device) {
        Intent intent = new Intent(this, DeviceActivity.class);
        intent.putExtra("deviceId", device.getId());
        intent.putExtra("deviceName", device.getName());
        startActivity(intent);
    }

    public void goToSceneDevice(Device device, Scene scene) {
        Intent intent = new Intent(this, DeviceActivity.class);
        intent.putExtra("deviceId", device.getId());
        intent.putExtra("deviceName", device.getName());
        intent.putExtra("scene", scene);
        // A null scene means a new one is being created.
        intent.putExtra("newScene", (scene == null));
        startActivity(intent);
    }

    protected void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        this.finish();
    }

    protected void goToSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    private void updateActionBar(boolean isConnected) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // In demo mode the bar always shows the connected style, whatever the state.
            if (Api.isDemo()) {
                actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));
            } else {
                actionBar.setBackgroundDrawable(getResources().getDrawable(isConnected ? R.drawable.actionbar_background : R.drawable.actionbar_background_disconnected));
            }
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);

            invalidateOptionsMenu();
        }

        setStatusBarStyle(isConnected);
    }

    private void setStatusBarStyle(boolean isConnected) {
        // The status bar color takes effect only when system bar backgrounds are drawn and
        // translucency is off.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setStatusBarColor(getResources().getColor(isConnected || Api.isDemo() ? R.color.pelvetor_status_bar : R.color.pelvetor_disconnected_status_bar));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
    }

    protected void restartActivity() {
        Intent intent = getIntent();

        //replace the intent's flags so the restarted activity starts without animation
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unregistration in onStop, so TCPServer holds only started activities.
        TCPServer.getInstance().registerActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        TCPServer.getInstance().unRegisterActivity(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        loadLanguage();
    }

    protected void killApp() {
        final int PID = android.os.Process.myPid();
        android.os.Process.killProcess(PID);
    }

    protected void showNeutralAlert(String title, String message) {
        // A dialog on a finishing activity can fail to attach a window, so the alert is skipped.
        if (!isFinishing()) {
            new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                    .setTitle(title)
                    .setMessage(message)
                    .setNeutralButton(R.string.ok, null)
                    .show();
        }
    }

    protected void showNeutralAlert(String title, int message) {
        if (!isFinishing()) {
            new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                    .setTitle(title)
                    .setMessage(message)
                    .setNeutralButton(R.string.ok, null)
                    .show();
        }
    }
}
