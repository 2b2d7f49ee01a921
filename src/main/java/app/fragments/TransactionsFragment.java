/*
 * Shows a paged list of an organisation's transactions with summary totals, filtered by status,
 * channel, item and a date window. Each filter change, whether from the date spinner, the filter
 * sheet, a tag's clear icon or the custom range button, updates the filter fields, clears the
 * shared transactions list and calls loadTransactions. That call cancels any running loader and
 * starts a new TransactionsLoader, which reads the filter fields on a background thread, requests
 * 12 rows and parses the totals and rows into its own fields. Its onPostExecute, on the main
 * thread, appends the rows to the list that TransactionsAdapter also holds, then refreshes the
 * totals and filter tags. onCreateView must run before any load, because the loader and helpers
 * use the views it binds.
 */
package app.fragments;

import app.adapters.TransactionsAdapter;

import app.network.ApiClient;
import app.network.HttpResponse;

import app.util.SessionManager;
import app.util.Utility;

import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.TransactionEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionsFragment extends Fragment implements TransactionsAdapter.PagingListener, TransactionFiltersSheet.FilterListener {

    /**
     * The same list object is handed to TransactionsAdapter in initScreen, so it is only cleared
     * or appended to, never replaced, and the adapter is told to refresh after each append.
     */
    private final ArrayList<TransactionEntity> transactions = new ArrayList<>();
    private TransactionsAdapter adapter;
    private TransactionsLoader loadTask;
    private DatePickerDialog datePickerDialog;
    /**
     * Only the affiliate commission rate is read from this session object, as a percentage in
     * doInBackground.
     */
    private SessionManager commissionConfig;
    private String currencySymbol;
    private RecyclerView transactionsRecycler;
    private ProgressBar progressBar;
    private ProgressBar footerProgressBar;
    private ApplicationLevel app;
    /**
     * True while a next-page load runs; onPreExecute reads it to choose the offset and the loader
     * to show, and onPostExecute sets it back to false.
     */
    private boolean loadingMore = false;
    /**
     * Skip value of the last page that loaded successfully; 0 before the first page, then 12, 24
     * and so on.
     */
    private int pageOffset = 0;
    /**
     * Sent as the createdDate query value: "7days", "30days", "date_range", or
     * "custom-<from>-<to>" once a custom range is applied.
     */
    private String dateFilter = "7days";
    private TextView totalTransactionsText;
    private TextView successfulTransactionsText;
    private TextView transactionAmountText;
    private TextView affiliateCommissionText;
    private TextView noDataText;
    /**
     * "All" means no status constraint; updateFilterTags hides the matching tag for it, and the
     * same holds for channelFilter.
     */
    private String statusFilter = "All";
    private String channelFilter = "All";
    private String itemId = "";
    private String itemTitle = "";
    private TextInputEditText fromDateInput, toDateInput;
    private TransactionFiltersSheet filtersSheet;
    private LinearLayout statusTagParent, channelTagParent, itemTagParent;
    private TextView statusTagText, channelTagText, itemTagText;
    private HorizontalScrollView tagsScrollView;
    private HorizontalScrollView datePickerContainer;
    private AppCompatSpinner dateSpinner;
    /**
     * Spinner position last handled by the selection listener; -1 until the first selection, so
     * the first callback is never ignored as a repeat.
     */
    private int selectedDateIndex = -1;

    @Override
    public void resetFilters() {
        statusFilter = "All";
        channelFilter = "All";
        itemId = "";
        transactions.clear();
        pageOffset = 0;
        loadTransactions(false);
    }

    /**
     * Inner class, so it reads the fragment's filter fields at the moment doInBackground runs and
     * writes the results into its own fields, which onPostExecute copies to the screen.
     */
    public class TransactionsLoader extends AsyncTask<Void, String, String> {
        int totalCount;
        int successfulCount;
        String amountSummary;
        String commissionSummary;
        final ArrayList<TransactionEntity> loadedRows = new ArrayList<>();
        /**
         * Skip value for this request, set in onPreExecute on the main thread before
         * doInBackground reads it.
         */
        int requestOffset;

        @Override
        protected String doInBackground(Void... voids) {
            // If building the query or the request throws, the exception is printed and response
            // stays this object, so its status code decides the result.
            HttpResponse response = new HttpResponse("", Utility.apiKey);
            Map<String, String> params = new HashMap<>();
            params.put("limit", "12");
            params.put("skip", "" + requestOffset);
            params.put("sortBy", "createdDate");
            params.put("sortDir", "-1");
            // Lets the server place date windows in the device's zone; see
            // getTimezoneOffsetMinutes.
            params.put("timezoneOffset", String.valueOf(getTimezoneOffsetMinutes()));

            try {
                JSONObject queryData = new JSONObject();

                // Status names map to the RESPCODE values the server filters on; "All" or any
                // other name adds no RESPCODE key.
                if (statusFilter.equalsIgnoreCase("Success")) {
                    queryData.put("RESPCODE", "01");
                } else if (statusFilter.equalsIgnoreCase("Initiated")) {
                    queryData.put("RESPCODE", "123456");
                } else if (statusFilter.equalsIgnoreCase("Refund")) {
                    queryData.put("RESPCODE", "REFUND");
                }

                // Channel names map to CHANNELID values; "Android" is sent as "WAP", and "All"
                // adds no key.
                if (channelFilter.equalsIgnoreCase("Web")) {
                    queryData.put("CHANNELID", "WEB");
                } else if (channelFilter.equalsIgnoreCase("Android")) {
                    queryData.put("CHANNELID", "WAP");
                } else if (channelFilter.equalsIgnoreCase("iOS")) {
                    queryData.put("CHANNELID", "iOS");
                }

                // An empty item id means no item filter, so the key is left out.
                if (!itemId.isEmpty()) {
                    queryData.put("items.id", itemId);
                }

                // The date window is always sent, whatever the other filters are.
                queryData.put("createdDate", dateFilter);
                params.put("queryData", queryData.toString());

                // The organisation id from the application object becomes part of the path; the
                // query object travels as one JSON string under "queryData".
                response = ApiClient.get("/transactions/" + app.getOrganisationId() + "/get", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any status other than 200 falls through to "false" without reading the body.
            if (response.getStatusCode() == 200) {
                try {
                    JSONObject responseJson = new JSONObject(response.getBody());
                    // These fields are this load's own: written on the background thread and read
                    // in its onPostExecute on the main thread, so a cancelled load still running
                    // cannot change the counts that a later load shows.
                    totalCount = responseJson.optInt("total", 0);
                    JSONObject currencyData = responseJson.optJSONObject("successfulTransactionData");
                    // A percentage: an amount of 500 at a rate of 10 gives a commission of 500 *
                    // 10 / 100 = 50.0.
                    double commissionRate = commissionConfig.getAffiliateRate();
                    successfulCount = 0;
                    if (currencyData != null) {
                        // With exactly one currency, the count and amount come from that single
                        // entry, and the summaries carry no "|" separators.
                        if (currencyData.length() == 1) {
                            Iterator<String> it = currencyData.keys();
                            while (it.hasNext()) {
                                String code = it.next();
                                JSONObject item = currencyData.getJSONObject(code);
                                successfulCount = item.optInt("count", 0);
                                double amt = item.optDouble("amount", 0);
                                amountSummary = Utility.getCurrencySymbol(code) + amt;
                                if (amt > 0) {
                                    // A zero or negative amount shows "-" instead of a commission.
                                    commissionSummary = Utility.getCurrencySymbol(code) + (amt * commissionRate / 100);
                                } else {
                                    commissionSummary = "-";
                                }
                            }
                        } else if (currencyData.length() > 1) {
                            // One "|"-separated entry per currency
                            StringBuilder amounts = new StringBuilder();
                            StringBuilder commissions = new StringBuilder();
                            // The count is reset before summing.
                            successfulCount = 0;
                            Iterator<String> keys = currencyData.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                JSONObject currencyObj = currencyData.getJSONObject(key);
                                successfulCount += currencyObj.optInt("count", 0);
                                double amt = currencyObj.optDouble("amount", 0);
                                amounts.append("|").append(Utility.getCurrencySymbol(key)).append(amt);

                                if (amt > 0) {
                                    commissions.append("|").append(Utility.getCurrencySymbol(key)).append((amt * commissionRate) / 100);
                                } else {
                                    commissions.append("|").append("-");
                                }
                            }
                            // Each entry was appended with a leading "|", so dropping the first
                            // character leaves, for two currencies, "<sym>100.0|<sym>200.0".
                            amountSummary = amounts.substring(1);
                            commissionSummary = commissions.substring(1);
                        }
                    }
                    // When there is no successfulTransactionData object, or it is empty, the
                    // summaries keep their last values, and successfulCount stays 0.
                    JSONArray dataArray = responseJson.getJSONArray("data");
                    for (byte i = 0; i < dataArray.length(); i++) {
                        TransactionEntity transaction = parseTransaction(dataArray.getJSONObject(i));
                        loadedRows.add(transaction);
                    }
                    return "true";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return "false";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The no-data message is hidden at the start of every load and shown again only if a
            // successful load leaves the adapter empty.
            noDataText.setVisibility(View.GONE);
            if (loadingMore) {
                // Paging picks the next offset here, before doInBackground reads it, by the same 12
                // sent as "limit". If the two differ, pages overlap or skip rows. For example, the
                // second page requests skip=12. pageOffset advances only when the page loads.
                requestOffset = pageOffset + 12;
                progressBar.setVisibility(View.GONE);
                footerProgressBar.setVisibility(View.VISIBLE);
            } else {
                // A full reload always starts from offset 0, even when the caller did not reset
                // pageOffset itself.
                pageOffset = 0;
                requestOffset = 0;
                progressBar.setVisibility(View.VISIBLE);
                footerProgressBar.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPostExecute(String isSuccess) {
            // When the fragment has been detached, or has no activity, nothing is touched, so the
            // views and toasts are never used without a host.
            if (isAdded() && getActivity() != null) {
                footerProgressBar.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                // Cleared on every finish, success or not, so a failed page can be requested
                // again.
                loadingMore = false;
                if (isSuccess.equals("Auth token do not match")) {
                    this.cancel(true);
                    Utility.showSecondLoginMessage(getActivity());
                    getActivity().finish();
                } else if (isSuccess.equalsIgnoreCase("true")) {
                    // The offset advances only here, so a failed next-page request retries the
                    // same skip value.
                    pageOffset = requestOffset;
                    // Rows are appended, not swapped in: callers that start a fresh list clear
                    // transactions before loading.
                    transactions.addAll(loadedRows);
                    adapter.refreshData();
                    updateDatePickerVisibility();
                    updateFilterTags();
                    totalTransactionsText.setText(String.valueOf(totalCount));
                    successfulTransactionsText.setText(String.valueOf(successfulCount));
                    transactionAmountText.setText(amountSummary);
                    affiliateCommissionText.setText(commissionSummary);
                    // Checked after refreshData, so the adapter's count includes the rows just
                    // added.
                    if (adapter.getItemCount() == 0) {
                        noDataText.setText(app.getLocalizedString(R.string.no_data_found, "no_data_found"));
                        noDataText.setVisibility(View.VISIBLE);
                    }
                } else {
                    Toast.makeText(getActivity(), app.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                }
                // The adapter's static flag is cleared after every load that finishes while the
                // fragment is attached.
                if (TransactionsAdapter.refreshPending) {
                    TransactionsAdapter.refreshPending = false;
                }
            }
        }
    }

    /**
     * The calendar icon and the text field of each date open the same picker, told which field it
     * fills.
     */
    private void onFromCalendarClick(View v) {
        showDatePicker(true);
    }

    private void onToCalendarClick(View v) {
        showDatePicker(false);
    }

    private void onFromFieldClick(View v) {
        showDatePicker(true);
    }

    private void onToFieldClick(View v) {
        showDatePicker(false);
    }

    /**
     * Each clear icon resets one filter and passes the rest to applyFilters, which clears the list
     * and reloads from offset 0.
     */
    private void onClearStatusClick(View v) {
        statusFilter = "All";
        statusTagParent.setVisibility(View.GONE);
        applyFilters(statusFilter, channelFilter, itemId, itemTitle);
    }

    private void onClearChannelClick(View v) {
        channelFilter = "All";
        channelTagParent.setVisibility(View.GONE);
        applyFilters(statusFilter, channelFilter, itemId, itemTitle);
    }

    private void onClearItemClick(View v) {
        itemId = "";
        itemTitle = "";
        itemTagParent.setVisibility(View.GONE);
        applyFilters(statusFilter, channelFilter, itemId, itemTitle);
    }

    private void onFilterClick(View v) {
        showFiltersSheet();
    }

    /**
     * DatePicker months are zero-based, so 1 is added; the text is d/M/yyyy without padding, e.g.
     * day 5 and month index 0 give "5/1/" followed by the year.
     */
    private void onDatePicked(boolean fromDate, DatePicker view, int year, int month, int dayOfMonth) {
        if (fromDate) {
            fromDateInput.setText(dayOfMonth + "/" + (month + 1) + "/" + year);
        } else {
            toDateInput.setText(dayOfMonth + "/" + (month + 1) + "/" + year);
        }
    }

    /**
     * Any required key missing from a row throws JSONException, which doInBackground catches,
     * failing the whole page.
     */
    private TransactionEntity parseTransaction(JSONObject data) throws JSONException {
        TransactionEntity transaction = new TransactionEntity();
        // The amount becomes the app's currency symbol from resources plus the double's string
        // form, e.g. 250 gives the symbol followed by "250.0".
        String amount = (String.valueOf(data.getDouble("TXNAMOUNT")));
        amount = currencySymbol + amount;
        transaction.setAmount(amount);
        transaction.setChannel(data.getString("CHANNELID"));
        // The date is read from the nested "$date" field and formatted by Utility.formatIsoDate
        // before it is stored.
        String dateStr = data.getJSONObject("createdDate").getString("$date");
        dateStr = Utility.formatIsoDate(dateStr);
        transaction.setDate(dateStr);
        transaction.setStatus(data.getString("STATUS"));
        transaction.setUserName(data.getString("userName"));
        transaction.setUserPhone(data.getString("userPhone"));
        transaction.setTxnId(data.getString("TXNID"));
        transaction.setOrderId(data.getString("ORDERID"));
        // Each title is prefixed with ", ", and substring(1) removes the first character of that
        // prefix; an item array with no entries leaves an empty string.
        StringBuilder itemBuilder = new StringBuilder();
        JSONArray itemsArray = data.getJSONArray("items");
        for (byte i = 0; i < itemsArray.length(); i++) {
            itemBuilder.append(", ").append(itemsArray.getJSONObject(i).getString("title"));
        }
        String items = itemBuilder.toString();
        transaction.setItems(items.isEmpty() ? items : items.substring(1));
        // The profile thumbnail address is built from the row's userId, so a missing userId also
        // fails the row.
        String userProfileUrl = "https://profiles.example/readerapi/profile/"
                + data.getString("userId") + "/thumb";
        transaction.setProfilePicUrl(userProfileUrl);

        return transaction;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        app = ApplicationLevel.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.transactions_fragment, container, false);
        transactionsRecycler = view.findViewById(R.id.transactions_recycler_view);
        progressBar = view.findViewById(R.id.transactions_progress_bar);
        footerProgressBar = view.findViewById(R.id.footer_progress_bar);
        totalTransactionsText = view.findViewById(R.id.total_transactions_text_view);
        successfulTransactionsText = view.findViewById(R.id.successful_transactions_text_view);
        transactionAmountText = view.findViewById(R.id.transaction_amount_text_view);
        affiliateCommissionText = view.findViewById(R.id.affiliate_commission_text_view);
        noDataText = view.findViewById(R.id.no_data_text);
        TextView filterBtn = view.findViewById(R.id.filter_btn);
        Button dateSubmitBtn = view.findViewById(R.id.date_range_button);
        fromDateInput = view.findViewById(R.id.from_date);
        toDateInput = view.findViewById(R.id.to_date);
        ImageView fromCalendar = view.findViewById(R.id.from_date_calendar);
        ImageView toCalendar = view.findViewById(R.id.to_date_calendar);
        datePickerContainer = view.findViewById(R.id.date_picker_container);
        dateSpinner = view.findViewById(R.id.date_spinner);
        statusTagParent = view.findViewById(R.id.status_tag_parent);
        channelTagParent = view.findViewById(R.id.channel_tag_parent);
        itemTagParent = view.findViewById(R.id.item_tag_parent);
        ImageView statusTagClearIconView = view.findViewById(R.id.status_tag_icon);
        ImageView channelTagClearIconView = view.findViewById(R.id.channel_tag_icon);
        ImageView itemTagClearIconView = view.findViewById(R.id.item_tag_icon);
        statusTagText = view.findViewById(R.id.status_tag_text);
        channelTagText = view.findViewById(R.id.channel_tag_text);
        itemTagText = view.findViewById(R.id.item_tag_text);
        tagsScrollView = view.findViewById(R.id.tags_parent);
        TextView totalTransactionsLabel = view.findViewById(R.id.total_transactions_label);
        TextView successfulTransactionsLabel = view.findViewById(R.id.successful_transactions_label);
        TextView transactionAmountLabel = view.findViewById(R.id.transaction_amount_label);
        TextView affiliateCommissionLabel = view.findViewById(R.id.affiliate_commission_label);
        TextView transactionsLabel = view.findViewById(R.id.transactions);
        // Needed before setupDateSpinner and the labels below, since they read localized strings
        // through it.
        app = ApplicationLevel.getInstance();
        totalTransactionsLabel.setText(app.getLocalizedString(R.string.total_transactions_label, "total_transactions_label"));
        successfulTransactionsLabel.setText(app.getLocalizedString(R.string.successful_transactions_label, "successful_transactions_label"));
        transactionAmountLabel.setText(app.getLocalizedString(R.string.transaction_amount_label, "transaction_amount_label"));
        affiliateCommissionLabel.setText(app.getLocalizedString(R.string.affiliate_commission_label, "affiliate_commission_label"));
        transactionsLabel.setText(app.getLocalizedString(R.string.transactions, "transactions"));
        filterBtn.setText(app.getLocalizedString(R.string.filters, "filters"));

        // Method references route each click to a small handler that ignores its View argument.
        dateSubmitBtn.setOnClickListener(this::applyCustomRange);
        fromCalendar.setOnClickListener(this::onFromCalendarClick);
        toCalendar.setOnClickListener(this::onToCalendarClick);
        fromDateInput.setOnClickListener(this::onFromFieldClick);
        toDateInput.setOnClickListener(this::onToFieldClick);
        statusTagClearIconView.setOnClickListener(this::onClearStatusClick);
        channelTagClearIconView.setOnClickListener(this::onClearChannelClick);
        itemTagClearIconView.setOnClickListener(this::onClearItemClick);
        filterBtn.setOnClickListener(this::onFilterClick);

        // Column count comes from an integer resource, so it can differ between screen
        // configurations.
        transactionsRecycler.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.store_courses_columns_count_list)));
        setupDateSpinner();
        return view;
    }

    /**
     * Runs after the date selection changes or is restored; it builds a new adapter over the
     * shared list each time.
     */
    void initScreen() {
        // Only the "date_range" choice counts as a custom range here; that shows the date fields
        // and stops the automatic load below.
        customRange = dateFilter != null && dateFilter.equalsIgnoreCase("date_range");
        updateDatePickerVisibility();

        if (getActivity() != null) {
            getActivity().setTitle(app.getLocalizedString(R.string.sales, "sales"));
        }
        currencySymbol = getString(R.string.currency_symbol);
        commissionConfig = SessionManager.getInstance(getActivity());
        adapter = new TransactionsAdapter(getActivity(), transactions, this);
        transactionsRecycler.setAdapter(adapter);
        // Loads only when the list is empty and a preset window is chosen; for a custom range the
        // user must press the date range button.
        if (transactions.size() == 0 && !customRange) {
            loadTransactions(false);
        }
    }

    @Override
    public void loadTransactions(boolean showFullLoader) {
        loadingMore = showFullLoader;
        // Cancelling with AsyncTask stops an older task's onPostExecute from running. Its
        // doInBackground may still finish, but its rows are not added to the shared list.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new TransactionsLoader();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public int getPageOffset() {
        return pageOffset;
    }

    @Override
    public void applyFilters(String status, String channel, String itemIdValue, String itemTitleValue) {
        this.statusFilter = status;
        this.channelFilter = channel;
        this.itemId = itemIdValue;
        this.itemTitle = itemTitleValue;
        transactions.clear();
        this.pageOffset = 0;
        loadTransactions(false);
    }

    // Minutes from local time to UTC (negated raw zone offset)
    private int getTimezoneOffsetMinutes() {
        return -(int) TimeUnit.MILLISECONDS.toMinutes(TimeZone.getDefault().getRawOffset());
    }

    /**
     * True when the date fields are shown; set by initScreen from the spinner choice and by
     * applyCustomRange.
     */
    private boolean customRange = false;
    private void showDatePicker(final boolean fromDate) {

        // A dialog that is still open is dismissed first, so at most one picker is showing.
        if (datePickerDialog != null && datePickerDialog.isShowing()) {
            datePickerDialog.dismiss();
            datePickerDialog = null;
        }
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // The picker opens on today's date, and the lambda passes on which field the chosen date
        // fills.
        datePickerDialog = new DatePickerDialog(
                getActivity(),
                (view, y, m, d) -> onDatePicked(fromDate, view, y, m, d),
                year, month, day
        );
        datePickerDialog.show();
    }

    /**
     * One sheet instance is reused; it is given the current filters as arguments and this fragment
     * as its listener on every opening.
     */
    private void showFiltersSheet() {
        if (filtersSheet == null) {
            filtersSheet = new TransactionFiltersSheet();
        } else {
            // An already added sheet is dismissed before it is shown again with new arguments.
            if (filtersSheet.isAdded()) {
                filtersSheet.dismiss();
            }
        }
        Bundle args = new Bundle();
        args.putString("CHANNEL", channelFilter);
        args.putString("STATUS", statusFilter);
        args.putString("ITEM_ID", itemId);
        args.putString("ITEM_TITLE", itemTitle);
        filtersSheet.setArguments(args);
        filtersSheet.setFilterListener(this);
        // Without a fragment manager the sheet is not shown at all.
        if (getFragmentManager() != null) {
            filtersSheet.show(getFragmentManager(), "TransactionFiltersBottomSheet");
        }
    }

    private void updateDatePickerVisibility() {
        datePickerContainer.setVisibility(customRange ? View.VISIBLE : View.GONE);
    }

    /**
     * A tag is shown for each filter that is not "All", or for a non-empty item id; the whole tag
     * row is hidden when none are active.
     */
    private void updateFilterTags() {
        boolean hasFilter = false;

        if (statusFilter.equalsIgnoreCase("All")) {
            statusTagParent.setVisibility(View.GONE);
        } else {
            statusTagParent.setVisibility(View.VISIBLE);
            hasFilter = true;
        }
        if (channelFilter.equalsIgnoreCase("All")) {
            channelTagParent.setVisibility(View.GONE);
        } else {
            channelTagParent.setVisibility(View.VISIBLE);
            hasFilter = true;
        }
        if (itemId.isEmpty()) {
            itemTagParent.setVisibility(View.GONE);
        } else {
            itemTagParent.setVisibility(View.VISIBLE);
            hasFilter = true;
        }
        // The texts are set even for hidden tags, so they match whenever a tag is shown again.
        statusTagText.setText(statusFilter);
        channelTagText.setText(channelFilter);
        itemTagText.setText(itemTitle);
        if (hasFilter) {
            tagsScrollView.setVisibility(View.VISIBLE);
        } else {
            tagsScrollView.setVisibility(View.GONE);
        }
    }

    /**
     * Spinner positions 0, 1 and 2 map to the three date windows; the labels are localized.
     */
    private void setupDateSpinner() {
        ArrayList<String> items = new ArrayList<>();
        items.add(app.getLocalizedString(R.string.last_7_days, "last_7_days"));
        items.add(app.getLocalizedString(R.string.last_30_days, "last_30_days"));
        items.add(app.getLocalizedString(R.string.date_range, "date_range"));
        // This local adapter shadows the transactions adapter field; it only feeds the spinner.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireActivity(), R.layout.item_course_search, R.id.autoCompleteItem, items);
        dateSpinner.setAdapter(adapter);
        // After the view is recreated, the earlier choice is restored and the screen initialised
        // at once; otherwise initScreen runs only from the listener below.
        if (selectedDateIndex != -1) {
            dateSpinner.setSelection(selectedDateIndex);
            initScreen();
        }
        dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A callback for the position already handled is ignored, so a restored selection
                // does not clear and reload the list.
                if (selectedDateIndex == position) {
                    return;
                }
                selectedDateIndex = position;
                // Any position outside 0 to 2 falls back to "7days".
                if (position == 0) {
                    dateFilter = "7days";
                } else if (position == 1) {
                    dateFilter = "30days";
                } else if (position == 2) {
                    dateFilter = "date_range";
                } else {
                    dateFilter = "7days";
                }
                // The list is emptied before initScreen, so its empty-list check loads again for a
                // preset window.
                transactions.clear();
                initScreen();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Both dates must be filled in before a request; each missing one shows its own toast and
     * nothing loads.
     */
    private void applyCustomRange(View v) {
        if (fromDateInput.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), app.getLocalizedString(R.string.from_date_empty, "from_date_empty"), Toast.LENGTH_SHORT).show();
        } else if (toDateInput.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), app.getLocalizedString(R.string.to_date_empty, "to_date_empty"), Toast.LENGTH_SHORT).show();
        } else {
            // The list is cleared first, because the load appends; onPreExecute resets the offset
            // for this full reload.
            transactions.clear();
            customRange = true;
            // The typed d/M/yyyy texts are joined after "custom-" with "-" between them, and the
            // server receives this as the createdDate value.
            dateFilter = "custom-" + fromDateInput.getText() + "-" + toDateInput.getText();
            loadTransactions(false);
        }
    }
}
