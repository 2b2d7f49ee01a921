// Stand-in for the meeting engine (native, not available): ZmMainBoardInterface, with only the members the meeting UI calls.
package us.zoom.proguard;

public class ZmMainBoardInterface {
    public boolean isMainBoardInitialized() { return false; }
}
