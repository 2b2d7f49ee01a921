// Stand-in for the ExpandableRecyclerView library's list view (not served): a plain RecyclerView;
// the expanding is done by its adapter.
package pokercc.android.expandablerecyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class ExpandableRecyclerView extends RecyclerView {
  public ExpandableRecyclerView(Context context) {
    super(context);
  }

  public ExpandableRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
