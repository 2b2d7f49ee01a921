/*
 * Implements the IZmMeetingServiceForOld interface and is registered through ZmRoute under the
 * given group, name and path, so callers outside the conference screen can reach it. It keeps no
 * state of its own, and every call looks up the singletons again. Most methods work in one of
 * three ways. Some delegate to ZMConfComponentMgr. Some fetch the video scene manager or share
 * scene from the videobox share component and forward the call if it exists. Others cast a Context
 * to ConfActivity and then call it or find one of its views. A failed lookup usually turns the
 * call into a no-op or makes it return null, false or 0.
 */
package com.belrozo.videobox.conference.service;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.belrozo.videobox.ConfActivity;
import com.belrozo.videobox.ConfService;
import com.belrozo.videobox.confapp.component.ZMConfComponentMgr;
import com.belrozo.videobox.confapp.component.ZmBaseConfComponent;
import com.belrozo.videobox.confapp.component.ZmConfShareComponentInVideobox;
import com.belrozo.videobox.confapp.meeting.actionsheet.ShareActionSheet;
import com.belrozo.videobox.confapp.meeting.confhelper.ZmShareCameraBtn;
import com.belrozo.videobox.confapp.meeting.immersive.ZmImmersiveMgr;
import com.belrozo.videobox.conference.model.pip.ZmViewPipProxyOwnerType;
import com.belrozo.videobox.conference.model.pip.ZmViewPipProxyType;
import com.belrozo.videobox.share.model.ShareContentViewType;
import com.belrozo.videobox.view.ConfToolbar;

import us.zoom.annotation.ZmRoute;
import us.zoom.core.interfaces.IModule;
import us.zoom.core.model.ZmMainboardType;
import us.zoom.module.ZmModules;
import us.zoom.module.api.meeting.IZmMeetingServiceForOld;
import us.zoom.proguard.ZmNormalVideoScene;
import us.zoom.proguard.ZmModuleMessage;
import us.zoom.proguard.ZmAbsVideoScene;
import us.zoom.proguard.ClickUtils;
import us.zoom.proguard.ZmAbsVideoSceneMgr;
import us.zoom.proguard.ZmExceptionReporter;
import us.zoom.proguard.ZmConfReturnHelper;
import us.zoom.proguard.ZmCameraUtils;
import us.zoom.proguard.ZmRemoteControlHelper;
import us.zoom.proguard.ZmConfVideoSceneMgr;
import us.zoom.proguard.ZmServiceHelper;
import us.zoom.proguard.ZmAudioSharingCmd;
import us.zoom.proguard.ZmViewPipProxyMgr;
import us.zoom.proguard.ZmWhiteboardTipHelper;
import us.zoom.proguard.ZmDeviceUtils;
import us.zoom.proguard.FeatureUtils;
import us.zoom.proguard.ZmShareVideoScene;
import us.zoom.uicommon.activity.ZMActivity;
import us.zoom.videomeetings.R;

@ZmRoute(group = "videobox", name = "IZmMeetingServiceForOld", path = "/meeting/MeetingServiceForOld")
public class ZmMeetingServiceForOldImpl implements IZmMeetingServiceForOld {

    /**
     * Reaches the scene manager through the videobox share component; returns null when that
     * component does not exist, and callers treat null as nothing to do.
     */
    @Nullable
    private static ZmAbsVideoSceneMgr getAbsVideoSceneMgr() {
        ZmBaseConfComponent comp = ZMConfComponentMgr.getInstance().getConfShareComponentInVideobox();
        if (comp == null) {
            return null;
        }

        return comp.getAbsVideoSceneMgr();
    }

    /**
     * Same path as getAbsVideoSceneMgr, but returns the component's share scene, or null when the
     * component is absent.
     */
    @Nullable
    private static ZmShareVideoScene getShareVideoScene() {
        ZMConfComponentMgr zmConfComponentMgr = ZMConfComponentMgr.getInstance();
        ZmConfShareComponentInVideobox confShareComponent = zmConfComponentMgr.getConfShareComponentInVideobox();
        if (confShareComponent == null) {
            return null;
        }
        return confShareComponent.getShareVideoScene();
    }


