/*
 * Shows a list of store categories handed in through the fragment arguments. Tapping a category
 * closes the current activity and opens LibraryVideoCategoryActivity. That activity receives the
 * same type, level, query and breadcrumbs, plus the tapped category's title. The arguments are
 * captured in onCreateView and read in onActivityCreated, which runs later, so the adapter is set
 * only then.
 */
package app.fragments;

import app.adapters.StoreCategoryAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.LibraryVideoCategoryActivity;
import com.galridex.reader.entities.StoreCategoryEntity;

import java.util.ArrayList;

public class StoreCategoriesFragment extends Fragment implements StoreCategoryAdapter.CategoryClickListener {

    private ArrayList<StoreCategoryEntity> categories;
    private ArrayList<String> breadCrumbs = new ArrayList<>();
    private String itemType = "";
    private int itemLevel = 1;
    private String queryData = "";

    private RecyclerView categoriesList;

    /**
     * Captured in onCreateView and read in onActivityCreated, so it depends on that call order.
     */
    Bundle bundle;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (bundle != null) {
            // Missing keys replace the defaults: getString and getStringArrayList give null, and
            // getInt gives 0.
            categories = (ArrayList<StoreCategoryEntity>) bundle.getSerializable("ITEM_VRT_LIST");
            breadCrumbs = bundle.getStringArrayList("BREAD_CRUM");
            queryData = bundle.getString("QUERY_DATA");
            itemType = bundle.getString("ITEM_TYPE");
            itemLevel = bundle.getInt("ITEM_LEVEL");
        }

        // categories is null when there are no arguments. It is passed to the adapter as it is.
        categoriesList.setAdapter(new StoreCategoryAdapter(categories, this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.store_categories_fragment, container, false);

        categoriesList = (RecyclerView) view.findViewById(R.id.store_categories_list);
        categoriesList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        bundle = getArguments();

        return view;
    }

    @Override
    public void onCategoryClick(StoreCategoryEntity category) {
        Intent intent = new Intent(getActivity(), LibraryVideoCategoryActivity.class);
        intent.putExtra("ITEM_TYPE", itemType);
        // The level is passed on unchanged.
        intent.putExtra("ITEM_LEVEL", itemLevel);
        intent.putExtra("ITEM_TITLE", category.getTitle());
        intent.putExtra("QUERY_DATA", queryData);
        intent.putStringArrayListExtra("BREAD_CRUM", breadCrumbs);
        // finish() only schedules the close, so the same activity can still start the next screen.
        getActivity().finish();
        getActivity().startActivity(intent);
    }
}
