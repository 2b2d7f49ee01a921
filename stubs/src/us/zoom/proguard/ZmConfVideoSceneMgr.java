// Stand-in for the meeting engine (native, not available): ZmConfVideoSceneMgr, with only the members the meeting UI calls.
package us.zoom.proguard;

public class ZmConfVideoSceneMgr extends ZmAbsVideoSceneMgr {
    public ZmAbsVideoScene getActiveScene() { return null; }
    public void switchToDefaultScene() { }
    public void switchToBigShareView() { }
}
