package com.pelvetor.intesishome.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.utils.Preferences;

/**
 * User, password and remember me; Api.login shows the errors here and calls launchMainActivity on
 * success. Not a BaseActivity: it is shown before login.
 */
public class LoginActivity extends AppCompatActivity implements LoginInterface {
    private EditText userField;
    private EditText passwordField;
    private CheckBox rememberBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle(R.string.splash_login);
        userField = findViewById(R.id.login_user);
        passwordField = findViewById(R.id.login_password);
        rememberBox = findViewById(R.id.login_remember);
        userField.setText(Preferences.getString(this, "user"));
        rememberBox.setChecked(Preferences.mustRemember(this));
    }

    public void actionLogin(View v) {
        Api.login(this, this, userField.getText().toString(), passwordField.getText().toString(), rememberBox.isChecked());
    }

    public void showRegister(View v) {
        startActivity(new Intent(this, RegisterActivity.class));
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void launchMainActivity() {
        Intent i = new Intent(this, MainActivity.class);
        // The splash screen below is cleared too, so Back from the main screen leaves the app.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }
}
