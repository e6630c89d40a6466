package com.pelvetor.intesishome.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.utils.App;

/** The app's name and version. */
public class AboutActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle(R.string.settings_about);
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, App.getAppVersion(this)));
    }
}
