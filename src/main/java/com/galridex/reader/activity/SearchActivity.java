package com.galridex.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.galridex.kautilya.reader.R;
import com.google.android.material.tabs.TabLayout;

import app.adapters.SearchPagerAdapter;
import app.home.HomeTab;

/**
 * Search across the store (one tab per enabled item type), or within the forum, affiliate links
 * or bookmarks when opened from those tabs (FROM_TAB, or IS_DISCUSSION from a course). A query
 * is run when the keyboard's search key is pressed.
 */
public class SearchActivity extends AppCompatActivity {

    private SearchPagerAdapter pagerAdapter;
    private String assessmentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        String fromTab = intent.getStringExtra("FROM_TAB");
        String tabType;
        if ("Public Forum".equals(fromTab) || intent.getBooleanExtra("IS_DISCUSSION", false)) {
            tabType = HomeTab.COMMUNITY.name();
        } else if ("Affiliate Links".equals(fromTab)) {
            tabType = HomeTab.AFFILIATE.name();
        } else if ("My Bookmarks".equals(fromTab)) {
            tabType = HomeTab.BOOKMARKS.name();
        } else {
            tabType = HomeTab.STORE.name();
        }
        assessmentId = intent.getStringExtra("ASSESSMENT_id");
        String query = intent.getStringExtra("SEARCH_QUERY");

        pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager(), this, query == null ? "" : query, tabType);
        pagerAdapter.setExtras(intent.getExtras() != null ? intent.getExtras() : new Bundle());
        pagerAdapter.setAssessmentId(assessmentId);
        ViewPager pager = findViewById(R.id.search_view_pager);
        pager.setAdapter(pagerAdapter);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);

        EditText searchInput = findViewById(R.id.search_input);
        searchInput.setText(query);
        searchInput.setOnEditorActionListener(this::onSearchAction);
    }

    private boolean onSearchAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
            pagerAdapter.updateSearch(view.getText().toString().trim(), assessmentId);
            return true;
        }
        return false;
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
