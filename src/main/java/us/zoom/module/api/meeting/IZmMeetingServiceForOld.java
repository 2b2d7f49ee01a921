/*
 * Module service contract through which callers drive a meeting's share and toolbar UI. It fetches
 * share, remote-control and audio-sharing views, switches scenes, starts and stops sharing, relays
 * remote-control text and key input, and reads toolbar and top bar heights. Most view and toolbar
 * methods take a Context to find the UI they act on. The view getters are generic, so the caller's
 * assignment picks the returned type, and a mismatch fails with ClassCastException at the call
 * site.
 */
package us.zoom.module.api.meeting;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import us.zoom.proguard.IModuleService;

public interface IZmMeetingServiceForOld extends IModuleService {

    /**
     * Returns a boxed Long, so the result can be null, and unboxing it without a check can throw
     * NullPointerException.
     */
    Long getShareUnitRenderInfo();

    <T extends View> T getPresentRoomLayer(@Nullable Context context);

    void switchToDefaultSceneAndBigShareView(@NonNull Context context);

    boolean isToolbarShowingForShareView(@NonNull Context context);

    <T extends View> T getShareView(@Nullable Context context);

    int getToolbarHeightForPDFView(@NonNull Context context);

    void onConfShareComponentActivityDestroy();

    String getCurrentCameraId(boolean firstCam);

    <T extends View> T getPanelAudioSharing(@Nullable Context context);

    /**
     * cmdType is typed as Object, so the compiler does not check what kind of command is passed.
     */
    boolean refreshAudioSharing(Object cmdType, boolean fromSidePanel);

    void onShareSourceContentTypeChanged(int environment, long connectHandler, int contentType);

    boolean isInShareVideoScene();

    void setToolBtnVisible(@NonNull Context context, int visibility, boolean bIgnoreRC, @Nullable ImageView imageView);

    /**
     * y, the height at which the gesture began, is passed along with the event. It is not part of the MotionEvent.
     */
    boolean handleMotionEvent(@NonNull Context context, MotionEvent event, float y);

    void onBeforeRemoteControlEnabled(boolean enabled);

    void sinkInMuteVideo(boolean isInMuteVideo);

    /**
     * Remote-control input arrives in two forms: text through this method and single key codes
     * through remoteControlKeyInput.
     */
    void remoteControlCharInput(String input);

    void remoteControlKeyInput(int keyCode);

    void setInRemoteControlMode(boolean enabled);

    boolean isInRemoteControlMode();

    /**
     * This and sinkShareUserSendingStatus both identify the sharer by an int user and a long node
     * id.
     */
    void onShareActiveUser(int user, long nodeid);

    void onStartEdit();

    void hideToolbarDefaultDelayed(@NonNull Context context);

    void disableToolbarAutoHide(@NonNull Context context);

    void onShareEdit(boolean isShareEdit);

    void shareByPathExtension(@NonNull String path, boolean closeShareView);

    /**
     * Both remote-control mouse methods take a FragmentActivity, not a plain Context.
     */
    void showRCMouse(@NonNull FragmentActivity activity, boolean forceDisplay);

    void moveRCMouse(@NonNull FragmentActivity activity);

    void doServiceAction();

    void sinkShareUserSendingStatus(int user, long nodeid);

    void showZmOpenWhiteboardTipDialog(@NonNull FragmentActivity activity);

    int getConfToolbarHeight(@NonNull Context context);

    void stopShare();

    /**
     * Has the same shape as Android's onKeyDown(int, KeyEvent) callback and returns a boolean
     * result.
     */
    boolean onKeyDown(int keyCode, KeyEvent event);


    void dismissShareActionSheet(@NonNull FragmentActivity activity);

    void stopAllScenes();

    void refreshBtnShareCamera(@NonNull Context context);

    void showShareSheet();

    void switchToDefaultScene();

    void startShareScreen(@NonNull Intent intent);

    void returnToConf(@NonNull Context context);

    void startShareWebview(String url);

    void switchToolbar(@NonNull Context context);

    boolean isToolbarShowing(@NonNull Context context);

    <T extends View> T getRCMouseView(@Nullable Context context);

    void showZmShareActionSheet(@NonNull FragmentActivity activity);


    int getTopBarHeight(@NonNull Context context);

    int getToolbarHeight(@NonNull Context context);

    <T extends View> T getRCFloatView(@Nullable Context context);

    /**
     * Returns a boxed Boolean, so the result can be null and unboxing it unchecked can throw
     * NullPointerException.
     */
    Boolean isInNormalVideoScene();

    <T extends View> T getAudioShareInfo(@Nullable Context context);

    void showFlashLight(@NonNull Context context, @Nullable ImageButton fltBtn, boolean on, boolean supportTouchFocus);

    boolean isInBigShareMode();

}
