/*
 * Forwards a hosting fragment's lifecycle calls to one immersive video view. It picks the custom
 * template to show from the fragment's "template_index" argument and the immersive manager's
 * template list. initView must run before onActivityCreated, so the view exists when the
 * template's canvas is applied and the view is initialized. Three flags track the paused state:
 * while paused, reloadAll and updateImmersiveMode only record that work is pending, and onResume
 * later runs either a full reload or a canvas update. onDestroyView releases the view, warns with
 * a toast if render units remain in its group, and clears the flags.
 */
package com.belrozo.videobox.confapp.meeting.immersive;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belrozo.videobox.VideoBoxApplication;
import com.belrozo.videobox.confapp.meeting.immersive.model.CustomCanvas;
import com.belrozo.videobox.confapp.meeting.immersive.model.CustomDataModel;
import com.belrozo.videobox.confapp.meeting.immersive.model.CustomTemplate;
import com.belrozo.videobox.view.video.VideoRenderer;

import java.util.ArrayList;

import us.zoom.common.render.units.ZmBaseRenderUnit;
import us.zoom.common.render.units.ZmRenderUnitMgr;
import us.zoom.core.helper.ZMLog;
import us.zoom.proguard.ZmToastUtils;
import us.zoom.proguard.ZmBundleUtils;
import us.zoom.proguard.ZmUiUtils;
import us.zoom.videomeetings.R;

public class ZmImmersiveFragmentProxy {
    private static final String ARG_TEMPLATE_INDEX = "template_index";

    /**
     * Set when updateImmersiveMode is deferred because the fragment is paused and no reload is
     * pending; onResume then pushes the new canvas.
     */
    private boolean mNeedUpdateWhenResume;
    /**
     * Set when reloadAll is called while paused; onResume checks it before the update flag,
     * because a reload rebuilds the canvas anyway.
     */
    private boolean mNeedReloadWhenResume;
    private boolean mIsFragmentPaused;

    private ZmImmersiveVideoView mVideoView;
    /**
     * Starts as a fresh template, so onGetName and initVideoView still have a template when the
     * arguments are missing or the index is out of range.
     */
    private CustomTemplate mTemplate = new CustomTemplate();

    @NonNull
    private final String mTag;

    public ZmImmersiveFragmentProxy(@NonNull String tag) {
        mTag = tag;
    }

    /**
     * Called after release: a nonzero count means render units in the view's group were not
     * released, and a long toast reports how many.
     */
    private void checkRenderUnitReleaseStatus(int groupIndex) {
        int unitCount = ZmRenderUnitMgr.getInstance().countInGroup(groupIndex);
        if (unitCount > 0) {
            ZmToastUtils.show("Caution! There are " + unitCount
                            + " ZmRenderUnits in group " + groupIndex + " that not released! Please check logs",
                    Toast.LENGTH_LONG);
        }
    }

    @NonNull
    public static Bundle createArgs(int templateIndex) {
        return ZmBundleUtils.createIntBundle(ARG_TEMPLATE_INDEX, templateIndex);
    }

    /**
     * Bundle.getInt returns 0 for an absent key, so a bundle without the key selects template 0
     * when the list is not empty. An out-of-range index or a null entry keeps the current
     * mTemplate; for example, index 3 with 2 templates leaves it unchanged.
     */
    private void initCustomTemplate(@NonNull Fragment fragment) {
        Bundle arguments = fragment.getArguments();
        if (arguments != null) {
            int templateIndex = arguments.getInt(ARG_TEMPLATE_INDEX);
            ArrayList<CustomTemplate> templates = ZmImmersiveMgr.getInstance().getDataMgr()
                    .getCustomLayout().getTemplates();
            if (templateIndex >= 0 && templateIndex < templates.size()) {
                CustomTemplate template = templates.get(templateIndex);
                if (template != null) {
                    mTemplate = template;
                }
            }
        }
    }

    private void initVideoView() {
        ZmImmersiveVideoView videoView = mVideoView;
        if (videoView != null) {
            CustomCanvas customCanvas = mTemplate.getCanvas();
            // The canvas is set before init, so init works on the chosen template's canvas;
            // without a view from initView, nothing happens.
            videoView.setCustomCanvas(customCanvas);
            videoView.init(VideoBoxApplication.getNonNullInstance(), VideoRenderer.Type.Immerse,
                    true);

            // Compact layouts always use the generic description; otherwise the view starts
            // described as toolbar-hidden until onToolbarVisibilityChanged switches it.
            int descriptionResId = ZmUiUtils.isCompactLayout()
                    ? R.string.zm_description_scene_immersive_250024
                    : R.string.zm_description_scene_immersive_toolbar_hided_250024;
            String contentDescription = VideoBoxApplication.getNonNullInstance().getString(
                    descriptionResId);
            videoView.setContentDescription(contentDescription);
        }
    }

    private void releaseVideoView() {
        if (mVideoView != null) {
            // The group index is read before release, so the leftover check looks at the group
            // this view used.
            int groupIndex = mVideoView.getGroupIndex();

            mVideoView.release();

            // should check whether all units in this groupIndex have been released
            checkRenderUnitReleaseStatus(groupIndex);
        }
    }

    private void startVideoView() {
        if (mVideoView != null) {
            mVideoView.startRunning();
        }
    }

    private void stopVideoView(boolean isRelease) {
        if (mVideoView != null) {
            mVideoView.stopRunning(isRelease);
        }
    }

    public void initView(@NonNull View rootView) {
        mVideoView = rootView.findViewById(R.id.videoView);
    }

