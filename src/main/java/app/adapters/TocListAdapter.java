/*
 * Shows a book's table of contents as expandable groups keyed by Long ids, with header titles
 * looked up in a caller-supplied id-to-title map. createGroupView inflates a group row and fills
 * it through bindHeader. bindGroupView defers to the base class only for items the list marks
 * visible.
 */
package app.adapters;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.StoreBookTocDetailActivity;

import app.lists.ExpandableListAdapterBase;
import app.lists.ItemList;
import app.lists.ListItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Adapter for the list items in TOC
 */
public class TocListAdapter extends ExpandableListAdapterBase<Long> {

    private StoreBookTocDetailActivity activity;
    private Map<Long, String> tocTitles;

    public TocListAdapter(StoreBookTocDetailActivity activity, ItemList<Long> itemList, int context, HashMap<Long, String> tocTitles) {
        super(activity, itemList, context);

        this.tocTitles = tocTitles;
        this.activity = activity;
    }

    @Override
    public long getItemId(int position) {
        // The row id is the item's Long key, so ids stay tied to TOC entries rather than to
        // positions.
        return getItemAt(position).longValue();
    }

    @Override
    public View createGroupView(final ListItem<Long> listItem) {
        RelativeLayout view = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.toc_list_group, null);
        view = (RelativeLayout) bindHeader(view, listItem);
        return view;
    }

    @Override
    public void bindGroupView(View view, Object item) {

        Long itemId = (Long) item;
        // if visible show items
        if (getItemList().getListItem(itemId).isVisible()) {
            super.bindGroupView(view, item);
        }
    }

    @Override
    public RelativeLayout bindHeader(View view, ListItem<Long> element) {

        RelativeLayout relativeLayout = (RelativeLayout) view;
        TextView listHeader = (TextView) relativeLayout.findViewById(R.id.headerTitle);

        long id = element.getKey().longValue();
        String chapTitle = tocTitles.get(id);
        // Each stored title must contain '#', and the part between the first and second '#' is
        // shown; for example "12#Introduction" displays Introduction.
        chapTitle = chapTitle.split("#")[1];

        listHeader.setText(chapTitle);
        int color = activity.getResources().getColor(R.color.light_black);
        listHeader.setTextColor(color);
        return relativeLayout;
    }


}
