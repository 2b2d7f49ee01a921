// Stand-in for the meeting engine (native, not available): ZmBaseApp, with only the members the meeting UI calls.
package us.zoom.proguard;

public class ZmBaseApp {
    public void initialize() { }
    public boolean isInitialized() { return false; }
    protected String getTag() { return null; }
}
