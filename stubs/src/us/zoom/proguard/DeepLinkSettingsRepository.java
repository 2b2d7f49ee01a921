// Stand-in for the meeting engine (native, not available): DeepLinkSettingsRepository, with only the members the meeting UI calls.
package us.zoom.proguard;

public class DeepLinkSettingsRepository {
    public boolean isSupportDeepLinkPreview() { return false; }
}
