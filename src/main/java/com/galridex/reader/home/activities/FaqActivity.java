/*
 * Shows the organisation's FAQ page in a WebView, under a toolbar and above a progress bar. If the
 * organisation option "faqs" is "url", the address comes from the "faqsURL" option; otherwise it
 * is built from the app's domain at /faqs?mobile. A WebViewClient shows the progress bar while a
 * page loads, then hides it and focuses the WebView when loading ends. It also keeps every
 * followed link inside the same view.
 */
package com.galridex.reader.home.activities;

import app.util.SessionManager;
import app.util.Utility;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;

public class FaqActivity extends BaseActivity {

	private ProgressBar progressBar;

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		webView = (WebView) findViewById(R.id.webview);
		progressBar = (ProgressBar) findViewById(R.id.webview_progress_bar);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		Utility.setupToolbar(this, ApplicationLevel.getInstance().getLocalizedString(R.string.faqs, "faqs"), R.drawable.ic_faq_big_new);
		SessionManager preferences = SessionManager.getInstance(this);
		String url;
		// equalsIgnoreCase lets "URL" or "Url" also select the configured address; any other value
		// falls back to the page on the app's domain.
		if(preferences.getOrganisationOptionString("faqs").equalsIgnoreCase("url")){
			url = preferences.getOrganisationOptionString("faqsURL");
		} else {
			url = "https://"+ApplicationLevel.getInstance().getDomainName()+"/faqs?mobile";
		}
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		WebSettings webSettings = webView.getSettings();
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		// LOAD_NO_CACHE fetches the FAQ from the network on each visit, so edits to the page show
		// without clearing stored data.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(false);
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
				webView.requestFocus();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, null);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				if(url != null){
					view.loadUrl(url);
				}
				return true;
			}
		});
		webView.loadUrl(url);
		progressBar.setVisibility(View.GONE);
	}
}
