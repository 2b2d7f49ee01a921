// Stand-in for the meeting module's reminder row (not available): a reminder and the message it is on.
package us.zoom.proguard;

import com.belrozo.videobox.ptapp.IMProtos;
import com.belrozo.videobox.view.mm.MMMessageItem;

public class ReminderItem {
    public final IMProtos.ReminderInfo reminderInfo;
    public final MMMessageItem messageItem;

    public ReminderItem(IMProtos.ReminderInfo reminderInfo, MMMessageItem messageItem) {
        this.reminderInfo = reminderInfo;
        this.messageItem = messageItem;
    }
}
