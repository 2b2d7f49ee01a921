// Stand-in for the meeting engine (native, not available): ZmAbsVideoSceneMgr, with only the members the meeting UI calls.
package us.zoom.proguard;

public abstract class ZmAbsVideoSceneMgr {
    public ZmAbsVideoScene getActiveScene() { return null; }
    public void onShareSourceContentTypeChanged(int a0, long a1, int a2) { }
    public void onShareActiveUser(int a0, long a1) { }
    public void stopAllScenes() { }
    public VideoScene getCurrentScene() { return null; }
}
