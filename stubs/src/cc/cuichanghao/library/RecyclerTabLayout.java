// Stand-in for the RecyclerTabLayout library's tab strip (not served): a horizontal RecyclerView.
package cc.cuichanghao.library;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerTabLayout extends RecyclerView {
  public RecyclerTabLayout(Context context) {
    this(context, null);
  }

  public RecyclerTabLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
  }
}