    public void onActivityCreated(@NonNull Fragment fragment) {
        ZMLog.i(mTag, onGetName() + ": onActivityCreated");

        initCustomTemplate(fragment);
        initVideoView();
    }

    public void onAttach(@NonNull Context context) {
        ZMLog.i(mTag, onGetName() + ": onAttach");
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        ZMLog.i(mTag, onGetName() + ": onCreate");
    }

    public void onCreateView() {
        ZMLog.i(mTag, onGetName() + ": onCreateView");
    }

    public void onDestroy() {
        ZMLog.i(mTag, onGetName() + ": onDestroy");
    }

    public void onDestroyView() {
        ZMLog.i(mTag, onGetName() + ": onDestroyView");

        // release video view data
        releaseVideoView();

        // Reset so that a recreated view starts with no pending reload or update carried over from
        // the old one.
        mIsFragmentPaused = false;
        mNeedUpdateWhenResume = false;
        mNeedReloadWhenResume = false;
    }

    public void onDetach() {
        ZMLog.i(mTag, onGetName() + ": onDetach");
    }

    @NonNull
    protected String onGetName() {
        // Log prefixes come from the template id, so log lines written before onActivityCreated
        // show the default template's id.
        return mTemplate.getId();
    }

    public void onPause() {
        ZMLog.i(mTag, onGetName() + ": onPause");

        // Clears the manager's current fragment and stops the view without releasing it (false),
        // so onResume can simply restart it.
        ZmImmersiveMgr.getInstance().setCurrentResumedFragment(null);
        mIsFragmentPaused = true;
        stopVideoView(false);
    }

    /**
     * Walks every model in the view's canvas and passes the picture-in-picture flag to each render
     * unit's extensions; null models and models without a unit are skipped.
     */
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {

        if (mVideoView != null) {
            CustomDataModel canvas = mVideoView.getCustomCanvas();

            if (canvas != null) {
                CustomDataModel.Iterator it = canvas.iterator();

                while (it.hasNext()) {
                    CustomDataModel model = it.next();
                    if (model == null) {
                        continue;
                    }
                    ZmBaseRenderUnit unit = model.getRenderUnit();
                    if (unit == null) {
                        continue;
                    }
                    unit.startOrStopExtensions(isInPictureInPictureMode);
                }
            }
        }
    }

    public void onResume(@NonNull Fragment fragment) {
        ZMLog.i(mTag, onGetName() + ": onResume");

        ZmImmersiveMgr.getInstance().setCurrentResumedFragment(fragment);

        mIsFragmentPaused = false;

        // A pending reload replaces the plain restart, because reloadAll starts the view itself;
        // the update flag is used only when no reload is pending.
        if (mNeedReloadWhenResume) {
            reloadAll(fragment);
        } else {
            startVideoView();
            if (mNeedUpdateWhenResume) {
                updateImmersiveMode(fragment);
            }
        }
    }

    public void onStart() {
        ZMLog.i(mTag, onGetName() + ": onStart");
    }

    public void onStop() {
        ZMLog.i(mTag, onGetName() + ": onStop");
    }

    public void onToolbarVisibilityChanged(boolean isVisible) {
        if (mVideoView != null) {
            int descriptionResId;

            // In compact layouts the toolbar's visibility does not change the description.
            if (ZmUiUtils.isCompactLayout()) {
                descriptionResId = R.string.zm_description_scene_immersive_250024;
            } else {
                descriptionResId = isVisible
                        ? R.string.zm_description_scene_immersive_toolbar_showed_250024
                        : R.string.zm_description_scene_immersive_toolbar_hided_250024;
            }

            String contentDescription = VideoBoxApplication.getNonNullInstance().getString(
                    descriptionResId);
            mVideoView.setContentDescription(contentDescription);
        }
    }

    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ZMLog.i(mTag, onGetName() + ": onViewCreated");
    }

    /**
     * While paused, this only records the pending reload and drops any pending update. Otherwise
     * it tears down and rebuilds: stop with release, release and check units, resolve the template
     * again, initialize, then start.
     */
    protected void reloadAll(@NonNull Fragment fragment) {
        if (mIsFragmentPaused) {
            mNeedReloadWhenResume = true;
            mNeedUpdateWhenResume = false;
            return;
        }

        stopVideoView(true);
        releaseVideoView();

        initCustomTemplate(fragment);
        initVideoView();

        startVideoView();
        mNeedReloadWhenResume = false;
    }

    protected void updateImmersiveMode(@NonNull Fragment fragment) {
        // Deferral happens only when paused with no reload pending; when paused with a reload
        // pending, the canvas is pushed right away.
        boolean waitToBeResumed = (mIsFragmentPaused && !mNeedReloadWhenResume);
        if (waitToBeResumed) {
            // waiting for this fragment to be resumed again...
        } else if (mVideoView == null) {
            return;
        } else {
            Bundle arguments = fragment.getArguments();
            if (arguments == null) {
                return;
            }
            // Resolves the template the same way as initCustomTemplate but leaves mTemplate as it
            // is; only the view's canvas is replaced.
            int templateIndex = arguments.getInt(ARG_TEMPLATE_INDEX);
            ArrayList<CustomTemplate> templates = ZmImmersiveMgr.getInstance().getDataMgr()
                    .getCustomLayout().getTemplates();
            if (templateIndex >= 0 && templateIndex < templates.size()) {
                CustomTemplate template = templates.get(templateIndex);
                if (template != null) {
                    mVideoView.updateCanvas(template.getCanvas());
                }
            }
        }

        // Ends true only on the deferred path; the early returns for a missing view or missing
        // arguments skip this line and leave the flag unchanged.
        mNeedUpdateWhenResume = waitToBeResumed;
    }
}
