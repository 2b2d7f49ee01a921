/*
 * Lets the user pick course filters offered by the store and returns them as a JSON query string.
 * onCreate sets up an empty list and starts LoadFiltersTask. That task fetches the organisation's
 * facets, ticks the values already present in the incoming QUERY_DATA, stores one list per type in
 * filters, and adds a tappable row per type that switches the list through showType. showType
 * hands the stored lists to the adapter, and selectionSummary and buildQueryData read the
 * isChecked state of those stored entities. Apply turns the ticked values into the result; Clear
 * unticks everything in place.
 */
package com.galridex.reader.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.FiltersEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import app.adapters.FilterListAdapter;
import app.network.ApiClient;
import app.network.HttpResponse;

/**
 * Course filters: language, author, publisher (several each) and price (one). The values and their
 * course counts come from the store; Apply returns the selection as the store's query data
 * (QUERY_DATA), the same keys a store link's lang, author, publisher and price give.
 */
public class StoreFiltersActivity extends AppCompatActivity {

    /**
     * Each row pairs the facet key in the server's filters response (first) with the key used in
     * the query data (second). The row order sets the order of types in the type list, the summary
     * and the query. price is single-choice: buildQueryData keeps only its first ticked value.
     */
    private static final String[][] TYPES = {
            {"lang", "galridex:resource.galridex:language"},
            {"author", "galridex:resource.galridex:authors.galridex:author"},
            {"publisher", "galridex:resource.galridex:publisher"},
            {"price", "galridex:resource.galridex:price"}};

