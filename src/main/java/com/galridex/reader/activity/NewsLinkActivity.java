/*
 * Loads the intent's data URI in a WebView with JavaScript on, titled by the TITLE extra, and
 * hides the progress bar once the page finishes. With no data URI nothing is loaded and the bar
 * stays visible. The up arrow finishes the activity with a slide animation.
 */
package com.galridex.reader.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galridex.kautilya.reader.R;

/** Shows the web page of the intent's data (a news link, a password reset page) under TITLE. */
public class NewsLinkActivity extends AppCompatActivity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_link);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The title goes on before setSupportActionBar, so the action bar starts with it.
        toolbar.setTitle(getIntent().getStringExtra("TITLE"));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ProgressBar progressBar = findViewById(R.id.progress_bar);
        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Only the finish of a page load hides the bar. Nothing shows it again for later
                // navigations.
                progressBar.setVisibility(View.GONE);
            }
        });
        if (getIntent().getData() != null) {
            webView.loadUrl(getIntent().getData().toString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // Called right after finish so the slide animations replace the default exit
            // transition.
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