    @Override
    public void returnToConf(@Nullable Context context) {
        ZmConfReturnHelper.returnToConf(context);
    }

    /**
     * Share edit mode is switched on in every case. The active scene is told to start editing only
     * when it is a share scene and the app is either in the share video scene or in the immersive
     * share fragment.
     */
    @Override
    public void onStartEdit() {
        ZMConfComponentMgr zmConfComponentMgr = ZMConfComponentMgr.getInstance();
        zmConfComponentMgr.onShareEdit(true);
        if (isInShareVideoScene() || ZmImmersiveMgr.getInstance().isInImmersiveShareFragment()) {
            ZmAbsVideoSceneMgr videoSceneMgr = getAbsVideoSceneMgr();
            if (videoSceneMgr != null) {
                ZmAbsVideoScene currentScene = videoSceneMgr.getActiveScene();
                if (currentScene instanceof ZmShareVideoScene) {
                    ZmShareVideoScene shareVideoScene = (ZmShareVideoScene) currentScene;
                    shareVideoScene.onStartEdit();
                }
            }
        }
    }

    /**
     * Reports false when the share component is missing.
     */
    @Override
    public boolean isInShareVideoScene() {
        @Nullable
        ZmBaseConfComponent comp = ZMConfComponentMgr.getInstance().getConfShareComponentInVideobox();
        if (comp == null) {
            return false;
        }
        return comp.isInShareVideoScene();
    }

    @Override
    public void stopShare() {
        ZMConfComponentMgr.getInstance().stopShare();
    }

    @Override
    public void onShareEdit(boolean bShow) {
        ZMConfComponentMgr.getInstance().onShareEdit(bShow);
    }

    /**
     * The change is dropped when no scene manager is available.
     */
    @Override
    public void onShareSourceContentTypeChanged(int newSubType, long newRenderType, int shareSourceId) {
        ZmAbsVideoSceneMgr videoSceneMgr = getAbsVideoSceneMgr();
        if (videoSceneMgr != null) {
            videoSceneMgr.onShareSourceContentTypeChanged(newSubType, newRenderType, shareSourceId);
        }
    }

    /**
     * Dropped, like the content-type change above, when no scene manager exists.
     */
    @Override
    public void onShareActiveUser(int shareSource, long userId) {
        ZmAbsVideoSceneMgr videoSceneMgr = getAbsVideoSceneMgr();
        if (videoSceneMgr != null) {
            videoSceneMgr.onShareActiveUser(shareSource, userId);
        }
    }

    @Override
    public void hideToolbarDefaultDelayed(@Nullable Context context) {
        // Contexts that are not ConfActivity are ignored, as in the other Context-taking methods
        // below.
        if (context instanceof ConfActivity) {
            ((ConfActivity) context).hideToolbarDefaultDelayed();
        }
    }

    @Override
    public void sinkShareUserSendingStatus(int status, long data) {
        ZMConfComponentMgr.getInstance().sinkShareUserSendingStatus(status, data);
    }

    @Override
    public void sinkInMuteVideo(boolean isAutoMuted) {
        ZMConfComponentMgr.getInstance().sinkInMuteVideo(isAutoMuted);
    }

    /**
     * Hands the action to ZmServiceHelper with a null first argument, the string "args" and
     * ConfService as the target class.
     */
    @Override
    public void doServiceAction() {
        ZmServiceHelper.doServiceAction(null, "args", null, ConfService.class);
    }

    /**
     * Returns 0 for any context that is not a ConfActivity.
     */
    @Override
    public int getToolbarHeight(Context context) {
        if (context instanceof ConfActivity) {
            return ((ConfActivity) context).getToolbarHeight();
        }
        return 0;
    }

    @Override
    public void shareByPathExtension(String fileExt, boolean isImportPhoto) {
        ZMConfComponentMgr.getInstance().shareByPathExtension(fileExt, isImportPhoto);
    }

    /**
     * Boxed so that null can mean there is no share scene.
     */
    @Override
    public Long getShareUnitRenderInfo() {
        ZmShareVideoScene shareVideoScene = getShareVideoScene();
        if (shareVideoScene != null) {
            return shareVideoScene.getShareUnitRenderInfo();
        }
        return null;
    }

