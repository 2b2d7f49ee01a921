/*
 * Shows the confirmation screen after a successful payment: it reads order, amount, promo and
 * gateway details from the launching intent, fills the labels, clears the shopping cart and
 * reports the purchase to Facebook, the analytics tracker, the analytics logger and, when enabled,
 * Segment. The single action button gets its label in onCreate, or in the membership flow from
 * loadCourseButton after a course fetch. openNextScreen later reads that label back to decide
 * where to go. The fields are filled in onCreate and read afterwards by the click handler, so
 * onCreate must run before any click.
 */
package com.galridex.reader.activity;

import app.fragments.ShoppingCartFragment;
import app.network.ApiClient;
import app.network2.ErrorInfo;
import app.util.AnalyticsLogger;
import app.util.AnalyticsTracker;
import app.util.ParamKeys;
import app.util.ProgressDialogHelper;
import app.util.SessionManager;
import app.util.StoreApi;
import app.util.SupportConfig;
import app.util.Utility;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.facebook.FacebookLogger;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.MembershipCourseResponse;
import com.galridex.reader.entities.Subscription;
import com.galridex.reader.home.activities.HomeActivity;

import app.home.HomeTab;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostPaymentActivity extends AppCompatActivity {

    private ApplicationLevel applicationLevel;
    private ProgressBar progressBar;

    /**
     * Promo values start empty but are overwritten from the intent in onCreate, and getStringExtra
     * yields null when the extra is absent.
     */
    private String promoCodeId = "";
    private String promoCode = "";

    /**
     * The amount is reused for relaunching a gateway, the Facebook purchase event and every
     * analytics payload.
     */
    private Double promoDiscount = 0.0d;
    private Double totalPayableAmount = 0.0d;
    /**
     * Matched against known gateway names in openNextScreen; null or empty means no gateway
     * activity is started.
     */
    private String paymentGateway = "";
    private String currencySymbol = "";
    /**
     * Decides the shape of the ITEMS extra: a single Bundle when true, an ArrayList of Bundles
     * when false.
     */
    private boolean isSingleClickCheckout = false;
    /**
     * When true, the button label depends on the membership course fetch rather than on session
     * flags.
     */
    private boolean isControlledFlow = false;
    private Subscription subscription;

    /**
     * The button's visible text doubles as state: openNextScreen compares it with localized
     * strings to choose a destination.
     */
    private Button goToButton;


    /**
     * Chooses the destination by matching the button text. For example, the "gotolibrary" label
     * opens HomeActivity on Utility's default library tab, while "go_to_my_courses" opens it on
     * HomeTab.LIBRARY.
     */
    private void openNextScreen(SessionManager session, String emailId, String name, String phoneNumber, View v) {
        Intent i = null;
        String tabNameText = "";
        if (goToButton.getText().equals(applicationLevel.getLocalizedString(R.string.gotolibrary, "gotolibrary"))) {
            tabNameText = Utility.getDefaultLibrary(PostPaymentActivity.this);
            i = new Intent(this, HomeActivity.class);
            // CLEAR_TASK together with NEW_TASK makes HomeActivity the only activity left in the
            // task, so Back cannot return to the payment screens.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (goToButton.getText().equals(applicationLevel.getLocalizedString(R.string.go_to_my_courses, "go_to_my_courses"))) {
            tabNameText = HomeTab.LIBRARY.name();
            i = new Intent(this, HomeActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


        } else {

            // A null or empty gateway leaves i null, so nothing is started and the method returns
            // below without closing this screen.
            if (paymentGateway != null && paymentGateway.length() > 0) {
                // Only "payumoney" is compared case-sensitively; every other gateway name is
                // matched ignoring case.
                if (paymentGateway.equals("payumoney")) {
                    i = new Intent(PostPaymentActivity.this, PayuActivity.class);
                } else if (paymentGateway.equalsIgnoreCase("payubiz")) {
                    i = new Intent(PostPaymentActivity.this, PayuActivity.class);
                } else if (paymentGateway.equalsIgnoreCase("payuza")) {
                    i = new Intent(PostPaymentActivity.this, PayuZaActivity.class);
                } else if (paymentGateway.equalsIgnoreCase("razorpay")) {
                    i = new Intent(PostPaymentActivity.this, RazorPayActivity.class);
                } else if (paymentGateway.equalsIgnoreCase("cashfree")) {
                    i = new Intent(PostPaymentActivity.this, CashfreeActivity.class);
                } else if (paymentGateway.equalsIgnoreCase("paytm")) {
                    i = new Intent(PostPaymentActivity.this, PaytmActivity.class);
                } else if (paymentGateway.equalsIgnoreCase("instamojo")) {
                    i = new Intent(PostPaymentActivity.this, InstamojoPayActivity.class);
                }  else if (paymentGateway.equalsIgnoreCase("paypal")) {
                    i = new Intent(PostPaymentActivity.this, PayPalActivity.class);
                }else if (paymentGateway.equalsIgnoreCase("traknpay")) {
                    i = new Intent(PostPaymentActivity.this, TrackAndPayActivity.class);
                }
                else if (paymentGateway.equalsIgnoreCase("paystack")) {
                    i = new Intent(PostPaymentActivity.this, PayStackActivity.class);
                }
                else if (paymentGateway.equalsIgnoreCase("stripe")) {
                    i = new Intent(PostPaymentActivity.this, StripeActivity.class);
                }
                else if (paymentGateway.equalsIgnoreCase("xendit")) {
                    i = new Intent(PostPaymentActivity.this, XenditActivity.class);
                } else if (paymentGateway.equalsIgnoreCase("shurjopay")) {
                    i = new Intent(PostPaymentActivity.this, ShurjoPayActivity.class);
                }else if (paymentGateway.equalsIgnoreCase("esewa")) {
                    i = new Intent(PostPaymentActivity.this, EsevaActivity.class);
                }else if (paymentGateway.equalsIgnoreCase("fedapay")) {
                    i = new Intent(PostPaymentActivity.this, FedaPayActivity.class);
                }else if (paymentGateway.equalsIgnoreCase("SslCommerz")) {
                    i = new Intent(PostPaymentActivity.this, SslCommerzActivity.class);
                } else if (paymentGateway.equalsIgnoreCase("ccavenue") || paymentGateway.equalsIgnoreCase("ccavenueuae")) {
                    i = new Intent(PostPaymentActivity.this, CcAvenueActivity.class);
                    i.putExtra("COUNTRY_CODE", session.getOrganisationCountryCode());
                } else {
                    // An unrecognised gateway shows an alert and returns, leaving the user on this
                    // screen.
                    Utility.showAlert(this, applicationLevel.getLocalizedString(R.string.error, "error"), applicationLevel.getLocalizedString(R.string.payment_gateway_support_alert, "payment_gateway_support_alert"));
                    return;
                }

            }

            if (i != null) {
                i.putExtra("paymentGateway", paymentGateway);
            }

            if (i != null) {
                // Buyer details, promo values, amount and currency symbol are passed on so the
                // gateway activity can rebuild the payment without the cart.
                i.putExtra("EMAIL_ID", emailId);
                i.putExtra("NAME", name);
                i.putExtra("PHONE_NUMBER", phoneNumber);
                i.putExtra("PROMO_CODE", promoCode);
                i.putExtra("PROMO_CODE_ID", promoCodeId);
                i.putExtra("TOTAL_PAYABLE_AMOUNT", totalPayableAmount);
                i.putExtra("PROMO_DISCOUNT", promoDiscount);
                i.putExtra("CURRENCY_SYMBOL", currencySymbol);
                startActivity(i);
                finish();
            }
            // Returns here so the gateway path never reaches the GO_TO_TAB code below, which
            // applies only to the HomeActivity intents.
            return;

        }

        // i is non-null here because only the two HomeActivity branches fall through to this
        // point.
        i.putExtra("GO_TO_TAB", tabNameText);
        finish();
        startActivity(i);

    }



    /**
     * Picks the button label from the user's membership courses. An error falls back to "go to my
     * courses", an empty list switches to "go to store", and a non-empty list keeps "go to my
     * courses". The button is made visible again in every case.
     */
    public void loadCourseButton() {
        StoreApi.INSTANCE.fetchMembershipCourses(new StoreApi.MembershipCoursesCallback() {
            @Override
            public void onError(ErrorInfo error) {
                progressBar.setVisibility(View.GONE);
                goToButton.setText(applicationLevel.getLocalizedString(R.string.go_to_my_courses, "go_to_my_courses"));
                goToButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(MembershipCourseResponse response) {
                progressBar.setVisibility(View.GONE);
                if (response.getData().size() <= 0) {
                    goToButton.setText(applicationLevel.getLocalizedString(R.string.gotostore_postpayment, "gotostore_postpayment"));
                    // This store listener replaces the one set in onCreate only if this callback
                    // runs after it. It opens HomeActivity as a fresh task without a GO_TO_TAB
                    // extra.
                    goToButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(PostPaymentActivity.this, HomeActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            finish();
                            startActivity(i);
                        }
                    });
                } else {
                    goToButton.setText(applicationLevel.getLocalizedString(R.string.go_to_my_courses, "go_to_my_courses"));
                }
                goToButton.setVisibility(View.VISIBLE);
            }
        });

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applicationLevel = ApplicationLevel.getInstance();
        // FLAG_SECURE marks the window content as secure, so the system blocks screenshots of it
        // and showing it on non-secure displays.
        if (applicationLevel.needsRefresh()) {
            Window window = this.getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_post_payment);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.green_button));
        setSupportActionBar(toolbar);

        getWindow().setStatusBarColor(getResources().getColor(R.color.green_button_dark));
        TextView posPaymentStatus = findViewById(R.id.pos_payment_status);
        TextView orderIdTextView = findViewById(R.id.orderIdText);
        TextView paymentRemarkTextView = findViewById(R.id.payment_remark);
        TextView subTotalTextView = findViewById(R.id.subTotalText);
        goToButton = findViewById(R.id.go_to_library_btn);
        TextView subTotalLabelTextView = findViewById(R.id.subTotalLabel);
        TextView orderIdLabelTextView = findViewById(R.id.orderIdLabel);
        progressBar = findViewById(R.id.progress_btn);
        subTotalLabelTextView.setText(applicationLevel.getLocalizedString(R.string.amount, "amount"));
        orderIdLabelTextView.setText(applicationLevel.getLocalizedString(R.string.checkout_order_id, "checkout_order_id"));
        Intent intent = getIntent();
        String message = intent.getStringExtra("MESSAGE");
        String orderID = intent.getStringExtra("ORDER_ID");
        promoCode = intent.getStringExtra("PROMO_CODE");

        // The membership flag is read with the ParamKeys key, while the other values use literal
        // extra names.
        isControlledFlow=intent.getBooleanExtra(ParamKeys.instance.getIsMembership(),false);
        // Returns null when the launching intent carried no subscription; the trackers below
        // receive it as is.
        subscription = (Subscription) getIntent().getParcelableExtra(ParamKeys.instance.getSubscriptionDetails());
        promoCodeId = intent.getStringExtra("PROMO_CODE_ID");
        promoDiscount = intent.getDoubleExtra("PROMO_DISCOUNT", 0.0d);
        totalPayableAmount = intent.getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0.0d);
        paymentGateway = intent.getStringExtra("PAYMENT_GATEWAY");

        // Only the presence of the extra counts, so even a false value turns on single-click mode.
        if (intent.hasExtra("IS_SINGLE_CLICK_CHECKOUT")) {
            isSingleClickCheckout = true;
        }

        String subTotal = intent.getStringExtra("SUB_TOTAL");
        String emailID = intent.getStringExtra("EMAIL_ID");
        String name = intent.getStringExtra("NAME");
        String phoneNumber = intent.getStringExtra("PHONE_NUMBER");

        SessionManager sessionPrefs = SessionManager.getInstance(this);

        // The organisation's currency code is used as the display symbol, and the string resource
        // is the fallback when it is empty.
        currencySymbol = sessionPrefs.getOrganisationCurrencyCode();
        if (currencySymbol.isEmpty()) {
            currencySymbol = getResources().getString(R.string.currency_symbol);
        }

        // The support email BCC option takes precedence over the SupportConfig default address
        // shown in the remark text.
        String emailSuppoprt = sessionPrefs.getOrganisationOptionString("supportEmailBCC");
        if (emailSuppoprt.isEmpty()) {
            emailSuppoprt = SupportConfig.supportEmail;
        }

        paymentRemarkTextView.setText(applicationLevel.getLocalizedFormat(R.string.post_payment_support_msg, "post_payment_support_msg", emailSuppoprt));
        // In the membership flow, user data is refreshed and the button stays hidden behind the
        // progress bar until loadCourseButton reports back.
        if(isControlledFlow){
            ProgressDialogHelper.instance.showProgress(this, true);
            StoreApi.INSTANCE.fetchUserData(new StoreApi.UserDataCallback() {
                @Override
                public void onError(ErrorInfo error) {
                    ProgressDialogHelper.instance.dismissProgress();
                }
                @Override
                public void onSuccess(String response) {
                    ProgressDialogHelper.instance.dismissProgress();
                    // ApiClient.doLogin runs on a new thread so its work stays off the main
                    // thread; a JSONException is only printed.
                    new Thread(() -> {
                        try {
                            ApiClient.doLogin();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }).start();
                }
            });
            progressBar.setVisibility(View.VISIBLE);
            goToButton.setVisibility(View.GONE);

            loadCourseButton();
        }else{
            // Course platforms and orgs with store or library courses go to "my courses", others to the library
            if (sessionPrefs.isCoursePlatform() || sessionPrefs.isOrgFeatureEnabled("storeCourses") || sessionPrefs.isOrgFeatureEnabled("library-courses")) {
                goToButton.setText(applicationLevel.getLocalizedString(R.string.go_to_my_courses, "go_to_my_courses"));
            } else {
                goToButton.setText(applicationLevel.getLocalizedString(R.string.gotolibrary, "gotolibrary"));
            }
            progressBar.setVisibility(View.GONE);
            goToButton.setVisibility(View.VISIBLE);
        }



        ShoppingCartFragment sp = ShoppingCartFragment.getInstance();
        // The cart is emptied here, once the payment has already succeeded.
        sp.clearCart();

        posPaymentStatus .setText(message);
        orderIdTextView.setText(orderID);
        subTotalTextView.setText(subTotal);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(applicationLevel.getLocalizedString(R.string.payment_successful, "payment_successful"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // The lambda captures the session and buyer details from onCreate, because openNextScreen
        // needs them only when relaunching a gateway.
        goToButton.setOnClickListener(v -> {
            openNextScreen(sessionPrefs, emailID, name, phoneNumber,v);
        });

        FacebookLogger facebookLogger = FacebookLogger.newLogger(this);
        // Currency.getInstance accepts only an ISO 4217 code and throws otherwise. This call sits
        // outside the try block, so the session value must hold such a code.
        String currencyCode = sessionPrefs.getOrganisationCountryCode();

        Bundle params = new Bundle();
        params.putInt("fb_num_items", getIntent().getIntExtra("CURRENCY_SYMBOL", 1));
        params.putString("fb_content_type", "Product");
        params.putString("fb_content_id", getIntent().getStringExtra("ITEM_IDS"));
        params.putString("fb_currency", currencyCode);
        // BigDecimal.valueOf uses the double's string form, so 499.0 is logged as 499.0 rather
        // than a long binary expansion.
        facebookLogger.logPurchase(BigDecimal.valueOf(totalPayableAmount), Currency.getInstance(currencyCode), params);


        // Tracker failures are swallowed so analytics cannot stop the confirmation screen from
        // finishing setup.
        try {
            if (isSingleClickCheckout) {
                Bundle bundle = intent.getBundleExtra("ITEMS");
                AnalyticsTracker.instance.trackPurchase(new Bundle[]{bundle}, sessionPrefs.getOrganisationCountryCode(), String.valueOf(totalPayableAmount), null, orderID, true, subscription, null, null, null, null, null, null, null, null, null);
            } else {
                ArrayList<Bundle> bundles = intent.getParcelableArrayListExtra("ITEMS");
                AnalyticsTracker.instance.trackCartPurchase(bundles, sessionPrefs.getOrganisationCountryCode(), String.valueOf(totalPayableAmount), null, orderID, true, subscription);
            }
        } catch (Exception ignored) {

        }

        // Builds the generic "purchase" event with currency, items, value and transaction id.
        // ITEMS is read again with the same single-versus-list rule as above.
        Bundle eventBundle = new Bundle();
        eventBundle.putString("currency", sessionPrefs.getOrganisationCountryCode());
        if (isSingleClickCheckout) {
            Bundle bundle = intent.getBundleExtra("ITEMS");
            eventBundle.putParcelableArray("items", new Bundle[]{bundle});
        } else {
            ArrayList<Bundle> bundles = intent.getParcelableArrayListExtra("ITEMS");
            eventBundle.putParcelableArrayList("items", bundles);
        }
        eventBundle.putDouble("value", totalPayableAmount);
        eventBundle.putString("transaction_id", orderID);
        AnalyticsLogger.logEvent(this, eventBundle, "purchase");

        // Each item becomes {courseId, courseName, value}. For example, {item_id: "c1", item_name:
        // "Algebra", price: 199.0} gives {"courseId":"c1","courseName":"Algebra","value":199.0}.
        // JSONObject.put throws JSONException for NaN or infinite prices, and a null value removes
        // the key instead.
        JSONArray itemsJsonArray = new JSONArray();

        if (isSingleClickCheckout) {
            Bundle b = intent.getBundleExtra("ITEMS");
            JSONObject jobj = new JSONObject();
            try {
                jobj.put("courseId", b.getString("item_id"));
                jobj.put("courseName", b.getString("item_name"));
                jobj.put("value" ,b.getDouble("price"));
                itemsJsonArray.put(jobj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ArrayList<Bundle> bundleList = intent.getParcelableArrayListExtra("ITEMS");

            for (Bundle b : bundleList) {
                JSONObject jobj = new JSONObject();
                try {
                    jobj.put("courseId", b.getString("item_id"));
                    jobj.put("courseName", b.getString("item_name"));
                    jobj.put("value" ,b.getDouble("price"));
                    // setupFee is added only for cart items and only when it is a non-empty
                    // string.
                    if(b.getString("setupFee")!=null && !b.getString("setupFee").isEmpty())
                            jobj.put("setupFee", b.getString("setupFee"));

                    itemsJsonArray.put(jobj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        // Only the Segment event depends on this setting; the Facebook and AnalyticsLogger events
        // above are sent regardless.
        if (applicationLevel.isAnalyticsEnabled()) {
            Analytics.with(this).track("purchase_completed", new Properties()
                    .putValue("value", totalPayableAmount)
                    .putValue("items", itemsJsonArray)
                    .putValue("transaction_id", orderID)
            );
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu resource, so the toolbar shows only the title and
        // Up arrow.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The Up arrow behaves like Back instead of navigating to a declared parent activity.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