    /**
     * Maps a facet key to its values and is filled by LoadFiltersTask in TYPES order. Insertion
     * order is kept, so the summary lists language values before author, publisher and price. A
     * type the server omitted has no entry.
     */
    private final LinkedHashMap<String, ArrayList<FiltersEntity>> filters = new LinkedHashMap<>();
    private FilterListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_filters);
        RecyclerView list = findViewById(R.id.filters_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // Starts empty on the language type; the real values arrive when LoadFiltersTask finishes
        // and calls showType.
        adapter = new FilterListAdapter(this, new ArrayList<>(), TYPES[0][0]);
        list.setAdapter(adapter);
        ((Button) findViewById(R.id.apply_filters_button)).setOnClickListener(this::onApply);
        ((Button) findViewById(R.id.clear_filters_button)).setOnClickListener(this::onClear);
        // The incoming QUERY_DATA decides which values are ticked once the facets load.
        new LoadFiltersTask(getIntent().getStringExtra("QUERY_DATA")).execute();
    }

    /** Called by the list for every tick or untick. */
    public void onFilterToggled(String type, String label, boolean checked, int position) {
        ((TextView) findViewById(R.id.selected_filters_text)).setText(selectionSummary());
    }

    /**
     * Joins the labels of every ticked value across all types with ", ". For example, en ticked
     * under lang and A B under author gives "en, A B"; nothing ticked gives an empty string.
     */
    private String selectionSummary() {
        StringBuilder summary = new StringBuilder();
        for (ArrayList<FiltersEntity> values : filters.values()) {
            for (FiltersEntity value : values) {
                if (value.isChecked()) summary.append(summary.length() > 0 ? ", " : "").append(value.getLabel());
            }
        }
        return summary.toString();
    }

    private void showType(String type) {
        // This is null when the server returned no array for this type, and an empty list is shown
        // then.
        ArrayList<FiltersEntity> values = filters.get(type);
        adapter.updateFilters(values != null ? values : new ArrayList<>(), type);
    }

    private void onClear(View view) {
        // Unticks in place without leaving the screen; the user still has to press Apply for an
        // empty selection to be returned.
        for (ArrayList<FiltersEntity> values : filters.values()) {
            for (FiltersEntity value : values) value.setChecked(false);
        }
        // The entities changed behind the adapter, so the rows are rebound to show cleared
        // checkboxes before the summary is recomputed.
        adapter.notifyDataSetChanged();
        onFilterToggled("", "", false, -1);
    }

    private void onApply(View view) {
        // The result is a JSON string, "{}" when nothing is ticked.
        setResult(RESULT_OK, new Intent().putExtra("QUERY_DATA", buildQueryData()));
        finish();
    }

    /** The selection as query data, e.g. {"galridex:resource.galridex:language": ["en"]}. */
    String buildQueryData() {
        JSONObject query = new JSONObject();
        try {
            for (String[] type : TYPES) {
                ArrayList<FiltersEntity> values = filters.get(type[0]);
                // Types the server did not return are left out of the query.
                if (values == null) continue;
                JSONArray checked = new JSONArray();
                for (FiltersEntity value : values) {
                    if (value.isChecked()) checked.put(value.getLabel());
                }
                // A type with nothing ticked adds no key at all, rather than an empty array.
                if (checked.length() == 0) continue;
                // Price takes a single string: the first ticked label with all whitespace removed,
                // e.g. "0 - 500" becomes "0-500". LoadFiltersTask compares against the same
                // stripped form when re-ticking.
                if (type[0].equals("price")) query.put(type[1], checked.getString(0).replaceAll("\\s+", ""));
                else query.put(type[1], checked);
            }
        } catch (JSONException e) {
            // A failed put is only logged; the keys added before it are still returned.
            e.printStackTrace();
        }
        return query.toString();
    }

    private class LoadFiltersTask extends AsyncTask<Void, Void, String> {
        private final String selected;

        LoadFiltersTask(String selected) {
            // A missing or empty QUERY_DATA becomes "{}", so the JSONObject parse in onPostExecute
            // succeeds and ticks nothing.
            this.selected = selected == null || selected.isEmpty() ? "{}" : selected;
        }

        @Override
        protected String doInBackground(Void... voids) {
            Map<String, String> params = new HashMap<>();
            params.put("type", "courses");
            try {
                HttpResponse response = ApiClient.get("bs/organizations/" + ApplicationLevel.getInstance().getOrganisationId() + "/filters", params);
                // Any non-200 status or exception yields null, which onPostExecute reports as a
                // generic error.
                return response.getStatusCode() == 200 ? response.getBody() : null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String body) {
            findViewById(R.id.filters_progress_bar).setVisibility(View.GONE);
            // On failure the screen stays open with an empty list; only a toast is shown.
            if (body == null) {
                Toast.makeText(StoreFiltersActivity.this, ApplicationLevel.getInstance()
                        .getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                return;
            }
            LinearLayout typeList = findViewById(R.id.filter_types_list);
            try {
                JSONObject facets = new JSONObject(body);
                JSONObject current = new JSONObject(selected);
                for (String[] type : TYPES) {
                    JSONArray values = facets.optJSONArray(type[0]);
                    if (values == null) continue;
                    // The saved value as text: an array becomes its JSON form such as ["en","fr"],
                    // price stays a plain string such as "0-500", and an absent key gives "".
                    String chosen = current.has(type[1]) ? current.get(type[1]).toString() : "";
                    ArrayList<FiltersEntity> entities = new ArrayList<>();
                    for (int i = 0; i < values.length(); i++) {
                        JSONObject value = values.getJSONObject(i);
                        FiltersEntity entity = new FiltersEntity(value.getString("label"), value.optInt("count", 0));
                        // A value is ticked if its quoted label appears in the array text, or if
                        // the label, as is or with whitespace stripped, equals the price string.
                        // For example, label "0 - 500" against "0-500" matches on the third test.
                        // The quoted test is a substring search over the whole text.
                        entity.setChecked(chosen.contains("\"" + entity.getLabel() + "\"") || chosen.equals(entity.getLabel())
                                || chosen.equals(entity.getLabel().replaceAll("\\s+", "")));
                        entities.add(entity);
                    }
                    // Replaces any earlier list for this type.
                    filters.put(type[0], entities);
                    // The row is inflated without attaching so that addView can add it. Each row
                    // shows the raw facet key, and tapping it switches the list to that type.
                    TextView typeView = (TextView) getLayoutInflater().inflate(R.layout.store_filter_type_item, typeList, false);
                    typeView.setText(type[0]);
                    typeView.setOnClickListener(v -> showType(type[0]));
                    typeList.addView(typeView);
                }
            } catch (JSONException e) {
                // A malformed response stops parsing, but the types already read stay usable.
                e.printStackTrace();
            }
            // Shows the language values (or an empty list if none came back) and fills the summary
            // with any pre-ticked values.
            showType(TYPES[0][0]);
            onFilterToggled("", "", false, -1);
        }
    }
}
