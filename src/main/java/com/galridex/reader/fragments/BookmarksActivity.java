/*
 * Shows a toolbar screen titled with the localized bookmarks string, hides its progress bar and
 * puts a BookmarkListFragment in the frame container. The up arrow finishes the activity.
 */
package com.galridex.reader.fragments;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;

import app.fragments.BookmarkListFragment;
import app.util.Utility;

/**
 * The user's bookmarked assessment questions (My Bookmarks in the library).
 */
public class BookmarksActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_frame);
        Utility.setupToolbar(this, ApplicationLevel.getInstance().getLocalizedString(R.string.mybookmarks, "mybookmarks"), 0);
        // Hidden right after the layout is set; nothing in this activity shows it again.
        findViewById(R.id.progress_bar).setVisibility(android.view.View.GONE);
        // The fragment is added only on a fresh start. After recreation the FragmentManager
        // restores the existing fragment, and replacing it again would throw away the restored
        // fragment and its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new BookmarkListFragment()).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
