/*
 * Shows a bookmark list handed in by the caller, lets the user open or delete entries, and returns
 * a result to the caller. onCreate reads the title and serialized list from the intent, binds them
 * to a RecyclerView adapter that calls back into this activity through AnnotationActionListener,
 * and sets the empty message. Choosing a bookmark returns its page and closes at once. Going back
 * returns the bookmarks field under REFRESH_BOOKMARK_LIST only if a deletion was reported. Both
 * exits use result code 1.
 */
package com.galridex.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.AnnotationsAdapter;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.BookmarkEntity;

import java.util.ArrayList;

public class AnnotationsActivity extends AppCompatActivity implements AnnotationsAdapter.AnnotationActionListener {

    private String itemTitle = "";
    private ArrayList<BookmarkEntity> bookmarks;
    private RecyclerView annotationsList;
    private AnnotationsAdapter adapter;
    private TextView noDataMessage;
    /**
     * Set by onBookmarkDeleted and cleared when the list is sent back, so the list is returned
     * only after at least one deletion.
     */
    private boolean bookmarksChanged = false;

    /**
     * Treats a null list the same as an empty one, so a missing BOOKMARKS_LIST extra still shows
     * the message instead of failing here.
     */
    public void updateEmptyView() {
        if (bookmarks == null || bookmarks.size() <= 0) {
            noDataMessage.setVisibility(View.VISIBLE);
        } else {
            noDataMessage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onListChanged() {
        updateEmptyView();
    }

    @Override
    public void onBookmarkSelected(BookmarkEntity _bookmark) {
        Intent returnIntent = new Intent();
        // The page number sent back is the bookmark's course id; SEGMENTS is added only for a
        // non-empty item title, so the caller must treat it as optional.
        returnIntent.putExtra("GO_TO_PAGE", _bookmark.getCourseId());

        if(_bookmark.getItemTitle() != null && !_bookmark.getItemTitle().isEmpty()) {
            returnIntent.putExtra("SEGMENTS", _bookmark.getItemTitle());
        }

        setResult(1, returnIntent);

        finish();
    }

    @Override
    public void onBookmarkDeleted(String _bookmark) {
        // Records only that a deletion happened; onBackPressed sends back the whole bookmarks
        // field, not the id given here.
        this.bookmarksChanged = true;
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        if (this.bookmarksChanged) {
            this.bookmarksChanged = false;
            returnIntent.putExtra("REFRESH_BOOKMARK_LIST", this.bookmarks);
        }
        setResult(1, returnIntent);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_annotations);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        this.noDataMessage = (TextView) findViewById(R.id.no_data_message);

        Intent intent = getIntent();
        this.itemTitle = intent.getStringExtra("ITEM_TITLE");
        // Unchecked cast of the serialized extra; it is null when the caller did not send
        // BOOKMARKS_LIST.
        this.bookmarks = (ArrayList<BookmarkEntity>) intent.getSerializableExtra("BOOKMARKS_LIST");

        getSupportActionBar().setTitle(this.itemTitle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        this.annotationsList = (RecyclerView) findViewById(R.id.store_items_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        this.annotationsList.setLayoutManager(linearLayoutManager);

        this.adapter = new AnnotationsAdapter(this, this.bookmarks, this);

        this.annotationsList.setAdapter(this.adapter);

        updateEmptyView();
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
