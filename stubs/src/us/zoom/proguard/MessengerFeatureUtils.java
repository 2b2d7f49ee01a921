// Stand-in for the meeting engine (native, not available): MessengerFeatureUtils, with only the members the meeting UI calls.
package us.zoom.proguard;

public class MessengerFeatureUtils {
    public static boolean isDeepLinkEnabled() { return false; }
}
