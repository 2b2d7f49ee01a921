/*
 * Lists store categories as single-line rows whose text joins each category's title and count
 * through a localized format. Tapping a row passes that category entity to the click listener
 * given at construction. The holder receives the listener through bind rather than storing it.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.StoreCategoryEntity;

import java.util.ArrayList;

public class StoreCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<StoreCategoryEntity> categories;
    private final CategoryClickListener clickListener;
    private ApplicationLevel appLevel;

    public StoreCategoryAdapter(ArrayList<StoreCategoryEntity> categories, CategoryClickListener listener) {
        this.categories = categories;
        clickListener = listener;
        appLevel = ApplicationLevel.getInstance();
    }

    public interface CategoryClickListener {
        void onCategoryClick(StoreCategoryEntity category);
    }

    private class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public CategoryViewHolder(View view) {
            super(view);
            titleView = view.findViewById(android.R.id.text1);
        }

        /**
         * Static helper, so the row click lambda forwards only the category; the clicked view is
         * not used.
         */
        private static void notifyClick(CategoryClickListener clickListener, StoreCategoryEntity category, View view) {
            clickListener.onCategoryClick(category);
        }

        public void bind(StoreCategoryEntity storeCategoryEntity, CategoryClickListener clickListener) {
            this.titleView.setText(appLevel.getLocalizedFormat(R.string.title_with_count, "title_with_count", storeCategoryEntity.getTitle(), storeCategoryEntity.getCount()));
            // The click listener is set again on every bind, so a recycled row always reports the
            // category it currently shows.
            itemView.setOnClickListener(view -> notifyClick(clickListener, storeCategoryEntity, view));
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Ids are the positions themselves, e.g. the third row has id 2.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
        categoryViewHolder.bind(categories.get(position), clickListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Uses the platform's one-line list item layout, whose text view has the id text1 that
        // CategoryViewHolder looks up.
        View view = layoutInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        return new CategoryViewHolder(view);
    }
}