    /**
     * Three results: null when there is no scene manager or no active scene, otherwise whether the
     * active scene is a normal video scene.
     */
    @Override
    public Boolean isInNormalVideoScene() {
        ZmConfVideoSceneMgr videoSceneMgr = (ZmConfVideoSceneMgr)getAbsVideoSceneMgr();
        if (videoSceneMgr != null) {
            ZmAbsVideoScene currentScene = videoSceneMgr.getActiveScene();
            if (currentScene != null) {
                return (currentScene instanceof ZmNormalVideoScene);
            }
        }
        return null;
    }

    /**
     * Only a ZmAudioSharingCmd triggers the refresh. The return value tells the caller whether the
     * command was handled.
     */
    @Override
    public boolean refreshAudioSharing(Object cmdType, boolean fromSidePanel) {
        if (cmdType instanceof ZmAudioSharingCmd) {
            ZMConfComponentMgr.getInstance().refreshAudioSharing(fromSidePanel);
            return true;
        }
        return false;
    }

    @Override
    public void onConfShareComponentActivityDestroy() {
        ZMConfComponentMgr confComMgr = ZMConfComponentMgr.getInstance();
        ZmConfShareComponentInVideobox comp = confComMgr.getConfShareComponentInVideobox();
        if (comp != null) {
            comp.onActivityDestroy();
        }
    }

    /**
     * Like the other view getters here, returns null for a non-ConfActivity context; T is inferred
     * at the call site, so the found view is cast to whatever type the caller expects.
     */
    @Override
    public <T extends View> T getPanelAudioSharing(Context context) {
        if (!(context instanceof ConfActivity)) {
            return null;
        }
        return ((ConfActivity)context).findViewById(R.id.panelAudioShare);
    }


    @Override
    public <T extends View> T getPresentRoomLayer(Context context) {
        if (!(context instanceof ConfActivity)) {
            return null;
        }
        return ((ConfActivity)context).findViewById(R.id.presentRoom);
    }

    @Override
    public <T extends View> T getRCMouseView(Context context) {
        if (!(context instanceof ConfActivity)) {
            return null;
        }
        return ((ConfActivity)context).findViewById(R.id.rc_mouse);
    }

    @Override
    public void switchToolbar(Context context) {
        if (context instanceof ConfActivity) {
            ((ConfActivity)context).switchToolbar();
        }
    }

    @Override
    public boolean isInRemoteControlMode() {
        return ZmRemoteControlHelper.isInRemoteControlMode(getAbsVideoSceneMgr());
    }

    @Override
    public <T extends View> T getAudioShareInfo(Context context) {
        if (!(context instanceof ConfActivity)) {
            return null;
        }
        return ((ConfActivity)context).findViewById(R.id.txtAudioShareInfo);
    }

    @Override
    public <T extends View> T getRCFloatView(Context context) {
        if (!(context instanceof ConfActivity)) {
            return null;
        }
        return ((ConfActivity)context).findViewById(R.id.rc_float_view);
    }

    /**
     * Returns null for every mainboard type.
     */
    @Override
    public IModule createModule(ZmMainboardType type) {
        return null;
    }

    @Override
    public String getModuleName() {
        return ZmModules.MODULE_MEETING.toString();
    }

    /**
     * The share scene's remote mouse is moved to the rc_mouse view's current left and top. This
     * happens only when the active scene is a share scene that is active and in remote control
     * mode.
     */
    @Override
    public void moveRCMouse(FragmentActivity activity) {
        if (!(activity instanceof ConfActivity)) {
            return;
        }
        ConfActivity confActivity = (ConfActivity)activity;
        ZmAbsVideoSceneMgr videoSceneMgr = confActivity.getVideoSceneMgr();
        View mouse = confActivity.findViewById(R.id.rc_mouse);
        if (mouse == null) {
            return;
        }
        if (videoSceneMgr != null) {
            ZmAbsVideoScene currentScene = videoSceneMgr.getActiveScene();
            if (currentScene instanceof ZmShareVideoScene) {
                ZmShareVideoScene sharVideoScene = (ZmShareVideoScene)currentScene;
                if (sharVideoScene.isActive() && sharVideoScene.isInRemoteControlMode()) {
                    sharVideoScene.moveRemoteControlMouse(mouse.getLeft(), mouse.getTop());
                }
            }
        }
    }

