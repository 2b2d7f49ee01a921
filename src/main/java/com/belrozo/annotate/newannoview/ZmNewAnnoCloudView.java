/*
 * Concrete cloud annotation view that inflates its own layout and implements the two video hooks
 * of its parent through a ShareVideoViewModel looked up per activity from ViewModelMgr.
 * checkVideoState pauses share video when a video session is running or was stopped by moving to
 * background. It then sets the shared paused flag and pushes true to the pause-status live data.
 * restoreVideoState only clears the view model's pause state. The parent relies on the shared
 * paused flag set here to decide whether to call restoreVideoState on detach.
 */
package com.belrozo.annotate.newannoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.belrozo.videobox.confapp.VideoSessionMgr;
import com.belrozo.videobox.confapp.meeting.confhelper.ConfDataHelper;
import com.belrozo.videobox.conference.viewmodel.livedata.ZmShareLiveDataType;

import us.zoom.core.helper.ZMLog;
import us.zoom.proguard.ClickUtils;
import us.zoom.proguard.CloudAnnoState;
import us.zoom.proguard.ShareLogger;
import us.zoom.proguard.ShareStatusLiveData;
import us.zoom.proguard.ShareVideoViewModel;
import us.zoom.proguard.VideoSessionHelper;
import us.zoom.proguard.ViewModelMgr;
import us.zoom.videomeetings.R;

public class ZmNewAnnoCloudView extends ZmCmmAnnoCloudView {

    private static final String TAG = "ZmNewAnnoCloudView";

    public ZmNewAnnoCloudView(@NonNull Context context) {
        super(context);
    }

    public ZmNewAnnoCloudView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ZmNewAnnoCloudView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View getView(Context context) {
        // Inflated with a null root and no attach, so the XML root's layout params are not
        // resolved against any parent here.
        return LayoutInflater.from(context).inflate(R.layout.zm_anno_cloud_view_new, null, false);
    }

    @Override
    protected void checkVideoState() {
        ZMLog.i(TAG, "checkVideoState");
        FragmentActivity activity = ClickUtils.getActivity(this);
        // The activity comes from this view's context chain and is passed to ViewModelMgr as is.
        ShareVideoViewModel videoViewModel = (ShareVideoViewModel) ViewModelMgr.getInstance().getViewModel(activity, ShareVideoViewModel.class.getName());
        VideoSessionMgr videoSessionMgr = VideoSessionHelper.getVideoSessionMgr();
        // A missing session manager counts as video not running.
        boolean videoRunning = videoSessionMgr != null && videoSessionMgr.isVideoStarted();
        // Pausing happens either when video is running now or when it was stopped by
        // backgrounding; in every other case nothing changes and the paused flag stays false.
        if (videoRunning || ConfDataHelper.getInstance().isVideoStoppedByMoveToBackground()) {
            if (videoViewModel != null) {
                videoViewModel.setPauseState(true);
                // The flag is set only when a view model was found, so detach restores video only
                // if the pause was actually applied.
                CloudAnnoState.getInstance().setVideoPaused(true);
                ShareStatusLiveData shareStatusLiveData = videoViewModel.getLiveData(ZmShareLiveDataType.SHARE_PAUSE_STATUS_CHANGED);
                if (shareStatusLiveData != null) {
                    shareStatusLiveData.setValue(true);
                }
            }  else {
                // With no view model, only a warning is logged; no pause is applied and the paused
                // flag is left unset.
                ShareLogger.warn("checkVideoState");
            }
        }
    }

    @Override
    protected void restoreVideoState() {
        ZMLog.i(TAG, "restoreVideoState");
        FragmentActivity activity = ClickUtils.getActivity(this);
        ShareVideoViewModel videoViewModel = (ShareVideoViewModel) ViewModelMgr.getInstance().getViewModel(activity, ShareVideoViewModel.class.getName());
        if (videoViewModel != null) {
            // Only the pause state is reset here; the pause-status live data is not set back to
            // false by this method.
            videoViewModel.setPauseState(false);
        }  else {
            ShareLogger.warn("restoreVideoState");
        }
    }
}
