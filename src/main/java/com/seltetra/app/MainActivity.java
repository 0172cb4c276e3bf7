/*
 * Shows the stored server URL in a WebView when the activity is created, and reloads the WebView
 * when the settings flow calls back with a new URL. The settings button opens an admin PIN prompt
 * that leads to that flow.
 */
package com.seltetra.app;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity implements SettingsDialogHelper.OnSettingsSavedListener {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final SettingsManager settings = new SettingsManager(this);
        webView = findViewById(R.id.webView);
        webView.loadUrl(settings.getServerUrl());
        findViewById(R.id.btnOpenSettings).setOnClickListener(v -> {
            SettingsDialogHelper.promptAdminPin(this, settings, this);
        });
    }

    @Override
    public void onServerUrlChanged(String newUrl) {
        webView.loadUrl(newUrl);
    }
}
