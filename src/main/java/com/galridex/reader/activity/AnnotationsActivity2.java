/*
 * Shows a book's notes in a tabbed pager, gathers the ids of annotations and bookmarks deleted
 * while it is open, and returns them to the caller on back. onCreate passes the BOOK_ID_EXIST
 * extra to the pager adapter and links the tabs to the pager. The two public append methods are
 * not called within this class, and each builds a comma-separated id string. onBackPressed adds
 * each string as an extra only when it holds at least one id, and always sets result code 1.
 */
package com.galridex.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import app.adapters.NotesPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.galridex.kautilya.reader.R;

public class AnnotationsActivity2 extends AppCompatActivity {

    private String itemTitle = "";
    private NotesPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private String deletedAnnotations;
    private String deletedBookmarks;

    /**
     * Joins ids with commas: the first is stored as-is and later ones are appended, so "a1" then
     * "a2" gives "a1,a2". An empty first id leaves the field empty, and the next id then starts
     * the list.
     */
    public void appendDeletedAnnotation(String annotationId) {
        if(this.deletedAnnotations == null || this.deletedAnnotations.isEmpty()) {
            this.deletedAnnotations = annotationId;
        } else {
            this.deletedAnnotations = this.deletedAnnotations + "," + annotationId;
        }
    }

    /**
     * Same joining rule as for annotations, kept in its own string so each list goes back under
     * its own key.
     */
    public void appendDeletedBookmark(String bookmarkId) {
        if(this.deletedBookmarks == null || this.deletedBookmarks.isEmpty()) {
            this.deletedBookmarks = bookmarkId;
        } else {
            this.deletedBookmarks = this.deletedBookmarks + "," + bookmarkId;
        }
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        // A caller that gets no deletions sees the extra missing rather than an empty string.
        if (this.deletedAnnotations != null && !this.deletedAnnotations.isEmpty() && this.deletedAnnotations.length() > 0) {
            returnIntent.putExtra("DELETED_ANNOTATION_LIST", this.deletedAnnotations);
        }
        if(this.deletedBookmarks != null && !this.deletedBookmarks.isEmpty() && this.deletedBookmarks.length() > 0) {
            returnIntent.putExtra("DELETED_BOOKMARK_LIST", this.deletedBookmarks);
        }
        setResult(1, returnIntent);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_annotations2);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        this.itemTitle = intent.getStringExtra("ITEM_TITLE");
        String bookId = intent.getStringExtra("BOOK_ID_EXIST");

        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle(this.itemTitle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        viewPager = (ViewPager) findViewById(R.id.annotation_view_pager);
        this.pagerAdapter = new NotesPagerAdapter(getSupportFragmentManager(), bookId);
        this.tabLayout = (TabLayout) findViewById(R.id.tabs);

        viewPager.setAdapter(pagerAdapter);
        // Called after setAdapter so the TabLayout builds its tabs from the adapter's pages.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
