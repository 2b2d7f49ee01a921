/*
 * Shows, runs, stops and re-lays out the main thumbnail render view in response to three UI
 * commands (run, stop and update), which the session manager routes to handleUICommand once
 * onActivityCreate has registered them. initViews has to run before a run command can draw
 * anything, because that is where the view is looked up and given its click listener. A run
 * command carries the scene, render type, conference instance type and user id. The session stores
 * the scene, initializes or re-initializes the view for the render type and starts rendering that
 * user. The stored scene is shared with the click handler and with update, which re-lays out the
 * view or stops it.
 */
package com.belrozo.videobox.conference.context.uisession;

import android.view.View;

import androidx.annotation.NonNull;

import com.belrozo.videobox.confapp.gr.GRMgr;
import com.belrozo.videobox.conference.context.ZmContextGroupSessionType;
import com.belrozo.videobox.conference.context.ZmUISessionType;
import com.belrozo.videobox.conference.model.message.ZmConfUICmdType;
import com.belrozo.videobox.view.video.ThumbnailRenderView;
import com.belrozo.videobox.view.video.VideoRenderer;
import com.belrozo.videobox.view.video.ZmBaseThumbnailRenderView;

import java.util.HashSet;

import us.zoom.core.helper.ZMLog;
import us.zoom.proguard.MeetingUtils;
import us.zoom.proguard.ZmNormalVideoScene;
import us.zoom.proguard.ZmSessionInfo;
import us.zoom.proguard.ZmBaseUISession;
import us.zoom.proguard.ConfController;
import us.zoom.proguard.ZmAbsVideoScene;
import us.zoom.proguard.ZmUICmdEvent;
import us.zoom.proguard.ZmImmersiveHelper;
import us.zoom.proguard.ZmExceptionReporter;
import us.zoom.proguard.ZmUISessionMgr;
import us.zoom.proguard.ZmWebinarUtil;
import us.zoom.proguard.ZmShareUIHelper;
import us.zoom.proguard.ZmThumbnailRunData;
import us.zoom.proguard.ZmShareVideoScene;
import us.zoom.uicommon.activity.ZMActivity;
import us.zoom.videomeetings.R;

/**
 * Session of main thumbnail rendering in main session
 */
public class ZmMainThumbnailSession extends ZmBaseUISession {
    private static final String TAG = "ZmMainThumbnailSession";

    /**
     * Static, so every instance registers and unregisters this same set of command types.
     */
    private static final HashSet<ZmConfUICmdType> supportedCmds = new HashSet<>();

    static {
        supportedCmds.add(ZmConfUICmdType.MAIN_THUMBNAIL_RUN);
        supportedCmds.add(ZmConfUICmdType.MAIN_THUMBNAIL_STOP);
        supportedCmds.add(ZmConfUICmdType.MAIN_THUMBNAIL_UPDATE);
    }

    public enum Type {
        None,
        Video,
        Share,
    }

    /**
     * Render type the view was last initialized for; releaseRender puts it back to None, so the
     * next run with a real type re-initializes the view.
     */
    private Type renderType = Type.None;

    private ThumbnailRenderView thumbnailView;

    /**
     * Replaced by every run command that passes the webinar check, even when that run later
     * returns before rendering; onClick and update both read it.
     */
    private ZmAbsVideoScene currentScene;

    /**
     * True only after initRender passed its guard; releaseRender clears it so the next run
     * initializes again.
     */
    private boolean initialized;

    public ZmMainThumbnailSession(ZmUISessionMgr sessionMgr, ZmSessionInfo sessionInfo) {
        super(sessionMgr, sessionInfo);
    }

    @Override
    public void initViews(ZMActivity activity) {
        super.initViews(activity);

        // The lookup and listener are done once per session instance; later initViews calls keep
        // the first view found.
        if (thumbnailView == null) {
            thumbnailView = activity.findViewById(R.id.thumbnailRenderView);
            thumbnailView.setEventListener(new ZmBaseThumbnailRenderView.IEventListener() {
                @Override
                public void onDoubleClick() {
                    // ignore
                }

                @Override
                public void onLongClick() {
                    // ignore
                }

                @Override
                public void onClick() {
                    // A normal scene always receives the click; a share scene receives it only
                    // when ConfController does not disable thumbnail clicks; any other scene, or
                    // none, ignores it.
                    if (currentScene instanceof ZmNormalVideoScene) {
                        ZmNormalVideoScene scene = (ZmNormalVideoScene) currentScene;
                        scene.onThumbnailClicked();
                    } else if (currentScene instanceof ZmShareVideoScene) {
                        if (!ConfController.getInstance().isThumbnailClickDisabled()) {
                            ZmShareVideoScene scene = (ZmShareVideoScene) currentScene;
                            scene.onThumbnailClicked();
                        }
                    }
                }
            });
        }

    }

    @Override
    public void onActivityCreate(ZMActivity activity, ZmContextGroupSessionType sessionType) {
        super.onActivityCreate(activity, sessionType);
        if (sessionMgr != null) {
            sessionMgr.registerUICmds(this, supportedCmds);
        }
    }

