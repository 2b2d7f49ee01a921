/*
 * Opens a course table of contents in sample preview mode. It copies the course path, id, title,
 * type, sample sections and item to open from the launching intent into fragment arguments. It
 * turns off controlled flow, downloads, discussion and bookmarks, then replaces content_frame with
 * the fragment.
 */
package com.galridex.reader.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.fragments.CourseTocFragment;

import com.galridex.kautilya.reader.R;

public class PreviewIntermediateActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_intermediate);
        Fragment courseTocFragment = new CourseTocFragment();

        Intent intent = getIntent();


        Bundle bundle = new Bundle();
        bundle.putString("COURSE_PATH", intent.getStringExtra("COURSE_PATH"));
        bundle.putString("COURSE_ID", intent.getStringExtra("COURSE_ID"));
        bundle.putString("TITLE", intent.getStringExtra("TITLE"));
        bundle.putString("COURSE_TYPE", intent.getStringExtra("COURSE_TYPE"));
        // These flags are fixed here rather than taken from the intent, so a preview never acts as
        // a downloaded or discussable course.
        bundle.putBoolean("IS_CONTROLLED_FLOW", false);
        bundle.putBoolean("IS_DOWNLOADED", false);
        bundle.putBoolean("IS_ITEM_DOWNLOADABLE", false);


        bundle.putBoolean("IS_SAMPLE",true);
        bundle.putBoolean("IS_ITEM_PREVIEW",true);

        bundle.putBoolean("ALLOW_DISCUSSION", false);
        bundle.putBoolean("BOOKMARK_SUPPORT", false);
        bundle.putString("SAMPLE_SECTIONS", intent.getStringExtra("SAMPLE_SECTIONS"));
        bundle.putString("OPEN_ITEM", intent.getStringExtra("OPEN_ITEM"));
        courseTocFragment.setArguments(bundle);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace is used with no savedInstanceState check, so every creation, including
        // recreation, installs a fresh fragment.
        ft.replace(R.id.content_frame, courseTocFragment);
        ft.commit();



    }
}
