/*
 * Decides which of four video effects are on for the current meeting, applies them to each
 * rendered image unit, and opens the effects screen with one tab per enabled effect. Each effect
 * has a tri-state flag that refreshEffectStates fills lazily from device support and meeting
 * settings. releaseConfResource puts these flags back to unknown when the meeting's resources are
 * released, so the next meeting recomputes them. The resumed effects fragment registers itself
 * here, so that toggling VB interception can redraw its list. The TensorFlow Lite native libraries
 * are loaded the first time the screen opens.
 */
package us.zoom.feature.videoeffects;

import android.content.Context;
import android.graphics.Bitmap;

import com.belrozo.nydus.camera.ZMCameraMgr;
import com.belrozo.videobox.conference.jni.ZmConfDefaultCallback;
import com.belrozo.videobox.conference.jni.confinst.IDefaultConfContext;

import java.util.ArrayList;

import us.zoom.core.helper.ZMLog;
import us.zoom.feature.videoeffects.avatar3d.Zm3DAvatarMgr;
import us.zoom.feature.videoeffects.videofilter.ZmVideoFilterMgr;
import us.zoom.feature.videoeffects.virtualbackground.ZmVirtualBackgroundMgr;
import us.zoom.proguard.ConfController;
import us.zoom.proguard.StringUtils;
import us.zoom.proguard.ConfOuterListeners;
import us.zoom.proguard.BitmapUtils;
import us.zoom.proguard.StudioEffectMgr;
import us.zoom.proguard.ConfResourceReleasable;
import us.zoom.proguard.ZmWebinarUtil;
import us.zoom.proguard.VideoEffectsFeatures;
import us.zoom.proguard.ZmBridge;
import us.zoom.proguard.VideoEffectsRestrictions;
import us.zoom.uicommon.activity.ZMActivity;

/**
 * Manages the video effects (virtual background, filters, studio effects and 3D avatars)
 * and opens {@link VideoEffectsActivity} with the tabs that are available.
 */
public class VideoEffectsMgr implements ConfResourceReleasable {

    private static final String TAG = "ZmVideoEffectsMgr";

    /**
     * 1280 * 960 = 1,228,800, passed to the bitmap decoder in decodeImage.
     */
    public static final int MAX_IMAGE_PIXELS = 1280 * 960;

    // Effect state and configurations
    private int virtualBkgndState = -1; // -1: initial; 0: disabled; 1: enabled
    /**
     * Like virtualBkgndState, each state stays -1 until refreshEffectStates finds a meeting
     * context and bridge; while a state is -1, its enabled check returns false.
     */
    private int filterState = -1; // -1: initial; 0: disabled; 1: enabled
    private int studioEffectState = -1; // -1: initial; 0: disabled; 1: enabled
    private int avatarState = -1; // -1: initial; 0: disabled; 1: enabled
    /**
     * Set only after both libraries load, and not cleared by releaseConfResource, so later
     * meetings in the same process skip the loading.
     */
    private boolean nativeLibsLoaded = false;
    /**
     * Toggled through setInterceptVB from the bottom view's buttons, and cleared by resetFragment
     * and releaseConfResource.
     */
    private boolean interceptVB = false;

    private BaseVideoEffectsFragment fragment;

    private static VideoEffectsMgr INSTANCE = new VideoEffectsMgr();

    public static VideoEffectsMgr getInstance() {
        return INSTANCE;
    }

    /**
     * Runs once, because the constructor is private and the only instance is the static one.
     */
    private VideoEffectsMgr() {
        // Release the resource when conf is destroyed
        ConfController.getInstance().addConfResourceListener(this);
        // Register bridge interface to receive native callback
        ZmConfDefaultCallback.getInstance().registerOuterListener(ConfOuterListeners.get(1));
    }

    private boolean isAvatarEnabled() {
        return this.avatarState == 1;
    }

    private boolean isStudioEffectEnabled() {
        return this.studioEffectState == 1;
    }

    /**
     * The restriction check is read on every call rather than stored, so a restriction turns
     * filters and backgrounds off without resetting their state.
     */
    private boolean isFilterEnabled() {
        return this.filterState == 1 && !VideoEffectsRestrictions.getInstance().isRestricted();
    }

    private boolean isVirtualBkgndEnabled() {
        return this.virtualBkgndState == 1 && !VideoEffectsRestrictions.getInstance().isRestricted();
    }

    /**
     * System.loadLibrary throws if a library cannot be loaded; the flag then stays false and a
     * later call tries again.
     */
    private void loadNativeLibs() {
        if (!nativeLibsLoaded) {
            System.loadLibrary("tensorflowlite_gpu_jni");
            System.loadLibrary("tensorflowlite_jni");
            nativeLibsLoaded = true;
        }
    }

