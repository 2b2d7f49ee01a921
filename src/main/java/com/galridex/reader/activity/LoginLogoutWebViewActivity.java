/*
 * Loads the page given by the URL extra in a WebView with JavaScript on, under a toolbar titled
 * "logout" or "login" according to the is_logout extra (which defaults to login); the up arrow
 * finishes the activity.
 */
package com.galridex.reader.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;

import app.util.Utility;

/**
 * Shows the organisation's page after login or logout (URL extra); the up arrow closes it.
 */
public class LoginLogoutWebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_logout_webview);
        boolean isLogout = getIntent().getBooleanExtra("is_logout", false);
        // Both the string resource and its fallback key switch on the same flag.
        Utility.setupToolbar(this, ApplicationLevel.getInstance().getLocalizedString(
                isLogout ? R.string.logout : R.string.login, isLogout ? "logout" : "login"), 0);
        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
