/*
 * Lists the user's course subscriptions in a grid, 12 per page, filtered by status according to
 * the ITEM_TYPE argument. The adapter drives paging and actions through SubscriptionCallback. It
 * reads getOffset, calls loadSubscriptions(true) for the next page, and calls updateSubscription
 * to cancel, or to revoke a cancellation. The subscriptions list, offset and loadingMore are
 * shared by both tasks and the callbacks, and change only on the main thread. onCreateView must
 * bind the views before onActivityCreated builds the adapter and starts the first full load. After
 * a successful action the list is reloaded from the start.
 */
package app.fragments;

import app.util.Utility;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.SubscriptionAdapter;
import app.network.ApiClient;
import app.network.HttpResponse;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.SubscriptionEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionFragment extends Fragment implements SubscriptionAdapter.SubscriptionCallback {

    private ProgressBar progressBar, footerProgressBar;
    private RecyclerView coursesList;
    private SubscriptionAdapter adapter;
    private TextView emptyText;

    private String itemType;

    private ApplicationLevel appLevel;

    /**
     * The same instance is given to the adapter. This class only clears it or adds to it.
     */
    private final ArrayList<SubscriptionEntity> subscriptions = new ArrayList<>();

    private LoadSubscriptionsTask loadTask;

    /**
     * Skip value of the page being requested. It rises by 12 for each load-more, is set to 0 for a
     * full load, and goes back down when a load-more fails.
     */
    private int offset = 0;
    /**
     * Set before the task starts and read by its onPreExecute and onPostExecute.
     */
    private boolean loadingMore = false;

    @Override
    public int getOffset() {
        return offset;
    }

    @Override
    public void loadSubscriptions(boolean loadMore) {
        loadingMore = loadMore;
        // A cancelled load never reaches onPostExecute, so its rows are not added.
        if (loadTask != null) loadTask.cancel(true);
        loadTask = new LoadSubscriptionsTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void updateSubscription(SubscriptionEntity item, String type) {
        // The membership flag only picks the toast wording. The id and the action code become
        // args[0] and args[1].
        new SubscriptionActionTask(item.isMemv1()).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                item.getSubscriptionId(),
                type
        );
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        appLevel = ApplicationLevel.getInstance();
        Bundle bundle = getArguments();
        if (bundle != null) {
            itemType = bundle.getString("ITEM_TYPE");
        }

        coursesList.setLayoutManager(new GridLayoutManager(getActivity(),
                getResources().getInteger(R.integer.store_courses_columns_count_list)));
        adapter = new SubscriptionAdapter((AppCompatActivity) getActivity(), this, subscriptions);
        coursesList.setAdapter(adapter);

        // The first load is a full load from offset 0.
        loadSubscriptions(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.store_courses_fragment, container, false);
        coursesList = (RecyclerView) view.findViewById(R.id.course_items_list);
        progressBar = (ProgressBar) view.findViewById(R.id.course_progress_bar);
        footerProgressBar = (ProgressBar) view.findViewById(R.id.course_footer_progress_bar);
        emptyText = (TextView) view.findViewById(R.id.no_data_text);

        return view;
    }

    /**
     * Rows are gathered in its own loaded list off the main thread. They are added to
     * subscriptions only in onPostExecute.
     */
    public class LoadSubscriptionsTask extends AsyncTask<Void, String, String> {

        private final ArrayList<SubscriptionEntity> loaded = new ArrayList<>();

        @Override
        protected String doInBackground(Void... voids) {
            if (Utility.isNetworkConnected(getActivity())) {
                HttpResponse httpResponse = new HttpResponse("", Utility.retryCount);

                Map<String, String> parameters = new HashMap<>();
                // The page size matches the step of 12 used for offset.
                parameters.put("limit", "12");
                parameters.put("skip", offset + "");

                String queryData = "";
                try {
                    // itemType is compared with the localized active/inactive strings. For
                    // example, the active string sends queries {"status":"Running"}, and any other
                    // type sends {}.
                    if (itemType.equalsIgnoreCase(getString(R.string.active))) {
                        JSONObject obj = new JSONObject();
                        obj.put("status", "Running");
                        queryData = obj.toString();
                    } else if (itemType.equalsIgnoreCase(getString(R.string.inactive))) {
                        JSONObject obj = new JSONObject();
                        obj.put("status", "Stopped");
                        queryData = obj.toString();
                    } else {
                        JSONObject obj = new JSONObject();
                        queryData = obj.toString();
                    }

                    parameters.put("queries", queryData);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

                try {
                    httpResponse = ApiClient.get("user/courses/subscriptions/get", parameters);
                } catch (IllegalStateException | IOException e) {
                    e.printStackTrace();
                }

                if (httpResponse.getStatusCode() == 200) {
                    try {
                        JSONObject object = new JSONObject(httpResponse.getBody());
                        JSONArray array = object.getJSONArray("data");
                        for (byte i = 0; i < array.length(); i++) {
                            JSONObject object1 = array.getJSONObject(i);

                            SubscriptionEntity subscription = new SubscriptionEntity();
                            subscription.setTitle(object1.optString("cname", ""));
                            subscription.setPaidCount(object1.getInt("paid"));
                            subscription.setPlan(object1.getString("planName"));
                            subscription.setStatus(object1.getString("status"));
                            subscription.setMemv1(object1.getJSONObject("plan").optBoolean("memV1", false));
                            String subscriptionId = "";
                            // The subscription id comes from the first provider id present. The
                            // record's own _id is used only for memV1 plans. Otherwise no id is
                            // set.
                            if(object1.has("razorpaySubscriptionId")){
                                subscriptionId = object1.getString("razorpaySubscriptionId");
                                subscription.setSubscriptionId(subscriptionId);
                            }else if(object1.has("stripeSubscriptionId")){
                                subscriptionId = object1.getString("stripeSubscriptionId");
                                subscription.setSubscriptionId(subscriptionId);
                            }else if(object1.getJSONObject("plan").optBoolean("memV1", false)){
                                subscriptionId = object1.getString("_id");
                                subscription.setSubscriptionId(subscriptionId);
                            }
                            subscription.setNextBillingDate(object1.getString("nextBillingDate"));
                            // startDate holds either epoch millis under "time", shown as
                            // dd/MM/yyyy hh:mm with AM/PM, or an ISO string under "$date".
                            String formattedDate = object1.getJSONObject("startDate").has("time") ?
                                    Utility.formatMillis(object1.getJSONObject("startDate").getLong("time"), "dd/MM/yyyy hh:mm aaa") :
                                    Utility.formatIsoDate(object1.getJSONObject("startDate").getString("$date"));
                            subscription.setDate(formattedDate);
                            loaded.add(subscription);
                        }
                        return "true";
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // loaded keeps the rows parsed before the error, and onPostExecute adds
                        // them whatever the result.
                        return "false";
                    }
                } else {
                    return "false";
                }
            } else {
                return "no_internet";
            }
        }

        @Override
        protected void onPostExecute(String result) {

            // Skipped once the activity is gone or finishing.
            if (getActivity() == null || getActivity().isFinishing()) return;

            subscriptions.addAll(loaded);
            footerProgressBar.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            // For example, a load-more from offset 12 raised it to 24 in onPreExecute. A failure
            // puts it back to 12, so the next attempt asks for the same page.
            if (loadingMore && !result.equals("true")) offset -= 12;
            loadingMore = false;

            if (result.equals("true")) {
                adapter.notifyDataSetChanged();
                // The empty message shows only when a successful load leaves the adapter with no
                // items.
                if(adapter.getItemCount()==0){
                    emptyText.setText(appLevel.getLocalizedString(R.string.no_data_found, "no_data_found"));
                    emptyText.setVisibility(View.VISIBLE);
                }
            } else if (!result.equals("no_internet")) {
                Toast.makeText(getActivity(), appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
            } else {
                emptyText.setText(appLevel.getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2"));
                emptyText.setVisibility(View.VISIBLE);
            }

            // The adapter's shared flag is cleared after every load that finishes.
            if (SubscriptionAdapter.pendingRefresh) {
                SubscriptionAdapter.pendingRefresh = false;
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            emptyText.setVisibility(View.GONE);
            // A load-more keeps the rows and shows the footer spinner. A full load empties the
            // list, which the adapter sees only when notified in onPostExecute, and uses the
            // centre spinner.
            if (loadingMore) {
                offset += 12;
                progressBar.setVisibility(View.GONE);
                footerProgressBar.setVisibility(View.VISIBLE);
            } else {
                subscriptions.clear();
                offset = 0;
                progressBar.setVisibility(View.VISIBLE);
                footerProgressBar.setVisibility(View.GONE);

            }
        }
    }

    /**
     * args[0] is the subscription id and args[1] is the action code.
     */
    public class SubscriptionActionTask extends AsyncTask<String, Void, String> {

        String message = "";
        boolean isMembership = false;

        SubscriptionActionTask(boolean memv1) {
            isMembership = memv1;
        }

        @Override
        protected String doInBackground(String... args) {
            HttpResponse httpResponse = new HttpResponse("", Utility.retryCount);
            String action = "";
            Map<String, String> parameters = new HashMap<>();
            parameters.put("id", args[0]);

            // "0" cancels the subscription, "2" revokes a pending cancellation
            if (args[1].equalsIgnoreCase("0")) {
                message = isMembership ?
                        "Membership will be canceled on next billing date" :
                        "Subscription will be canceled on next billing date";
                action = "subscription/remove";
            } else if (args[1].equalsIgnoreCase("2")) {
                message = isMembership ? "Successfully revoked cancellation" : "Subscription revoked";
                action = "subscription/revoke";
            } else return "false";

            try {
                // Both actions are GET requests with the id as a parameter.
                httpResponse = ApiClient.get(action, parameters);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            if (httpResponse.getStatusCode() == 200) {
                return "true";
            } else {
                return "false";
            }
        }

        @Override
        protected void onPostExecute(String result) {

            if (getActivity() == null || getActivity().isFinishing()) return;

            progressBar.setVisibility(View.GONE);
            if (result.equals("true")) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                // On success the adapter is reset and a full reload starts. Its onPreExecute also
                // sets offset to 0 and clears the list.
                offset = 0;
                adapter.reset();
                loadSubscriptions(false);
            } else {
                Toast.makeText(getActivity(), appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

}
