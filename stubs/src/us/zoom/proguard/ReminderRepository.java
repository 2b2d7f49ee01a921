// Stand-in for the meeting engine's reminder store (native, not available): the reminders set on
// chat messages, kept in memory; none exist until something adds one.
package us.zoom.proguard;

import com.belrozo.videobox.ptapp.IMProtos;

import java.util.ArrayList;
import java.util.List;

public class ReminderRepository {
    private final List<ReminderItem> reminders = new ArrayList<>();
    private boolean enabled = true;

    public synchronized List<ReminderItem> getReminders() { return new ArrayList<>(reminders); }

    public synchronized void addReminder(ReminderItem item) { reminders.add(item); }

    public void setReminderEnabledState(boolean enabled) { this.enabled = enabled; }

    public boolean getReminderEnabledState() { return enabled; }

    public synchronized int getReminderCount() { return reminders.size(); }

    public synchronized int getUnreadCount() {
        int unread = 0;
        for (ReminderItem item : reminders) if (item.messageItem != null && !item.messageItem.isRead) unread++;
        return unread;
    }

    public synchronized boolean hasReminder(String session, long svrTime) { return find(session, svrTime) != null; }

    /** Removes the reminder; 0 when it was done, 1 when there was none. */
    public synchronized int finishReminder(String session, long svrTime) {
        ReminderItem item = find(session, svrTime);
        if (item == null) return 1;
        reminders.remove(item);
        return 0;
    }

    /** 0 while the reminder is pending, null when there is none. */
    public synchronized Integer getReminderStatus(String session, long svrTime) {
        return find(session, svrTime) == null ? null : 0;
    }

    private ReminderItem find(String session, long svrTime) {
        for (ReminderItem item : reminders) {
            IMProtos.ReminderInfo info = item.reminderInfo;
            if (info != null && info.getSession().equals(session) && info.getSvrTime() == svrTime) return item;
        }
        return null;
    }
}
