/*
 * Shows and removes the immersive scene in a meeting activity, together with its tip messages and
 * a download bar. notifyUIAttached must come first: it captures the activity and the view pager
 * and applies the scene when the status manager allows it and it is not yet active. Until then,
 * applyImmersiveView and the tip and bar methods return without effect. The status manager's
 * active flag is the shared state: applyImmersiveView sets it only after the pager applied the
 * view, while destroyImmersiveView and notifyUIDetached clear it.
 */
package com.belrozo.videobox.confapp.meeting.immersive;

import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrozo.videobox.ConfActivity;
import com.belrozo.videobox.confapp.TipMessageType;
import com.belrozo.videobox.confapp.gr.GRMgr;
import com.belrozo.videobox.conference.model.pip.ZmViewPipProxyOwnerType;
import com.belrozo.videobox.conference.model.pip.ZmViewPipProxyType;

import us.zoom.core.helper.ZMLog;
import us.zoom.proguard.ImmersiveUI;
import us.zoom.proguard.ZmTipMessage;
import us.zoom.proguard.ZmTipDialogUtils;
import us.zoom.proguard.ZmStatusMgr;
import us.zoom.proguard.ZmWebinarUtil;
import us.zoom.proguard.ZmHostUtils;
import us.zoom.proguard.PermissionUtils;
import us.zoom.proguard.ZmPipProxyMgr;
import us.zoom.uicommon.activity.ZMActivity;
import us.zoom.videomeetings.R;

public class ZmImmersiveUIProxy implements ImmersiveUI {
    private static final String TAG = "ZmImmersiveUIProxy";

    /**
     * Only the first attached activity is kept; a later notifyUIAttached with another activity
     * does not replace it until notifyUIDetached clears it.
     */
    private ZMActivity mActivity;

    @Nullable
    private ZmImmersiveViewPager mImmersiveViewPager;

    @Nullable
    private ZmImmersiveDownloadBar mDownloadBar;

    @Override
    public void applyImmersiveView(boolean checkShowTip) {
        ZMLog.d(TAG, "applyImmersiveView: start");

        // Each guard returns before anything changes, so a failed attempt leaves the scene
        // inactive and a later call can try again.
        if (!ZmStatusMgr.getInstance().isImmersiveAllowed()) {
            return;
        }

        if (ZmStatusMgr.getInstance().isImmersiveActive()) {
            return;
        }

        if (mImmersiveViewPager == null || mActivity == null) {
            return;
        }
        // The gallery is locked before the view is applied when the webinar requires it or in GR;
        // nothing in this method unlocks it.
        if (ZmWebinarUtil.needLockGallery() || GRMgr.getInstance().isInGR()) {
            mImmersiveViewPager.lockImmersiveGalleryView(true);
        }
        mImmersiveViewPager.applyView(mActivity);
        ZmPipProxyMgr.getInstance().switchScene(ZmViewPipProxyOwnerType.CONF_MAIN_UI,
                ZmViewPipProxyType.panelSwitchScene,
                8);

        if (checkShowTip) {
            checkShowImmersiveTip(
                    ZmHostUtils.isHost() ? R.string.zm_msg_immersive_scene_started_by_host_258863
                            : R.string.zm_msg_immersive_scene_weak_processing_power_258863);
        }

        // The active flag is set last, after the pager and the pip scene switch, so it is set only
        // once the view was actually applied.
        ZmStatusMgr.getInstance().setImmersiveActive(true);

        ZMLog.d(TAG, "applyImmersiveView: end");
    }

    @Override
    public void checkShowDownloadBar() {

        // At most one bar exists: this returns early until destroyDownloadBar clears the field.
        if (mDownloadBar != null) {
            return;
        }

        if (mActivity == null) {
            return;
        }
        if (!PermissionUtils.canShowTip()) {
            return;
        }

        Window window = mActivity.getWindow();
        if (window == null) {
            return;
        }

        // The bar is offset by the top bar height only for a ConfActivity; for other activities
        // the offset is 0.
        int menuHeight = 0;
        if (mActivity instanceof ConfActivity) {
            ConfActivity activity = (ConfActivity) mActivity;
            menuHeight = activity.getTopBarHeight();
        }

        mDownloadBar = new ZmImmersiveDownloadBar(mActivity, menuHeight);
        mDownloadBar.show(window.getDecorView());
    }

    @Override
    public void checkShowImmersiveTip(int resId) {
        if (mActivity == null) {
            return;
        }

        if (!PermissionUtils.canShowTip()) {
            return;
        }

        // Every tip uses the same tip type name whatever resId is passed, so only the message text
        // differs.
        ZmTipMessage tipMessage =
                new ZmTipMessage.Builder(TipMessageType.TIP_HOST_START_IMMERSEIVE_SCENE.name())
                        .setMessage(mActivity
                                .getString(resId))
                        .build();
        ZmTipDialogUtils.show(mActivity.getSupportFragmentManager(), tipMessage);
    }

    @Override
    public void destroyDownloadBar() {
        if (mDownloadBar == null) {
            return;
        }

        mDownloadBar.dismiss();
        mDownloadBar = null;
    }

    @Override
    public void destroyImmersiveView(boolean checkShowTip) {
        ZMLog.d(TAG, "destroyImmersiveView: start");

        // The active flag below is cleared even when there is no pager to destroy.
        if (mImmersiveViewPager != null) {
            mImmersiveViewPager.destroyView();
        }

        // 主持人结束弹tip提示
        if (checkShowTip) {
            checkShowImmersiveTip(R.string.zm_msg_immersive_scene_stopped_by_host_258863);
        }

        ZmStatusMgr.getInstance().setImmersiveActive(false);

        ZMLog.d(TAG, "destroyImmersiveView: end");
    }

    @Override
    public void lockImmersiveGalleryView(boolean lock) {
        if (mImmersiveViewPager != null) {
            mImmersiveViewPager.lockImmersiveGalleryView(lock);
        }
    }

    public void notifyUIAttached(@NonNull ZMActivity activity) {
        if (mActivity == null) {
            mActivity = activity;
        }

        if (mImmersiveViewPager == null) {
            mImmersiveViewPager = activity.findViewById(R.id.videoViewPager);
        }

        // Applies the scene on attach with a tip, so a scene that was allowed before the UI
        // existed appears once the UI attaches.
        if (ZmStatusMgr.getInstance().isImmersiveAllowed()
                && !ZmStatusMgr.getInstance().isImmersiveActive()) {
            applyImmersiveView(true);
        }
    }

    public void notifyUIDetached() {
        // Clearing the flag lets the next notifyUIAttached apply the scene again on the new
        // activity.
        ZmStatusMgr.getInstance().setImmersiveActive(false);

        destroyDownloadBar();

        // clear inner references
        mActivity = null;

        mImmersiveViewPager = null;
    }
}
