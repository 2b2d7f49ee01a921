package com.galridex.reader.entities;

import com.bignerdranch.expandablerecyclerview.model.Parent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of a course's table of contents (a section, or an item at the top level) with the items
 * under it (none for a row without children).
 */
public class CourseTocParent implements Parent<CourseTocItem>, Serializable {
    private final CourseTocItem item;
    private final ArrayList<CourseTocItem> children;

    public CourseTocParent(CourseTocItem item, ArrayList<CourseTocItem> children) {
        this.item = item;
        this.children = children == null ? new ArrayList<>() : children;
    }

    public CourseTocItem getItem() {
        return item;
    }

    @Override
    public List<CourseTocItem> getChildList() {
        return children;
    }
}
