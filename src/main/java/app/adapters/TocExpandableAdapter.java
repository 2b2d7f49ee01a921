/*
 * Drives the table-of-contents expandable list in the PDF reader. Each header's text and chapter
 * id come from titleMap, whose values split on "#" into a page part and a title. The chapter id is
 * the page part up to its first "-", so "12-3#Intro" shows "Intro" for chapter "12". Tapping a
 * header toggles selection through TocSelectionListener, tracked in the static selectedChapterId.
 * Tapping a group expands it only when it has children.
 */
package app.adapters;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.PdfReaderActivity;

import app.lists.ExpandableListAdapterBase;
import app.lists.ItemList;
import app.lists.ListItem;

import java.util.HashMap;
import java.util.Map;

public class TocExpandableAdapter extends ExpandableListAdapterBase<Long> {
    /**
     * Static, so the selection outlives any one adapter; it starts empty, so at first no chapter
     * matches it.
     */
    public static String selectedChapterId = "";
    private Map<Long, String> titleMap;
    private TocSelectionListener selectionListener;

    public TocExpandableAdapter(PdfReaderActivity ctx, ItemList<Long> itemList, int groupResId, HashMap<Long, String> titleMap) {
        super(ctx, itemList, groupResId);
        this.titleMap = titleMap;
    }

    public void setSelectionListener(TocSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public RelativeLayout bindHeader(final View groupView, ListItem<Long> listItem) {
        RelativeLayout rl = (RelativeLayout) groupView;
        TextView groupTextView = (TextView) rl.findViewById(R.id.headerTitle);
        final long id = listItem.getKey().longValue();
        // Each key needs a titleMap entry that contains "#", otherwise the lookup or the [1] index
        // throws.
        String[] pageIndexAndTitle = titleMap.get(id).split("#");
        groupTextView.setText(pageIndexAndTitle[1]);
        rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String pageIdAndTitle = titleMap.get(id);
                String[] pageIndexTitle = pageIdAndTitle.split("#");
                String chapterId = pageIndexTitle[0].split("-")[0];
                // Clicking the already selected chapter deselects it
                if (selectedChapterId.equals(chapterId)) {
                    selectionListener.onChapterDeselected("no");
                } else {
                    selectedChapterId = chapterId;
                    selectionListener.onChapterSelected(selectedChapterId);
                }
            }
        });

        return rl;
    }


    @Override
    public long getItemId(int position) {
        Long g = getItemAt(position);
        return g.longValue();
    }


    @Override
    public View createGroupView(ListItem<Long> listItem) {
        // Inflated without a parent, then filled and given its click handler by bindHeader.
        RelativeLayout rl = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.toc_list_group, null);

        return bindHeader(rl, listItem);
    }

    @Override
    public void onItemClick(View groupView, Object groupItem) {
        Long groupItemId = (Long) groupItem;
        // Only items with children react to clicks
        if (getItemList().getListItem(groupItemId).hasChildren() == false) {
            return;
        }
        super.onItemClick(groupView, groupItem);
    }


    public interface TocSelectionListener {
        void onChapterSelected(String selectedChapterId);

        void onChapterDeselected(String selectedChapterId);
    }
}
