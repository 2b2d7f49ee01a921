/*
 * Shows the signed-in user's transaction history as a paged list, fetching twelve records per
 * request from the authenticated transactions endpoint. The adapter drives paging through the
 * listener callbacks: getLoadedCount reports the current skip offset, and setLoadingMore starts a
 * fresh HistoryLoadTask after cancelling any task still running. Each task sets the offset and
 * spinners on the UI thread, then parses every JSON transaction into a PurchaseHistoryEntity
 * appended to the shared purchases list in the background. It then refreshes the adapter, or
 * reports the failure, in onPostExecute. Tracking ids open a tracking page in a custom tab when
 * one is available, otherwise in WebviewActivity.
 */
package com.galridex.reader.activity;

import app.adapters.PurchaseHistoryAdapter;

import app.network.ApiClient;
import app.network.HttpResponse;

import app.util.SessionManager;
import app.util.Utility;

import android.content.Intent;
import android.net.Uri;
import androidx.browser.customtabs.CustomTabsIntent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.PurchaseHistoryEntity;
import com.galridex.reader.entities.PurchaseItemEntity;
import com.galridex.reader.entities.TrackItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseHistoryActivity extends AppCompatActivity implements PurchaseHistoryAdapter.PurchaseHistoryListener {

    /**
     * Backing list handed to the adapter by reference. The load task only appends to it, so
     * records from every page accumulate and notifyDataSetChanged shows them all.
     */
    private final ArrayList<PurchaseHistoryEntity> purchases = new ArrayList<PurchaseHistoryEntity>();
    private PurchaseHistoryAdapter adapter;
    private HistoryLoadTask loadTask;

    /**
     * Skip value sent to the server. It moves in steps of 12 to match the limit: 0, 12 and 24 for
     * the first three pages. It goes back by 12 when a page fails.
     */
    private int offset = 0;
    private String currencySymbol;
    /**
     * Read by onPreExecute to choose between the next page (true) and a reload from offset 0
     * (false). onPostExecute resets it to false once a load finishes.
     */
    private boolean loadingMore = false;
    private ProgressBar progressBar,footerProgressBar;
    private TextView emptyMessage;
    private ImageView emptyListIcon;
    private ApplicationLevel appLevel;

    @Override
    public int getLoadedCount() {
        // Returns the skip offset of the page last requested, not the number of records held.
        // While the second page loads, this is 12.
        return offset;
    }

    @Override
    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
        // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so only the newest
        // request updates the views. A new instance is needed each time because an AsyncTask can
        // execute only once.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new HistoryLoadTask();
        loadTask.execute();
    }

    @Override
    public void openTracking(String trackingID) {
        // Utility decides whether a custom tab can be used. A null result falls back to the in-app
        // WebView, with an empty title and the same tracking address.
        CustomTabsIntent cctHelper = Utility.getCustomTabsHelper(this);
        if (cctHelper != null) {
            cctHelper.launchUrl(this, Uri.parse("https://www.pickrr.com/tracking/#/?tracking_id=" + trackingID));
        } else {
            Intent intent = new Intent(this, WebviewActivity.class);
            intent.putExtra("TITLE", "");
            intent.putExtra("URL", "https://www.pickrr.com/tracking/#/?tracking_id=" + trackingID);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appLevel = ApplicationLevel.getInstance();
        // FLAG_SECURE keeps the window out of screenshots and the recents preview. It is set only
        // when the application-level check returns true.
        if(appLevel.needsRefresh()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_purchase_history);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
         progressBar = findViewById(R.id.progress_bar);
        footerProgressBar = findViewById(R.id.footer_progress_bar);
        emptyListIcon = findViewById(R.id.empty_list_icon);
        emptyMessage = findViewById(R.id.no_purchase_message);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(appLevel.getLocalizedString(R.string.purchasehistory, "purchasehistory"));
        }

        // An empty organisation currency code falls back to the app's string resource. The result
        // is only the default for transactions that carry no currencyCode of their own.
        currencySymbol = SessionManager.getInstance(this).getOrganisationCurrencyCode();
        if (currencySymbol.isEmpty()) {
            currencySymbol = getResources().getString(R.string.currency_symbol);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PurchaseHistoryAdapter(this, purchases, this);
        recyclerView.setAdapter(adapter);

        // The list field starts empty for every new activity instance, so this starts the first
        // page load at offset 0.
        if (purchases.size() == 0) {
            setLoadingMore(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling keeps a pending result from reaching the views of a destroyed activity.
        if(loadTask!= null) {
            loadTask.cancel(true);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Loads one page. onPreExecute sets the offset and spinners, and doInBackground fetches and
     * parses. onPostExecute acts on the returned marker: "no_internet", "false", the auth error
     * text or "true".
     */
    public class HistoryLoadTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            emptyMessage.setVisibility(View.GONE);
            if (loadingMore) {
                // Advancing before the request means skip already points at the page being
                // fetched. The default branch of onPostExecute rolls it back on failure.
                offset += 12;
                progressBar.setVisibility(View.GONE);
                footerProgressBar.setVisibility(View.VISIBLE);
            } else {
               // A full reload shows the centre spinner instead of the footer one.
               offset = 0;
                progressBar.setVisibility(View.VISIBLE);
                footerProgressBar.setVisibility(View.GONE);
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            // Kept as the response when the request throws, so the status check below still runs
            // on it.
            HttpResponse response = new HttpResponse("", Utility.retryCount);
            if (!Utility.isNetworkConnected(PurchaseHistoryActivity.this)) {
                return "no_internet";
            }

            Map<String, String> data = new HashMap<String, String>();
            // limit and skip together select the page; skip 24 asks for records 25 to 36.
            data.put("limit", "12");
            data.put("skip", offset + "");

            try {
                response = ApiClient.getAuthenticated("/users/transactions/get", data, true);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

            // Any non-200 status becomes "false", which onPostExecute treats as a generic error.
            if (response.getStatusCode() != 200) {
                return "false";
            } else {
                String body = response.getBody();
                // A 200 reply can still carry this plain-text auth error. It is returned trimmed
                // so that onPostExecute can match it literally.
                if (body.trim().equals("Auth token do not match")) {
                    return body.trim();
                }

                try {
                    JSONObject jsonObject = new JSONObject(body);
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    int count = dataArray.length();
                    if (count > 0) {
                        for (int i = 0; i < count; i++) {
                            JSONObject data1 = dataArray.getJSONObject(i);
                            // history data
                            PurchaseHistoryEntity entity = new PurchaseHistoryEntity();
                            // A missing TXNID shows as NA, while a missing order id or payment
                            // mode becomes empty.
                            entity.setTransactionId(data1.optString("TXNID", "NA"));
                            entity.setOrderId(data1.optString("ORDERID", ""));
                            entity.setPaymentMode(data1.optString("PAYMENTMODE", ""));
                            // The amount text is the symbol for the record's currencyCode (or the
                            // activity default), a space, then TXNAMOUNT. getString throws if
                            // TXNAMOUNT is absent, which turns the whole page into "false".
                            String money = data1.optString("currencyCode", currencySymbol);
                            money = Utility.getCurrencySymbol(money);
                            money = money + " " + data1.getString("TXNAMOUNT");
                            entity.setAmount(money);
                            // The date is nested as an object under the $date key and is
                            // reformatted by Utility. A missing key fails the page the same way.
                            JSONObject tempObj = data1.getJSONObject("createdDate");
                            String createdDate = tempObj.getString("$date");
                            createdDate = Utility.formatIsoDate(createdDate);
                            entity.setDate(createdDate);
                            if (data1.has("promoDiscount")) {
                                entity.setPromoDiscount(data1.getDouble("promoDiscount"));
                            }

                            // Transactions without a promo code show NA, and promoDiscount stays
                            // unset unless present.
                            if (data1.has("promocode")) {
                                entity.setPromoCode(data1.getString("promocode"));
                            } else {
                                entity.setPromoCode("NA");
                            }

                            entity.setPickrrTrackingId(data1.optString("pickrrTrackingId", ""));
                            // Every entry of the tracking array yields a TrackItem. Entries
                            // missing either key are still added, just with no name or id set.
                            if (data1.has("newtransactionPickrrResponseDataArray")) {
                                ArrayList<TrackItem> trackItems = new ArrayList<TrackItem>();
                                JSONArray newTransactionOrderArray = data1.getJSONArray("newtransactionPickrrResponseDataArray");
                                for (int j = 0; j < newTransactionOrderArray.length(); j++) {
                                    TrackItem trackItem = new TrackItem();
                                    JSONObject newTransData = newTransactionOrderArray.getJSONObject(j);
                                    if (newTransData.has("item_name") && newTransData.has("pickrrTrackingId")) {
                                        trackItem.setItemName(newTransData.getString("item_name"));
                                        trackItem.setPickrrTrackingId(newTransData.getString("pickrrTrackingId"));
                                    }
                                    trackItems.add(trackItem);
                                }
                                entity.setTrackItemList(trackItems);

                            }
                            // items data
                            ArrayList<PurchaseItemEntity> purchasedItemsList = new ArrayList<PurchaseItemEntity>();
                            JSONArray itemsArray = data1.getJSONArray("items");
                            // With an empty items array, setItems and setPurchasedItemsList are
                            // never called, so the entity keeps its class defaults for them.
                            if(itemsArray.length()  > 0) {
                                StringBuilder items = new StringBuilder("");
                                for (int j = 0; j < itemsArray.length(); j++) {
                                    PurchaseItemEntity item = new PurchaseItemEntity();
                                    JSONObject itemData = itemsArray.getJSONObject(j);
                                    // Titles are joined with ", ". setLength then trims the
                                    // trailing separator, turning "A, B, " into "A, B". title is
                                    // required here, even though the item's own title uses
                                    // optString.
                                    items.append(itemData.getString("title")).append(", ");
                                    item.setType(itemData.getString("type"));
                                    item.setId(itemData.getString("id"));
                                    item.setTitle(itemData.optString("title", ""));
                                    item.setQuantity(itemData.optString("quantity"));
                                    item.setPrice(itemData.optString("price"));
                                    // getDouble makes discount mandatory: one item without it
                                    // fails the page.
                                    item.setDiscount(itemData.getDouble("discount"));
                                    item.setMrp(itemData.optString("mrp"));
                                    item.setPubProductId(itemData.optString("pubProductId", ""));
                                    if(itemData.has("eid")) {
                                        item.setEid(itemData.getString("eid"));
                                    }
                                    purchasedItemsList.add(item);
                                }
                                items.setLength(items.length() - 2);
                                entity.setItems(items.toString());
                                entity.setPurchasedItemsList(purchasedItemsList);
                            }

                            // Records are appended in server order after those from earlier pages.
                            purchases.add(entity);
                        }
                    }
                    // An empty data array still counts as success, so onPostExecute can show the
                    // empty state.
                    return "true";
                } catch (JSONException e) {
                    e.printStackTrace();
                    return "false";
                }
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            footerProgressBar.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            loadingMore = false;
            switch (s) {
                // The server rejected the session, so a sign-in message is shown and this screen
                // closes.
                case "Auth token do not match":
                this.cancel(true);
                Utility.showSecondLoginMessage(PurchaseHistoryActivity.this);
                PurchaseHistoryActivity.this.finish();
                break;
                case "true":
                    adapter.notifyDataSetChanged();
                    // The empty-state icon and message appear only when nothing at all has loaded,
                    // not when a later page comes back empty.
                    if (adapter.getItemCount() == 0) {
                        emptyListIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_no_data_large));
                        emptyMessage.setText(appLevel.getLocalizedString(R.string.no_data_found,"no_data_found"));
                        emptyMessage.setVisibility(View.VISIBLE);
                        emptyListIcon.setVisibility(View.VISIBLE);
                    } else {
                        emptyMessage.setVisibility(View.GONE);
                        emptyListIcon.setVisibility(View.GONE);
                    }
                    break;
                case "no_internet":
                    Toast.makeText(PurchaseHistoryActivity.this, appLevel.getLocalizedString(R.string.nointernet, "nointernet"), Toast.LENGTH_LONG).show();
                    return;
                default:
                    // Undoes the advance made in onPreExecute, so the next load-more retries the
                    // same page. A failed page at skip 24 puts offset back to 12, and the next
                    // request adds 12 again.
                    if (offset > 0) offset -= 12;
                    Toast.makeText(PurchaseHistoryActivity.this, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                    break;
            }
            // Resets the adapter's static paging flag once a request has finished.
            if (PurchaseHistoryAdapter.pagingRequested) PurchaseHistoryAdapter.pagingRequested = false;

        }
    }
}
