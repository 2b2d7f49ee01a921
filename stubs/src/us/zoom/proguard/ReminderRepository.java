// Stand-in for the meeting engine's reminder store (native, not available): the reminders set on
// chat messages, kept in memory; none exist until something adds one. Each change is told to the
// listeners, as the engine tells the lists that show reminders.
package us.zoom.proguard;

import com.belrozo.videobox.ptapp.IMProtos;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReminderRepository {
    private final List<ReminderItem> reminders = new ArrayList<>();
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
    private boolean enabled = true;

    public synchronized List<ReminderItem> getReminders() { return new ArrayList<>(reminders); }

    public void addReminder(ReminderItem item) {
        synchronized (this) { reminders.add(item); }
        changed();
    }

    /** Moves the reminder on the message (session, svrTime) to go off at timeout (seconds); false when there is none. */
    public boolean setReminder(String session, long svrTime, long timeout) {
        synchronized (this) {
            ReminderItem item = find(session, svrTime);
            if (item == null) return false;
            reminders.set(reminders.indexOf(item), new ReminderItem(IMProtos.ReminderInfo.newBuilder()
                    .setSession(session).setSvrTime(svrTime).setTimeout(timeout).build(), item.messageItem));
        }
        changed();
        return true;
    }

    public void addListener(Runnable listener) { listeners.add(listener); }

    public void removeListener(Runnable listener) { listeners.remove(listener); }

    private void changed() {
        for (Runnable listener : listeners) listener.run();
    }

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
    public int finishReminder(String session, long svrTime) {
        synchronized (this) {
            ReminderItem item = find(session, svrTime);
            if (item == null) return 1;
            reminders.remove(item);
        }
        changed();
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
