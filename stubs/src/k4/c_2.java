// Stand-in for the expandable RecyclerView library's parent view holder (not served): j() tells
// whether the row is expanded, h() collapses it, i() expands it; o() says whether a tap on the row
// toggles it.
package k4;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class c_2 extends RecyclerView.ViewHolder {
    b_2<?, ?, ?, ?> adapter;
    boolean expanded;

    public c_2(View itemView) {
        super(itemView);
        itemView.setOnClickListener(v -> {
            if (o()) {
                if (expanded) h(); else i();
            }
        });
    }

    public boolean j() {
        return expanded;
    }

    public void h() {
        if (expanded && adapter != null) adapter.setExpanded(getAdapterPosition(), false);
    }

    public void i() {
        if (!expanded && adapter != null) adapter.setExpanded(getAdapterPosition(), true);
    }

    public boolean o() {
        return true;
    }
}
