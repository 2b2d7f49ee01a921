/*
 * Abstract annotation cloud view that starts cloud annotation when it is attached to a window and
 * tears it down when it is detached. On attach it builds an AnnoViewMgr from its input and content
 * child views and initializes annotation over the full application screen size. On success it may
 * call the subclass hook checkVideoState and then reports the start; on failure it stops the view
 * manager, reports the failure and releases the helper. On detach it clears the attached flag in
 * the shared CloudAnnoState singleton, calls restoreVideoState only if the video-paused flag is
 * set, then cleans up and closes annotation for the hosting activity.
 */
package com.belrozo.annotate.newannoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.belrozo.annotate.AnnoContentView;
import com.belrozo.annotate.AnnoInputView;
import com.belrozo.annotate.AnnoViewMgr;
import com.belrozo.videobox.VideoBoxApplication;
import com.belrozo.videobox.confapp.CmmCloudDocumentMgr;

import us.zoom.core.helper.ZMLog;
import us.zoom.proguard.CloudAnnoController;
import us.zoom.proguard.CloudAnnoHelper;
import us.zoom.proguard.CloudAnnoState;
import us.zoom.proguard.CloudDocMgrProvider;
import us.zoom.proguard.ClickUtils;
import us.zoom.videomeetings.R;

public abstract class ZmCmmAnnoCloudView extends ZmBaseAnnoCloudView {

    private static final String TAG = "ZmCmmAnnoCloudView";

    public ZmCmmAnnoCloudView(@NonNull Context context) {
        super(context);
    }

    public ZmCmmAnnoCloudView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ZmCmmAnnoCloudView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void updateDisplayWindowSize(int wndWidth, int wndHeight) {
        // The display window is always anchored at origin (0,0); when no document manager is
        // available the size update is silently dropped.
        CmmCloudDocumentMgr docMgr = CloudDocMgrProvider.getCloudDocumentMgr();
        if (docMgr == null) {
            return;
        }
        docMgr.setDisplayWnd(0, 0, wndWidth, wndHeight);
    }

    /**
     * Runs only after a successful init and only when the controller reports that a video check is
     * needed. Detach restores video only if the CloudAnnoState paused flag is true, so an
     * implementation that pauses must set that flag.
     */
    protected abstract void checkVideoState();

    /**
     * Called from onDetachedFromWindow only when the paused flag was true, and after that flag has
     * already been cleared.
     */
    protected abstract void restoreVideoState();

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ZMLog.d(TAG, "showCloudDocumentUI");
        // This flag is set before initialization and cleared again in onDetachedFromWindow.
        CloudAnnoState.getInstance().setViewAttached(true);
        // A new manager replaces mAnnoViewMgr on every attach; the casts throw ClassCastException
        // if these ids resolve to other view types.
        mAnnoViewMgr = new AnnoViewMgr((AnnoInputView) findViewById(R.id.annoInputView), (AnnoContentView) findViewById(R.id.annoContentView));
        // The init region starts at 0,0 and spans the application screen size from ClickUtils, not
        // this view's measured size.
        boolean initAnnoResult = CloudAnnoController.initAnno(mAnnoViewMgr, mViewModel, mAnnoListener, 0, 0,
                ClickUtils.getWidth(VideoBoxApplication.getNonNullInstance()), ClickUtils.getHeight(VideoBoxApplication.getNonNullInstance()));

        if (initAnnoResult) {
            if (CloudAnnoController.needsVideoCheck()) {
                checkVideoState();
            }
            CloudAnnoController.onAnnoStarted();
        } else {
            // The failure path runs in a fixed order: stop the view manager first, then report the
            // failure, then release the helper.
            mAnnoViewMgr.onAnnoStop();
            CloudAnnoController.onInitFailed();
            CloudAnnoHelper.release();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        CloudAnnoState.getInstance().setViewAttached(false);
        // The flag is cleared before restoreVideoState runs, so a later detach will not restore
        // the video a second time.
        if (CloudAnnoState.getInstance().isVideoPaused()) {
            CloudAnnoState.getInstance().setVideoPaused(false);
            restoreVideoState();
        }
        CloudAnnoController.onDetachedCleanup();
        // If no FragmentActivity is found, closeAnno is skipped, but the cleanup call above has
        // still run.
        FragmentActivity activity = ClickUtils.getActivity(this);
        if (activity != null) {
            CloudAnnoController.closeAnno(activity);
        }
    }
}
