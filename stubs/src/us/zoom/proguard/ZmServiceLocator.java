// Stand-in for the meeting module's service registry (not available): hands out the module
// service registered for an interface; the meeting module's own services are registered on first use.
package us.zoom.proguard;

import com.belrozo.videobox.chat.ZmChatServiceImpl;
import com.belrozo.videobox.conference.service.ZmMeetingServiceForOldImpl;

import java.util.HashMap;
import java.util.Map;

import us.zoom.feature.videoeffects.ZmVideoEffectsServiceImpl;
import us.zoom.module.api.IMainService;
import us.zoom.module.api.chat.IChatService;
import us.zoom.module.api.meeting.IZmMeetingService;
import us.zoom.module.api.meeting.IZmMeetingServiceForOld;
import us.zoom.module.api.videoeffects.IZmVideoEffectsService;

/**
 * Keeps one service per interface in a map that the constructor fills. register replaces any
 * earlier entry, and getService returns null for a type that was never registered.
 */
public class ZmServiceLocator {
    private static final ZmServiceLocator INSTANCE = new ZmServiceLocator();
    private final Map<Class<?>, Object> services = new HashMap<>();

    private ZmServiceLocator() {
        register(IZmMeetingService.class, new IZmMeetingService());
        register(IChatService.class, new ZmChatServiceImpl());
        register(IZmMeetingServiceForOld.class, new ZmMeetingServiceForOldImpl());
        register(IZmVideoEffectsService.class, new ZmVideoEffectsServiceImpl());
        register(IMainService.class, new IMainService());
    }

    public static ZmServiceLocator getInstance() { return INSTANCE; }

    public synchronized <T> void register(Class<T> type, T service) { services.put(type, service); }

    public synchronized <T> T getService(Class<T> type) { return type.cast(services.get(type)); }
}
