// Stand-in for the expandable RecyclerView library's parent item (not served): a parent row and its children.
package k4;

import java.util.List;

public interface d_2<C> {
    List<C> getChildList();
}
