// Stand-in for the meeting module's reminder list adapter (not available): one row per reminder
// showing its message; a click opens the message, a long click its context menu.
package us.zoom.proguard;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrozo.videobox.ptapp.IMProtos;
import com.belrozo.videobox.view.mm.MMMessageItem;
import com.belrozo.videobox.view.mm.MMThreadsRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ReminderAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    public interface Listener {
        void onScrollToPosition(int index);
        void onEditReminder(IMProtos.ReminderInfo reminderInfo);
        void onShowContextMenu(MMMessageItem reminderItem);
        void onRemoveReminder(IMProtos.ReminderInfo reminderInfo);
    }

    private final Listener listener;
    private final MMThreadsRecyclerView.IMessageListItemEventListener events;
    private final List<ReminderItem> items = new ArrayList<>();

    public ReminderAdapter(Listener listener, MMThreadsRecyclerView.IMessageListItemEventListener events) {
        this.listener = listener;
        this.events = events;
    }

    public void submitList(List<ReminderItem> list) {
        items.clear();
        if (list != null) items.addAll(list);
        notifyDataSetChanged();
        if (!items.isEmpty()) listener.onScrollToPosition(0);
    }

    public ReminderItem getItem(int position) { return items.get(position); }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseViewHolder(new TextView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        ReminderItem item = items.get(position);
        MMMessageItem message = item.messageItem;
        ((TextView) holder.itemView).setText(message == null ? null : message.message);
        holder.itemView.setOnClickListener(v -> events.onClickMessage(message));
        holder.itemView.setOnLongClickListener(v -> {
            listener.onShowContextMenu(message);
            return true;
        });
    }

    @Override
    public int getItemCount() { return items.size(); }
}
