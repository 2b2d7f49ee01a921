// Stand-in for the meeting engine's chat entry point (native, not available): hands out the one
// messenger, file-integration and channel-meeting managers, and whether chat is set up; only the
// members the meeting UI calls.
package us.zoom.proguard;

import com.belrozo.videobox.ptapp.mm.CrawlerLinkPreview;
import com.belrozo.videobox.ptapp.mm.EmbeddedFileIntegrationMgr;
import com.belrozo.videobox.ptapp.mm.MMFileContentMgr;
import com.belrozo.videobox.ptapp.mm.MMPrivateStickerMgr;
import com.belrozo.videobox.ptapp.mm.ScheduleChannelMeetingMgr;
import com.belrozo.videobox.ptapp.mm.ZoomMessageTemplate;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;

/**
 * Hands out one shared messenger, one file-integration manager and one channel-meeting manager,
 * returns null for the sticker, link-preview, template and file-content managers, and returns a
 * fixed false for the feature checks.
 */
public class MessengerHelper {
    private static final ZoomMessenger MESSENGER = new ZoomMessenger(1);
    private static final EmbeddedFileIntegrationMgr FILE_INTEGRATION = new EmbeddedFileIntegrationMgr(1);
    private static final ScheduleChannelMeetingMgr CHANNEL_MEETINGS = new ScheduleChannelMeetingMgr(1);
    private static volatile boolean inited;

    public static ZoomMessenger getMessenger() { return MESSENGER; }
    public static boolean isInited() { return inited; }
    public static MMPrivateStickerMgr getPrivateStickerMgr() { return null; }
    public static CrawlerLinkPreview getCrawlerLinkPreview() { return null; }
    public static ZoomMessageTemplate getMessageTemplate() { return null; }
    public static EmbeddedFileIntegrationMgr getEmbeddedFileIntegrationMgr() { return FILE_INTEGRATION; }
    public static void setInited(boolean value) { inited = value; }
    public static void setWebSignedOn(boolean a0) { }
    public static ZoomMessenger getZoomMessenger() { return MESSENGER; }
    public static ScheduleChannelMeetingMgr getScheduleChannelMeetingMgr() { return CHANNEL_MEETINGS; }
    public static boolean isDirectCallEnabled() { return false; }
    public static MMFileContentMgr getFileContentMgr() { return null; }
    public static boolean isShareRestricted() { return false; }
}
