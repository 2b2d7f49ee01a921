/*
 * Lists the options of one filter category as checkbox rows, each labelled with the option's label
 * and count. Every toggle is reported to the store filters activity with the category key and
 * position. The key decides how selection works: under "price" at most one option stays checked,
 * while other keys let options toggle independently. updateFilters swaps in a new list and key and
 * redraws the whole list.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.StoreFiltersActivity;
import com.galridex.reader.entities.FiltersEntity;

import java.util.ArrayList;

public class FilterListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<FiltersEntity> filters;
    private String filterType;
    private StoreFiltersActivity activity;
    private ApplicationLevel appLevel;

    public FilterListAdapter(final StoreFiltersActivity activity, final ArrayList<FiltersEntity> filters, final String filterType) {
        this.filters = filters;
        this.filterType = filterType;
        this.activity = activity;
        appLevel = ApplicationLevel.getInstance();
    }

    /**
     * Clears the checked flag on every option in the current list; only the price path uses it.
     */
    private void uncheckAll() {
        for (FiltersEntity filter : filters) {
            filter.setChecked(false);
        }
    }

    private void onCheckboxClick(int position, FilterViewHolder holder, View view) {
        // Price filters are single-choice: clear all others before toggling this one
        if (this.filterType.equals("price")) {
            // The old state is read before uncheckAll wipes it. Tapping an already checked price
            // option leaves no price option checked and reports false. Tapping an unchecked one
            // leaves just that option checked and reports true.
            final boolean filterChecked = this.filters.get(position).isChecked();
            uncheckAll();
            this.filters.get(position).setChecked(!filterChecked);
            this.activity.onFilterToggled("price", this.filters.get(position).getLabel(),
                    !filterChecked, position);
            // A full redraw is needed because other rows may have been unchecked.
            notifyDataSetChanged();
        } else {
            // Non-price options change only their own row, so updating this holder's checkbox is
            // enough and no redraw is needed.
            this.filters.get(position).toggleChecked();
            holder.checkBox.setChecked(this.filters.get(position).isChecked());
            this.activity.onFilterToggled(this.filterType,
                    this.filters.get(position).getLabel(),
                    this.filters.get(position).isChecked(), position);

        }
    }

    /**
     * Mirrors onCheckboxClick, so tapping the label toggles the option exactly as tapping its box
     * would.
     */
    private void onLabelClick(int holderPosition, FilterViewHolder holder, View v) {
        if (this.filterType.equals("price")) {
            final boolean filterChecked = this.filters.get(holderPosition).isChecked();
            uncheckAll();
            this.filters.get(holderPosition).setChecked(!filterChecked);
            this.activity.onFilterToggled("price", this.filters.get(holderPosition).getLabel(),
                    !filterChecked, holderPosition);
            notifyDataSetChanged();
        } else {
            this.filters.get(holderPosition).toggleChecked();
            holder.checkBox.setChecked(this.filters.get(holderPosition).isChecked());
            this.activity.onFilterToggled(this.filterType,
                    this.filters.get(holderPosition).getLabel(),
                    this.filters.get(holderPosition).isChecked(), holderPosition);
        }
    }

    public void updateFilters(ArrayList<FiltersEntity> filtersList, String key) {
        filters = filtersList;
        filterType = key;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return filters != null ? filters.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FilterViewHolder theholder = (FilterViewHolder) holder;
        // The row label joins the option label and its count through the localized
        // title_with_count2 format.
        theholder.labelView.setText(appLevel.getLocalizedFormat(R.string.title_with_count2, "title_with_count2", this.filters.get(position).getLabel(), this.filters.get(position).getCount()));
        theholder.checkBox.setChecked(this.filters.get(position).isChecked());

        // Both listeners capture the position this row was bound at, and each rebind replaces
        // them.
        theholder.checkBox.setOnClickListener(view -> onCheckboxClick(position, theholder, view));
        theholder.labelView.setOnClickListener(view -> onLabelClick(position, theholder, view));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.store_filter_list_adapter, parent, false);
        return new FilterViewHolder(view);
    }

    private class FilterViewHolder extends RecyclerView.ViewHolder {

        private TextView labelView;
        private CheckBox checkBox;

        public FilterViewHolder(View view) {
            super(view);
            labelView = view.findViewById(R.id.filter_textview);
            checkBox = view.findViewById(R.id.filter_checkbox);
        }
    }
}
