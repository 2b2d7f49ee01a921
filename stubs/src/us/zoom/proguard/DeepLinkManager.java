// Stand-in for the meeting engine (native, not available): DeepLinkManager, with only the members the meeting UI calls.
package us.zoom.proguard;

public class DeepLinkManager {
    private static final DeepLinkManager INSTANCE = new DeepLinkManager();
    public static DeepLinkManager getInstance() { return INSTANCE; }
}
