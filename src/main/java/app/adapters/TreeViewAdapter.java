/*
 * Flattens a tree of node ids into a list of indented TextViews and handles taps on them. The
 * visible ids come from ItemList.getVisibleNodes, once at construction and again after each
 * toggle. The caller's expandedNodes set is updated alongside, so it matches the tree's open
 * nodes. Each label is split at '#': the part before goes to TreeListener, the part after is
 * shown.
 */
package app.adapters;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.customviews.treeviews.TreeViewList;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import app.treeview.ItemList;

/**
 * A book's table of contents as a tree. Labels are "chapterId#title". A tap on a node with
 * children opens or closes it (when the list is collapsible); a tap on a leaf opens its chapter,
 * or reports it unavailable.
 */
public class TreeViewAdapter extends BaseAdapter {

    public interface TreeListener {
        void onChapterUnavailable(String nodeId);

        void onChapterClick(String chapterId);

        boolean isChapterAvailable(String chapterId);
    }

    private final Activity activity;
    private final Set<Long> expandedNodes;
    private final ItemList<Long> tree;
    private final HashMap<Long, String> labels;
    private TreeListener listener;
    private List<Long> visible;

    public TreeViewAdapter(Activity activity, Set<Long> expandedNodes, ItemList<Long> tree, int depth,
                           HashMap<Long, String> labels, String bookType) {
        this.activity = activity;
        this.expandedNodes = expandedNodes;
        this.tree = tree;
        this.labels = labels;
        this.visible = tree.getVisibleNodes();
    }

    public void setTreeListener(TreeListener listener) {
        this.listener = listener;
    }

    /** The title of a chapter's entry, nested entries included, or null. */
    public String chapterTitle(String chapterId) {
        // The prefix includes '#', so "1" does not match a label starting "12#". HashMap order is
        // unspecified, so when two labels share a chapter id either title may be returned. The
        // title is everything after the first '#'.
        for (String label : labels.values()) {
            if (label.startsWith(chapterId + "#")) return label.substring(label.indexOf('#') + 1);
        }
        return null;
    }

    @Override
    public int getCount() {
        return visible.size();
    }

    @Override
    public Long getItem(int position) {
        return visible.get(position);
    }

    @Override
    public long getItemId(int position) {
        return visible.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled TextView is reused; anything else, null included, gets a fresh TextView.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
        long id = visible.get(position);
        String label = labels.get(id);
        // The base step is 12dp, and the left padding grows by one step per level. A level-0 node
        // gets 12dp on the left; a level-2 node gets 36dp.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, activity.getResources().getDisplayMetrics());
        view.setPadding(padding * (1 + tree.getLevel(id)), padding, padding, padding);
        view.setText(label.substring(label.indexOf('#') + 1));
        view.setTextColor(activity.getResources().getColor(R.color.textColorPrimary));
        // The parent is cast to TreeViewList, so this adapter must back one. The listener is
        // replaced each time the view is reused, so it always acts on the current id.
        view.setOnClickListener(v -> onNodeClicked(id, (TreeViewList) parent));
        return view;
    }

    private void onNodeClicked(long id, TreeViewList list) {
        // A node with children opens or closes only when the list is collapsible. Otherwise it
        // falls through and opens its own chapter like a leaf.
        if (tree.hasChildren(id) && list.isCollapsible()) {
            tree.toggle(id);
            if (tree.isExpanded(id)) expandedNodes.add(id); else expandedNodes.remove(id);
            // visible is rebuilt after the toggle, so getCount, getItem and getView follow the new
            // shape.
            visible = tree.getVisibleNodes();
            notifyDataSetChanged();
            return;
        }
        // For example, "ch7#Intro" gives "ch7". setTreeListener must have been called before the
        // first tap reaches here.
        String chapterId = labels.get(id).split("#")[0];
        if (listener.isChapterAvailable(chapterId)) {
            listener.onChapterClick(chapterId);
        } else {
            listener.onChapterUnavailable(chapterId);
        }
    }
}
