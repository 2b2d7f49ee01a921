/*
 * Starts a one-item purchase straight from an item passed as a ShoppingCartOrderEntity under the
 * "ITEM" extra. onCreate generates an order id, reads the price and item data, logs checkout
 * analytics events and collects user details from the session. It then runs PreTransactionTask,
 * which builds the item JSON, fetching a package's contents when needed, and posts a
 * pre-transaction record for that order id. On success, startPaymentGateway chooses the payment
 * activity matching the organisation's configured gateway name and hands it the order id, amount,
 * title and user details. Any failure shows an error and closes the screen.
 */
package com.galridex.reader.activity;

import app.util.AnalyticsLogger;
import app.util.AnalyticsTracker;
import app.util.SessionManager;
import app.util.Utility;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.ShoppingCartOrderEntity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiClient;
import app.network.HttpResponse;

public class SingleClickCheckoutActivity extends AppCompatActivity {

    /**
     * Generated once in onCreate; the same id goes into the pre-transaction record and the gateway
     * intent, so both refer to one order.
     */
    private String orderId;
    private String userName = "";
    private String userEmail = "";
    private String userPhone = "";
    private SessionManager session;
    private ApplicationLevel applicationLevel;
    private String paymentGateway;
    private String itemJson;
    private String itemId;
    private String itemType;

    /**
     * Parsed from the entity's sub-total string and used for analytics, the pre-transaction
     * TXNAMOUNT and the payable amount sent to the gateway.
     */
    private Double totalAmount = 0d;
    private String currencySymbol = "";

    /**
     * Stays null unless the session has a default country code; null keeps it out of both the
     * posted record and the CcAvenue intent.
     */
    private String countryCode;
    private String currencyCode;
    private Bundle itemBundle;
    /**
     * Filled from the logged-in user's "gstState" and sent only when non-empty.
     */
    private String placeOfSupply = "";

    /**
     * Builds the title from the first item only. Non-alphanumeric characters except spaces are
     * stripped, the result is cut to 90 characters, and " + n" is appended for the other items.
     * For example, "C# Basics!" with 3 items gives "C Basics + 2". A title left blank after
     * stripping, such as "!!!", becomes "Online Course Payment" with no count.
     */
    private String buildOrderTitle(JSONArray itemsArray) throws JSONException {
        StringBuilder orderTitle = new StringBuilder();
        // Throws JSONException on an empty array or a missing "title"; the caller's catch turns
        // that into a failed checkout.
        String title = itemsArray.getJSONObject(0).getString("title");
        title = title.replaceAll("[^A-Za-z0-9 ]", "");
        orderTitle.append(title.length() > 90 ? title.substring(0, 90) : title);
        if (orderTitle.toString().trim().isEmpty()) {
            orderTitle.append("Online Course Payment");
        } else {
            if (itemsArray.length() > 1) {
                orderTitle.append(" + ").append(itemsArray.length() - 1);
            }
        }
        return orderTitle.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applicationLevel = ApplicationLevel.getInstance();
        // When needsRefresh() is true the window gets FLAG_SECURE, which blocks screenshots and
        // display on non-secure screens.
        if (applicationLevel.needsRefresh()) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_single_click_checkout);
        session = SessionManager.getInstance(this);
        orderId = Utility.generateUniqueId();
        this.paymentGateway = session.getOrganisationPaymentGateway();
        // The launching intent must carry this entity; without it the getters below throw and the
        // activity crashes.
        ShoppingCartOrderEntity shoppingCartEntity = (ShoppingCartOrderEntity) getIntent().getSerializableExtra("ITEM");
        this.itemJson = shoppingCartEntity.getItemJsonObject();
        this.itemId = shoppingCartEntity.getItemId();
        this.itemType = shoppingCartEntity.getItemType();

        this.currencySymbol = session.getOrganisationCurrencyCode();
        if (currencySymbol.isEmpty()) {
            currencySymbol = getResources().getString(R.string.currency_symbol);
        }
        this.currencyCode = session.getOrganisationCountryCode();
        // The sub-total must be a numeric string; anything else throws NumberFormatException here.
        totalAmount = Double.parseDouble(shoppingCartEntity.getSubTotal());
        // This bundle describes the single item for analytics and is also forwarded as the "ITEMS"
        // extra to the gateway activity.
        itemBundle = new Bundle();
        itemBundle.putString("currency", currencyCode);
        itemBundle.putInt("quantity", 1);
        itemBundle.putString("item_id", shoppingCartEntity.getItemId());
        itemBundle.putString("item_name", shoppingCartEntity.getItemName());
        itemBundle.putString("item_category", shoppingCartEntity.getCategory());
        itemBundle.putDouble("price", totalAmount);

