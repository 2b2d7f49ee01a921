// Stand-in for the meeting engine (native, not available): ListenerList, with only the members the meeting UI calls.
package us.zoom.core.data;

import us.zoom.core.interfaces.IListener;

public class ListenerList {
    public IListener[] getAll() { return null; }
    public void add(IListener a0) { }
    public void remove(IListener a0) { }
}
