package com.galridex.reader.home.activities;

import app.util.Utility;
import app.util.SessionManager;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;

public class AboutUsActivity extends BaseActivity {

    private WebView webView;

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.webview_progress_bar);

        ApplicationLevel applicationLevel = ApplicationLevel.getInstance();
        String url;
        SessionManager sessionManager = SessionManager.getInstance(this);

        // The URL comes from a three-way choice. With the UIConfig websiteV2 flag set, it is the
        // bare https root of the app domain. Otherwise, an aboutus option equal to "url" (in any
        // case) makes it the aboutusURL option. Failing both, it is the domain's /aboutus?mobile
        // page.
        if (sessionManager.getOrganisationFlag("UIConfig","websiteV2",false)) {
            url = "https://" + applicationLevel.getDomainName();
        }else {
            if (sessionManager.getOrganisationOptionString("aboutus").equalsIgnoreCase("url")) {
                url = sessionManager.getOrganisationOptionString("aboutusURL");
            }else {
                url = "https://" + applicationLevel.getDomainName() + "/aboutus?mobile";
            }
        }


        Toolbar mToolbar = findViewById(R.id.tool_bar);
        TextView tvTitle = mToolbar.findViewById(R.id.txt_title);
        tvTitle.setText(ApplicationLevel.getInstance().getLocalizedString(R.string.aboutus,"aboutus"));
        tvTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_about_new, 0, 0, 0);
        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        Utility.setupToolbar(this, ApplicationLevel.getInstance().getLocalizedString(R.string.aboutus,"aboutus"), R.drawable.ic_about_us_big_new);

        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        WebSettings webSettings = webView.getSettings();

        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Remote inspection of the WebView is switched on only when the installed app carries the
        // debuggable flag.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        webView.setWebChromeClient(new WebChromeClient());
        // Inside the client callbacks below, the parameter named url hides this local, so this
        // copy is how they reach the starting address.
        String originalUrl = url;
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                webView.requestFocus();
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, null);
                progressBar.setVisibility(View.VISIBLE);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null) {
                    // These schemes are opened through an ACTION_VIEW intent in a new task. The
                    // WebView is then pointed back at the starting page, so it does not stay on
                    // the external link.
                    if (url.startsWith("whatsapp://") || url.startsWith("tg:join") || url.startsWith("tg://join")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        webView.loadUrl(originalUrl);
                        return true;
                    }
                    // Every other non-null URL is loaded in this same view, and true is returned
                    // either way, so the system never opens a browser for it.
                    view.loadUrl(url);
                }

                return true;
            }

        });

        webView.loadUrl(url);

    }
}
