/*
 * Adds spacing around grid items so the outer edges get a full spacing and the gaps between
 * neighbours add up to the same width. Layout managers other than GridLayoutManager get no
 * offsets.
 */
package com.belrozo.annotate.dashboard;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DashBoradItemDecroation extends RecyclerView.ItemDecoration {
    private int spacing;

    public DashBoradItemDecroation(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        int position = parent.getChildAdapterPosition(view);
        state.getItemCount();
        if (layoutManager instanceof GridLayoutManager) {
            int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
            // The column is the adapter position modulo spanCount. For example, spacing 16 with 3
            // spans gives left/right 16/8 for column 0, 8/8 in the middle and 8/16 in the last
            // column, so each inner gap is 8+8=16.
            int column = position % spanCount;
            int spaceInDp;
            if (column == 0) {
                spaceInDp=spacing/2;
                outRect.right=spaceInDp;
                outRect.left=spacing;
            } else  if (column == spanCount - 1) {
                spaceInDp=spacing/2;
                outRect.right=spacing;
                outRect.left=spaceInDp;
            } else{
                spaceInDp=spacing/2;
                outRect.right=spaceInDp;
                outRect.left=spaceInDp;
            }

            // Only the first row gets a full top margin. Later rows take half, which adds to the
            // half bottom margin of the row above to make a full gap.
            if (position < spanCount) {
                outRect.top = spacing;
            } else  {
                outRect.top = spacing/2;
            }
            outRect.bottom = spacing/2;
        }
    }


}
