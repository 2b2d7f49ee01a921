// Stand-in for the meeting module's reminder list adapter (not available): one row per reminder
// showing its message, with buttons to mark it done and to change it; a click opens the message, a
// long click its context menu.
package us.zoom.proguard;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrozo.videobox.ptapp.IMProtos;
import com.belrozo.videobox.view.mm.MMMessageItem;
import com.belrozo.videobox.view.mm.MMThreadsRecyclerView;

import us.zoom.videomeetings.R;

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
        LinearLayout row = new LinearLayout(parent.getContext());
        row.addView(new TextView(parent.getContext()), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        for (int label : new int[] {R.string.zm_btn_done, R.string.zm_btn_edit}) {
            Button button = new Button(parent.getContext());
            button.setText(label);
            row.addView(button);
        }
        return new BaseViewHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        ReminderItem item = items.get(position);
        MMMessageItem message = item.messageItem;
        LinearLayout row = (LinearLayout) holder.itemView;
        ((TextView) row.getChildAt(0)).setText(message == null ? null : message.message);
        row.getChildAt(1).setOnClickListener(v -> listener.onRemoveReminder(item.reminderInfo));
        row.getChildAt(2).setOnClickListener(v -> listener.onEditReminder(item.reminderInfo));
        holder.itemView.setOnClickListener(v -> events.onClickMessage(message));
        holder.itemView.setOnLongClickListener(v -> {
            listener.onShowContextMenu(message);
            return true;
        });
    }

    @Override
    public int getItemCount() { return items.size(); }
}
