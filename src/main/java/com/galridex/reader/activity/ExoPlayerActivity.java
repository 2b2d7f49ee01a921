/*
 * Hosts a video player in the top section and course tabs in the bottom section, and passes most
 * activity events on to the player fragment. onCreate adds both fragments on a fresh start or
 * finds them by container id after recreation, keeps the screen on, and listens for a
 * "finish_activity" broadcast that closes the screen. Orientation changes and regained focus
 * switch between a portrait style that hides the status bar and immersive landscape. Leaving the
 * app on API 26 or later enters picture-in-picture; leaving that mode sets finishTaskOnExit, so a
 * later finish removes the whole task.
 */
package com.galridex.reader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.galridex.kautilya.reader.R;

import app.fragments.CourseTabsFragment;
import app.fragments.ExoPlayerFragment;

import app.ui.binding.ExoPlayerActivityBinding;

public class ExoPlayerActivity extends AppCompatActivity {

    /**
     * The Bundle passed to onCreate; null on a fresh start.
     */
    public Bundle savedState;
    ExoPlayerFragment playerFragment;
    CourseTabsFragment controlsFragment;
    ExoPlayerActivityBinding binding;
    /**
     * Registered in onCreate and unregistered in onDestroy; any broadcast with the finish_activity
     * action closes this screen.
     */
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("finish_activity")) {
                finish();
            }
        }
    };
    /**
     * Set once the user leaves picture-in-picture; from then on finish() also removes the task.
     */
    private boolean finishTaskOnExit;
    private BroadcastReceiver pipReceiver;

    private void updateSystemUi() {
        int orientation =
                getResources().getConfiguration().orientation;
        // Portrait hides only the status bar; other orientations use hideSystemUi for full
        // immersive mode.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {

            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN);

        } else {

            hideSystemUi();
        }

    }

    public void enterPipMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.enterPictureInPictureMode();
        }
    }

    public void hideSystemUi() {
        // IMMERSIVE_STICKY lets the bars show briefly after a swipe and then hide again, and
        // LAYOUT_STABLE with LAYOUT_FULLSCREEN keeps the content from resizing when they do.
        int visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(visibility);
    }

    /**
     * Opens the fragment's caption dialog; this method and the two below do nothing when no player
     * fragment is attached.
     */
    public void pausePlayer() {
        if (playerFragment != null) {
            playerFragment.showCaptionDialog();
        }
    }

    public void stopPlayer() {
        if (playerFragment != null) {
            playerFragment.showQualityDialog();
        }
    }

    public void resumePlayer() {
        if (playerFragment != null) {
            playerFragment.showSpeedDialog();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (playerFragment != null) {
            // The fragment gets each key first, and the default handling runs only when the
            // fragment does not consume the event.
            return playerFragment.dispatchKey(event) || super.dispatchKeyEvent(event);
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void finish() {
        if (finishTaskOnExit) {
            // finishAndRemoveTask ends every activity in the task and removes the task from the
            // recents list.
            finishAndRemoveTask();
        } else {
            super.finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the player fragment whenever one exists.
        if (playerFragment != null) {
            playerFragment.onBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateSystemUi();
        // Both fragments relayout for the new orientation after the system bars are updated.
        playerFragment.updateLayoutForOrientation();
        controlsFragment.updateLayoutForOrientation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ExoPlayerActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        savedState = savedInstanceState;
        // On recreation the fragment manager restores the fragments it already holds, so adding
        // new ones would duplicate them; they are looked up by container id instead.
        if (savedInstanceState == null) {
            playerFragment = ExoPlayerFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.top_section, playerFragment).commit();
            controlsFragment = CourseTabsFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.bottom_section, controlsFragment).commit();
        } else {
            playerFragment = (ExoPlayerFragment) getSupportFragmentManager().findFragmentById(R.id.top_section);
            controlsFragment = (CourseTabsFragment) getSupportFragmentManager().findFragmentById(R.id.bottom_section);
        }
        // Keeps the display awake while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        registerReceiver(finishReceiver, new IntentFilter("finish_activity"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Playback is released before setIntent, so later getIntent() calls return the new intent
        // instead of the one that started the activity.
        playerFragment.releaseOnStop();
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        // Leaving picture-in-picture shows the controller again and removes the media_control
        // receiver registered on entry.
        if (!isInPictureInPictureMode) {
            finishTaskOnExit = true;
            playerFragment.showController();
            unregisterReceiver(pipReceiver);
            pipReceiver = null;
        } else {
            // Entering picture-in-picture registers a media_control receiver, which only checks
            // the action and reads control_type, and then pauses playback.
            pipReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {

                    if (intent == null
                            || !"media_control".equals(intent.getAction())) {
                        // This is an unknown action so we ignore it.
                        return;
                    }

                    intent.getIntExtra("control_type", 0);
                }
            };
            registerReceiver(pipReceiver, new IntentFilter("media_control"));
            playerFragment.pausePlayer();
        }
        // A lifecycle state of CREATED here means the activity is stopped, as when the
        // picture-in-picture window is dismissed, so the fragment's back handling runs.
        if (getLifecycle().getCurrentState() == Lifecycle.State.CREATED) {
            playerFragment.onBack();
        }
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (playerFragment != null) {
            playerFragment.handlePermissionResult(grantResults);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (playerFragment != null) {
            playerFragment.saveState(outState);
        }
    }

    @Override
    public void onUserLeaveHint() {
        // Called when the user leaves through Home or a similar action; on API 26 and above the
        // player continues in picture-in-picture.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            enterPipMode();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        int orientation = getResources().getConfiguration().orientation;
        // Outside portrait the immersive flags are applied again whenever the window regains
        // focus, so the bars hide again after a dialog or another window returns focus.
        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            if (hasFocus) {
                hideSystemUi();
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }
}
