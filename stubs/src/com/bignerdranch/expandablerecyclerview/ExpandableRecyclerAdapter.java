// Stand-in for the Expandable RecyclerView library's adapter (not served): shows each parent row and,
// below an expanded parent, its children.
package com.bignerdranch.expandablerecyclerview;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bignerdranch.expandablerecyclerview.model.Parent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class ExpandableRecyclerAdapter<P extends Parent<C>, C, PVH extends ParentViewHolder, CVH extends ChildViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_PARENT = 0;
    private static final int TYPE_CHILD = 1;
    private final List<P> parents;
    private final Set<P> expandedParents = new HashSet<>();
    // Each row: {parent index, child index or -1}.
    private final List<int[]> rows = new ArrayList<>();

    /**
     * Every parent starts collapsed here, whereas the library's adapter expands, on construction,
     * each parent whose isInitiallyExpanded() returns true.
     */
    public ExpandableRecyclerAdapter(List<P> parents) {
        this.parents = parents;
        buildRows();
    }

    public abstract PVH onCreateParentViewHolder(ViewGroup parentViewGroup, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup childViewGroup, int viewType);

    public abstract void onBindParentViewHolder(PVH parentViewHolder, int parentPosition, P parent);

    public abstract void onBindChildViewHolder(CVH childViewHolder, int parentPosition, int childPosition, C child);

    private void buildRows() {
        rows.clear();
        for (int p = 0; p < parents.size(); p++) {
            rows.add(new int[]{p, -1});
            P parent = parents.get(p);
            List<C> children = parent.getChildList();
            if (expandedParents.contains(parent) && children != null) {
                for (int c = 0; c < children.size(); c++) rows.add(new int[]{p, c});
            }
        }
    }

    void setExpanded(int adapterPosition, boolean expand) {
        if (adapterPosition < 0 || adapterPosition >= rows.size()) return;
        P parent = parents.get(rows.get(adapterPosition)[0]);
        if (expand) expandedParents.add(parent); else expandedParents.remove(parent);
        buildRows();
        // The library notifies only the inserted or removed child range, so the rows animate,
        // while this stub redraws the whole list.
        notifyDataSetChanged();
    }

    public void expandParent(P parent) {
        expandedParents.add(parent);
        buildRows();
        notifyDataSetChanged();
    }

    public void expandParent(int parentPosition) {
        expandParent(parents.get(parentPosition));
    }

    /** Redraws one child row. */
    public void notifyChildChanged(int parentPosition, int childPosition) {
        buildRows();
        for (int r = 0; r < rows.size(); r++) {
            if (rows.get(r)[0] == parentPosition && rows.get(r)[1] == childPosition) notifyItemChanged(r);
        }
    }

    /** Redraws every row; with preserveExpansion false the parents fold again. */
    public void notifyParentDataSetChanged(boolean preserveExpansion) {
        if (!preserveExpansion) expandedParents.clear();
        buildRows();
        notifyDataSetChanged();
    }

    public void onSaveInstanceState(Bundle outState) {
        ArrayList<Integer> expanded = new ArrayList<>();
        for (int p = 0; p < parents.size(); p++) {
            if (expandedParents.contains(parents.get(p))) expanded.add(p);
        }
        outState.putIntegerArrayList("k4.expanded", expanded);
    }

    public void onRestoreInstanceState(Bundle savedState) {
        ArrayList<Integer> expanded = savedState.getIntegerArrayList("k4.expanded");
        if (expanded == null) return;
        expandedParents.clear();
        for (int p : expanded) if (p < parents.size()) expandedParents.add(parents.get(p));
        buildRows();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position)[1] < 0 ? TYPE_PARENT : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        if (viewType == TYPE_PARENT) {
            PVH holder = onCreateParentViewHolder(group, viewType);
            holder.adapter = this;
            return holder;
        }
        return onCreateChildViewHolder(group, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] row = rows.get(position);
        P parent = parents.get(row[0]);
        if (row[1] < 0) {
            PVH parentHolder = (PVH) holder;
            parentHolder.expanded = expandedParents.contains(parent);
            onBindParentViewHolder(parentHolder, row[0], parent);
        } else {
            onBindChildViewHolder((CVH) holder, row[0], row[1], parent.getChildList().get(row[1]));
        }
    }

    @Override
    public int getItemCount() {
        // Rebuilt on each count, so rows follow changes to the parent list and its children.
        buildRows();
        // The library returns the size of a cached flat list instead, so there a change to parents
        // or children shows only after one of its notify methods.
        return rows.size();
    }
}