    @Override
    public void onActivityDestroy(ZMActivity activity) {
        super.onActivityDestroy(activity);
        if (sessionMgr != null) {
            sessionMgr.unregisterUICmds(this, supportedCmds);
        }
    }

    /**
     * initialize the thumbnail render view for the given type
     */
    private void initRender(Type type) {
        ZMLog.d(TAG, "init() called with: type = [" + type + "]");

        // Without a scene, a view or an attached activity nothing changes, so renderType and
        // initialized keep their old values and the next run tries again.
        if (currentScene == null
                || thumbnailView == null
                || attachedActivity == null) {
            return;
        }

        renderType = type;
        thumbnailView.setShowShare(type == Type.Share);
        thumbnailView.init(attachedActivity, VideoRenderer.Type.BaseThumbnail, true, true);

        initialized = true;
    }

    private void runThumbnail(ZmThumbnailRunData command) {
        ZMLog.d(TAG, "run() called with: data = [" + command + "]");

        if (command == null) {
            return;
        }
        // These locals shadow the fields of the same name; the field currentScene is only assigned
        // further down.
        ZmAbsVideoScene currentScene = command.getScene();
        ZmMainThumbnailSession.Type renderType = command.getType();
        int instanceType = command.getConfInstType();
        long renderInfo = command.getUserId();

        // In a webinar only share scenes may show the thumbnail; returning here also leaves the
        // previous scene stored.
        if (ZmWebinarUtil.isInWebinar() && !(currentScene instanceof ZmShareVideoScene)) {
            return;
        }
        // Immersive mode is only logged and reported; the run continues.
        if (ZmImmersiveHelper.getInstance().isImmersiveModeEnabled() == true) {
            ZMLog.d(TAG, "Run thumbnail when immersive mode is enabled");
            ZmExceptionReporter.report("ZmMainThumbnailSession.run()");
        }

        this.currentScene = currentScene;

        // Example: the view is set up for Video and a Share run arrives, so the check below
        // releases it and initRender sets Share. If the first initRender hit its guard, renderType
        // is still None, so this second check releases and retries once more.
        if (!initialized) {
            initRender(renderType);
        }
        if (this.renderType != renderType) {
            releaseRender();
            initRender(renderType);
        }

        if (thumbnailView == null) {
            return;
        }

        // Returns after any re-initialization but before the view is made visible.
        if (ZmShareUIHelper.isShareThumbnailDisabled() && currentScene != null && currentScene instanceof ZmShareVideoScene) {
            return;
        }

        thumbnailView.setVisibility(View.VISIBLE);

        // If the view already renders this instance type and user, startRunning is simply called
        // again; otherwise the old stream is stopped first so the view switches users.
        if (!MeetingUtils.isSameUser(instanceType, renderInfo, thumbnailView.getConfInstType(), thumbnailView.getUserId())) {
            thumbnailView.stopRunning();
        }
        thumbnailView.startRunning(instanceType, renderInfo);
    }

    private void releaseRender() {
        ZMLog.d(TAG, "release() called");

        if (thumbnailView == null) {
            return;
        }
        thumbnailView.release();
        renderType = Type.None;
        initialized = false;
    }

    /**
     * Leaves the view initialized, so a later run only has to start rendering again; INVISIBLE
     * keeps its layout space.
     */
    private void stopThumbnail() {
        ZMLog.d(TAG, "stop() called");

        if (thumbnailView == null) {
            return;
        }
        thumbnailView.stopRunning();
        thumbnailView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected <T> boolean handleUICommand(ZmUICmdEvent<T> event) {
        // The three registered commands are handled and return true; any other type returns false.
        ZmConfUICmdType eventType = event.getCmdKey().getType();
        switch (eventType) {
            case MAIN_THUMBNAIL_RUN:
                runThumbnail((ZmThumbnailRunData) event.getData());
                return true;
            case MAIN_THUMBNAIL_STOP:
                stopThumbnail();
                return true;
            case MAIN_THUMBNAIL_UPDATE:
                update();
                return true;
        }
        return false;
    }

    @Override
    @NonNull
    protected String getTag() {
        return TAG;
    }

    @Override
    @NonNull
    protected ZmUISessionType getSessionType() {
        return ZmUISessionType.Main_Thumbnail;
    }

    /**
     * Outside a share scene, while GRMgr reports isInGR, the thumbnail is stopped instead of laid
     * out. Before any run has stored a scene, nothing happens.
     */
    public void update() {
        ZMLog.d(TAG, "update() called");
        if (!(currentScene instanceof ZmShareVideoScene)
                && GRMgr.getInstance().isInGR()) {
            stopThumbnail();
            return;
        }
        if (thumbnailView != null && currentScene != null) {
            thumbnailView.updateLayout(false, currentScene.getVisibleWidth(), currentScene.getVisibleHeight());
        }
    }
}
