/*
 * Lists wallet transactions twelve at a time. It shows either all of them or, when the arguments
 * mark the view as expiring, only entries with unused credit, sorted by validTill. setLoadMore
 * starts a LoadTask: its onPreExecute moves or resets the skip offset, doInBackground fetches and
 * parses one page, and onPostExecute replaces or extends the items the adapter shows. If a
 * load-more fails or is superseded, skip moves back by 12 so the same page can be requested again.
 */
package app.fragments;

import app.adapters.WalletTransactionAdapter;

import app.util.Utility;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.WalletTransactionEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.network.ApiClient;
import app.network.HttpResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletFragment extends Fragment implements WalletTransactionAdapter.PagingListener {
    /**
     * Shared with the adapter. onPostExecute clears it on a fresh load and appends to it on a
     * load-more, then notifies the adapter.
     */
    private ArrayList<WalletTransactionEntity> items = new ArrayList<>();
    private WalletTransactionAdapter adapter;
    private ProgressBar progressBar;
    private ProgressBar footerProgress;
    private LoadTask currentTask;
    /**
     * Offset of the page last requested. The task moves it in steps of 12, and it is rolled back
     * after a failed or cancelled load-more.
     */
    private int skip = 0;
    private boolean loadingMore = false;
    private RecyclerView recyclerView;
    private TextView emptyText;
    private boolean expiring = false;
    private String creditLabel;

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        Bundle arguments = getArguments();
        if (arguments != null) {
            expiring = arguments.getBoolean("IS_EXPIRING");
            creditLabel = arguments.getString("ORG_CREDIT_LABEL");
        }

        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.store_courses_columns_count_list)));
        adapter = new WalletTransactionAdapter(getActivity(), this, items, expiring, creditLabel);
        recyclerView.setAdapter(adapter);
        // Starts the first load, which is not a load-more, once the adapter is attached.
        setLoadMore(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = inflater.inflate(R.layout.store_courses_fragment, viewGroup, false);
        this.recyclerView = (RecyclerView) inflate.findViewById(R.id.course_items_list);
        this.progressBar = (ProgressBar) inflate.findViewById(R.id.course_progress_bar);
        this.footerProgress = (ProgressBar) inflate.findViewById(R.id.course_footer_progress_bar);
        this.emptyText = (TextView) inflate.findViewById(R.id.no_data_text);
        return inflate;
    }

    public class LoadTask extends AsyncTask<Void, String, String> {
        private final ArrayList<WalletTransactionEntity> loaded = new ArrayList<>();
        /**
         * A copy of loadingMore taken in onPreExecute. The field is reset when a task completes
         * and can be changed by a newer call, so the task keeps its own value to decide whether to
         * clear items and whether to roll back skip.
         */
        private boolean more;

        @Override
        protected String doInBackground(Void... params) {
            int i = 0;
            // Placeholder used when the request throws IllegalStateException. Its status decides below whether parsing
            // runs.
            HttpResponse httpResponse = new HttpResponse("", Utility.defaultValue);
            Map queryParams = new HashMap();
            queryParams.put("limit", "12");
            queryParams.put("skip", "" + WalletFragment.this.skip);
            if (expiring) {
                // Asks only for entries whose unused field is above zero and sorts them by
                // validTill.
                queryParams.put("queryData", "{unused: {$gt: 0}}");
                queryParams.put("sortBy", "validTill");
            }
            // An IOException ends the task with false. An IllegalStateException continues with the
            // placeholder response, which is then judged by its status below.
            try {
                httpResponse = ApiClient.get("users/wallet/transactions/get", queryParams);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                return "false";
            }
            // A status other than 200, or a parse error, still ends in true. onPostExecute then
            // treats the result as a page holding whatever was parsed, and on a fresh load the
            // list is emptied.
            if (httpResponse.getStatusCode() == 200) {
                try {
                    JSONArray data = new JSONObject(httpResponse.getBody()).getJSONArray("data");
                    while (i < data.length()) {
                        JSONObject item = data.getJSONObject(i);
                        WalletTransactionEntity transaction = new WalletTransactionEntity();
                        transaction.setAmount(item.getLong("amount"));
                        transaction.setClosingBalance(item.getLong("balance"));
                        // Dates arrive as objects holding an ISO string under $date and are
                        // formatted for display. A missing validTill gives an empty expiry date.
                        transaction.setDate(Utility.formatIsoDate(item.getJSONObject("createdDate").getString("$date")));
                        if (item.has("validTill")) {
                            transaction.setExpiryDate(Utility.formatIsoDate(item.getJSONObject("validTill").getString("$date")));
                        } else {
                            transaction.setExpiryDate("");
                        }
                        transaction.setTitle(item.getString("message"));
                        loaded.add(transaction);
                        i++;
                        i = (byte) i;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return "true";
        }

        @Override
        protected void onPostExecute(String result) {
            // All UI work is skipped if the fragment has lost its activity or the activity is
            // closing; skip is not rolled back in that case either.
            if (getActivity() != null && !getActivity().isFinishing()) {
                footerProgress.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                loadingMore = false;
                ApplicationLevel level = ApplicationLevel.getInstance();
                if (result.equals("true")) {
                    if (!more) {
                        items.clear();
                    }
                    items.addAll(loaded);
                    adapter.notifyDataSetChanged();
                    if (adapter.getItemCount() == 0) {
                        emptyText.setText(level.getLocalizedString(R.string.no_transactions_found, "no_transactions_found"));
                        emptyText.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Undoes the increase made in onPreExecute, for example 24 back to 12, so the
                    // next load-more asks for the same page.
                    if (more) {
                        skip = skip - 12;
                    }
                    Toast.makeText(getActivity(), level.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                }
                // The adapter's static load-more flag is cleared once this task has delivered a
                // result.
                if (WalletTransactionAdapter.loadMoreRequested) {
                    WalletTransactionAdapter.loadMoreRequested = false;
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            emptyText.setVisibility(View.GONE);
            more = loadingMore;
            if (loadingMore) {
                // For example, skip 12 becomes 24 before doInBackground reads it for the request.
                skip = skip + 12;
                progressBar.setVisibility(View.GONE);
                footerProgress.setVisibility(View.VISIBLE);
                return;
            }
            skip = 0;
            progressBar.setVisibility(View.VISIBLE);
            footerProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public int getTotalCount() {
        return skip;
    }

    @Override
    public void setLoadMore(boolean loadMore) {
        loadingMore = loadMore;
        if (currentTask != null) {
            // A cancelled task does not reach onPostExecute, so the increase made by an unfinished
            // load-more is undone here. For example, 24 drops to 12, and if the new call is also a
            // load-more its onPreExecute raises skip back to 24, so the same page is requested.
            if (currentTask.more && currentTask.getStatus() != AsyncTask.Status.FINISHED) {
                skip = skip - 12;
            }
            currentTask.cancel(true);
        }
        currentTask = new LoadTask();
        // The thread-pool executor lets this task run without waiting behind other AsyncTasks.
        currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
}
