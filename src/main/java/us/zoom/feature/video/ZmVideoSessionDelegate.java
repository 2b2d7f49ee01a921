/*
 * Connects a video session's rendering operations to native code. The overridden protected methods
 * supply the base class's renderer and picture operations. Each public method takes a
 * ZmVideoSessionInfo, reads its conference instance type and render info, passes them with its own
 * arguments to a private native method, and returns that result. createRendererInfoImpl returns a
 * long of the same type that the other renderer calls receive as renderInfo, which ties the calls
 * for one renderer together. A null session info raises NullPointerException before any native
 * call is made.
 */
package us.zoom.feature.video;

import us.zoom.proguard.ZmVideoSessionBase;
import us.zoom.proguard.ZmVideoSessionInfo;

public class ZmVideoSessionDelegate extends ZmVideoSessionBase {

    private static final String TAG = "ZmVideoSessionDelegate";

    /**
     * Returns a long that the other Impl methods accept back as renderInfo; the rectangle, unit
     * pixel, alignment and libYuvMode values are passed through unchanged.
     */
    @Override
    protected native long createRendererInfoImpl(int confInstType, boolean isMobile, boolean bUseGLView, int left, int top, int width, int height, int unitPixel, int alignX, int AlignY, int libYuvMode);

    @Override
    protected native boolean destroyRendererInfoImpl(int confInstType, long renderInfo);

    @Override
    protected native boolean setAspectModeImpl(int confInstType, long renderInfo, int aspectMode);

    @Override
    protected native boolean updateRendererInfoImpl(int confInstType, long renderInfo, int left, int top, int width, int height, int unitPixel, int libYuvFormat);

    @Override
    protected native boolean removePicImpl(int confInstType, long renderInfo, int picHandle, int unitPixel);

    /**
     * Returns a long, while removePicImpl and insertUnderImpl take an int picHandle; the pixel
     * array travels with its own pixel width and height, separate from the placement rectangle.
     */
    @Override
    protected native long addPicImpl(int confInstType, long renderInfo, int picResID, int[] pixels, int pixelWidth, int pixelHeight, int left, int top, int width, int height, int alignX, int alignY, int unitPixel, boolean bMainVideo);

    @Override
    protected native boolean movePicImpl(int confInstType, long renderInfo, int picID, int left, int top, int width, int height);

    @Override
    protected native boolean insertUnderImpl(int confInstType, long renderInfo, int picHandle);

    @Override
    protected native boolean prepareRendererImpl(int confInstType, long renderInfo);

    @Override
    protected native boolean destroyRendererImpl(int confInstType, long renderInfo);

    @Override
    protected native void setRendererBackgroudColorImpl(int confInstType, long renderInfo, int color);

    @Override
    protected native void clearRendererImpl(int confInstType, long renderInfo);

    @Override
    protected native void glViewSizeChangedImpl(int confInstType, long renderInfo, int width, int height);

    @Override
    protected native boolean bringToTopImpl(int confInstType, long renderInfo);

    /**
     * Takes only the conference instance type and no render info, so its result does not depend on
     * any renderer.
     */
    private native long getActiveUserIDImpl(int confInstType);

    private native boolean stopPreviewDeviceImpl(int confInstType, long renderInfo);

    private native boolean startPreviewDeviceImpl(int confInstType, long renderInfo, String deviceInfoJson);

    private native boolean stopShareDeviceImpl(int confInstType, long renderInfo);

    private native boolean showActiveVideoImpl(int confInstType, long renderInfo, long userID, int videoIndex);

    /**
     * isShowPureAudioNode is set only by showAttendeeVideo, which always passes false.
     */
    private native boolean showAttendeeVideoImpl(int confInstType, long renderInfo, long userID, int videoIndex, boolean isShowPureAudioNode);

    /**
     * Both callers, stopSubscribe and stopShowVideo, pass clearBg as false, so the two paths make
     * identical native calls.
     */
    private native boolean stopShowVideoImpl(int confInstType, long renderInfo, boolean clearBg);

    private native boolean startShareDeviceImpl(int confInstType, long renderInfo, String deviceID);

    private native boolean rotateDeviceImpl(int confInstType, long renderInfo, int rotation);

    private native int getVideoTypeByIDImpl(int confInstType, long id);

    @Override
    public boolean stopSubscribe(ZmVideoSessionInfo videoSessionInfo) {
        // Same native call, with the same arguments, as stopShowVideo.
        return stopShowVideoImpl(videoSessionInfo.getConfInstType(), videoSessionInfo.getRenderInfo(), false);
    }

    public long getActiveUserID(ZmVideoSessionInfo videoSessionInfo) {
        return getActiveUserIDImpl(videoSessionInfo.getConfInstType());
    }

    public boolean stopPreviewDevice(ZmVideoSessionInfo videoSessionInfo) {
        return stopPreviewDeviceImpl(videoSessionInfo.getConfInstType(), videoSessionInfo.getRenderInfo());
    }

    /**
     * deviceID is passed unchanged into the native deviceInfoJson argument; no conversion happens
     * here.
     */
    public boolean startPreviewDevice(ZmVideoSessionInfo videoSessionInfo, String deviceID) {
        return startPreviewDeviceImpl(videoSessionInfo.getConfInstType(), videoSessionInfo.getRenderInfo(), deviceID);
    }

    public boolean stopShareDevice(ZmVideoSessionInfo videoSessionInfo) {
        return stopShareDeviceImpl(videoSessionInfo.getConfInstType(), videoSessionInfo.getRenderInfo());
    }

    public boolean showActiveVideo(ZmVideoSessionInfo videoSessionInfo, long userID, int videoIndex) {
        return showActiveVideoImpl(videoSessionInfo.getConfInstType(), videoSessionInfo.getRenderInfo(), userID, videoIndex);
    }

    public boolean showAttendeeVideo(ZmVideoSessionInfo videoSessionInfo, long userID, int pipIndex) {
        // pipIndex fills the native videoIndex position, and the pure-audio flag is fixed to
        // false.
        return showAttendeeVideoImpl(videoSessionInfo.getConfInstType(), videoSessionInfo.getRenderInfo(), userID, pipIndex, false);
    }

    public boolean stopShowVideo(ZmVideoSessionInfo videoSessionInfo) {
        return stopShowVideoImpl(videoSessionInfo.getConfInstType(), videoSessionInfo.getRenderInfo(), false);
    }

    public boolean startShareDevice(ZmVideoSessionInfo videoSessionInfo, String deviceID) {
        return startShareDeviceImpl(videoSessionInfo.getConfInstType(), videoSessionInfo.getRenderInfo(), deviceID);
    }

    public void rotateDevice(ZmVideoSessionInfo videoSessionInfo, int rotation) {
        // The boolean from the native call is discarded, so callers cannot tell whether the
        // rotation succeeded.
        rotateDeviceImpl(videoSessionInfo.getConfInstType(), videoSessionInfo.getRenderInfo(), rotation);
    }

    public int getVideoTypeByID(ZmVideoSessionInfo videoSessionInfo, long userID) {
        // Uses only the conference instance type from the session info; its render info is not
        // read.
        return getVideoTypeByIDImpl(videoSessionInfo.getConfInstType(), userID);
    }
}
