package app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.StoreFiltersActivity;

/**
 * The store's course list with filters: the Filters button opens StoreFiltersActivity, and the
 * query data it returns narrows the list, which is then loaded again from the first page.
 */
public class CourseFilterFragment extends SearchResultsFragment {

    private static final int FILTERS_REQUEST = 7;

    public CourseFilterFragment() {
        layout = R.layout.course_filter_fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.filter_button).setOnClickListener(v -> startActivityForResult(
                new Intent(getActivity(), StoreFiltersActivity.class).putExtra("QUERY_DATA", queryData), FILTERS_REQUEST));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILTERS_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            queryData = data.getStringExtra("QUERY_DATA");
            reload();
        }
    }
}
