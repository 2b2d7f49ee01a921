/*
 * Fetches the wishlist on a background task, pulls each entry's title out of the "data" array, and
 * shows the titles in a simple list. The task returns null only when an exception occurs, and
 * onPostExecute shows an error message in that case. Any other failure returns an empty list,
 * which shows the empty state instead.
 */
package com.galridex.reader.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.network.ApiClient;
import app.network.HttpResponse;

import com.galridex.kautilya.reader.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** The signed-in user's wishlist (users/wishlist/get): the titles of the items kept for later. */
public class MyWishListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wishlist);
        findViewById(R.id.ib_back).setOnClickListener(v -> finish());
        // The thread-pool executor lets this request run alongside other AsyncTasks rather than
        // queuing behind them.
        new WishlistTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class WishlistTask extends AsyncTask<Void, Void, List<String>> {
        @Override
        protected List<String> doInBackground(Void... params) {
            List<String> titles = new ArrayList<>();
            try {
                HttpResponse response = ApiClient.get("users/wishlist/get", new HashMap<>());
                // A null response or a non-200 status leaves titles empty, so the user sees the
                // empty state rather than the error text.
                if (response != null && response.getStatusCode() == 200) {
                    JSONArray items = new JSONObject(response.getBody()).getJSONArray("data");
                    // optString returns "" for an entry with no title, so such an entry still
                    // takes a row.
                    for (int i = 0; i < items.length(); i++) titles.add(items.getJSONObject(i).optString("title"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Returning null rather than the partial list is what marks an exception for
                // onPostExecute.
                return null;
            }
            return titles;
        }

        @Override
        protected void onPostExecute(List<String> titles) {
            if (titles == null) {
                TextView emptyState = findViewById(R.id.empty_state);
                emptyState.setText(R.string.somethingwentwrong);
                emptyState.setVisibility(View.VISIBLE);
                return;
            }
            ListView list = findViewById(R.id.list);
            // The empty-state view is hidden only when at least one title arrived.
            list.setAdapter(new ArrayAdapter<>(MyWishListActivity.this, android.R.layout.simple_list_item_1, titles));
            ((TextView) findViewById(R.id.empty_state)).setVisibility(titles.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
