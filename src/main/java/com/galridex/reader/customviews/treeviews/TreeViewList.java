package com.galridex.reader.customviews.treeviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list showing a tree; when collapsible, a tap on a node with children opens or closes it.
 */
public class TreeViewList extends ListView {

    private boolean collapsible;

    public TreeViewList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
    }

    public boolean isCollapsible() {
        return collapsible;
    }
}
