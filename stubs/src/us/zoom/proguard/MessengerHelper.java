// Stand-in for the meeting engine (native, not available): MessengerHelper, with only the members the meeting UI calls.
package us.zoom.proguard;

import com.belrozo.videobox.ptapp.mm.CrawlerLinkPreview;
import com.belrozo.videobox.ptapp.mm.EmbeddedFileIntegrationMgr;
import com.belrozo.videobox.ptapp.mm.MMFileContentMgr;
import com.belrozo.videobox.ptapp.mm.MMPrivateStickerMgr;
import com.belrozo.videobox.ptapp.mm.ScheduleChannelMeetingMgr;
import com.belrozo.videobox.ptapp.mm.ZoomMessageTemplate;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;

public class MessengerHelper {
    public static ZoomMessenger getMessenger() { return null; }
    public static boolean isInited() { return false; }
    public static MMPrivateStickerMgr getPrivateStickerMgr() { return null; }
    public static CrawlerLinkPreview getCrawlerLinkPreview() { return null; }
    public static ZoomMessageTemplate getMessageTemplate() { return null; }
    public static EmbeddedFileIntegrationMgr getEmbeddedFileIntegrationMgr() { return null; }
    public static void setInited(boolean a0) { }
    public static void setWebSignedOn(boolean a0) { }
    public static ZoomMessenger getZoomMessenger() { return null; }
    public static ScheduleChannelMeetingMgr getScheduleChannelMeetingMgr() { return null; }
    public static boolean isDirectCallEnabled() { return false; }
    public static MMFileContentMgr getFileContentMgr() { return null; }
    public static boolean isShareRestricted() { return false; }
}