    /**
     * Returns early, leaving any -1 state unchanged, if there is no meeting context or bridge yet.
     * Each -1 state is set once: to 1 when the device supports the feature and the meeting enables
     * it, otherwise to 0. States already 0 or 1 are not read again until releaseConfResource
     * resets them.
     */
    private void refreshEffectStates() {
        IDefaultConfContext confCxt = ConfController.getInstance().getConfContext();
        if (confCxt == null) {
            return;
        }

        if (ZmBridge.getInstance() == null) {
            return;
        }

        if (this.virtualBkgndState == -1) {
            this.virtualBkgndState = VideoEffectsFeatures.isVirtualBkgndSupported() && confCxt.isVideoVirtualBkgndEnabled() ? 1 : 0;
        }
        if (this.filterState == -1) {
            this.filterState = VideoEffectsFeatures.isVideoFilterSupported() && confCxt.isVideoFilterEnabled() ? 1 : 0;
        }
        if (this.studioEffectState == -1) {
            this.studioEffectState = VideoEffectsFeatures.isStudioEffectSupported() && confCxt.isVideoStudioEffectEnabled() ? 1 : 0;
        }
        if (this.avatarState == -1) {
            this.avatarState = VideoEffectsFeatures.is3DAvatarSupported() && confCxt.isVideo3DAvatarEnabled() ? 1 : 0;
        }
    }

    /**
     * The avatar is handled first because its result decides the rest. If an avatar was applied,
     * the background uses the avatar's default VB name, and filters and studio effects are skipped
     * for this image.
     */
    public void applyEffectsOnRender(long unitImageID) {
        ZMLog.d(TAG, "checkApplyVEOnRender() called with: renderInfo = [" + unitImageID + "]");
        refreshEffectStates();
        // add 3D avatar if enabled
        boolean bAvatarApplied = false;
        if (this.isAvatarEnabled()) {
            ZMLog.d(TAG, "checkApplyVEOnRender(), before apply avatar.");
            bAvatarApplied = Zm3DAvatarMgr.getInstance().applyAvatarOnRender(unitImageID);
        }

        // Cases: VB on with an avatar applied uses applyVBOnRenderWithDefault with the avatar's
        // default name; VB on without an avatar uses the user's VB; VB off with an avatar applied
        // sets only that default VB; VB off with the avatar enabled but none applied turns VB off;
        // VB and avatar both off leave the background untouched.
        if (this.isVirtualBkgndEnabled()) {
            ZMLog.d(TAG, "checkApplyVEOnRender(), before apply VB.");
            // try to apply custom vb(other vb) at the same time
            if (bAvatarApplied) {
                ZMLog.d(TAG, "checkApplyVEOnRender(), apply VB with default one because of avatar");
                String strDefaultVbName = Zm3DAvatarMgr.getInstance().getDefaultVBName();
                ZmVirtualBackgroundMgr.getInstance().applyVBOnRenderWithDefault(unitImageID, strDefaultVbName);
            } else {
                ZMLog.d(TAG, "checkApplyVEOnRender(), apply VB normally");
                ZmVirtualBackgroundMgr.getInstance().applyVBOnRender(unitImageID);
            }
        } else if (this.isAvatarEnabled()) {
            // custom vb is disabled
            if (bAvatarApplied) {
                ZMLog.d(TAG, "checkApplyVEOnRender(), custom VB is disabled, add the default VB from Avatars");
                String strDefaultVbName = Zm3DAvatarMgr.getInstance().getDefaultVBName();
                ZmVirtualBackgroundMgr.getInstance().applySpecificVBOnRender(unitImageID, strDefaultVbName);
            } else {
                ZMLog.d(TAG, "checkApplyVEOnRender() custom VB is disabled and doesn't selet a avatar, so set VB to none");
                ZmVirtualBackgroundMgr.getInstance().disableVBOnRender(unitImageID);
            }
        }
        // Example: with avatar, filter and studio effect all enabled and an avatar applied,
        // neither the filter nor the studio effect runs.
        if (this.isFilterEnabled() && !bAvatarApplied) {
            ZMLog.d(TAG, "checkApplyVEOnRender(), before apply filter");
            ZmVideoFilterMgr.getInstance().applyFilterOnRender(unitImageID);
        }

        if (this.isStudioEffectEnabled() && !bAvatarApplied) {
            ZMLog.d(TAG, "checkApplyVEOnRender(), before apply studio effect");
            StudioEffectMgr.getInstance().applyOnRender();
        }
    }

