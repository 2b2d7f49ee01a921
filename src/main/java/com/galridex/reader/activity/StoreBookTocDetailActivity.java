package com.galridex.reader.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galridex.kautilya.reader.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store book's whole table of contents (BOOK_TOC: {"toc": [{label, branch}]}), one entry a
 * line, children indented under their chapter.
 */
public class StoreBookTocDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_book_toc_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getIntent().getStringExtra("BOOK_TITLE"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        StringBuilder html = new StringBuilder();
        String toc = getIntent().getStringExtra("BOOK_TOC");
        try {
            if (toc != null) appendEntries(new JSONObject(toc).getJSONArray("toc"), 0, html);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.toc_text)).setText(Html.fromHtml(html.toString()));
    }

    private static void appendEntries(JSONArray entries, int depth, StringBuilder html) throws JSONException {
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            for (int d = 0; d < depth; d++) html.append("&nbsp;&nbsp;&nbsp;&nbsp;");
            html.append(Html.escapeHtml(entry.getString("label"))).append("<br>");
            JSONArray children = entry.optJSONArray("branch");
            if (children != null) appendEntries(children, depth + 1, html);
        }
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
