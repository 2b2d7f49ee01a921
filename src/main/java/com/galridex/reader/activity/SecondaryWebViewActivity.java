package com.galridex.reader.activity;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.kautilya.reader.R;

import app.util.Utility;

/**
 * Plays a web video (url_extra, e.g. a YouTube page) in a web view, titled video_title.
 */
public class SecondaryWebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secondary_webview);
        Utility.setupToolbar(this, getIntent().getStringExtra("video_title"), 0);
        WebView webView = findViewById(R.id.secondary_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url_extra"));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
