package app.lists;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A list adapter over an ItemList: each row is a group view that subclasses build and bind; a tap
 * on a row with children shows or hides them.
 */
public abstract class ExpandableListAdapterBase<T> extends BaseAdapter {
    private final Activity activity;
    private final ItemList<T> itemList;

    public ExpandableListAdapterBase(Activity activity, ItemList<T> itemList, int groupResId) {
        this.activity = activity;
        this.itemList = itemList;
    }

    public abstract View createGroupView(ListItem<T> listItem);

    public abstract View bindHeader(View view, ListItem<T> listItem);

    public Activity getActivity() {
        return activity;
    }

    public ItemList<T> getItemList() {
        return itemList;
    }

    public T getItemAt(int position) {
        return itemList.getKeys().get(position);
    }

    /** Binds the row's header again for its item. */
    public void bindGroupView(View view, Object item) {
        @SuppressWarnings("unchecked") T key = (T) item;
        bindHeader(view, itemList.getListItem(key));
    }

    public void onItemClick(View groupView, Object groupItem) {
        @SuppressWarnings("unchecked") T key = (T) groupItem;
        itemList.toggle(key);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return itemList.getKeys().size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T key = getItemAt(position);
        if (convertView == null) {
            return createGroupView(itemList.getListItem(key));
        }
        bindGroupView(convertView, key);
        return convertView;
    }
}
