// Stand-in for the meeting module's participant list base (not available): a row's view holder.
package com.belrozo.videobox.plist.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class BaseItemViewHolder extends RecyclerView.ViewHolder {
    public BaseItemViewHolder(@NonNull View itemView) { super(itemView); }
}
