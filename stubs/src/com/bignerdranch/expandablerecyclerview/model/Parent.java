// Stand-in for the Expandable RecyclerView library's parent item (not served): a parent row and its children.
package com.bignerdranch.expandablerecyclerview.model;

import java.util.List;

public interface Parent<C> {
    List<C> getChildList();
}
