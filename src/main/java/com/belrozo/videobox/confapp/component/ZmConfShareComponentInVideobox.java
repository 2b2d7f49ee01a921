/*
 * Conference-screen component that finds the cloud document panel view once the activity is
 * created and drops it on destroy. It reports whether that panel is visible, and it returns the
 * current video scene when that scene is a share scene. When the whiteboard share permission
 * changes, it queues a permission refresh through the activity's event task manager. Apart from
 * create and destroy, its lifecycle callbacks do nothing.
 */
package com.belrozo.videobox.confapp.component;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.belrozo.annotate.ZmCloudDocumentView;
import com.belrozo.videobox.ConfActivity;

import us.zoom.core.event.EventAction;
import us.zoom.core.event.IUIElement;
import us.zoom.core.helper.ZMLog;
import us.zoom.proguard.ErrorReporter;
import us.zoom.proguard.ShareVideoScene;
import us.zoom.proguard.VideoScene;
import us.zoom.proguard.WhiteboardPermissionHelper;
import us.zoom.videomeetings.R;

public class ZmConfShareComponentInVideobox extends ZmBaseConfComponent {
    private static final String TAG = "ZmConfShareComponentInVideobox";

    /**
     * Null before onActivityCreate finds it, when mContext was null at that time, and after
     * onActivityDestroy.
     */
    protected ZmCloudDocumentView mCloudDocumentView;

    public ZmConfShareComponentInVideobox(ConfActivity confActivity) {
        super(confActivity);
    }

    @Nullable
    public ShareVideoScene getShareVideoScene() {
        // A missing scene manager sends an error report. Callers get null both here and when the
        // current scene is not a share scene, so they must handle null either way.
        if (getAbsVideoSceneMgr() == null) {
            ErrorReporter.report("Please note : Exception happens");
            return null;
        }

        VideoScene basicVideoScene = getAbsVideoSceneMgr().getCurrentScene();
        // instanceof is false for a null scene, so a missing current scene also falls through to
        // return null.
        if (basicVideoScene instanceof ShareVideoScene) {
            return (ShareVideoScene) basicVideoScene;
        }

        return null;
    }


    public boolean isCloudViewVisible() {
        if (this.mCloudDocumentView == null) {
            return false;
        }
        // Any state other than VISIBLE counts as hidden, including both INVISIBLE and GONE.
        return mCloudDocumentView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onActivityCreate(@Nullable Bundle savedInstanceState) {
        if (mContext != null) {
            this.mCloudDocumentView = mContext.findViewById(R.id.panelCloudDocument);
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Clearing the reference makes isCloudViewVisible return false from now on, and this
        // component no longer holds the destroyed activity's view.
        this.mCloudDocumentView = null;
    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityResume() {
    }

    @Override
    public void onActivityStop() {
    }

    @Override
    public void onModeViewChanged(ZMConfEnumViewMode mode) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Called when the white board share permission changed.
     */
    public void sinkShareWhiteboardPermissionChanged(int instType, long ret) {
        ZMLog.i(TAG, "sinkShareWhiteboardPermissionChanged：instType=%d,ret=%d", instType, ret);
        if (mContext == null) {
            return;
        }
        // The refresh is queued as a named event action rather than run inline. It runs only when
        // the task manager dispatches it.
        mContext.getNonNullEventTaskManagerOrThrowException().push("sinkShareWhiteboardPermissionChanged", new EventAction("sinkShareWhiteboardPermissionChanged") {
            @Override
            public void run(@androidx.annotation.NonNull IUIElement listener) {
                // mContext is read again when the action runs because it may have become null
                // after the push. The listener argument is not used.
                ConfActivity activity = mContext;
                if (activity == null) {
                    return;
                }
                WhiteboardPermissionHelper.refresh(activity, false);
            }
        }, false);
    }
}
