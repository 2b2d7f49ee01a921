// Stand-in for the meeting module's menu list adapter (not available): the rows of a menu dialog,
// each shown by its item's text.
package us.zoom.uicommon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ZMMenuAdapter<T> extends BaseAdapter {
    private final Context context;
    private final boolean showSelected;
    private final List<T> items = new ArrayList<>();

    public ZMMenuAdapter(Context context, boolean showSelected) {
        this.context = context;
        this.showSelected = showSelected;
    }

    public void addItem(T item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void addAll(Collection<? extends T> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() { return items.size(); }

    @Override
    public T getItem(int position) { return items.get(position); }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setText(String.valueOf(items.get(position)));
        return view;
    }
}