        JSONArray itemsArray = new JSONArray();
        JSONObject itemsJSONObject = null;
        try {
            itemsJSONObject = new JSONObject();
            itemsJSONObject.put("courseId", shoppingCartEntity.getItemId());
            itemsJSONObject.put("courseName", shoppingCartEntity.getItemName());
            itemsJSONObject.put("value", shoppingCartEntity.getSubTotal());
            // Discount is the MRP minus the sub-total, computed by Utility.subtractDoubles from
            // the two strings.
            itemsJSONObject.put("discount", Utility.subtractDoubles(shoppingCartEntity.getMrp(), shoppingCartEntity.getSubTotal()));
            // Any item type containing "package" is reported as "package", and all others as
            // "course".
            itemsJSONObject.put("type", shoppingCartEntity.getItemType().contains("package") ? "package" : "course");
            itemsArray.put(itemsJSONObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Bundle[] bundlesList = { itemBundle };
        AnalyticsTracker.instance.trackItems(bundlesList, currencyCode, String.valueOf(totalAmount), null, null, AnalyticsTracker.Settings.instance.getUserId());
        Bundle cartBundle = new Bundle();
        cartBundle.putString("currency", currencyCode);
        cartBundle.putParcelableArray("items", new Bundle[]{ itemBundle });
        cartBundle.putDouble("value", totalAmount);
        // Both events are logged together with the same cart bundle, since the payment method is
        // fixed before the user sees this screen.
        AnalyticsLogger.logEvent(this, cartBundle, "begin_checkout");
        AnalyticsLogger.logEvent(this, cartBundle, "add_payment_info");
        // Segment events are sent only when analytics is enabled for the app.
        if (applicationLevel.isAnalyticsEnabled()) {
            Analytics.with(this).track("begin_checkout", new Properties()
                    .putValue("items", itemsJSONObject.toString())
                    .putValue("utmSource", ""));
            Analytics.with(this).track("purchase_initiated", new Properties()
                    .putValue("items", itemsArray)
                    .putValue("paymentMethod", "Payment Gateway"));
        }
        // User details are read only for a logged-in session. If the stored user JSON fails to
        // parse, name, phone and email keep their empty defaults.
        if (this.session.isLoggedIn()) {
            JSONObject userObj = null;
            try {
                userObj = new JSONObject(this.session.getUserJson());
                if (userObj.has("gstState")){
                    placeOfSupply = userObj.getString("gstState");
                }
                userName = this.session.getUserField("fname");
                userPhone = this.session.getUserField("phone");
                userEmail = this.session.getUserEmailLocalPart();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(session.isDefaultCountryCodeSet()){
            countryCode = session.getCountryCode();
        }
        // Runs on the thread pool rather than AsyncTask's serial default executor.
        new PreTransactionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class PreTransactionTask extends AsyncTask<Void, Void, String> {

        /**
         * Holds the latest network response; each request in doInBackground overwrites it.
         */
        HttpResponse res = new HttpResponse("", Utility.retryCount);
        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs after the
         * background work has finished.
         */
        private String orderTitle;

        @Override
        protected String doInBackground(Void... params) {
            JSONObject preTransactionJsonParam = new JSONObject();
            Map<String, String> map = new HashMap<String, String>();
            JSONObject transactionApiObj;
            JSONArray itemsArray = new JSONArray();
            try {
                // A package's item JSON is extended with its contents. It gets books and
                // assessments when course access is off, and courses otherwise. Any failed fetch,
                // or a response or stored data that fails to read, returns "false" before anything
                // is posted.
                if (itemJson != null && !itemJson.isEmpty()) {
                    if (itemType.contains("package")) {
                        if (!session.isCourseAccessEnabled()) {
                            res = ApiClient.get("/packages/" + itemId + "/books", map);
                            if (res.getStatusCode() == 200 && !res.getBody().equals("Session time out") && !res.getBody().equals("Auth token do not match")) {
                                JSONObject jsonBooks = new JSONObject(res.getBody());
                                JSONArray jsonBooksArray = jsonBooks.getJSONArray("data");
                                transactionApiObj = new JSONObject(itemJson);
                                transactionApiObj.put("books", jsonBooksArray);
                            } else {
                                return "false";
                            }
                            res = ApiClient.get("/packages/" + itemId + "/assessments", map);
                            if (res.getStatusCode() == 200) {
                                JSONObject jsonA = new JSONObject(res.getBody());
                                JSONArray assessmentsArr = jsonA.getJSONArray("data");
                                transactionApiObj.put("assessments", assessmentsArr);
                            } else {
                                return "false";
                            }
                        } else {
                            res = ApiClient.get("/packages/" + itemId + "/courses", map);
                            if (res.getStatusCode() == 200 && !res.getBody().equals("Session time out") && !res.getBody().equals("Auth token do not match")) {
                                JSONObject jsonC = new JSONObject(res.getBody());
                                JSONArray courses = jsonC.getJSONArray("data");
                                transactionApiObj = new JSONObject(itemJson);
                                transactionApiObj.put("courses", courses);
                            } else {
                                return "false";
                            }
                        }
                        itemsArray.put(transactionApiObj);
                    } else {
                        transactionApiObj = new JSONObject(itemJson);
                        itemsArray.put(transactionApiObj);
                    }

                    // The title is taken from the first item of the built array, which always
                    // holds exactly one element here.
                    orderTitle = buildOrderTitle(itemsArray);
                } else {
                    return "false";
                }
                // Record sent to /pretransactions. User fields are empty strings for a guest, and
                // ORDERID is the id later passed to the gateway.
                preTransactionJsonParam.put("userEmail", userEmail);
                preTransactionJsonParam.put("userPhone", userPhone);
                preTransactionJsonParam.put("userName", userName);
                preTransactionJsonParam.put("userId", applicationLevel.getUserId());
                preTransactionJsonParam.put("ORDERID", orderId);
                preTransactionJsonParam.accumulate("items", itemsArray);
                preTransactionJsonParam.put("PAYMENTMODE", "NA");
                preTransactionJsonParam.put("TXNID", "NA");
                preTransactionJsonParam.put("RESPCODE", "123456");
                preTransactionJsonParam.put("RESPMSG", "Initiated Payment");
                preTransactionJsonParam.put("CHANNELID", "WAP");
                // Stored as the Double amount parsed in onCreate, not as a formatted string.
                preTransactionJsonParam.put("TXNAMOUNT", totalAmount);
                preTransactionJsonParam.put("paymentGateway", paymentGateway);
                // Uses device-local time on the 24-hour clock ("HH"), e.g. 14:05:09.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                preTransactionJsonParam.put("TXNDATE", sdf.format(new Date()));
                preTransactionJsonParam.put("orgId", applicationLevel.getOrganisationId());
                preTransactionJsonParam.put("isOrderProcessed", false);
                // countryCode and currencyCode are added only when present, so null values never
                // reach the JSON.
                if (countryCode != null) {
                    preTransactionJsonParam.put("countryCode", countryCode);
                }
                if (currencyCode != null) {
                    preTransactionJsonParam.put("currencyCode", currencyCode);
                }
                // A stored affiliate entry adds "affiliateCode". A "lifelong" type always applies;
                // other types apply only within their day window.
                String affiliateJson = session.getAffiliateJson();
                if (!affiliateJson.isEmpty()) {
                    JSONObject jsonObject = new JSONObject(affiliateJson);
                    if (jsonObject.has("type") && jsonObject.getString("type").equalsIgnoreCase("lifelong")) {
                        String affiliateCode = jsonObject.getString("affCode");
                        preTransactionJsonParam.put("affiliateCode", affiliateCode);
                    } else {
                        // Window length comes from "days", defaulting to 1, and elapsed time is
                        // counted in whole hours. For example, days 1 with a stamp 30 hours old
                        // gives 30 ≥ 24, so the entry is cleared; 10 hours old gives 10 < 24, so
                        // the code is sent.
                        int days = jsonObject.optInt("days", 1);
                        long currentTimeStamp = System.currentTimeMillis();
                        long aTimeStamp = jsonObject.getLong("timeStamp");
                        long hourDiff = (currentTimeStamp - aTimeStamp) / (1000 * 60 * 60);
                        // Expired affiliate codes are cleared instead of being sent
                        if (hourDiff >= (days * 24)) {
                            session.clearAffiliateJson();
                        } else {
                            String affiliateCode = jsonObject.getString("affCode");
                            preTransactionJsonParam.put("affiliateCode", affiliateCode);
                        }
                    }
                }
                if (placeOfSupply != null && !placeOfSupply.isEmpty()) {
                    preTransactionJsonParam.put("placeOfSupply", placeOfSupply);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "false";
            }
            // A fresh initial response is set, so a throwing post leaves a known value for the
            // status check below.
            res = new HttpResponse("", Utility.retryCount);
            map.clear();
            // The whole record travels as one "transaction" form field holding its JSON text.
            map.put("transaction", preTransactionJsonParam.toString());
            try {
                res = ApiClient.post("/pretransactions", map);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            // Only HTTP 200 lets the flow reach the gateway; any other status or a failed call
            // ends in the generic error.
            if (res.getStatusCode() == 200) {
                return "true";
            } else {
                return "false";
            }
        }

        @Override
        protected void onPostExecute(String transactionStatus) {
            super.onPostExecute(transactionStatus);
            if (transactionStatus.equals("true")) {
                startPaymentGateway(orderTitle);
            } else {
                Toast.makeText(SingleClickCheckoutActivity.this, SingleClickCheckoutActivity.this.applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * The gateway name is matched against a fixed set of names. A match builds an intent for its
     * activity, and a name outside the set shows an alert and returns without finishing. A null or
     * empty name starts nothing and just finishes.
     */
    private void startPaymentGateway(String realOrderTitle) {

        Intent intent = null;
        if (this.paymentGateway == null || this.paymentGateway.length() <= 0) {
            // No gateway configured: nothing to start
        } else {
            // "payumoney" must match exactly, while "payubiz" and every later name are compared
            // ignoring case.
            if (this.paymentGateway.equals("payumoney") || this.paymentGateway.equalsIgnoreCase("payubiz")) {
                intent = new Intent(this, PayuActivity.class);
            } else if (this.paymentGateway.equalsIgnoreCase("payuza")) {
                intent = new Intent(this, PayuZaActivity.class);
            } else if (this.paymentGateway.equalsIgnoreCase("razorpay")) {
                intent = new Intent(this, RazorPayActivity.class);
            } else if (this.paymentGateway.equalsIgnoreCase("cashfree")) {
                intent = new Intent(this, CashfreeActivity.class);
            } else if (this.paymentGateway.equalsIgnoreCase("paytm")) {
                intent = new Intent(this, PaytmActivity.class);
            } else if (this.paymentGateway.equalsIgnoreCase("instamojo")) {
                intent = new Intent(this, InstamojoPayActivity.class);
            } else if (this.paymentGateway.equalsIgnoreCase("paypal")) {
                intent = new Intent(this, PayPalActivity.class);
            } else if (this.paymentGateway.equalsIgnoreCase("traknpay")) {
                intent = new Intent(this, TrackAndPayActivity.class);
            } else if (this.paymentGateway.equalsIgnoreCase("paystack")) {
                intent = new Intent(this, PayStackActivity.class);
            } else if (this.paymentGateway.equalsIgnoreCase("stripe")) {
                intent = new Intent(this, StripeActivity.class);
            } else if (this.paymentGateway.equalsIgnoreCase("xendit")) {
                intent = new Intent(this, XenditActivity.class);
            }else if (this.paymentGateway.equalsIgnoreCase("shurjopay")) {
                intent = new Intent(this, ShurjoPayActivity.class);
            }else if (this.paymentGateway.equalsIgnoreCase("esewa")) {
                intent = new Intent(this, EsevaActivity.class);
            } else if (this.paymentGateway.equalsIgnoreCase("fedapay")) {
                intent = new Intent(this, FedaPayActivity.class);
            } else if (this.paymentGateway.equalsIgnoreCase("SslCommerz")) {
                intent = new Intent(this, SslCommerzActivity.class);
            }else if (this.paymentGateway.equalsIgnoreCase("ccavenue") || this.paymentGateway.equalsIgnoreCase("ccavenueuae")) {
                intent = new Intent(this, CcAvenueActivity.class);
                // Only CcAvenue receives the country code, and only when one was set from the
                // session.
                if (countryCode != null) {
                    intent.putExtra("COUNTRY_CODE", countryCode);
                }
            }else {
                // The alert is shown over this screen, and returning here skips the finish() at
                // the end, so the activity stays open behind it.
                Utility.showAlert(this, applicationLevel.getLocalizedString(R.string.error, "error"),
                        applicationLevel.getLocalizedString(R.string.payment_gateway_support_alert, "payment_gateway_support_alert"));
                return;
            }
        }
        if (intent != null) {
            // Guest checkouts send empty strings rather than omitting the user extras.
            if (session.isLoggedIn()) {
                intent.putExtra("EMAIL_ID", userEmail);
                intent.putExtra("NAME", userName);
                intent.putExtra("PHONE_NUMBER", userPhone);
            } else {
                intent.putExtra("EMAIL_ID", "");
                intent.putExtra("NAME", "");
                intent.putExtra("PHONE_NUMBER", "");
            }
            intent.putExtra("ORDER_ID", orderId);
            // Single-click checkout has no promo step, so the promo extras are always zero or
            // empty.
            intent.putExtra("PROMO_DISCOUNT", 0.0d);
            intent.putExtra("PROMO_CODE", "");
            intent.putExtra("PROMO_CODE_ID", "");
            intent.putExtra("TOTAL_PAYABLE_AMOUNT", totalAmount);
            intent.putExtra("CURRENCY_SYMBOL", currencySymbol);
            intent.putExtra("PRODUCT_INFO", realOrderTitle);
            intent.putExtra("IS_SINGLE_CLICK_CHECKOUT", true);
            intent.putExtra("CURRENCY_SYMBOL", 1);
            intent.putExtra("ITEMS", itemBundle);
            startActivity(intent);
        }
        // Reached both after launching a gateway and when no gateway is configured, so this screen
        // never stays in the back stack.
        finish();
    }
}