    /**
     * Showing centres the mouse in the active scene through its margins: for example a 1080 by
     * 1920 scene gives a leftMargin of 540 and a topMargin of 960. The layout params are cast to
     * FrameLayout.LayoutParams.
     */
    @Override
    public void showRCMouse(FragmentActivity activity, boolean show) {
        if (!(activity instanceof ConfActivity)) {
            return;
        }
        ConfActivity confActivity = (ConfActivity)activity;
        View mouse = confActivity.findViewById(R.id.rc_mouse);
        if (mouse == null) {
            return;
        }
        if (show) {
            int firstViewWidth = confActivity.getVideoSceneMgr().getActiveScene().getWidth();
            int firstViewHeight = confActivity.getVideoSceneMgr().getActiveScene().getHeight();
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mouse.getLayoutParams();
            lp.topMargin = firstViewHeight/2;
            lp.leftMargin = firstViewWidth/2;
            mouse.setLayoutParams(lp);
            // The visibility goes through the pip proxy manager instead of the view itself.
            ZmViewPipProxyMgr.getInstance().setVisibility(ZmViewPipProxyOwnerType.CONF_MAIN_UI, ZmViewPipProxyType.RCMouseView, View.VISIBLE);
        } else {
            // Hiding changes only visibility and leaves the margins from the last show.
            ZmViewPipProxyMgr.getInstance().setVisibility(ZmViewPipProxyOwnerType.CONF_MAIN_UI, ZmViewPipProxyType.RCMouseView, View.GONE);
        }
    }

    @Override
    public void disableToolbarAutoHide(Context context) {
        if (context instanceof ConfActivity) {
            ((ConfActivity)context).disableToolbarAutoHide();
        }
    }

    @Override
    public String getCurrentCameraId(boolean frontCamera) {
        return ZmCameraUtils.getCurrentCameraId(frontCamera);
    }

    /**
     * The default scene is entered before switching to the big share view; nothing happens unless
     * the manager is a ZmConfVideoSceneMgr.
     */
    @Override
    public void switchToDefaultSceneAndBigShareView(Context context) {
        if (!(context instanceof ConfActivity)) {
            return;
        }
        ZmAbsVideoSceneMgr videoSceneMgr = ((ConfActivity)context).getVideoSceneMgr();
        if (videoSceneMgr instanceof ZmConfVideoSceneMgr) {
            ZmConfVideoSceneMgr confVideoSceneMgr = (ZmConfVideoSceneMgr)videoSceneMgr;
            confVideoSceneMgr.switchToDefaultScene();
            confVideoSceneMgr.switchToBigShareView();
        }
    }

    /**
     * A no-op unless the share component's manager is a ZmConfVideoSceneMgr.
     */
    @Override
    public void switchToDefaultScene() {
        ZmAbsVideoSceneMgr videoSceneMgr = getAbsVideoSceneMgr();
        if (videoSceneMgr instanceof ZmConfVideoSceneMgr) {
            ((ZmConfVideoSceneMgr)videoSceneMgr).switchToDefaultScene();
        }
    }

    @Override
    public void setInRemoteControlMode(boolean isInRemoteControlMode) {
        ZmShareVideoScene shareVideoScene = getShareVideoScene();
        if (shareVideoScene != null) {
            shareVideoScene.setInRemoteControlMode(isInRemoteControlMode);
        }
    }

    @Override
    public void remoteControlCharInput(String input) {
        // Gets the share scene from ZMConfComponentMgr directly rather than through
        // getShareVideoScene; input is dropped when there is none.
        ZmShareVideoScene shareVideoScene = ZMConfComponentMgr.getInstance().getShareVideoScene();
        if (shareVideoScene == null) {
            return;
        }
        shareVideoScene.remoteControlCharInput(input);
    }

