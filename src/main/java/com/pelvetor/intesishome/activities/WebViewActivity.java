package com.pelvetor.intesishome.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvetor.intesishome.R;

/**
 * Shows one page (help, terms, Wi-Fi help) with its title. It is opened before login, so it is
 * not a BaseActivity.
 */
public class WebViewActivity extends AppCompatActivity {
    public static final String PARCELABLE_ENDPOINT = "endpoint";
    public static final String PARCELABLE_TITLE = "title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setTitle(getIntent().getStringExtra(PARCELABLE_TITLE));
        WebView webView = findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(PARCELABLE_ENDPOINT));
    }
}
