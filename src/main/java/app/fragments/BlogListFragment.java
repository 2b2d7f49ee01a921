/*
 * Shows a vertical list of blog RSS items, either a list passed in through the fragment arguments
 * or, in favorites mode, a list read in the background by RssFeedLoader. onCreateView binds the
 * views first, then onActivityCreated reads the arguments, builds the adapter and either starts a
 * favorites load or sets the empty-state views. The static needRefresh flag, set elsewhere, makes
 * a favorites fragment reload once when it resumes or becomes visible to the user. A tap on an
 * item either opens the membership sheet for locked content or starts NewsDetailActivity.
 */
package app.fragments;

import app.adapters.BlogAdapter;
import app.util.AnalyticsTracker;
import app.util.SessionManager;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.NewsDetailActivity;
import com.galridex.reader.entities.RSSItem;

import org.jetbrains.annotations.NotNull;

import app.data.RssFeedLoader;
import app.membership.MembershipPlanDialog;

import java.net.URLEncoder;
import java.util.ArrayList;

public class BlogListFragment extends Fragment implements BlogAdapter.OnBlogItemListener {

    private RecyclerView recyclerView;
    private ArrayList<RSSItem> items = new ArrayList<>();
    private ProgressBar footerProgressBar;
    private TextView noDataText;
    private ProgressBar loadingBar;
    private ImageView emptyIcon;
    private BlogAdapter adapter;
    private boolean isFavorite = false;

    /**
     * Shared by every instance of this class. A favorites instance clears it before reloading, so
     * one request triggers one load.
     */
    public static boolean needRefresh;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list, favorites mode and adapter are only set up when arguments exist, and loadItems
        // later relies on the adapter created here.
        if (getArguments() != null) {
            items = (ArrayList<RSSItem>) getArguments().getSerializable("BLOG_ITEM_LIST");
            isFavorite = getArguments().getBoolean("IS_FAV");
            adapter = new BlogAdapter(getActivity(), items, this);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
            recyclerView.setAdapter(adapter);
        }

        // In favorites mode the empty state is left to the result of the background load instead
        // of the passed list.
        if (isFavorite) {
            loadItems();
        } else {
            if (items.size() > 0) {
                noDataText.setVisibility(View.GONE);
            } else {
                noDataText.setText(ApplicationLevel.getInstance().getLocalizedString(R.string.no_data_message, "no_data_message"));
                noDataText.setVisibility(View.VISIBLE);
                emptyIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_no_data_large));
            }
            // An empty list leaves the text and the no-data icon visible. With three items, both
            // the text and the icon are hidden.
            emptyIcon.setVisibility(items.size() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View baseView = inflater.inflate(R.layout.rss_item_list, container, false);
        recyclerView = baseView.findViewById(R.id.rss_item_list);
        noDataText = baseView.findViewById(R.id.rss_no_news);
        emptyIcon = baseView.findViewById(R.id.empty_list_icon);
        footerProgressBar = baseView.findViewById(R.id.news_feed_footer_progress_bar);
        loadingBar = baseView.findViewById(R.id.rss_progress_bar);
        return baseView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!isFavorite) return;

        if (needRefresh) {
            needRefresh = false;

            // A visible loadingBar means a load started in onPreExecute has not yet finished, so a
            // second load is not started.
            if (loadingBar.getVisibility() != View.VISIBLE)
                loadItems();
        }
    }

    @Override
    public void onItemClick(@NotNull RSSItem item, boolean isContentLocked) {

        String link;
        // Locked items never reach the detail screen. The sheet and the analytics event both use
        // "blog" as the referrer.
        if (isContentLocked) {
            String referrer = "blog";
            DialogFragment dialog = MembershipPlanDialog.Companion.newInstance(referrer);
            AnalyticsTracker.INSTANCE.logMembershipSheetOpened(referrer);

            // The dialog needs the host activity's fragment manager, so a fragment with no
            // activity skips showing it.
            if (getActivity() != null) {
                dialog.show(getActivity().getSupportFragmentManager(), "membership_sheet_tag");
            }

        } else {
            link = item.getLink();
            String originalLink = link;
            ApplicationLevel applicationLevel = ApplicationLevel.getInstance();
            SessionManager prefs = SessionManager.getInstance(ApplicationLevel.getInstance());
            // Signed-in members open the post with their session attached
            if (prefs.isMembershipEnabled() && prefs.isLoggedIn()) {
                String url = link +
                        (link.contains("?") ? "&" : "?") + "authToken=" + URLEncoder.encode(applicationLevel.getSessionId()) +
                        "&userId=" + URLEncoder.encode(applicationLevel.getUserId()) +
                        "&orgId=" + URLEncoder.encode(applicationLevel.getOrganisationId()) +
                        "&mobile=mobile";
                link = url;
            }
            Log.d("mURL", "handleAppLinks: " + item.getLink());
            // The item goes into the Intent carrying the extended link. After startActivity the
            // plain link is written back, so the object does not keep the session values.
            item.setLink(link);

            Intent i = new Intent(getActivity(), NewsDetailActivity.class);
            i.putExtra("ITEM", item);
            i.putExtra("IS_FROM_BLOG", true);
            startActivity(i);
            item.setLink(originalLink);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // This is the same one-shot refresh as in onResume, for containers that report visibility,
        // but it does not check the loading bar.
        if (isVisibleToUser && isFavorite) {
            if (needRefresh) {
                needRefresh = false;

                loadItems();
            }
        }
    }

    /**
     * Replaces items with the favorites read on a background thread, then hands them to the
     * adapter created in onActivityCreated.
     */
    public void loadItems() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {

                // The fragment has no activity here, so items stays unchanged. onPostExecute then
                // only hides the progress bars and re-sets the existing items.
                if (getActivity() == null)
                    return "false";

                items = RssFeedLoader.getFavoriteItems(getActivity());

                if (items.size() > 0) {
                    return "true";
                } else {
                    return "no_data";
                }
            }

            @Override
            protected void onPostExecute(String isLoaded) {
                loadingBar.setVisibility(View.GONE);
                footerProgressBar.setVisibility(View.GONE);
                // A non-null list first clears the empty state and is passed to the adapter.
                // "no_data" then restores the empty state, so an empty favorites list ends with
                // the text and icon shown.
                if (items != null) {
                    noDataText.setVisibility(View.GONE);
                    emptyIcon.setVisibility(View.GONE);
                    adapter.setItems(items);
                }
                if (isLoaded.equals("no_data")) {
                    noDataText.setText(ApplicationLevel.getInstance().getLocalizedString(R.string.no_data_message, "no_data_message"));
                    noDataText.setVisibility(View.VISIBLE);
                    emptyIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_no_data_large));
                    emptyIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // This runs on the main thread before doInBackground. The main bar it shows is the
                // one onResume checks.
                footerProgressBar.setVisibility(View.GONE);
                loadingBar.setVisibility(View.VISIBLE);
            }
        }.execute((Void) null, (Void) null, (Void) null);
    }
}