    @Override
    public void remoteControlKeyInput(int keyCode) {
        ZmShareVideoScene shareVideoScene = ZMConfComponentMgr.getInstance().getShareVideoScene();
        if (shareVideoScene == null) {
            return;
        }
        shareVideoScene.remoteControlKeyInput(keyCode);
    }

    @Override
    public void setToolBtnVisible(Context context, int visibility, boolean bIgnoreRC, ImageView imageView) {
        // The drawing button follows the requested visibility unless the content type is Camera,
        // or CameraPic on a device that is not a tablet. In those cases it is forced to GONE.
        ShareContentViewType type = FeatureUtils.getShareContentViewType();
        if (type != ShareContentViewType.Camera
                && (type != ShareContentViewType.CameraPic || ZmDeviceUtils.isTablet(context))) {
            ZmViewPipProxyMgr.getInstance().setVisibility(ZmViewPipProxyOwnerType.CONF_MAIN_UI, ZmViewPipProxyType.ToolbarDrawingBtn, visibility);
            // The remote control button is refreshed only when it is not ignored, the button is
            // being made visible and the context is a ConfActivity.
            if (!bIgnoreRC && visibility == View.VISIBLE && (context instanceof ConfActivity)) {
                ZmRemoteControlHelper.updateRemoteControlButton((ConfActivity)context, imageView);
            }
        } else {
            ZmViewPipProxyMgr.getInstance().setVisibility(ZmViewPipProxyOwnerType.CONF_MAIN_UI, ZmViewPipProxyType.ToolbarDrawingBtn, View.GONE);
        }
    }

    @Override
    public void onBeforeRemoteControlEnabled(boolean isInRemoteControlMode) {
        ZMConfComponentMgr.getInstance().onBeforeRemoteControlEnabled(isInRemoteControlMode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        ZmShareVideoScene sharVideoScene = getShareVideoScene();
        if (sharVideoScene != null) {
            // Enter and Del are forwarded with the codes 1 and 0; other keys are not forwarded.
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    sharVideoScene.remoteControlKeyInput(1);
                    break;
                case KeyEvent.KEYCODE_DEL:
                    sharVideoScene.remoteControlKeyInput(0);
                    break;
                default:
                    break;
            }

            // True whenever a share scene exists, including for keys that were not forwarded;
            // false only when there is no share scene.
            return true;
        }
        return false;
    }

