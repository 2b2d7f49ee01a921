/*
 * Pages through the user's notifications, twelve per request, using the count already loaded as
 * the skip offset. Opening the screen resets the stored unread count and starts the first
 * LoadTask. NotificationAdapter asks for more through setLoadingMore. Each finished task appends
 * its page and clears the adapter's static loadMoreRequested flag, so the next request can be
 * made. An "Auth token do not match" reply body shows the second-login message instead of the
 * list.
 */
package com.galridex.reader.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.NotificationEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.adapters.NotificationAdapter;
import app.network.ApiClient;
import app.network.HttpResponse;
import app.util.SessionManager;
import app.util.Utility;

/**
 * The in-app notification centre: lists the user's notifications twelve at a time; a tap opens the
 * screen the notification names (NotificationAdapter).
 */
public class NotificationActivity extends AppCompatActivity implements NotificationAdapter.PaginationListener {

    /**
     * A single list shared by the adapter and every LoadTask. Its size is the paging offset, so it
     * must only grow by appending pages.
     */
    private final ArrayList<NotificationEntity> notifications = new ArrayList<>();
    private NotificationAdapter adapter;
    private ProgressBar progressBar;
    private TextView noDataView;
    /**
     * Set to the list size when more is requested, just before the next task starts. After 24
     * items it reads 24.
     */
    private int loadedItemCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        Utility.setupToolbar(this, ApplicationLevel.getInstance().getLocalizedString(R.string.notifications, "notifications"), 0);
        progressBar = findViewById(R.id.progress_bar);
        noDataView = findViewById(R.id.no_data_message);
        RecyclerView list = findViewById(R.id.notification_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NotificationAdapter(this, this, notifications);
        list.setAdapter(adapter);
        SessionManager.getInstance(this).resetNotificationCount();
        new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Only a true state starts a load; false does nothing.
     */
    @Override
    public void setLoadingMore(boolean state) {
        if (state) {
            loadedItemCount = notifications.size();
            new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public int getLoadedItemCount() {
        return loadedItemCount;
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private class LoadTask extends AsyncTask<Void, Void, ArrayList<NotificationEntity>> {
        /**
         * Kept on the task so onPostExecute can test it even when the status is not 200. It stays
         * "" if the request throws before a body arrives.
         */
        private String body = "";

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<NotificationEntity> doInBackground(Void... voids) {
            Map<String, String> params = new HashMap<>();
            params.put("limit", "12");
            // skip equals the items already held. With 24 loaded, the request asks for items 25 to
            // 36.
            params.put("skip", String.valueOf(notifications.size()));
            try {
                HttpResponse response = ApiClient.get("notifications/get", params);
                // The body is saved before the status check so an auth-mismatch reply can still be
                // recognised.
                body = response.getBody();
                if (response.getStatusCode() != 200) return null;
                JSONArray data = new JSONObject(body).getJSONArray("data");
                ArrayList<NotificationEntity> page = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.getJSONObject(i);
                    NotificationEntity entity = new NotificationEntity();
                    entity.setTitle(item.optString("title"));
                    entity.setMessage(item.optString("message"));
                    // A missing category defaults to NOTIFICATION, and a missing courseType
                    // defaults to "normal". A missing link or customImage defaults to null rather
                    // than "".
                    entity.setCategory(item.optString("category", "NOTIFICATION"));
                    entity.setLink(item.optString("link", null));
                    entity.setSubLink(item.optString("subLink", ""));
                    entity.setCourseType(item.optString("courseType", "normal"));
                    entity.setCustomImage(item.optString("customImage", null));
                    JSONObject created = item.optJSONObject("createdDate");
                    // A missing createdDate gives an empty date string instead of failing the
                    // whole page.
                    entity.setDate(created == null ? "" : Utility.formatUtcDate(created.optString("$date")));
                    page.add(entity);
                }
                return page;
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<NotificationEntity> page) {
            progressBar.setVisibility(View.GONE);
            // Cleared on every outcome, failure included, so scrolling can request the next page
            // again.
            NotificationAdapter.loadMoreRequested = false;
            if ("Auth token do not match".equals(body)) {
                Utility.showSecondLoginMessage(NotificationActivity.this);
                return;
            }
            // A failed page (null) leaves the list as it was, and the next load retries the same
            // offset.
            if (page != null) {
                notifications.addAll(page);
                adapter.notifyDataSetChanged();
            }
            // The no-data text appears only when nothing has ever loaded, not merely when a later
            // page came back empty.
            noDataView.setVisibility(notifications.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
