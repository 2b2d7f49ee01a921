package com.galridex.reader.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galridex.kautilya.reader.R;

/** The full description of a store book or video (BOOK_TITLE, BOOK_DESCRIPTION as HTML). */
public class StoreBookDescriptionDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plain_webview);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getIntent().getStringExtra("BOOK_TITLE"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        String description = getIntent().getStringExtra("BOOK_DESCRIPTION");
        ((WebView) findViewById(R.id.webview)).loadDataWithBaseURL(null, description == null ? "" : description,
                "text/html", "UTF-8", null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
