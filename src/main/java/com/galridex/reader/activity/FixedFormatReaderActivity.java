package com.galridex.reader.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.galridex.kautilya.reader.R;

/**
 * Reads a fixed-layout e-book: the same chapters, contents, bookmarks and notes as the reflowable
 * reader, but each page keeps its own page size and is shown whole, zoomable, instead of reflowed.
 */
public class FixedFormatReaderActivity extends ReflowReaderActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebSettings settings = ((WebView) findViewById(R.id.reader_webview)).getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
    }
}
