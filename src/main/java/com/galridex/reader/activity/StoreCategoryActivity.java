/*
 * Narrows the parent's section listing to one store category. The toolbar title comes from
 * ITEM_TITLE, and the query's type, level and filter come from this category's extras.
 */
package com.galridex.reader.activity;

import android.content.Intent;

import java.util.Map;

/**
 * Lists the courses of one store category (a "/s/store/courses/<category>" link or a
 * notification): the category is ITEM_TITLE at level ITEM_LEVEL.
 */
public class StoreCategoryActivity extends StoreEndLevelItemListActivity {

    @Override
    protected String titleKey() {
        return "ITEM_TITLE";
    }

    @Override
    protected Map<String, String> query() {
        Intent intent = getIntent();
        // Starts from the parent's map so sorting, paging and apiVersion are kept; the puts below
        // replace its type, categoryLevel and queryData.
        Map<String, String> query = super.query();
        String level = valueOr(intent.getStringExtra("ITEM_LEVEL"), "1");
        query.put("type", valueOr(intent.getStringExtra("ITEM_TYPE"), "courses"));
        query.put("categoryLevel", level);
        String filter = valueOr(intent.getStringExtra("QUERY_DATA"), "");
        if (filter.isEmpty()) {
            try {
                // With no QUERY_DATA, the filter is built from level and title: level "2" and
                // title "Maths" give {"galridex:resource.galridex:filter2":"Maths"}.
                filter = new org.json.JSONObject()
                        .put("galridex:resource.galridex:filter" + level, valueOr(intent.getStringExtra("ITEM_TITLE"), ""))
                        .toString();
            } catch (org.json.JSONException e) {
                filter = "{}";
            }
        }
        query.put("queryData", filter);
        return query;
    }
}
