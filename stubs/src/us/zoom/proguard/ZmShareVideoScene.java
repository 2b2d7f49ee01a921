// Stand-in for the meeting engine (native, not available): ZmShareVideoScene, with only the members the meeting UI calls.
package us.zoom.proguard;

public class ZmShareVideoScene extends VideoScene {
    public void onStartEdit() { }
    public Long getShareUnitRenderInfo() { return null; }
    public boolean isActive() { return false; }
    public boolean isInRemoteControlMode() { return false; }
    public void moveRemoteControlMouse(int a0, int a1) { }
    public void setInRemoteControlMode(boolean a0) { }
    public void remoteControlCharInput(String a0) { }
    public void remoteControlKeyInput(int a0) { }
    public boolean isInBigShareMode() { return false; }
    public void onThumbnailClicked() { }
}