    /**
     * Does nothing unless the context is a ZMActivity and at least one effect is available. Tabs
     * are added in the fixed order Backgrounds, Filters, Effects, Avatars, each after its
     * manager's init. Example: with only VB and avatar enabled, the tabs are Backgrounds and
     * Avatars.
     */
    public void startVideoEffects(Context context) {
        if (!(context instanceof ZMActivity)) {
            return;
        }

        if (!isAvailable()) {
            return;
        }
        resetFragment();

        ArrayList<VideoEffectsActivity.Tab> tabs = new ArrayList<>();
        if (isVirtualBkgndEnabled()) {
            ZmVirtualBackgroundMgr.getInstance().init();
            tabs.add(VideoEffectsActivity.Tab.Backgrounds);
        }
        if (isFilterEnabled()) {
            ZmVideoFilterMgr.getInstance().init();
            tabs.add(VideoEffectsActivity.Tab.Filters);
        }
        if (isStudioEffectEnabled()) {
            StudioEffectMgr.getInstance().init();
            tabs.add(VideoEffectsActivity.Tab.Effects);
        }
        if (isAvatarEnabled()) {
            Zm3DAvatarMgr.getInstance().init();
            tabs.add(VideoEffectsActivity.Tab.Avatars);
        }

        // Load native libs when the effect is available
        loadNativeLibs();

        VideoEffectsActivity.show(context, tabs);
    }

    public void setFragment(BaseVideoEffectsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Only a resumed fragment is redrawn here; a paused one picks up the new value through its own
     * redraw in onResume.
     */
    public void setInterceptVB(boolean interceptVB) {
        this.interceptVB = interceptVB;

        if (fragment != null && fragment.isResumed()) {
            fragment.refreshAdapter();
        }
    }

    /**
     * Writes width and height into wh, which must have exactly two entries, and returns the pixels
     * as packed color ints, row by row. The result is an empty array for a null or empty path, a
     * wrong wh length, a failed decode or a failed allocation. Example: a 1280 by 960 bitmap fills
     * wh with 1280 and 960 and returns 1,228,800 ints.
     */
    public int[] decodeImage(String path, int[] wh) {
        if (StringUtils.isEmptyOrNull(path)) {
            return new int[0];
        }

        if (wh.length != 2) {
            return new int[0];
        }
        ZMLog.i(TAG, "decodeImage, before decode image");
        Bitmap bitmap = BitmapUtils.decodeFile(path, MAX_IMAGE_PIXELS, false, false);
        ZMLog.i(TAG, "decodeImage, after decode image");
        if (bitmap == null) {
            return new int[0];
        }

        wh[0] = bitmap.getWidth();
        wh[1] = bitmap.getHeight();

        int[] pixels = null;
        try {
            // If the array cannot be allocated, the bitmap is recycled before returning empty,
            // while wh still holds the sizes.
            pixels = new int[wh[0] * wh[1]];
        } catch (OutOfMemoryError e) {
            bitmap.recycle();
            return new int[0];
        }
        bitmap.getPixels(pixels, 0, wh[0], 0, 0, wh[0], wh[1]);

        bitmap.recycle();
        return pixels;
    }

    /**
     * No camera, or being in a webinar, rules everything out before any state is computed.
     */
    public boolean isAvailable() {
        if (ZMCameraMgr.getNumberOfCameras() <= 0) {
            return false;
        }

        if (ZmWebinarUtil.isInWebinar()) {
            return false;
        }

        refreshEffectStates();
        return isVirtualBkgndEnabled() || isFilterEnabled() || isStudioEffectEnabled() || isAvatarEnabled();
    }

    public void resetFragment() {
        this.fragment = null;
        this.interceptVB = false;

        ZmVirtualBackgroundMgr.getInstance().interceptVB(false);
    }

    public boolean isInterceptVB() {
        return interceptVB;
    }

    /**
     * Refreshes the states, then asks only the enabled effect managers to reload, in the same
     * order as the tabs.
     */
    public void reloadData2() {
        refreshEffectStates();

        // tell virtual background manager to reload
        if (isVirtualBkgndEnabled()) {
            ZmVirtualBackgroundMgr.getInstance().reloadData();
        }

        // tell filter manager to reload
        if (isFilterEnabled()) {
            ZmVideoFilterMgr.getInstance().reloadData();
        }

        // tell studio effect to reload
        if (isStudioEffectEnabled()) {
            StudioEffectMgr.getInstance().reloadData();
        }

        if (isAvatarEnabled()) {
            Zm3DAvatarMgr.getInstance().reloadData();
        }
    }

    /**
     * The fragment link and the loaded-libraries flag are kept.
     */
    @Override
    public void releaseConfResource() {
        this.virtualBkgndState = -1;
        this.filterState = -1;
        this.studioEffectState = -1;
        this.avatarState = -1;
        this.interceptVB = false;
    }
}
