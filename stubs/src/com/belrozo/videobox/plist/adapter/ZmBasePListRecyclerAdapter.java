// Stand-in for the meeting module's participant list base (not available): a recycler adapter over
// the list's rows (items) with its header; subclasses make and bind the row holders.
package com.belrozo.videobox.plist.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrozo.videobox.confapp.CmmUser;

import java.util.ArrayList;
import java.util.List;

import us.zoom.proguard.ListHeader;
import us.zoom.proguard.ListItem;

public abstract class ZmBasePListRecyclerAdapter extends RecyclerView.Adapter<BaseItemViewHolder> {
    protected final List<ListItem> items = new ArrayList<>();
    protected ListHeader header;

    /** Adds, replaces or removes user's row after a status change; true when the list changed. */
    public abstract boolean updateUser(CmmUser user, int newStatus);

    public abstract BaseItemViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    public abstract void bindItemViewHolder(BaseItemViewHolder holder, int position);

    public abstract void refreshHeader();

    public abstract void onPause();

    public abstract void onMoreClicked();

    public ListHeader getHeader() { return header; }

    public List<ListItem> getItems() { return items; }

    public void clear() { items.clear(); }

    /** Position of the row of the user with this id, or -1. */
    public int getPositionById(long id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == id) return i;
        }
        return -1;
    }

    @NonNull
    @Override
    public BaseItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseItemViewHolder holder, int position) {
        bindItemViewHolder(holder, position);
    }

    @Override
    public int getItemCount() { return items.size(); }
}
