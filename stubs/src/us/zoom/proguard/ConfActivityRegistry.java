// Stand-in for the meeting engine (native, not available): ConfActivityRegistry, with only the members the meeting UI calls.
// It keeps the conference screens that are set up, and hands them the engine's UI commands through
// their view model's live data, or close them.
package us.zoom.proguard;

import java.util.ArrayList;
import java.util.List;

import com.belrozo.videobox.conference.model.message.ZmConfUICmdType;
import com.belrozo.videobox.conference.ui.ZmBaseConfActivity;

import us.zoom.uicommon.activity.ZMActivity;

public class ConfActivityRegistry {
    private static final List<ZMActivity> ACTIVITIES = new ArrayList<>();

    public static synchronized void register(ZMActivity activity) { if (!ACTIVITIES.contains(activity)) ACTIVITIES.add(activity); }
    public static synchronized void unregister(ZMActivity activity) { ACTIVITIES.remove(activity); }

    /** Closes every registered conference screen, with the screens it opened. */
    public static void finishAll() {
        List<ZMActivity> activities;
        synchronized (ConfActivityRegistry.class) { activities = new ArrayList<>(ACTIVITIES); }
        for (ZMActivity activity : activities) {
            if (activity instanceof ZmBaseConfActivity) ((ZmBaseConfActivity) activity).finish(true);
            else activity.finish();
        }
    }

    /** Sets value on the live data of UI command type of each registered conference screen. */
    @SuppressWarnings("unchecked")
    public static void postUICmd(ZmConfUICmdType type, Object value) {
        List<ZMActivity> activities;
        synchronized (ConfActivityRegistry.class) { activities = new ArrayList<>(ACTIVITIES); }
        for (ZMActivity activity : activities) {
            ConfViewModelProvider.getInstance().getMainViewModel(activity).getLiveDataHolder().getUICmdLiveData(type).setValue(value);
        }
    }
}
