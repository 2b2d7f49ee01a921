// Stand-in for the meeting module's UI event plumbing (not available): a piece of work, optionally
// named, to run against a UI element once it can take it.
package us.zoom.core.event;

public abstract class EventAction {
    private final String name;

    public EventAction() { this(null); }

    public EventAction(String name) { this.name = name; }

    public String getName() { return name; }

    public abstract void run(IUIElement element);
}
