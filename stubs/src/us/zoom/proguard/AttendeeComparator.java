// Stand-in for the meeting module's participant list (not available): orders attendee rows by name.
package us.zoom.proguard;

import java.util.Comparator;

public class AttendeeComparator implements Comparator<ListItem> {
    private final int sortType;

    public AttendeeComparator(int sortType) { this.sortType = sortType; }

    @Override
    public int compare(ListItem a, ListItem b) {
        String x = a.getName() == null ? "" : a.getName();
        String y = b.getName() == null ? "" : b.getName();
        return x.compareToIgnoreCase(y);
    }
}
