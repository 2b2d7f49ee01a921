// Stand-in for the meeting module's immersive view (not available): what the conference screen asks
// of its immersive-view UI.
package us.zoom.proguard;

public interface ImmersiveUI {
    void applyImmersiveView(boolean checkShowTip);
    void checkShowDownloadBar();
    void checkShowImmersiveTip(int resId);
    void destroyDownloadBar();
    void destroyImmersiveView(boolean checkShowTip);
    void lockImmersiveGalleryView(boolean lock);
}
