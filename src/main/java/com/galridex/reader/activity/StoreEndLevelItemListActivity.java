/*
 * Shows one store section as a plain list of course titles. onCreate builds the views and sends
 * the map from query() to StoreApi once. Either callback calls show(), which parses the answer
 * into BookEntity items and fills the adapter from them in the same order. A tap at a list
 * position opens that item's course page. Subclasses change only which extra titles the toolbar
 * and which query is sent.
 */
package com.galridex.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonElement;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.models.SubFilterResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.network2.ErrorInfo;
import app.util.SessionManager;
import app.util.StoreApi;
import app.util.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the courses of one store section (a "/store/content/" link): its title, type, query,
 * level and sort order come with the intent; a tap opens the course page.
 */
public class StoreEndLevelItemListActivity extends AppCompatActivity {

    /**
     * Parsed courses in display order; index i is adapter row i, which the click listener depends
     * on.
     */
    protected final List<BookEntity> items = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ProgressBar progressBar;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_item_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra(titleKey()));
        setSupportActionBar(toolbar);
        progressBar = findViewById(R.id.progress_bar);
        emptyView = findViewById(R.id.txt_empty);
        ListView list = findViewById(R.id.list_items);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        // position indexes items directly; this holds because show() adds one adapter row per
        // item, in order.
        list.setOnItemClickListener((parent, view, position, id) -> openItem(items.get(position)));
        // A failed request calls show(null), which leaves the list empty and shows the error text
        // instead of the no-data text.
        StoreApi.INSTANCE.fetchSubFilters(query(), new StoreApi.SubFilterCallback() {
            @Override
            public void onSuccess(SubFilterResponse response) {
                show(response);
            }

            @Override
            public void onError(ErrorInfo error) {
                show(null);
            }
        });
    }

    /**
     * Key of the intent extra used as the toolbar title; subclasses return a different key.
     */
    protected String titleKey() {
        return "ITEMS_TITLE";
    }

    /** The subFilters query of this section, as the store sends it. */
    protected Map<String, String> query() {
        Intent intent = getIntent();
        Map<String, String> query = new HashMap<>();
        query.put("type", valueOr(intent.getStringExtra("ITEMS_TYPE"), "courses"));
        query.put("queryData", valueOr(intent.getStringExtra("QUERY_DATA"), "{}"));
        // ITEM_LEVEL is read as an int; when it is missing the level sent is "0".
        query.put("categoryLevel", String.valueOf(intent.getIntExtra("ITEM_LEVEL", 0)));
        query.put("sortBy", valueOr(intent.getStringExtra("SORT_BY"), "createdDate"));
        query.put("sortDir", valueOr(intent.getStringExtra("SORT_DIR"), "-1"));
        // Only the first 50 items from offset 0 are requested; this class asks for no later page.
        query.put("limit", "50");
        query.put("skip", "0");
        query.put("apiVersion", "6");
        return query;
    }

    /**
     * Null and empty strings both fall back, so an extra sent as "" still gets the default.
     */
    protected static String valueOr(String value, String fallback) {
        return value == null || value.isEmpty() ? fallback : value;
    }

    private void show(SubFilterResponse response) {
        progressBar.setVisibility(View.GONE);
        // Each call rebuilds items from nothing before parsing.
        items.clear();
        // A null response or a null data array leaves items empty, so the empty view below becomes
        // visible.
        if (response != null && response.getSubHome().getData() != null) {
            SessionManager session = SessionManager.getInstance(this);
            for (JsonElement element : response.getSubHome().getData()) {
                try {
                    items.add(Utility.parsePackageBook(session, new JSONObject(element.toString()),
                            session.getCountryCode(), session.getGstRate()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        adapter.clear();
        for (BookEntity item : items) {
            adapter.add(item.getTitle());
        }
        // The text is set in every case but only shown when the list is empty: the error text
        // after a failed call, no-data after a successful empty one.
        emptyView.setText(response == null
                ? ApplicationLevel.getInstance().getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong")
                : ApplicationLevel.getInstance().getLocalizedString(R.string.no_data_found, "no_data_found"));
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void openItem(BookEntity item) {
        // The course page is found by the item's web URL id, passed as COURSE_WEB_URL.
        startActivity(Utility.getCourseDetailIntent(this).putExtra("COURSE_WEB_URL", item.getWebUrlId()));
    }
}
