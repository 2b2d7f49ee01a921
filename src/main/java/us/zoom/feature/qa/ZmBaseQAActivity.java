/*
 * Lets a Q&A activity run only once the main board is ready, and ties its lifecycle to a shared
 * lifecycle manager. onCreate either finishes at once or registers the activity under the normal
 * conference session type and sets sessionRegistered. Each later callback runs the platform
 * handling first, then forwards to the manager only when that flag is set.
 */
package us.zoom.feature.qa;

import android.content.Intent;
import android.os.Bundle;

import com.belrozo.videobox.conference.context.ZmContextGroupSessionType;

import us.zoom.proguard.ZmActivityLifecycleManager;
import us.zoom.proguard.ZmAppContextHolder;
import us.zoom.proguard.ZmConfSessionHelper;
import us.zoom.proguard.ZmMainBoardInterface;
import us.zoom.uicommon.activity.ZMActivity;

public abstract class ZmBaseQAActivity extends ZMActivity {

    /**
     * Set only in onCreate after the manager has been told of the activity; every later lifecycle
     * callback checks it before forwarding.
     */
    private boolean sessionRegistered;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded whether or not sessionRegistered is set, unlike the other callbacks.
        ZmActivityLifecycleManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ZmMainBoardInterface iMainBoard = ZmAppContextHolder.getInstance().getMainboard();
        // When the main board is missing or not initialized, super.onCreate still runs before
        // finish so the platform's creation step completes; sessionRegistered stays false, so
        // later callbacks skip the manager.
        if (iMainBoard == null || !iMainBoard.isMainBoardInitialized()) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // The session type is fixed to CONF_NORMAL rather than read from the intent; the range
        // check keeps the index inside values() before it selects the enum constant.
        int intentID = ZmContextGroupSessionType.CONF_NORMAL.ordinal();
        if (-1 != intentID && intentID < ZmContextGroupSessionType.values().length) {
            sessionRegistered = true;
            ZmActivityLifecycleManager.getInstance().onActivityCreate(this, ZmContextGroupSessionType.values()[intentID], ZmConfSessionHelper.getCurrentSession());
        }
        // The manager is told of the activity before the parent class runs its own creation.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sessionRegistered) {
            ZmActivityLifecycleManager.getInstance().onActivityDestroy(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sessionRegistered) {
            ZmActivityLifecycleManager.getInstance().onActivityPause(this);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (sessionRegistered) {
            ZmActivityLifecycleManager.getInstance().onActivityRestoreInstanceState(this, savedInstanceState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sessionRegistered) {
            ZmActivityLifecycleManager.getInstance().onActivityResume(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (sessionRegistered) {
            ZmActivityLifecycleManager.getInstance().onActivitySaveInstanceState(this, outState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (sessionRegistered) {
            ZmActivityLifecycleManager.getInstance().onActivityStart(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (sessionRegistered) {
            ZmActivityLifecycleManager.getInstance().onActivityStop(this);
        }
    }
}
