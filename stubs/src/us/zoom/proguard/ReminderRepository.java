// Stand-in for the meeting engine's reminder store (native, not available): the reminders set on
// chat messages, kept in memory; none exist until something adds one. Each change is told to the
// listeners, as the engine tells the lists that show reminders, and a reminder set on a message
// falls due at its time on the main thread, told to the due listeners.
package us.zoom.proguard;

import android.os.Handler;
import android.os.Looper;

import androidx.core.util.Consumer;

import com.belrozo.videobox.ptapp.IMProtos;
import com.belrozo.videobox.ptapp.mm.ZoomChatSession;
import com.belrozo.videobox.ptapp.mm.ZoomMessage;
import com.belrozo.videobox.view.mm.MMMessageItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReminderRepository {
    private final List<ReminderItem> reminders = new ArrayList<>();
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
    private final List<Consumer<ReminderItem>> dueListeners = new CopyOnWriteArrayList<>();
    private final Set<ReminderItem> due = new HashSet<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean enabled = true;

    public synchronized List<ReminderItem> getReminders() { return new ArrayList<>(reminders); }

    public void addReminder(ReminderItem item) {
        synchronized (this) { reminders.add(item); }
        changed();
    }

    /**
     * Sets the reminder on the message (session, svrTime), or moves the one it has, to go off at
     * timeout (seconds); false when there is neither such a reminder nor such a message.
     */
    public boolean setReminder(String session, long svrTime, long timeout) {
        ReminderItem item;
        synchronized (this) {
            ReminderItem old = find(session, svrTime);
            MMMessageItem message = old != null ? old.messageItem : messageAt(session, svrTime);
            if (old == null && message == null) return false;
            item = new ReminderItem(IMProtos.ReminderInfo.newBuilder()
                    .setSession(session).setSvrTime(svrTime).setTimeout(timeout).build(), message);
            if (old == null) reminders.add(item); else reminders.set(reminders.indexOf(old), item);
        }
        main.postDelayed(() -> fallDue(item), Math.max(0, timeout * 1000 - System.currentTimeMillis()));
        changed();
        return true;
    }

    private static MMMessageItem messageAt(String session, long svrTime) {
        ZoomChatSession chat = MessengerHelper.getMessenger().getSessionById(session);
        ZoomMessage message = chat == null ? null : chat.getMessageByServerTime(svrTime);
        if (message == null) return null;
        MMMessageItem item = new MMMessageItem();
        item.sessionId = session;
        item.messageId = message.getMessageID();
        item.message = message.getBody();
        item.serverSideTime = svrTime;
        return item;
    }

    private void fallDue(ReminderItem item) {
        synchronized (this) {
            if (!reminders.contains(item)) return;
            due.add(item);
        }
        changed();
        for (Consumer<ReminderItem> listener : dueListeners) listener.accept(item);
    }

    /** Whether the reminder's time has come. */
    public synchronized boolean isDue(ReminderItem item) {
        return due.contains(item) || item.reminderInfo.getTimeout() <= System.currentTimeMillis() / 1000;
    }

    public void addDueListener(Consumer<ReminderItem> listener) { dueListeners.add(listener); }

    public void removeDueListener(Consumer<ReminderItem> listener) { dueListeners.remove(listener); }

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
            due.remove(item);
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
