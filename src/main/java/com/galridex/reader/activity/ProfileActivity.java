/*
 * Hosts the profile screen with an Up button. It shows the account fragment, or the profile edit
 * fragment with an "edit profile" title when the IS_ZOOM extra is true. Fragments are added only
 * on first creation, because after recreation the FragmentManager restores the existing one and
 * adding again would stack duplicates.
 */
package com.galridex.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import app.fragments.AccountFragment;
import app.fragments.ProfileEditFragment;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;

public class ProfileActivity extends AppCompatActivity {

    public FrameLayout contentFrame;
    ApplicationLevel applicationLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        applicationLevel=ApplicationLevel.getInstance();
        // FLAG_SECURE blocks screenshots and display on non-secure screens while this window is
        // shown.
        if(applicationLevel.needsRefresh()){
            Window window = this.getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_profile);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
              // Enable the Up button

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            getSupportActionBar().setTitle(applicationLevel.getLocalizedString(R.string.myprofile, "myprofile"));
        }


        Intent intent = getIntent();
        boolean isZoom = false;
        // A missing IS_ZOOM extra leaves isZoom false, which selects the account fragment.
        if (intent.hasExtra("IS_ZOOM")) {
            isZoom = intent.getBooleanExtra("IS_ZOOM", false);
        }


        contentFrame = findViewById(R.id.content_frame);

        if(isZoom) {
            ProfileEditFragment selectZoomUserFragment = new ProfileEditFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Skipping the add when state is restored keeps exactly one fragment in content_frame
            // across rotations.
            if (savedInstanceState == null) {
                ft.add(R.id.content_frame, selectZoomUserFragment);
                ft.commit();
            }

            // Runs on every creation, outside the savedInstanceState check, so the edit title
            // replaces the "my profile" title set above.
            getSupportActionBar().setTitle(applicationLevel.getLocalizedString(R.string.edit_profile, "edit_profile"));
        }
        else {
            AccountFragment accountFragment = new AccountFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (savedInstanceState == null) {
                // The "Profile_Fragment" tag lets other code find this fragment through
                // findFragmentByTag.
                ft.add(R.id.content_frame, accountFragment, "Profile_Fragment");
                ft.commit();
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Up behaves like Back, returning to whichever screen opened the profile.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
