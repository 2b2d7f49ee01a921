/*
 * Runs a one-item checkout. onCreate reads a serialized cart entry from the launching intent,
 * fills the order fields (amount, currency, user details, gateway), logs checkout analytics and
 * then starts PreTransactionTask off the main thread. The task adds a package's books and
 * assessments or its courses from the API, builds an order title, assembles a pretransaction JSON
 * record and posts it to /pretransactions. On success onPostExecute calls startPaymentActivity,
 * which picks a gateway activity by the organisation's gateway name and passes it the order
 * extras; on failure a toast is shown. The fields set in onCreate are shared state read later by
 * the task and the launcher.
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

public class SingleClickCheckoutActivityOLD extends AppCompatActivity {

    /**
     * Parsed from the item's subtotal string in onCreate, then reused as the analytics price, the
     * record's TXNAMOUNT and the payment extra.
     */
    private Double totalPayableAmount = 0d;
    private String currencySymbol = "";
    /**
     * Contact fields start empty, so a guest checkout posts empty strings rather than nulls;
     * orderId is created once per instance and shared by the posted record and the payment intent.
     */
    private String productInfo, orderId, userEmail = "", userName = "", userPhone = "", paymentGateway, countryCode;
    private SessionManager session;
    private ApplicationLevel appLevel;
    private Bundle itemsBundle;
    private String currencyCode;
    /**
     * Stays empty unless the logged-in user's JSON has gstState, and only then is it added to the
     * record.
     */
    private String placeOfSupply = "";
    private String itemId;
    private String itemType;

    /**
     * Uses the first item's title with everything but ASCII letters, digits and spaces removed,
     * cut to 90 characters; a blank result gets the fallback, otherwise extra items are counted.
     * Example: "C++ Basics!" with one more item gives "C Basics + 1". An empty array or a missing
     * title throws, which the caller's catch turns into a failed checkout.
     */
    private String buildOrderTitle(JSONArray items) throws JSONException {
        StringBuilder title = new StringBuilder();

        String firstItemTitle = items.getJSONObject(0).getString("title");
        firstItemTitle = firstItemTitle.replaceAll("[^A-Za-z0-9 ]", "");
        if (firstItemTitle.length() > 90) {
            firstItemTitle = firstItemTitle.substring(0, 90);
        }

        title.append(firstItemTitle);
        // Because of trim, a title of only spaces also takes the fallback, which is appended after
        // those spaces.
        if (title.toString().trim().isEmpty()) {
            title.append("Online Course Payment");
        } else if (items.length() > 1) {
            // The array built in doInBackground always holds exactly one entry, so from this class
            // the count suffix is not reached.
            title.append(" + ").append(items.length() - 1);
        }

        return title.toString();
    }

    /**
     * The gateway name picks the activity; "payumoney" is matched case-sensitively, while every
     * other name ignores case. A null or empty name builds no intent, so the method only finishes.
     * An unrecognised name shows an alert and returns before finish(), leaving the alert on this
     * screen.
     */
    private void startPaymentActivity(String orderTitle) {
        Intent paymentIntent = null;
        if (paymentGateway != null && paymentGateway.length() > 0) {
            if (paymentGateway.equals("payumoney") || paymentGateway.equalsIgnoreCase("payubiz")) {
                paymentIntent = new Intent(this, PayuActivity.class);
            } else if (paymentGateway.equalsIgnoreCase("payuza")) {
                paymentIntent = new Intent(this, PayuZaActivity.class);
            } else if (paymentGateway.equalsIgnoreCase("razorpay")) {
                paymentIntent = new Intent(this, RazorPayActivity.class);
            } else if (paymentGateway.equalsIgnoreCase("cashfree")) {
                paymentIntent = new Intent(this, CashfreeActivity.class);
            } else if (paymentGateway.equalsIgnoreCase("paytm")) {
                paymentIntent = new Intent(this, PaytmActivity.class);
            } else if (paymentGateway.equalsIgnoreCase("instamojo")) {
                paymentIntent = new Intent(this, InstamojoPayActivity.class);
            } else if (paymentGateway.equalsIgnoreCase("paypal")) {
                paymentIntent = new Intent(this, PayPalActivity.class);
            } else if (paymentGateway.equalsIgnoreCase("traknpay")) {
                paymentIntent = new Intent(this, TrackAndPayActivity.class);
            } else if (paymentGateway.equalsIgnoreCase("paystack")) {
                paymentIntent = new Intent(this, PayStackActivity.class);
            } else if (paymentGateway.equalsIgnoreCase("stripe")) {
                paymentIntent = new Intent(this, StripeActivity.class);
            } else if (paymentGateway.equalsIgnoreCase("xendit")) {
                paymentIntent = new Intent(this, XenditActivity.class);
            } else if (paymentGateway.equalsIgnoreCase("shurjopay")) {
                paymentIntent = new Intent(this, ShurjoPayActivity.class);
            } else if(paymentGateway.equalsIgnoreCase("esewa")) {
                paymentIntent = new Intent(this, EsevaActivity.class);
            } else if (paymentGateway.equalsIgnoreCase("fedapay")) {
                paymentIntent = new Intent(this, FedaPayActivity.class);
            } else if (paymentGateway.equalsIgnoreCase("SslCommerz")) {
                paymentIntent = new Intent(this, SslCommerzActivity.class);
            }else if (paymentGateway.equalsIgnoreCase("ccavenue") || paymentGateway.equalsIgnoreCase("ccavenueuae")) {
                paymentIntent = new Intent(this, CcAvenueActivity.class);
                if (countryCode != null)
                    paymentIntent.putExtra("COUNTRY_CODE", countryCode);
            } else {
                Utility.showAlert(this, appLevel.getLocalizedString(R.string.error, "error"), appLevel.getLocalizedString(R.string.payment_gateway_support_alert, "payment_gateway_support_alert"));
                return;
            }

        }
        if (paymentIntent != null) {
            // A guest checkout sends blank contact extras whatever the session holds.
            if (session.isLoggedIn()) {
                paymentIntent.putExtra("EMAIL_ID", userEmail);
                paymentIntent.putExtra("NAME", userName);
                paymentIntent.putExtra("PHONE_NUMBER", userPhone);
            } else {
                paymentIntent.putExtra("EMAIL_ID", "");
                paymentIntent.putExtra("NAME", "");
                paymentIntent.putExtra("PHONE_NUMBER", "");
            }

            paymentIntent.putExtra("ORDER_ID", orderId);
            // The single-click path has no promo entry, so the discount is zero and both promo ids
            // are empty.
            paymentIntent.putExtra("PROMO_DISCOUNT", 0.0);
            paymentIntent.putExtra("PROMO_CODE", "");
            paymentIntent.putExtra("PROMO_CODE_ID", "");
            paymentIntent.putExtra("TOTAL_PAYABLE_AMOUNT", totalPayableAmount);
            paymentIntent.putExtra("CURRENCY_SYMBOL", currencySymbol);
            paymentIntent.putExtra("PRODUCT_INFO", orderTitle);

            // ITEMS is the same single-item bundle logged to analytics in onCreate.
            paymentIntent.putExtra("IS_SINGLE_CLICK_CHECKOUT", true);
            paymentIntent.putExtra("CURRENCY_SYMBOL", 1);
            paymentIntent.putExtra("ITEMS", itemsBundle);

            startActivity(paymentIntent);
        }
        // Runs whether or not an intent was built, so this screen is removed and back from the
        // payment screen does not return here.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appLevel = ApplicationLevel.getInstance();
        // FLAG_SECURE blocks screenshots and display on non-secure screens while needsRefresh() is
        // true.
        if (appLevel.needsRefresh()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_order_details);

        session = SessionManager.getInstance(this);

        orderId = Utility.generateUniqueId();
        paymentGateway = session.getOrganisationPaymentGateway();

        // The launching intent must carry a ShoppingCartOrderEntity under "ITEM"; the following
        // lines dereference it without a check.
        ShoppingCartOrderEntity item = (ShoppingCartOrderEntity) getIntent().getSerializableExtra("ITEM");
        productInfo = item.getItemJsonObject();
        itemId = item.getItemId();
        itemType = item.getItemType();
        // An empty organisation value falls back to the app's currency_symbol resource.
        currencySymbol = session.getOrganisationCurrencyCode();
        if (currencySymbol.isEmpty()) {
            currencySymbol = getResources().getString(R.string.currency_symbol);
        }
        currencyCode = session.getOrganisationCountryCode();

        // The subtotal must be a numeric string; parseDouble runs outside any try, so a bad value
        // stops onCreate.
        totalPayableAmount = Double.parseDouble(item.getSubTotal());

        // Quantity is fixed at 1 because this checkout always holds exactly one item.
        itemsBundle = new Bundle();
        itemsBundle.putString("currency", currencyCode);
        itemsBundle.putInt("quantity", 1);
        itemsBundle.putString("item_id", item.getItemId());
        itemsBundle.putString("item_name", item.getItemName());
        itemsBundle.putString("item_category", item.getCategory());
        itemsBundle.putDouble("price", totalPayableAmount);

        JSONArray itemsArray = new JSONArray();
        JSONObject itemJson = null;
        try {
            itemJson = new JSONObject();
            itemJson.put("courseId", item.getItemId());
            itemJson.put("courseName", item.getItemName());
            itemJson.put("value", item.getSubTotal());
            itemJson.put("discount", Utility.subtractDoubles(item.getMrp(), item.getSubTotal()));
            // Any item type containing "package" is tagged package; every other type is tagged
            // course.
            itemJson.put("type", item.getItemType().contains("package") ? "package" : "course");
            itemsArray.put(itemJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Bundle[] items = {itemsBundle};
        AnalyticsTracker.instance.logCheckout(items, currencyCode, String.valueOf(totalPayableAmount), null, null, AnalyticsTracker.Defaults.instance.get());

        Bundle ecommerceBundle = new Bundle();
        ecommerceBundle.putString("currency", currencyCode);
        ecommerceBundle.putParcelableArray("items", new Bundle[]{itemsBundle});
        ecommerceBundle.putDouble("value", totalPayableAmount);
        // Both events are logged at once with the same bundle, since this flow has no separate
        // payment-info step.
        AnalyticsLogger.logEvent(this, ecommerceBundle, "begin_checkout");
        AnalyticsLogger.logEvent(this, ecommerceBundle, "add_payment_info");

        // Segment tracking runs only when analytics is enabled; begin_checkout sends the single
        // item's JSON text, purchase_initiated sends the array.
        if (appLevel.isAnalyticsEnabled()) {
            Analytics.with(this).track("begin_checkout", new Properties().putValue("items", itemJson.toString())
                    .putValue("utmSource", ""));
            Analytics.with(this).track("purchase_initiated", new Properties().putValue("items", itemsArray)
                            .putValue("paymentMethod", "Payment Gateway"));
        }

        // All user fields are read inside one try, so if the user JSON fails to parse, name, phone
        // and email stay empty along with placeOfSupply.
        if (session.isLoggedIn()) {
            try {
                JSONObject userJson = new JSONObject(session.getUserJson());
                if (userJson.has("gstState"))
                    placeOfSupply = userJson.getString("gstState");
                userName = session.getUserField("fname");
                userPhone = session.getUserField("phone");
                userEmail = session.getUserEmailLocalPart();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // countryCode stays null unless a default is set; null leaves it out of both the CCAvenue
        // extra and the record.
        if (session.isDefaultCountryCodeSet()) {
            countryCode = session.getCountryCode();
        }
        // Started last, after every shared field is assigned; the thread-pool executor runs it in
        // parallel rather than on the serial default executor.
        new PreTransactionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns "true" or "false" as a string; orderTitle is written in the background and read in
     * onPostExecute.
     */
    private class PreTransactionTask extends AsyncTask<Void, Void, String> {
        HttpResponse response;
        private String orderTitle;

        public PreTransactionTask() {
            response = new HttpResponse("", Utility.retryCount);
        }

        @Override
        protected String doInBackground(Void... params) {

            String result = "true";

            JSONObject transactionData = new JSONObject();
            Map<String, String> paramMap = new HashMap<>();
            JSONArray itemsArray = new JSONArray();
            try {
                // Fails before any network call when there is no product JSON to post.
                if (productInfo == null || productInfo.isEmpty()) {
                    result = "false";
                    return result;
                }
                // Package contents depend on course access: without it, books and assessments are
                // fetched; with it, courses. Other item types post productInfo unchanged.
                if (itemType.contains("package")) {
                    if (!session.isCourseAccessEnabled()) { // if books access
                        response = ApiClient.get("/packages/" + itemId + "/books", paramMap);
                        // A 200 whose body is one of these two literal messages counts as a
                        // failure; the assessments call below checks only the status code.
                        if (response.getStatusCode() == 200 && !response.getBody().equals("Session time out") && !response.getBody().equals("Auth token do not match")) {
                            JSONArray books = (new JSONObject(response.getBody())).getJSONArray("data");
                            JSONObject packageItem = new JSONObject(productInfo);
                            packageItem.put("books", books);

                            // assessments
                            response = ApiClient.get("/packages/" + itemId + "/assessments", paramMap);
                            if (response.getStatusCode() != 200) {
                                result = "false";
                                return result;
                            } else {
                                JSONArray assessments = (new JSONObject(response.getBody())).getJSONArray("data");
                                packageItem.put("assessments", assessments);
                            }

                            itemsArray.put(packageItem);

                        } else {
                            result = "false";
                            return result;
                        }
                    } else {
                        response = ApiClient.get("/packages/" + itemId + "/courses", paramMap);
                        if (response.getStatusCode() != 200 || response.getBody().equals("Session time out") || response.getBody().equals("Auth token do not match")) {
                            result = "false";
                            return result;
                        } else {
                            JSONArray courses = (new JSONObject(response.getBody())).getJSONArray("data");
                            JSONObject packageItem = new JSONObject(productInfo);
                            packageItem.put("courses", courses);
                            itemsArray.put(packageItem);
                        }
                    }
                } else {
                    JSONObject contentItem = new JSONObject(productInfo);
                    itemsArray.put(contentItem);
                }

                // Built before the record, so a title error aborts the order before anything is
                // posted.
                orderTitle = buildOrderTitle(itemsArray);

                transactionData.put("userEmail", userEmail);
                transactionData.put("userPhone", userPhone);
                transactionData.put("userName", userName);
                transactionData.put("userId", appLevel.getUserId());
                transactionData.put("ORDERID", orderId);
                transactionData.accumulate("items", itemsArray);
                transactionData.put("PAYMENTMODE", "NA");
                transactionData.put("TXNID", "NA");
                // Fixed values mark the record as an initiated payment; the real payment mode, id
                // and response are not known yet.
                transactionData.put("RESPCODE", "123456");
                transactionData.put("RESPMSG", "Initiated Payment");
                transactionData.put("CHANNELID", "WAP");
                transactionData.put("TXNAMOUNT", totalPayableAmount);
                transactionData.put("paymentGateway", paymentGateway);
                // SimpleDateFormat uses the device's default time zone and locale.
                transactionData.put("TXNDATE", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                transactionData.put("orgId", appLevel.getOrganisationId());
                transactionData.put("isOrderProcessed", false);

                if (countryCode != null)
                    transactionData.put("countryCode", countryCode);
                if (currencyCode != null)
                    transactionData.put("currencyCode", currencyCode);

                // A lifelong affiliate code is always attached; any other code is attached only
                // within days × 24 hours of its stored timeStamp, with days defaulting to 1.
                // Example: days = 2, stored 50 hours ago: 50 ≥ 48, so it is cleared and not sent;
                // at 47 hours it is sent. Hours are truncated by integer division.
                String affJson = session.getAffiliateJson();
                if (!affJson.isEmpty()) {
                    JSONObject affiliate = new JSONObject(affJson);
                    if (affiliate.has("type") && affiliate.getString("type").equalsIgnoreCase("lifelong")) {
                        transactionData.put("affiliateCode", affiliate.getString("affCode"));
                    } else {
                        int days = affiliate.optInt("days", 1);
                        // A missing timeStamp throws here, and the catch below then stops the
                        // order before it is posted.
                        long timeStamp = affiliate.getLong("timeStamp");
                        // elapsed hours since the affiliate code was stored
                        boolean isTimeExpired = (System.currentTimeMillis() - timeStamp) / 3600000L >= (days * 24);
                        if (isTimeExpired)
                            session.clearAffiliateJson();
                        else
                            transactionData.put("affiliateCode", affiliate.getString("affCode"));

                    }
                }
                if (placeOfSupply != null && !placeOfSupply.isEmpty())
                    transactionData.put("placeOfSupply", placeOfSupply);
            } catch (Exception e) {
                e.printStackTrace();
                // Any error while building the record ends the task, and nothing is posted.
                return "false";
            }
            // Reset so that a thrown post leaves a fresh placeholder, not an earlier GET response,
            // for the status check below.
            response = new HttpResponse("", Utility.retryCount);
            paramMap.clear();
            // The whole record is sent as one string field named "transaction".
            paramMap.put("transaction", transactionData.toString());
            try {
                response = ApiClient.post("/pretransactions", paramMap);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

            // Only a 200 from the post keeps the result true.
            if (response.getStatusCode() != 200) {
                result = "false";
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // On success the payment launcher also finishes this activity; on failure the toast is
            // shown and the activity finishes here.
            if (result.equals("true")) {
                startPaymentActivity(orderTitle);
            } else {
                Toast.makeText(SingleClickCheckoutActivityOLD.this, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }
}
