/*
 * Lists blog categories handed over in the fragment arguments, and opens a category screen when
 * one is tapped. onCreateView binds the list, the empty-state label and icon; onActivityCreated
 * then fills the adapter and picks the empty or filled state. The adapter reports taps back
 * through onCategoryClick.
 */
package app.fragments;

import app.adapters.StoreCategoryAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.BlogsCategoryListActivity;
import com.galridex.reader.entities.StoreCategoryEntity;

import java.util.ArrayList;

public class BlogCategoryListFragment extends Fragment implements StoreCategoryAdapter.CategoryClickListener {

    private RecyclerView blogsList;

    private TextView noNewsLabel;

    private ArrayList<StoreCategoryEntity> categories = new ArrayList<>();

    private ImageView emptyListIcon;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {
            // The adapter gets this fragment as its click listener, so taps arrive at
            // onCategoryClick.
            categories = (ArrayList<StoreCategoryEntity>) bundle.getSerializable("BLOG_CATEGORIES_LIST");
            StoreCategoryAdapter adapter = new StoreCategoryAdapter(categories, this);
            blogsList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            blogsList.setAdapter(adapter);
        }

        if (categories.size() > 0) { // if list is not empty then no data message should not be visible
            noNewsLabel.setVisibility(View.GONE);
        } else {
            // The empty-state text comes from the application's localized strings, keyed by
            // "no_data_message".
            noNewsLabel.setText(ApplicationLevel.getInstance().getLocalizedString(R.string.no_data_message, "no_data_message"));
            noNewsLabel.setVisibility(View.VISIBLE);
            emptyListIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_no_data_large));
        }

        emptyListIcon.setVisibility(categories.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.rss_item_list, container, false);

        blogsList = (RecyclerView) contentView.findViewById(R.id.rss_item_list);

        noNewsLabel = contentView.findViewById(R.id.rss_no_news);

        emptyListIcon = contentView.findViewById(R.id.empty_list_icon);

        return contentView;
    }

    @Override
    public void onCategoryClick(StoreCategoryEntity category) {
        Intent showCategoryIntent = new Intent(getActivity(), BlogsCategoryListActivity.class);
        showCategoryIntent.putExtra("category", category.getTitle());
        startActivity(showCategoryIntent);
    }
}
