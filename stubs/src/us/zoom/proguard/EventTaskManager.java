// Stand-in for the meeting module's UI event plumbing (not available): runs event actions against
// its UI element on the main thread, after the current message.
package us.zoom.proguard;

import android.os.Handler;
import android.os.Looper;

import us.zoom.core.event.EventAction;
import us.zoom.core.event.IUIElement;

public class EventTaskManager {
    private final IUIElement element;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public EventTaskManager(IUIElement element) { this.element = element; }

    public void post(EventAction action) { handler.post(() -> action.run(element)); }

    public void post(String name, EventAction action) { post(action); }

    public void postEvent(String name, EventAction action) { post(action); }

    public void postEvent(String name, EventAction action, boolean keepOnlyLast) { post(action); }

    public void push(String name, EventAction action, boolean keepOnlyLast) { post(action); }

    public void pushLater(String name, EventAction action) { post(action); }
}
