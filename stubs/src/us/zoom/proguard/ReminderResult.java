// Stand-in for the meeting module's reminder list result (not available): the reminders a filter
// selects and the count of reminders whose messages are gone.
package us.zoom.proguard;

import java.util.ArrayList;
import java.util.List;

public class ReminderResult {
    private final List<ReminderItem> items;
    private final int badgeCount;

    public ReminderResult(List<ReminderItem> items, int badgeCount) {
        this.items = items == null ? new ArrayList<>() : items;
        this.badgeCount = badgeCount;
    }

    public boolean hasData() { return !items.isEmpty(); }
    public List<ReminderItem> data() { return items; }
    public int badgeCount() { return badgeCount; }
}
