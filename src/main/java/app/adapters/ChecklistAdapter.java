/*
 * Displays a list of plain strings as checklist rows, one text view per item. The items field is
 * public and is read directly by getItemCount and onBindViewHolder. A caller that changes it must
 * notify the adapter itself, because this class never calls notify.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.kautilya.reader.R;

import java.util.ArrayList;

public class ChecklistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ArrayList<String> items;

    private Context context;

    public ChecklistAdapter(Context context, ArrayList<String> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The cast relies on onCreateViewHolder returning only ChecklistViewHolder instances.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ChecklistViewHolder) holder).textView.setText(items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.item_membership_checklist, parent, false);
        return new ChecklistViewHolder(view);
    }

    private class ChecklistViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView textView;

        public ChecklistViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.txt_checklist);
        }
    }
}
