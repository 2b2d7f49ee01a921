// Stand-in for the Expandable RecyclerView library's parent view holder (not served): isExpanded()
// tells whether the row is expanded, collapseView() collapses it, expandView() expands it;
// shouldItemViewClickToggleExpansion() says whether a tap on the row toggles it.
package com.bignerdranch.expandablerecyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ParentViewHolder extends RecyclerView.ViewHolder {
    ExpandableRecyclerAdapter<?, ?, ?, ?> adapter;
    boolean expanded;

    public ParentViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(v -> {
            if (shouldItemViewClickToggleExpansion()) {
                if (expanded) collapseView(); else expandView();
            }
        });
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void collapseView() {
        if (expanded && adapter != null) adapter.setExpanded(getAdapterPosition(), false);
    }

    public void expandView() {
        if (!expanded && adapter != null) adapter.setExpanded(getAdapterPosition(), true);
    }

    public boolean shouldItemViewClickToggleExpansion() {
        return true;
    }
}