    @Override
    public boolean isToolbarShowingForShareView(Context context) {
        if (context instanceof ConfActivity) {
            ConfActivity toolbarActivity = (ConfActivity)context;
            ConfToolbar cfgToolbar = toolbarActivity.findViewById(R.id.confToolbar);
            // True only when the confToolbar view is found and currently VISIBLE.
            if (cfgToolbar != null && cfgToolbar.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void showFlashLight(Context context, ImageButton imageButton, boolean isSelfShareSource, boolean show) {
        // The remote control button is refreshed only for the user's own share source in a
        // ConfActivity, while the flashlight visibility below is set in every case.
        if (context instanceof ConfActivity && isSelfShareSource) {
            ZmRemoteControlHelper.updateRemoteControlButton((ConfActivity)context, imageButton);
        }
        // 0 and 8 are the values of View.VISIBLE and View.GONE.
        ZmViewPipProxyMgr.getInstance().setVisibility(ZmViewPipProxyOwnerType.CONF_MAIN_UI, ZmViewPipProxyType.ImgBtnFlashLight, show ? 0 : 8);
    }
    @Override
    public <T extends View> T getShareView(@Nullable Context context) {
        if (!(context instanceof ConfActivity)) {
            return null;
        }
        return ((ConfActivity)context).findViewById(R.id.sharingView);
    }

    @Override
    public boolean isInBigShareMode() {
        // Without a scene manager this reports through ZmExceptionReporter and answers false.
        if (getAbsVideoSceneMgr() == null) {
            ZmExceptionReporter.report("Please note : Exception happens");
            return false;
        }
        ZmAbsVideoScene currentScene = getAbsVideoSceneMgr().getActiveScene();
        if (currentScene instanceof ZmShareVideoScene) {
            ZmShareVideoScene sharVideoScene = (ZmShareVideoScene)currentScene;
            return sharVideoScene.isInBigShareMode();
        }
        return false;
    }

    @Override
    public int getTopBarHeight(@Nullable Context context) {
        if (context instanceof ConfActivity) {
            return ((ConfActivity) context).getTopBarHeight();
        }
        return 0;
    }

    /**
     * Gives the same value as getToolbarHeight.
     */
    @Override
    public int getConfToolbarHeight(@Nullable Context context) {
        if (context instanceof ConfActivity) {
            return ((ConfActivity) context).getToolbarHeight();
        }
        return 0;
    }

    /**
     * Without a manager nothing is stopped and only a report is sent.
     */
    @Override
    public void stopAllScenes() {
        ZmAbsVideoSceneMgr videoSceneMgr = getAbsVideoSceneMgr();
        if (videoSceneMgr != null) {
            videoSceneMgr.stopAllScenes();
        } else {
            ZmExceptionReporter.report("Please note : Exception happens");
        }
    }

    /**
     * Incoming module messages are ignored.
     */
    @Override
    public <T> void onMessageReceived(ZmModuleMessage<T> proxyMsg) {

    }

    @Override
    public boolean handleMotionEvent(@Nullable Context context, MotionEvent event, float y) {
        if (context instanceof ConfActivity) {
            // y is an earlier touch position, so a positive move is a downward drag. Example: with
            // a threshold of 100, y of 200 and an event y of 350, the move is 150, so the toolbar
            // is shown and then scheduled to hide.
            float move = event.getY() - y;
            float screenHeight = ClickUtils.getSwipeThreshold(context);
            if (move > screenHeight) {
                ((ConfActivity)context).showToolbar(true, false);
                ((ConfActivity)context).hideToolbarDefaultDelayed();
            }else if (move < -screenHeight){
                ((ConfActivity)context).showToolbar(false, false);
            }
            // Any ConfActivity context consumes the event, even when neither threshold was
            // crossed.
            return true;
        }
        return false;
    }

    @Override
    public boolean isToolbarShowing(@Nullable Context context) {
        if (context instanceof ConfActivity) {
            return ((ConfActivity) context).isToolbarShowing();
        }
        return false;
    }

    @Override
    public int getToolbarHeightForPDFView(@Nullable Context context) {
        // Stays 0 unless the context is a ConfActivity whose toolbar is not GONE; an INVISIBLE
        // toolbar still counts its height.
        int height = 0;
        if (context instanceof ConfActivity) {
            ConfToolbar confToolbar = ((ConfActivity) context).findViewById(R.id.confToolbar);
            if (confToolbar.getVisibility() != View.GONE) {
                height = confToolbar.getHeight();
            }
        }
        return height;
    }

    @Override
    public void showZmOpenWhiteboardTipDialog(FragmentActivity activity) {
        if (!(activity instanceof ZMActivity)) {
            return;
        }
        // Only ZMActivity instances get the tip; the arguments 5 and false are passed as given.
        ZmWhiteboardTipHelper.showOpenWhiteboardTip((ZMActivity) activity, 5, false);
    }

    @Override
    public void showShareSheet() {
        ZMConfComponentMgr.getInstance().showShareSheet();
    }

    @Override
    public void showZmShareActionSheet(FragmentActivity activity) {
        ShareActionSheet.show(activity.getSupportFragmentManager());
    }

    @Override
    public void dismissShareActionSheet(FragmentActivity activity) {
        ShareActionSheet.dismiss(activity.getSupportFragmentManager());
    }

    @Override
    public void refreshBtnShareCamera(Context activity) {
        if (!(activity instanceof ConfActivity)) {
            return;
        }
        // The button is refreshed with the current share content type only when the view exists.
        ZmShareCameraBtn shareCameraBtn = (ZmShareCameraBtn)((ConfActivity)activity).findViewById(R.id.btnShareCamera);
        if (shareCameraBtn != null) {
            shareCameraBtn.refreshUI(FeatureUtils.getShareContentViewType());
        }
    }

    @Override
    public void startShareWebview(String path) {
        ZMConfComponentMgr.getInstance().startShareWebview(path);
    }

    @Override
    public void startShareScreen(Intent intent) {
        ZMConfComponentMgr.getInstance().startShareScreen(intent);
    }

}
