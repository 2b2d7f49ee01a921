// Stand-in for the meeting engine (native, not available): BaseNativeApp, with only the members the meeting UI calls.
package us.zoom.proguard;

public class BaseNativeApp {
    protected String getTag() { return null; }
    public boolean isInitialized() { return false; }
}
