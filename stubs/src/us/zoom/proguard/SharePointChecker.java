// Stand-in for the meeting engine's outside-storage check (native, not available): a channel is a
// SharePoint channel when its files live in the outside storage.
package us.zoom.proguard;

public class SharePointChecker {
    public SharePointChecker() {}
    public boolean isSharePoint(String channelId) { return MessengerHelper.getEmbeddedFileIntegrationMgr().isConnected(channelId); }
}
