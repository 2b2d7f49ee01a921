// Stand-in for the meeting module's base activity (not available): an AppCompatActivity that knows
// whether it is in front, hands the module the app's context and runs posted event actions; the
// module's live activities are known.
package us.zoom.uicommon.activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import us.zoom.core.event.IUIElement;
import us.zoom.libtools.ZmBaseApplication;
import us.zoom.proguard.EventTaskManager;

public class ZMActivity extends AppCompatActivity implements IUIElement {
    private static WeakReference<Activity> frontActivity = new WeakReference<>(null);
    private static final List<WeakReference<ZMActivity>> LIVE = new ArrayList<>();
    private final EventTaskManager eventTaskManager = new EventTaskManager(this);
    private boolean active;

    /** The activity of the meeting module that was resumed last and is still in front. */
    public static Activity getFrontActivity() { return frontActivity.get(); }

    /** The meeting module's activities that are created and not yet destroyed, oldest first. */
    public static synchronized List<ZMActivity> getLiveActivities() {
        List<ZMActivity> live = new ArrayList<>();
        for (WeakReference<ZMActivity> ref : LIVE) if (ref.get() != null) live.add(ref.get());
        return live;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ZmBaseApplication.setAppContext(this);
        synchronized (ZMActivity.class) { LIVE.add(new WeakReference<>(this)); }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        frontActivity = new WeakReference<>(this);
    }

    @Override
    protected void onPause() {
        active = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (frontActivity.get() == this) frontActivity = new WeakReference<>(null);
        synchronized (ZMActivity.class) { LIVE.removeIf(ref -> ref.get() == null || ref.get() == this); }
        super.onDestroy();
    }

    public boolean isActive() { return active; }

    public EventTaskManager getNonNullEventTaskManagerOrThrowException() { return eventTaskManager; }
}
