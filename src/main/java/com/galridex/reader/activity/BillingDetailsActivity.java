/*
 * Runs a two-step checkout: the first ViewFlipper page collects billing details and shows amounts,
 * promo, credits and gateway fee, and the second confirms and starts payment. onCreate fixes
 * cartAmount and totalAmount from a single intent item or the ShoppingCartFragment cart, builds
 * views for the organisation's checkout profile fields and, for carts, starts PromoCodesLoadTask.
 * Promo redemption, credits and the credits checkbox change totalAmount, then updateTotals
 * recomputes the fee and payable text. onNextClicked validates, saves the profile and flips pages;
 * onPayClicked runs PaymentInitiateTask, which posts the profile and a pretransaction, then opens
 * a gateway activity or, when nothing is payable, the post-payment screen.
 */
package com.galridex.reader.activity;

import app.util.AnalyticsLogger;
import app.util.AnalyticsTracker;
import util.GstinValidator;
import app.util.ParamKeys;
import app.util.SessionManager;
import app.util.SupportConfig;
import app.util.Utility;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.facebook.FacebookLogger;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.material.textfield.TextInputLayout;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.entities.PromoCodesEntity;
import com.galridex.reader.entities.ShoppingCartOrderEntity;
import com.galridex.reader.entities.Subscription;
import com.galridex.reader.home.activities.HomeActivity;

import app.fragments.ShoppingCartFragment;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiClient;
import app.network.HttpResponse;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class BillingDetailsActivity extends AppCompatActivity {

    /**
     * The promo and credits load in flight; loadPromoCodes cancels it before starting another, so
     * only the newest one is tracked.
     */
    private BillingDetailsActivity.PromoCodesLoadTask promoLoadTask;
    /**
     * Set only in cart mode from ShoppingCartFragment.getInstance() and null for a single-item
     * purchase; there the promo entry is hidden and hasPgCharges stays false, so the methods that
     * read it are not reached.
     */
    private ShoppingCartFragment cart;
    /**
     * Plan from the intent; when present the pretransaction is sent as a membership with its recur
     * period as the plan, and in the courses app the gateway is taken from the intent.
     */
    private Subscription subscription;
    private View dummyView;
    private ProgressBar billingProgress;
    /**
     * One dialog shared by the coupon, upload and payment tasks: each onPreExecute creates it only
     * when null, and each onPostExecute nulls it after dismissing it, so the next task normally
     * builds one with its own message.
     */
    private ProgressDialog progressDialog;
    /**
     * cartAmount is the sum of item prices fixed in onCreate and is the base for promo requests
     * and fee shares; totalAmount is what remains payable after setup fee, promo and credits;
     * promoDiscount is the server's discount for the applied code.
     */
    private Double promoDiscount = 0.0, totalAmount = 0.0, cartAmount = 0.0;
    private EditText emailEditText, firstNameEditText, couponEditText, phoneNumberEditText, addressEditText, pinCodeEditText;
    private EditText gstinNumberEditText, gstinNameEditText, gstinAddressEditText;

    private TextView totalAmountText, offerAmountText, promoCodeMessage, totalPayableAmountText, creditsRemarks;
    private TextView creditsAmountText, creditsLabel;
    /**
     * promoCodeSupported is false for single-item purchases; phoneVisible and phoneRequired are
     * derived in onCreate from the gateway, the profile fields and physical goods; phoneEditable
     * is cleared when the organisation locks a prefilled phone.
     */
    private boolean promoCodeSupported = true, promoApplied, isSingleItemPurchase, creditsApplied, indianPhoneRule = false, hasProfileFields = false, phoneEditable = true, isMembershipV1, hasPhysicalGoods = false, phoneVisible, phoneRequired;
    /**
     * promoCode is the code being redeemed or last applied and is reset to empty after every
     * payment attempt; countryCode stays null unless the session has one, and requests then omit
     * it.
     */
    private String promoCode = "", promoCodeId = "", currencyCode, countryCode, paymentGateway, orderId, creditsMonetaryValue;
    private String itemExtra, creditsUnit, phoneNumber = "", mobileLabel = "", supportEmail, paymentMessage, gstState;
    private ApplicationLevel applicationLevel;
    private RecyclerView promoCodesRecycler;
    private ViewFlipper viewFlipper;
    private SessionManager session;
    private LinearLayout offerAmountLayout, totalAmountLayout, promoCodeLayout, innerContainer, internetHandlingFeeLayout, creditsContainer;
    private BookEntity book;
    private TextView internetHandlingFeeText;
    /**
     * The dynamic file field and preview image that opened the image picker, kept across the
     * permission prompt and the picker result so the upload lands on the right field.
     */
    private String currencySymbol = "", pendingUploadKey;
    private TextInputLayout emailInputLayout, nameInputLayout, addressInputLayout, pinInputLayout;
    private CountryCodePicker countryCodePicker;
    private RequestManager requestManager;
    private ImageView pendingImageView;
    private Spinner stateSpinner;
    /**
     * profileJson starts as the session's user JSON and is written back in onNextClicked;
     * userDataJson holds only values taken from this screen and is posted as userData to the
     * profile endpoint.
     */
    private JSONObject profileJson;
    private final JSONObject userDataJson = new JSONObject();
    private double creditsValue;
    /**
     * Per-item prices returned by the credits endpoint; when set, calculatePgCharges reads them
     * instead of the cart entities. It is replaced only when a response contains it.
     */
    private JSONArray afterCreditCartItems;
    /**
     * Profile field key to server file name, seeded from saved values in onCreate and updated by
     * uploadFile; onNextClicked submits these names for file fields.
     */
    private final HashMap<String, String> uploadedFiles = new HashMap<>();
    /**
     * paymentStarted limits trackAddToCart to the first successful Next; hasPgCharges is set when
     * any cart item's JSON mentions pgChargesLearnerPercent; pgCharges is the fee from the last
     * updateTotals.
     */
    private boolean paymentStarted = false, hasPgCharges;
    private double pgCharges;
    /**
     * Analytics item bundles built once in onCreate, reused for every analytics call and passed to
     * the gateway and post-payment screens as ITEMS.
     */
    private final ArrayList<Bundle> analyticsItems = new ArrayList<>();
    private final JSONArray analyticsItemsJson = new JSONArray();
    /**
     * Number of credits the server allows for this order, sent as creditsUsed; creditsValue is
     * their money value, the amount subtracted from totalAmount.
     */
    private long creditsApplicable = 0;
    private CheckBox gstinCheckBox, creditsCheckBox;
    private final ArrayList<PromoCodesEntity> promoCodes = new ArrayList<>();
    /**
     * True while the flipper shows the payment page; onBackPressed uses it to flip back instead of
     * leaving.
     */
    private boolean onConfirmStep;

    /**
     * Redeems promoCode on a background thread and, if valid, replaces totalAmount with the server
     * total and reloads credits for that total. The returned string is only the message shown;
     * promoApplied decides whether onPostExecute shows the discount rows or a toast. Runs on the
     * default serial executor, unlike loadPromoCodes.
     */
    private void applyPromoCode() {
        new AsyncTask<Void, Void, String>() {

            String message = "";

            @Override
            protected String doInBackground(Void... params) {
                Map<String, String> param = new HashMap<>();
                JSONArray itemsArray = new JSONArray();

                try {
                    for (ShoppingCartOrderEntity entity : cart.getCartItems()) {
                        // Package items are sent with their books and assessments embedded,
                        // fetched one package at a time; if either fetch fails the task returns
                        // "false", which onPostExecute receives as the message.
                        if (entity.getItemType().equals("packages")) {
                            HttpResponse response = ApiClient.get("/packages/" + entity.getItemId() + "/books", param);
                            // A 200 reply can still carry one of two session error texts instead
                            // of JSON, so those bodies are rejected before parsing.
                            if (response.getStatusCode() == 200 && !response.getBody().toString().equals("Session time out") && !response.getBody().toString().equals("Auth token do not match")) {
                                JSONObject jsonObject = new JSONObject(response.getBody());
                                JSONArray booksArray = jsonObject.getJSONArray("data");
                                JSONObject jsonObjectInner = new JSONObject(entity.getItemJsonObject());
                                jsonObjectInner.put("books", booksArray);
                                HttpResponse assessmentResponse = ApiClient.get("/packages/" + entity.getItemId() + "/assessments", param);
                                if (assessmentResponse.getStatusCode() == 200) {
                                    JSONObject assessmentObj = new JSONObject(assessmentResponse.getBody());
                                    jsonObjectInner.put("assessments", assessmentObj.getJSONArray("data"));
                                    itemsArray.put(jsonObjectInner);
                                } else {
                                    return "false";
                                }
                            } else {
                                return "false";
                            }
                        } else {
                            JSONObject jsonObject = new JSONObject(entity.getItemJsonObject());
                            itemsArray.put(jsonObject);
                        }
                    }

                    // The redeem request is built only after every item is expanded and carries
                    // the undiscounted cartAmount.
                    param.put("itemsData", itemsArray.toString());
                    param.put("amount", cartAmount.toString());
                    param.put("currencyCode", currencyCode);

                    if (countryCode != null) {
                        param.put("countryCode", countryCode);
                    }

                    HttpResponse response = ApiClient.post("promocodes/" + promoCode + "/redeem", param);
                    if (response.getStatusCode() == 200) {
                        JSONObject jsonObject = new JSONObject(response.getBody());

                        // A missing "valid" flag counts as invalid, and the server's "error" text,
                        // when present, becomes the toast.
                        if (jsonObject.optBoolean("valid", false)) {
                            promoCodeId = jsonObject.getString("_id");
                            // The server total replaces totalAmount outright, so credits
                            // subtracted earlier are dropped and re-applied from the fresh credits
                            // query. Example: cart 1000 with discount 200 gives total 800; if
                            // credits come back worth 100, onPostExecute leaves 700 payable.
                            totalAmount = jsonObject.getDouble("total");
                            promoDiscount = jsonObject.getDouble("discount");
                            promoApplied = true;
                            message = applicationLevel.getLocalizedString(R.string.promoapplied, "promoapplied");

                            // Credits are only looked up when something is left to pay; a fully
                            // discounted order resets them to zero with monetary value "1".
                            if (totalAmount > 0) {
                                param.clear();

                                param.put("amount", totalAmount.toString());
                                param.put("items", itemsArray.toString());
                                param.put("currencyCode", currencyCode);

                                if (countryCode != null) {
                                    param.put("countryCode", countryCode);
                                }

                                // This credits query sends the discounted amount and the expanded
                                // items under "items", the same key PromoCodesLoadTask uses.
                                HttpResponse res = ApiClient.get("transactions/credits/applicable/get", param);
                                if (res.getStatusCode() == 200) {
                                    JSONObject creditsJson = new JSONObject(res.getBody());
                                    creditsApplicable = creditsJson.optLong("creditsApplicable", 0);
                                    creditsValue = creditsJson.optDouble("creditsValue", 0);
                                    creditsMonetaryValue = creditsJson.optString("monetaryValue", "1");

                                    // afterCreditCartItems is kept from an earlier response when
                                    // this one lacks it.
                                    if (creditsJson.has("afterCreditCartItems")) {
                                        afterCreditCartItems = creditsJson.getJSONArray("afterCreditCartItems");
                                    }
                                } else {
                                    creditsApplicable = 0;
                                    creditsValue = 0;
                                    creditsMonetaryValue = "1";
                                }
                            } else {
                                creditsApplicable = 0;
                                creditsValue = 0;
                                creditsMonetaryValue = "1";
                            }

                        } else {
                            promoApplied = false;
                            message = jsonObject.optString("error", applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"));
                        }
                    } else {
                        promoApplied = false;
                        message = applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong");
                    }
                } catch (Exception exception) {
                    // On an exception the message stays as last set, possibly empty, and
                    // promoApplied keeps whatever value it had reached, so a failure after
                    // validation still shows the discount.
                    exception.printStackTrace();
                }
                return message;
            }

            @Override
            protected void onPostExecute(String message) {
                super.onPostExecute(message);
                // The shared dialog is nulled only when it was showing; one already dismissed by
                // onPause keeps its reference and is reused later.
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }

                // Success hides both the code input and the suggestion list, so no second code can
                // be applied from this screen, and shows the cart amount and discount rows.
                if (promoApplied) {
                    totalAmountText.setText(currencySymbol + Utility.round2(cartAmount));
                    offerAmountText.setText(currencySymbol + Utility.round2(promoDiscount));

                    promoCodeMessage.setText(message);
                    promoCodeMessage.setTextColor(getResources().getColor(R.color.galridex_green));
                    promoCodeLayout.setVisibility(View.GONE);
                    offerAmountLayout.setVisibility(View.VISIBLE);
                    totalAmountLayout.setVisibility(View.VISIBLE);
                    promoCodesRecycler.setVisibility(View.GONE);

                    // Positive credits are applied by default and subtracted here, after the
                    // server total was stored. Example: total 800 and creditsValue 100 leave
                    // totalAmount 700 before updateTotals adds any fee.
                    if (creditsValue > 0) {
                        creditsApplied = true;
                        totalAmount -= creditsValue;
                        creditsAmountText.setText(currencySymbol + creditsValue);
                        creditsCheckBox.setChecked(true);
                        creditsLabel.setText(applicationLevel.getLocalizedFormat(R.string.credits_applicable, "credits_applicable", creditsApplicable, creditsUnit));
                        creditsRemarks.setText(applicationLevel.getLocalizedFormat(R.string.credit_remark, "credit_remark", creditsUnit, currencySymbol, creditsMonetaryValue));
                        creditsRemarks.setVisibility(View.VISIBLE);
                        creditsContainer.setVisibility(View.VISIBLE);
                        totalAmountText.setText(currencySymbol + Utility.round2(cartAmount));
                        totalAmountLayout.setVisibility(View.VISIBLE);
                    } else {
                        // No credits for the new total, so the credits row and its remark are
                        // hidden.
                        creditsApplied = false;
                        creditsContainer.setVisibility(View.GONE);
                        creditsRemarks.setVisibility(View.GONE);
                    }

                    // Recomputes the gateway fee from the new totalAmount and refreshes the
                    // payable text.
                    updateTotals();
                } else {
                    // On failure the suggestion list comes back so another code can be picked.
                    Toast.makeText(BillingDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                    promoCodesRecycler.setVisibility(View.VISIBLE);
                }

                // Runs on both paths: the typed code is cleared and focus moves to dummyView so
                // the coupon field loses the cursor.
                couponEditText.setText("");
                couponEditText.clearFocus();
                dummyView.requestFocus();
                promoCodeMessage.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // The dialog is built lazily with the applying-coupon text and reused if another
                // task already created it.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(BillingDetailsActivity.this);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage(applicationLevel.getLocalizedString(R.string.applying_coupon, "applying_coupon"));
                }

                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        }.execute((Void) null);
    }

    /**
     * Returns the gateway fee passed on to the learner: for each item with a
     * pgChargesLearnerPercent, that percent of the item's share of the payable amount. A share is
     * the item price scaled by total / cartAmount, spreading promo and credits in proportion to
     * price. Example: cartAmount 1000, total 700, an item priced 600 at 2% gives 600 × 0.7 = 420
     * and a fee of 8.4. Returns 0 when no cart item mentions the percent.
     */
    private double calculatePgCharges() throws JSONException {
        double pgRemCharges = 0;
        if (!hasPgCharges) {
            return 0;
        }
        double total = totalAmount;
        boolean fulfillCourseFee = false;
        JSONObject walletSettings = session.getOrganisationResponse().optJSONObject("walletSettings");
        // With creditsUsageLimit "course" (the default is "cart"), credits are taken off per item
        // below instead of in proportion, so total starts from the amount after promo only.
        if (walletSettings != null && walletSettings.optString("creditsUsageLimit", "cart").equals("course")) {
            fulfillCourseFee = true;
            total = cartAmount - promoDiscount;
        }

        if (afterCreditCartItems != null) {
            for (int i = 0; i < afterCreditCartItems.length(); i++) {
                JSONObject item = afterCreditCartItems.getJSONObject(i);
                // Example in course mode: cartAmount 1000, promoDiscount 200 and an item priced
                // 600 give 600 × 0.8 = 480 before that item's own credits.
                double amount = item.getDouble("price") * (total / cartAmount);

                if (fulfillCourseFee) {
                    // Item credits count only while credits are applied; the share is clamped at 0
                    // so a fully covered item adds no fee.
                    amount -= creditsApplied ? item.optDouble("creditsValue", 0) : 0;
                    if (amount < 0) {
                        amount = 0;
                    }
                }

                if (item.has("pgChargesLearnerPercent")) {
                    pgRemCharges += amount * (item.getDouble("pgChargesLearnerPercent") / 100);
                }
            }
        } else {
            // Without per-item data from the credits endpoint, the cart entities' subtotals are
            // scaled the same way, and negative shares are clamped to 0.
            for (ShoppingCartOrderEntity item : cart.getCartItems()) {
                double amount = Double.parseDouble(item.getSubTotal()) * (total / cartAmount);

                if (amount < 0) {
                    amount = 0;
                }

                // The raw JSON text is checked for the key before it is parsed, and a percent that
                // is not a number counts as 0.
                if (item.getItemJsonObject().contains("pgChargesLearnerPercent")) {
                    pgRemCharges += amount * (new JSONObject(item.getItemJsonObject()).optDouble("pgChargesLearnerPercent", 0) / 100);
                }
            }
        }

        return pgRemCharges;
    }

    /**
     * Runs on the thread-pool executor, so it can overlap the serial tasks started elsewhere; any
     * earlier load is cancelled first.
     */
    private void loadPromoCodes() {
        if (promoLoadTask != null) {
            promoLoadTask.cancel(true);
        }
        promoLoadTask = new PromoCodesLoadTask();
        promoLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Loads the promo codes applicable to the whole cart and the credits the server allows for it.
     * The result is "true" only when the credits reply is 200 and parses; the promo list is shown
     * in onPostExecute whatever the result.
     */
    private class PromoCodesLoadTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            HttpResponse response = new HttpResponse("", Utility.retryCount);
            Map<String, String> queryParameter = new HashMap<>();

            JSONArray itemsArray = new JSONArray();

            try {
                // Every cart item must carry its JSON; one without it aborts with "false" before
                // either request is made.
                for (ShoppingCartOrderEntity entity : ShoppingCartFragment.getInstance().getCartItems()) {
                    if (entity.getItemJsonObject() != null && entity.getItemJsonObject().length() > 0) {
                        itemsArray.put(new JSONObject(entity.getItemJsonObject()));
                    } else {
                        return "false";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Both queries use the undiscounted cartAmount.
            queryParameter.put("amount", cartAmount.toString());
            queryParameter.put("currencyCode", currencyCode);
            if (countryCode != null) {
                queryParameter.put("countryCode", countryCode);
            }
            queryParameter.put("items", itemsArray.toString());

            try {
                response = ApiClient.get("promocodes/applicable/get", queryParameter);
                // Codes are collected only when promo codes are supported and are appended to the
                // shared promoCodes list that the adapter reads.
                if (response.getStatusCode() == 200 && promoCodeSupported) {
                    JSONArray result = new JSONArray(response.getBody());
                    for (byte i = 0; i < result.length(); i++) {
                        JSONObject jsonObject = result.getJSONObject(i);
                        PromoCodesEntity entity = new PromoCodesEntity();
                        entity.setId(jsonObject.getString("_id"));
                        entity.setCode(jsonObject.getString("code"));
                        entity.setDescription(jsonObject.optString("description", ""));
                        promoCodes.add(entity);
                    }
                }

                // The same parameters are reused for the credits query, and its reply replaces
                // response, so the status check below is on the credits call.
                response = ApiClient.get("transactions/credits/applicable/get", queryParameter);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (response.getStatusCode() == 200) {
                try {
                    JSONObject jsonObject = new JSONObject(response.getBody());
                    creditsApplicable = jsonObject.optLong("creditsApplicable", 0);
                    creditsValue = jsonObject.optDouble("creditsValue", 0);
                    creditsMonetaryValue = jsonObject.optString("monetaryValue", "1");

                    if (jsonObject.has("afterCreditCartItems")) {
                        afterCreditCartItems = jsonObject.getJSONArray("afterCreditCartItems");
                    }

                    return "true";
                } catch (JSONException e) {
                    e.printStackTrace();
                    return "false";
                }
            }

            return "false";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This task shows the inline billingProgress bar rather than the shared dialog.
            billingProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            billingProgress.setVisibility(View.GONE);
            // With suggestions, the list gets a vertical layout and a fresh adapter and a prompt
            // is shown; without them, the list and message are hidden.
            if (promoCodes.size() > 0) {
                PromoCodesAdapter promoCodesAdapter = new PromoCodesAdapter();
                promoCodesRecycler.setLayoutManager(new LinearLayoutManager(BillingDetailsActivity.this, RecyclerView.VERTICAL, false));
                promoCodesRecycler.setAdapter(promoCodesAdapter);
                promoCodesRecycler.setVisibility(View.VISIBLE);
                promoCodeMessage.setText(applicationLevel.getLocalizedString(R.string.select_a_promo_code, "select_a_promo_code"));
                promoCodeMessage.setVisibility(View.VISIBLE);
            } else {
                promoCodesRecycler.setVisibility(View.GONE);
                promoCodeMessage.setText("");
                promoCodeMessage.setVisibility(View.GONE);
            }

            if (result.equals("true")) {
                // Positive credits are applied by default: subtracted from totalAmount, the
                // checkbox ticked, and the label and remark filled from the count, unit and
                // monetary value.
                if (creditsValue > 0) {
                    creditsApplied = true;
                    totalAmount -= creditsValue;

                    creditsAmountText.setText(currencySymbol + creditsValue);
                    creditsCheckBox.setChecked(true);
                    creditsLabel.setText(applicationLevel.getLocalizedFormat(R.string.credits_applicable, "credits_applicable", creditsApplicable, creditsUnit));
                    creditsContainer.setVisibility(View.VISIBLE);
                    creditsRemarks.setText(applicationLevel.getLocalizedFormat(R.string.credit_remark, "credit_remark", creditsUnit, currencySymbol, creditsMonetaryValue));
                    creditsRemarks.setVisibility(View.VISIBLE);
                    totalAmountText.setText(currencySymbol + Utility.round2(cartAmount));

                    updateTotals();
                    totalAmountLayout.setVisibility(View.VISIBLE);
                } else {
                    creditsApplied = false;
                    creditsContainer.setVisibility(View.GONE);
                    creditsRemarks.setVisibility(View.GONE);

                    // onCreate already showed this totalAmount, so without credits a refresh is
                    // only needed when a gateway fee has to be added.
                    if (hasPgCharges) {
                        updateTotals();
                    }
                }
            }
        }
    }

    /**
     * Row for one suggested promo code; its Apply button redeems that code directly.
     */
    private class PromoCodeViewHolder extends RecyclerView.ViewHolder {
        TextView codeText, descriptionText;
        Button applyButton;

        private PromoCodeViewHolder(View v) {
            super(v);
            descriptionText = (TextView) v.findViewById(R.id.promo_code_description);
            codeText = (TextView) v.findViewById(R.id.promo_code);
            applyButton = (Button) v.findViewById(R.id.apply_button);
        }

        /**
         * Sets the shared promoCode, then redeems it; unlike onApplyCoupon this path does not
         * check the network first.
         */
        private void onApplyPromo(PromoCodesEntity entity, View v) {
            promoCode = entity.getCode();
            applyPromoCode();
        }

        public void bind(final PromoCodesEntity entity) {
            // Visibility is set on both branches because holders are recycled between codes.
            if (entity.getDescription().isEmpty()) {
                descriptionText.setVisibility(View.GONE);
            } else {
                descriptionText.setVisibility(View.VISIBLE);
                descriptionText.setText(entity.getDescription());
            }

            codeText.setText(entity.getCode());

            applyButton.setOnClickListener(v -> onApplyPromo(entity, v));
        }
    }

    /**
     * Adapter over the shared promoCodes list with a single view type.
     */
    private class PromoCodesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.promo_codes_list_item, parent, false);
            return new PromoCodeViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return promoCodes.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((PromoCodeViewHolder) holder).bind(promoCodes.get(position));
        }
    }

    /**
     * Builds the gateway's product text from the first item's title: characters other than ASCII
     * letters, digits and spaces are removed, the result is cut to 90 characters, and " + N"
     * counts the other items. Example: three items whose first title is "Java: Basics!" give "Java
     * Basics + 2". A title left blank gets a fixed fallback instead of the count. An empty array
     * throws JSONException.
     */
    private String buildOrderTitle(JSONArray itemsArray) throws JSONException {
        String title;
        StringBuilder orderTitle = new StringBuilder();
        title = itemsArray.getJSONObject(0).getString("title").replaceAll("[^A-Za-z0-9 ]", "");
        orderTitle.append(title.length() > 90 ? title.substring(0, 90) : title);
        if (orderTitle.toString().trim().isEmpty()) {
            orderTitle.append("Online Course Payment");
        } else if (itemsArray.length() > 1) {
            orderTitle.append(" + ").append(itemsArray.length() - 1);
        }
        return orderTitle.toString();
    }

    /**
     * Case-insensitive lookup of a saved state name in the state_list resource; an unknown name
     * selects index 0.
     */
    private int getStateIndex(String state) {
        String[] states = getResources().getStringArray(R.array.state_list);
        for (byte i = 0; i < states.length; i++) {
            if (states[i].equalsIgnoreCase(state)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Shows the three GST inputs only while the checkbox is ticked.
     */
    private void toggleGstinFields(View v) {
        int visibility = ((CheckBox) v).isChecked() ? View.VISIBLE : View.GONE;
        gstinNameEditText.setVisibility(visibility);
        gstinNumberEditText.setVisibility(visibility);
        gstinAddressEditText.setVisibility(visibility);
    }

    private void onUploadFieldClick(String key, ImageView img, View v) {
        pickProfileImage(key, img);
    }

    /**
     * DatePicker months start at 0, so 1 is added, and month and day are zero-padded into
     * yyyy-MM-dd. Example: month index 8 and day 3 give the year followed by "-09-03".
     */
    private static void setDateText(EditText dob, DatePicker dobpicker, int year, int month, int monthDay) {
        int currentMonth = month + 1;
        String str_month = currentMonth < 10 ? "0" + currentMonth : "" + currentMonth;
        String str_date = monthDay < 10 ? "0" + monthDay : "" + monthDay;
        dob.setText(year + "-" + str_month + "-" + str_date);
    }

    /**
     * Date used to open the picker the last time it was shown.
     */
    private int pickerYear, pickerMonth, pickerDay;

    /**
     * Opens the picker at today's date each time; the chosen date is written into the given field
     * by setDateText.
     */
    private void showDatePicker(EditText view, View v) {
        Calendar c = Calendar.getInstance();
        pickerYear = c.get(Calendar.YEAR);
        pickerMonth = c.get(Calendar.MONTH);
        pickerDay = c.get(Calendar.DAY_OF_MONTH);

        // Launch Date Picker Dialog
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view1, year, monthOfYear, dayOfMonth) ->
                setDateText(view, view1, year, monthOfYear, dayOfMonth)
                , pickerYear, pickerMonth, pickerDay);
        datePickerDialog.show();
    }

    /**
     * Subtracts or adds back creditsValue to match the checkbox, so toggling twice restores the
     * same total. Example: 700 with credits 100, unticked, becomes 800, and ticking again gives
     * 700.
     */
    private void onCreditsToggled(View v) {
        if (((CheckBox) v).isChecked()) {
            totalAmount = totalAmount - creditsValue;
            creditsApplied = true;
        } else {
            totalAmount = totalAmount + creditsValue;
            creditsApplied = false;
        }

        updateTotals();
    }

    private void onApplyCoupon(View v) {
        // Spaces are removed from the typed code before checking it; an empty code or no network
        // only shows a toast, otherwise the keyboard is hidden and the code is redeemed.
        promoCode = couponEditText.getText().toString().replaceAll(" ", "");
        if (promoCode.length() > 0) {
            if (!Utility.isNetworkConnected(BillingDetailsActivity.this)) {
                Toast.makeText(BillingDetailsActivity.this, applicationLevel.getLocalizedString(R.string.nointernet, "nointernet"), Toast.LENGTH_LONG).show();
            } else {
                View cView = getCurrentFocus();
                if (cView != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(cView.getWindowToken(), 0);
                }
                applyPromoCode();
            }
        } else {
            Toast.makeText(BillingDetailsActivity.this, applicationLevel.getLocalizedString(R.string.enter_coupon_code, "enter_coupon_code"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Validates the details page in a fixed order and stops at the first failure: gateway set,
     * subscription-capable gateway, name, email, address and pin for physical goods, phone,
     * checkout profile fields, state for INR, then GST details. Passing values are copied into
     * profileJson and userDataJson, profileJson is saved to the session, and the flipper moves to
     * the payment page.
     */
    private void onNextClicked(View v) {
        if (paymentGateway != null && !paymentGateway.isEmpty()) {

            // A single-item purchase that is not membership v1 is sent with ALLOW_SUB, and only
            // two gateway names are accepted for it; others show an alert naming the support
            // email.
            if (isSingleItemPurchase && !isMembershipV1 && !paymentGateway.equalsIgnoreCase("razorpay") && !paymentGateway.equalsIgnoreCase("stripe")) {
                Utility.showAlert(BillingDetailsActivity.this, applicationLevel.getLocalizedString(R.string.error, "error"), applicationLevel.getLocalizedFormat(R.string.recurring_pg_missing, "recurring_pg_missing", supportEmail));
                return;
            }

            if (firstNameEditText.getText().toString().isEmpty()) {
                focusField(firstNameEditText);
                return;
            } else if (paymentGateway.equalsIgnoreCase("fedapay") && !firstNameEditText.getText().toString().trim().contains(" ")) {
                nameInputLayout.setError(applicationLevel.getLocalizedString(R.string.feda_pay_name_alert, "feda_pay_name_alert"));
                focusField(firstNameEditText);
                return;
            } else if (!Utility.isValidEmail(emailEditText.getText().toString())) {
                emailInputLayout.setError(applicationLevel.getLocalizedString(R.string.valid_email_id_alert, "valid_email_id_alert"));
                focusField(emailEditText);
                return;
            } else if (hasPhysicalGoods && addressEditText.getText().toString().isEmpty()) {
                focusField(addressEditText);
                return;
            } else if (hasPhysicalGoods && pinCodeEditText.getText().toString().isEmpty()) {
                focusField(pinCodeEditText);
                return;
            }

            if (phoneVisible) {
                String phone = phoneNumberEditText.getText().toString();
                // With the phone rule on, a number with the +91 prefix must be 13 characters and
                // any other must be 10; an empty field fails this check even when the phone is
                // optional.
                if (indianPhoneRule && ((phone.startsWith("+91") && phone.length() != 13) || (!phone.startsWith("+91") && phone.length() != 10))) {
                    Toast.makeText(this, applicationLevel.getLocalizedString(R.string.valid_10_digit_phone_number_alert, "valid_10_digit_phone_number_alert"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (phoneRequired && phone.isEmpty()) {
                    Toast.makeText(this, applicationLevel.getLocalizedString(R.string.valid_phone_number_alert, "valid_phone_number_alert"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The saved number is the picker's dial code with plus, followed by the typed
                // digits.
                phoneNumber = countryCodePicker.getSelectedCountryCodeWithPlus() + phone;
            }

            try {
                // A locked phone is never overwritten with the typed value.
                if (phoneVisible && phoneEditable && !phoneNumber.isEmpty()) {
                    profileJson.put("phone", phoneNumber);
                    userDataJson.put("phone", phoneNumber);
                }

                profileJson.put("fname", firstNameEditText.getText().toString());
                userDataJson.put("fname", firstNameEditText.getText().toString());

                if (hasPhysicalGoods) {
                    profileJson.put("deliveryAddress", addressEditText.getText().toString());
                    userDataJson.put("deliveryAddress", addressEditText.getText().toString());

                    profileJson.put("deliveryPinCode", pinCodeEditText.getText().toString());
                    userDataJson.put("deliveryPinCode", pinCodeEditText.getText().toString());
                }

                // Each checkout field except phone is read back from innerContainer by its key
                // tag; missing required fields are gathered into one comma list and shown in a
                // single alert. A field with no view, such as a locked file field already on file,
                // is neither read nor required.
                if (hasProfileFields) {
                    JSONArray profileFieldsArray = session.getOrganisationResponse().getJSONArray("userProfileFields");
                    String requiredFields = "";
                    for (byte i = 0; i < profileFieldsArray.length(); i++) {
                        JSONObject profileField = profileFieldsArray.getJSONObject(i);
                        String fieldkey = profileField.getString("key");
                        boolean isRequired = profileField.optBoolean("isRequired", false);
                        if (profileField.optBoolean("isPartOfCheckout", false) && !fieldkey.equalsIgnoreCase("phone")) {
                            View view = innerContainer.findViewWithTag(fieldkey);

                            if (view instanceof EditText && profileField.has("type") && profileField.getString("type").equalsIgnoreCase("file")) {
                                // A file field counts as filled when its label has text or an
                                // upload is on record, and the value stored is the server file
                                // name from uploadedFiles.
                                if (((EditText) view).getText().length() > 0 || uploadedFiles.containsKey(fieldkey)) {
                                    profileJson.put(fieldkey, uploadedFiles.get(fieldkey));
                                    userDataJson.put(fieldkey, uploadedFiles.get(fieldkey));
                                } else {
                                    if (isRequired) {
                                        requiredFields = requiredFields + ", " + profileField.getString("displayName");
                                    }
                                }
                            } else if (view instanceof EditText) {
                                EditText editText = (EditText) view;
                                if (editText.getText().length() > 0) {
                                    profileJson.put(fieldkey, editText.getText());
                                    userDataJson.put(fieldkey, editText.getText());
                                } else {
                                    if (isRequired) {
                                        requiredFields = requiredFields + ", " + profileField.getString("displayName");
                                    }
                                }
                            } else if (view instanceof Spinner) {
                                Spinner spinner = (Spinner) view;
                                // A selection equal to the field's display name counts as no
                                // choice: required fields report it, optional ones are left out.
                                if (isRequired && spinner.getSelectedItem().toString().equalsIgnoreCase(profileField.getString("displayName"))) {
                                    requiredFields = requiredFields + ", " + profileField.getString("displayName");
                                } else if (!spinner.getSelectedItem().toString().equalsIgnoreCase(profileField.getString("displayName"))) {
                                    profileJson.put(fieldkey, spinner.getSelectedItem().toString());
                                    userDataJson.put(fieldkey, spinner.getSelectedItem().toString());
                                }
                            } else if (view instanceof RadioGroup) {
                                RadioGroup radioGroup = (RadioGroup) view;
                                int selectedRadioButtonId = radioGroup.getCheckedRadioButtonId();
                                // With nothing checked the id is -1 and no button is found.
                                RadioButton selectedRadioButton = radioGroup.findViewById(selectedRadioButtonId);
                                if (selectedRadioButton != null) {
                                    profileJson.put(fieldkey, selectedRadioButton.getText().toString());
                                    userDataJson.put(fieldkey, selectedRadioButton.getText().toString());
                                } else {
                                    if (isRequired) {
                                        requiredFields = requiredFields + ", " + profileField.getString("displayName");
                                    }
                                }
                            }
                        }

                    }

                    // The list is built as ", A, B", so substring(1) drops only the leading comma.
                    // Example: ", City, Country" becomes " City, Country".
                    if (requiredFields.length() != 0) {
                        requiredFields = applicationLevel.getLocalizedFormat(R.string.please_enter_post_parameter, "please_enter_post_parameter", requiredFields.substring(1));
                        Utility.showAlert(BillingDetailsActivity.this, applicationLevel.getLocalizedString(R.string.error, "error"), requiredFields);
                        return;
                    }
                }

                // INR orders must pick a state; the placeholder entry is matched by its literal
                // text, and the chosen state later becomes the place of supply.
                if (currencyCode.equals("INR")) {
                    if (stateSpinner.getSelectedItem().toString().equalsIgnoreCase("*Select State")) {
                        Utility.showAlert(BillingDetailsActivity.this, applicationLevel.getLocalizedString(R.string.error, "error"), applicationLevel.getLocalizedString(R.string.valid_state_alert, "valid_state_alert"));
                        return;
                    } else {
                        gstState = stateSpinner.getSelectedItem().toString();
                        profileJson.put("gstState", gstState);
                        userDataJson.put("gstState", gstState);
                    }
                }

                // The session copy is saved before the GST checks, so the entered details persist
                // even if a GST check then blocks the flip.
                session.setUserJson(profileJson.toString());
            } catch (JSONException e) {
                // A JSON error skips the rest of this block, including the state check and the
                // session save, but the flow still goes on to the GST checks and the flip.
                e.printStackTrace();
            }

            // With GST invoicing on and the box ticked, number, company name and address are all
            // required and the number must pass GstinValidator.
            if (session.isOrgFeatureEnabled("invoiceUserGSTSupport") && gstinCheckBox.isChecked()) {
                if (gstinNumberEditText.getText().toString().isEmpty()) {
                    Toast.makeText(this, applicationLevel.getLocalizedString(R.string.valid_gstin_alert, "valid_gstin_alert"), Toast.LENGTH_SHORT).show();
                    return;
                } else if (gstinNameEditText.getText().toString().isEmpty()) {
                    Toast.makeText(this, applicationLevel.getLocalizedString(R.string.valid_company_name_alert, "valid_company_name_alert"), Toast.LENGTH_SHORT).show();
                    return;
                } else if (gstinAddressEditText.getText().toString().isEmpty()) {
                    Toast.makeText(this, applicationLevel.getLocalizedString(R.string.valid_company_address_alert, "valid_company_address_alert"), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if (!GstinValidator.isValid(gstinNumberEditText.getText().toString())) {
                        Toast.makeText(this, applicationLevel.getLocalizedString(R.string.valid_gstin_alert, "valid_gstin_alert"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }

            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(applicationLevel.getLocalizedString(R.string.makepayment, "makepayment"));
            }

            // Set before flipping so the back button returns to the details page.
            onConfirmStep = true;

            viewFlipper.setInAnimation(this, R.anim.slide_in_right);
            viewFlipper.setOutAnimation(this, R.anim.slide_out_left);
            viewFlipper.showNext();

            // Add-to-cart is logged once per screen, however often the user goes back and presses
            // Next again.
            if (!paymentStarted) {
                paymentStarted = true;
                trackAddToCart();
            }
        } else {
            Utility.showAlert(BillingDetailsActivity.this, applicationLevel.getLocalizedString(R.string.error, "error"), applicationLevel.getLocalizedString(R.string.pgmissing, "pgmissing"));
        }
    }

    /**
     * Each pay press gets a fresh order id; a required, visible phone that is still empty is
     * filled from the picker and field, then the payment task starts on the serial executor.
     */
    private void onPayClicked(View v) {
        orderId = Utility.generateUniqueId();
        if (phoneRequired && phoneVisible) {
            if (phoneNumber == null || phoneNumber.isEmpty()) {
                phoneNumber = countryCodePicker.getSelectedCountryCodeWithPlus() + phoneNumberEditText.getText();
            }
        }
        new PaymentInitiateTask().execute();
    }

    /**
     * The keyboard is forced visible only when the view actually took focus.
     */
    private void focusField(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Opens an image chooser for one dynamic file field. On API 23 through 32 the storage
     * permission check applies, and a request made with code 1 is routed back here through
     * onRequestPermissionsResult using the saved key and view. The pick uses request code 0, and
     * its result reaches onActivityResult.
     */
    private void pickProfileImage(String key, ImageView img) {
        pendingUploadKey = key;
        pendingImageView = img;
        Intent intent = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

            // When storage permission is missing, only the request is made here, and the picker
            // opens once it is granted.
            if (!Utility.hasPermissions(this, permissions)) {
                ActivityCompat.requestPermissions(this, permissions, 1);
            } else {
                intent = new Intent();
            }
        } else {
            intent = new Intent();
        }

        if (intent != null) {
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            intent = Intent.createChooser(intent, applicationLevel.getLocalizedString(R.string.select_image, "select_image"));
            startActivityForResult(intent, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant is checked, since request code 1 asks for a single permission.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pickProfileImage(pendingUploadKey, pendingImageView);
        }
    }

    /**
     * Recomputes the learner fee and refreshes the payable text: with a fee and a positive total
     * it shows total plus fee and the fee row, otherwise the fee row is hidden; a total of 0 or
     * less shows 0. Example: totalAmount 700 and fee 8.4 show round2(708.4). If the fee
     * calculation throws, the previous pgCharges is used.
     */
    private void updateTotals() {
        try {
            pgCharges = calculatePgCharges();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (pgCharges > 0) {
            if (totalAmount > 0) {
                totalPayableAmountText.setText(currencySymbol + Utility.round2(totalAmount + pgCharges));
                internetHandlingFeeText.setText(currencySymbol + Utility.round2(pgCharges));
                internetHandlingFeeLayout.setVisibility(View.VISIBLE);
                totalAmountText.setText(currencySymbol + Utility.round2(cartAmount));
                totalAmountLayout.setVisibility(View.VISIBLE);
            } else {
                totalPayableAmountText.setText(currencySymbol + "0");
                internetHandlingFeeLayout.setVisibility(View.GONE);
            }
        } else {
            internetHandlingFeeLayout.setVisibility(View.GONE);
            totalPayableAmountText.setText(totalAmount > 0 ? currencySymbol + Utility.round2(totalAmount) : currencySymbol + "0");
        }
    }

    /**
     * Maps the gateway setting to its payment activity and starts it with the order details as
     * extras; an unknown gateway shows an alert and nothing is started. Most names compare
     * case-insensitively, the first one exactly.
     */
    private void launchPaymentGateway(String orderTitle, int itemCount, JSONArray itmIds) {
        Intent intent = null;
        String emailStr = emailEditText.getText().toString();
        String firstNameStr = firstNameEditText.getText().toString();

        if (paymentGateway != null && paymentGateway.length() > 0) {

            if (paymentGateway.equals("payumoney") || paymentGateway.equalsIgnoreCase("payubiz")) {
                intent = new Intent(this, PayuActivity.class);
            } else if (paymentGateway.equalsIgnoreCase("payuza")) {
                intent = new Intent(this, PayuZaActivity.class);
            } else if (paymentGateway.equalsIgnoreCase("razorpay")) {
                intent = new Intent(this, RazorPayActivity.class);
            } else if (paymentGateway.equalsIgnoreCase("cashfree")) {
                intent = new Intent(this, CashfreeActivity.class);
            } else if (paymentGateway.equalsIgnoreCase("paytm")) {
                intent = new Intent(this, PaytmActivity.class);
            } else if (paymentGateway.equalsIgnoreCase("instamojo")) {
                intent = new Intent(this, InstamojoPayActivity.class);
            } else if (paymentGateway.equalsIgnoreCase("paypal")) {
                intent = new Intent(this, PayPalActivity.class);
            } else if (paymentGateway.equalsIgnoreCase("traknpay")) {
                intent = new Intent(this, TrackAndPayActivity.class);
            } else if (paymentGateway.equalsIgnoreCase("paystack")) {
                intent = new Intent(this, PayStackActivity.class);
            } else if (paymentGateway.equalsIgnoreCase("stripe")) {
                intent = new Intent(this, StripeActivity.class);
            } else if (paymentGateway.equalsIgnoreCase("xendit")) {
                intent = new Intent(this, XenditActivity.class);
            } else if (paymentGateway.equalsIgnoreCase("shurjopay")) {
                intent = new Intent(this, ShurjoPayActivity.class);
            } else if (paymentGateway.equalsIgnoreCase("esewa")) {
                intent = new Intent(this, EsevaActivity.class);
            } else if (paymentGateway.equalsIgnoreCase("fedapay")) {
                intent = new Intent(this, FedaPayActivity.class);
            } else if (paymentGateway.equalsIgnoreCase("sslcommerz")) {
                intent = new Intent(this, SslCommerzActivity.class);
            } else if (paymentGateway.equalsIgnoreCase("ccavenue") || paymentGateway.equalsIgnoreCase("ccavenueuae")) {
                intent = new Intent(this, CcAvenueActivity.class);

                // Only this gateway gets the country code as an extra.
                if (countryCode != null) {
                    intent.putExtra("COUNTRY_CODE", countryCode);
                }
            } else {
                Utility.showAlert(BillingDetailsActivity.this, applicationLevel.getLocalizedString(R.string.error, "error"), applicationLevel.getLocalizedString(R.string.payment_gateway_support_alert, "payment_gateway_support_alert"));
            }
        }

        if (intent != null) {
            intent.putExtra("ORDER_ID", orderId);
            intent.putExtra("EMAIL_ID", emailStr);
            intent.putExtra("NAME", firstNameStr);
            intent.putExtra("PHONE_NUMBER", phoneNumber);
            intent.putExtra("PROMO_CODE", promoCode);
            intent.putExtra("PROMO_CODE_ID", promoCodeId);
            // The payable amount here excludes the fee, which travels separately as PG_CHARGES
            // when positive.
            intent.putExtra("TOTAL_PAYABLE_AMOUNT", totalAmount);
            intent.putExtra("PROMO_DISCOUNT", promoDiscount);
            intent.putExtra("CURRENCY_SYMBOL", currencySymbol);
            intent.putExtra("currency_code", currencyCode);
            intent.putExtra("CURRENCY_SYMBOL", itemCount);
            intent.putExtra("ITEM_IDS", itmIds.toString());
            intent.putExtra("ITEMS", analyticsItems);
            intent.putExtra("PRODUCT_INFO", orderTitle);
            intent.putExtra(ParamKeys.instance.getSubscriptionDetails(), subscription);

            if (gstState != null) {
                intent.putExtra("STATE", gstState);
            }

            // Matches the single-item gateway check in onNextClicked.
            if (isSingleItemPurchase && !isMembershipV1) {
                intent.putExtra("ALLOW_SUB", true);
            }

            if (hasPgCharges && pgCharges > 0) {
                intent.putExtra("PG_CHARGES", pgCharges);
            }

            startActivity(intent);
        }
    }

    /**
     * Prepares and registers the order before payment. doInBackground builds the item list,
     * expanding packages, and a transaction JSON, posts the screen's profile data, and only if
     * that returns 200 posts the pretransaction. It returns "true", "full", "406", "conflict" or
     * "false", and onPostExecute routes on that string.
     */
    private class PaymentInitiateTask extends AsyncTask<Void, Void, String> {

        /**
         * Filled in doInBackground and read by the analytics helpers and launchPaymentGateway on
         * the UI thread.
         */
        JSONArray itemIds = new JSONArray();
        int itemCount = 0;
        JSONArray itemsArray = new JSONArray();
        HttpResponse response = new HttpResponse("", Utility.retryCount);
        private String orderTitle, errorMessage;

        /**
         * Logs the checkout event with paymentMessage for every outcome; a non-null method also
         * logs payment info and, when analytics is enabled, a purchase_initiated event. Failure
         * paths pass null, so only the first event is sent for them.
         */
        private void trackPaymentInfo(String method) {
            String subPlanName = subscription != null ? subscription.getSubscriptionRecurPeriod() : null;

            AnalyticsTracker.instance.logCheckoutEvent(analyticsItems,
                    session.getOrganisationCountryCode(), String.valueOf(totalAmount),
                    promoCode, null, itemExtra, subPlanName,
                    AnalyticsTracker.CheckoutSource.instance.getCartSource(), paymentMessage);

            if (method != null) {
                Bundle bundle = new Bundle();
                bundle.putString("currency", session.getOrganisationCountryCode());
                bundle.putParcelableArrayList("items", analyticsItems);
                bundle.putDouble("value", totalAmount);
                bundle.putString("coupon", promoCode);
                AnalyticsLogger.logEvent(BillingDetailsActivity.this, bundle, "add_payment_info");

                if (applicationLevel.isAnalyticsEnabled()) {
                    Analytics.with(BillingDetailsActivity.this).track("purchase_initiated",
                            new Properties().putValue("items", analyticsItemsJson).putValue("paymentMethod", method));
                }
            }
        }

        /**
         * Logs the initiated-checkout event with the item ids, count, currency code and current
         * totalAmount.
         */
        private void trackInitiatedCheckout() {
            FacebookLogger logger = FacebookLogger.getInstance(BillingDetailsActivity.this);
            Bundle bundle = new Bundle();
            bundle.putString("fb_content_id", itemIds.toString());
            bundle.putString("fb_content_type", "Product");
            bundle.putInt("fb_num_items", itemCount);
            bundle.putString("fb_currency", currencyCode);
            logger.logEvent("fb_mobile_initiated_checkout", totalAmount, bundle);
        }

        @Override
        protected String doInBackground(Void... params) {
            JSONObject transactionObject = new JSONObject();
            Map<String, String> queryParameter = new HashMap<>();

            try {
                // A single item counts as one; a package is expanded with its courses, and a
                // failed fetch or a session error body returns "false".
                if (isSingleItemPurchase) {
                    itemCount = 1;

                    if (book.getCourseType().contains("package")) {
                        response = ApiClient.get("/packages/" + book.getBookId() + "/courses", queryParameter);
                        if (response.getStatusCode() == 200 && !response.getBody().equals("Session time out") && !response.getBody().equals("Auth token do not match")) {
                            JSONObject jsonObject = new JSONObject(response.getBody());
                            JSONArray coursesArray = jsonObject.getJSONArray("data");
                            JSONObject itemJson = new JSONObject(book.getBookJsonObject());
                            itemJson.put("courses", coursesArray);
                            itemsArray.put(itemJson);
                        } else {
                            return "false";
                        }

                        itemIds.put(book.getBookId());
                    } else {
                        itemsArray.put(new JSONObject(book.getBookJsonObject()));
                        itemIds.put(book.getBookId());
                    }
                } else {
                    // Cart items must all carry JSON. Packages are expanded with courses when
                    // course access is enabled, otherwise with books and assessments as in
                    // applyPromoCode; any failed fetch returns "false".
                    for (ShoppingCartOrderEntity entity : ShoppingCartFragment.getInstance().getCartItems()) {
                        if (entity.getItemJsonObject() != null && entity.getItemJsonObject().length() > 0) {
                            if (entity.getItemType().contains("package")) {
                                if (session.isCourseAccessEnabled()) {
                                    response = ApiClient.get("/packages/" + entity.getItemId() + "/courses", queryParameter);
                                    if (response.getStatusCode() == 200 && !response.getBody().equals("Session time out") && !response.getBody().equals("Auth token do not match")) {
                                        JSONObject jsonObject = new JSONObject(response.getBody());
                                        JSONArray coursesArray = jsonObject.getJSONArray("data");
                                        JSONObject itemJson = new JSONObject(entity.getItemJsonObject());
                                        itemJson.put("courses", coursesArray);
                                        itemsArray.put(itemJson);
                                    } else {
                                        return "false";
                                    }
                                    itemIds.put(entity.getItemId());
                                } else {
                                    response = ApiClient.get("/packages/" + entity.getItemId() + "/books", queryParameter);
                                    if (response.getStatusCode() == 200 && !response.getBody().equals("Session time out") && !response.getBody().toString().equals("Auth token do not match")) {
                                        JSONObject jsonObject = new JSONObject(response.getBody());
                                        JSONArray booksArray = jsonObject.getJSONArray("data");
                                        JSONObject itemJson = new JSONObject(entity.getItemJsonObject());
                                        itemJson.put("books", booksArray);
                                        response = ApiClient.get("/packages/" + entity.getItemId() + "/assessments", queryParameter);
                                        if (response.getStatusCode() == 200) {
                                            JSONObject assessmentObj = new JSONObject(response.getBody());
                                            itemJson.put("assessments", assessmentObj.getJSONArray("data"));
                                            itemsArray.put(itemJson);
                                        } else {
                                            return "false";
                                        }
                                    } else {
                                        return "false";
                                    }

                                    itemIds.put(entity.getItemId());
                                }
                            } else {
                                itemsArray.put(new JSONObject(entity.getItemJsonObject()));
                                itemIds.put(entity.getItemId());
                            }

                            // Counts each cart entry, package or not.
                            itemCount++;
                        } else {
                            return "false";
                        }
                    }
                }

                // An empty item list makes buildOrderTitle throw, which ends in "false".
                orderTitle = buildOrderTitle(itemsArray);
                transactionObject.put("userEmail", emailEditText.getText().toString());
                transactionObject.put("userPhone", phoneNumber);
                transactionObject.put("userName", firstNameEditText.getText().toString());
                transactionObject.put("ORDERID", orderId);
                // accumulate on an absent key stores the array as the value of "items".
                transactionObject.accumulate("items", itemsArray);
                transactionObject.put("PAYMENTMODE", "NA");
                transactionObject.put("TXNID", "NA");
                transactionObject.put("RESPCODE", "123456");
                transactionObject.put("RESPMSG", "Initiated Payment");
                transactionObject.put("CHANNELID", "WAP");

                // A negative total is sent as 0.
                if (totalAmount > 0) {
                    transactionObject.put("TXNAMOUNT", totalAmount);
                } else {
                    transactionObject.put("TXNAMOUNT", 0.0);
                }

                transactionObject.put("paymentGateway", paymentGateway);
                // Device local time in the default locale, with no zone in the text.
                transactionObject.put("TXNDATE", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                transactionObject.put("orgId", applicationLevel.getOrganisationId());
                transactionObject.put("userId", applicationLevel.getUserId());
                transactionObject.put("isOrderProcessed", false);

                // Promo fields are sent only when promo is supported and a code is still set.
                if (promoCodeSupported && promoCode.length() > 0) {
                    transactionObject.put("promocode", promoCode);
                    transactionObject.put("promocodeId", promoCodeId);
                    transactionObject.put("promoDiscount", promoDiscount.toString());
                    transactionObject.put("totalWOPromo", totalAmount > 0 ? totalAmount.toString() : "0.0");
                }

                // Credits are recorded only while the checkbox left them applied.
                if (creditsApplied && creditsValue > 0) {
                    transactionObject.put("creditsUsed", creditsApplicable);
                    transactionObject.put("creditsValue", creditsValue);
                }

                if (countryCode != null) {
                    transactionObject.put("countryCode", countryCode);
                }

                if (currencyCode != null) {
                    transactionObject.put("currencyCode", currencyCode);
                }

                // A lifelong affiliate code is always attached. Others expire after "days"
                // (default 1) × 24 whole hours since timeStamp; an expired one is cleared from the
                // session and left out. Example: days 2 and 50 hours elapsed gives 50 ≥ 48, so it
                // is cleared; 47.9 hours truncates to 47 and is kept.
                String affData = session.getAffiliateJson();
                if (!affData.isEmpty()) {
                    JSONObject affJsonObject = new JSONObject(affData);
                    if (affJsonObject.has("type") && affJsonObject.getString("type").equalsIgnoreCase("lifelong")) {
                        transactionObject.put("affiliateCode", affJsonObject.getString("affCode"));
                    } else {
                        int days = affJsonObject.optInt("days", 1);
                        long duration = System.currentTimeMillis() - affJsonObject.getLong("timeStamp");
                        if ((duration / (60 * 60 * 1000) >= (days * 24))) {
                            session.clearAffiliateJson();
                        } else {
                            transactionObject.put("affiliateCode", affJsonObject.getString("affCode"));
                        }
                    }
                }

                // The state picked for INR orders becomes the place of supply and is also sent
                // with the profile.
                if (gstState != null) {
                    transactionObject.put("placeOfSupply", gstState);
                    userDataJson.put("gstState", gstState);
                }

                // GST details are sent as a JSON string, not a nested object.
                if (session.isOrgFeatureEnabled("invoiceUserGSTSupport") && gstinCheckBox.isChecked()) {
                    JSONObject details = new JSONObject();
                    details.put("gstin", gstinNumberEditText.getText().toString());
                    details.put("gstcompany", gstinNameEditText.getText().toString());
                    details.put("gstaddress", gstinAddressEditText.getText().toString());
                    transactionObject.put("userGSTDetails", details.toString());
                }

            } catch (Exception e) {
                // Any failure while building the transaction, including JSON and network errors,
                // ends as "false".
                e.printStackTrace();
                return "false";
            }

            try {
                // The profile post marks the data as coming from checkout.
                userDataJson.put("checkout", true);
                queryParameter.put("userData", userDataJson.toString());
                response = ApiClient.post("/users/" + applicationLevel.getUserId() + "/profile", queryParameter);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (response.getStatusCode() == 200) {
                // response is reset so a failed pretransaction call cannot reuse the profile
                // reply's status.
                response = new HttpResponse("", Utility.retryCount);
                queryParameter.clear();

                // The server is told subscriptions are allowed for single-item purchases, matching
                // ALLOW_SUB.
                if (isSingleItemPurchase) {
                    queryParameter.put("allowSub", "true");
                }

                queryParameter.put("transaction", transactionObject.toString());
                if (subscription != null) {
                    queryParameter.put("type", "membership");
                    queryParameter.put("plan", subscription.getSubscriptionRecurPeriod());
                }
                queryParameter.put("apiVersion", "2");

                try {
                    response = ApiClient.post("/pretransactions", queryParameter);
                } catch (IllegalStateException | IOException e) {
                    e.printStackTrace();
                }

                if (response.getStatusCode() == 200) {

                    try {
                        // A 200 reply can still refuse the order with response false and a
                        // message, reported as "full". A body without JSON, or one that fails to
                        // parse, counts as success.
                        if (response.getBody().contains("{")) {
                            JSONObject responseJsonObject = new JSONObject(response.getBody());
                            if (!responseJsonObject.getBoolean("response")) {
                                errorMessage = responseJsonObject.getString("message");
                                return "full";
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return "true";
                } else if (response.getStatusCode() == 406) {
                    errorMessage = response.getBody();
                    return "406";
                } else if (response.getStatusCode() == 409) {
                    return "conflict";
                }
            }
            return "false";
        }

        @Override
        protected void onPreExecute() {
            // Builds the dialog only if no other task left one, so an existing dialog keeps its
            // earlier message.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(BillingDetailsActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(applicationLevel.getLocalizedString(R.string.initiating_payment, "initiating_payment"));
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }

            // Logged for every outcome, including failures.
            trackInitiatedCheckout();

            switch (result) {
                // A conflict restarts the app after logging; "full" closes this screen; "406"
                // stays here so the user can change something and retry.
                case "conflict": {
                    Toast.makeText(BillingDetailsActivity.this, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                    paymentMessage = applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong");
                    trackPaymentInfo(null);
                    Utility.restartApp(BillingDetailsActivity.this);
                    break;
                }
                case "full": {
                    Toast.makeText(BillingDetailsActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    paymentMessage = errorMessage;
                    trackPaymentInfo(null);
                    finish();
                    break;
                }
                case "406": {
                    Toast.makeText(BillingDetailsActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    paymentMessage = errorMessage;
                    trackPaymentInfo(null);
                    break;
                }
                case "true": {
                    // The gateway is opened when money is owed, or for a single-item free trial
                    // even at zero. The mode label lists what paid. Example: credits, promo and a
                    // balance give "Coins, Payment Gateway, Promo code-" followed by the code.
                    if ((isSingleItemPurchase && book.isFreeTrial()) || totalAmount > 0) {
                        String paymentMode = "Payment Gateway";
                        if (creditsApplied && creditsValue > 0 && promoApplied) {
                            paymentMode = "Coins, Payment Gateway, Promo code-" + promoCode;
                        } else if (!promoApplied) {
                            paymentMode = creditsApplied && creditsValue > 0 ? "Coins, Payment Gateway" : paymentMode;
                        } else {
                            paymentMode = "Payment Gateway, Promo code-" + promoCode;
                        }

                        trackPaymentInfo(paymentMode);
                        launchPaymentGateway(orderTitle, itemCount, itemIds);
                    } else {
                        String paymentMode;
                        if (creditsApplied && creditsValue > 0 && promoApplied) {
                            paymentMode = "Coins, Promo code-" + promoCode;
                        } else if (!promoApplied) {
                            paymentMode = "Coins";
                        } else {
                            paymentMode = "Promo code-" + promoCode;
                        }

                        trackPaymentInfo(paymentMode);

                        String emailStr = emailEditText.getText().toString();
                        String firstNameStr = firstNameEditText.getText().toString();
                        String message = applicationLevel.getLocalizedFormat(R.string.payment_success_msg2, "payment_success_msg2", currencySymbol);
                        Intent intent = new Intent(BillingDetailsActivity.this, PostPaymentActivity.class);
                        intent.putExtra("ORDER_ID", orderId);
                        intent.putExtra("RESPONSE", "success");
                        intent.putExtra("MESSAGE", message);
                        intent.putExtra("PROMO_CODE", promoCode);
                        intent.putExtra("PROMO_CODE_ID", promoCodeId);
                        intent.putExtra("PROMO_DISCOUNT", promoDiscount);
                        intent.putExtra("ITEMS", analyticsItems);

                        // Zero or negative totals are reported as 0.
                        if (totalAmount > 0) {
                            intent.putExtra("TOTAL_PAYABLE_AMOUNT", totalAmount);
                            intent.putExtra("SUB_TOTAL", currencySymbol + totalAmount);
                        } else {
                            intent.putExtra("TOTAL_PAYABLE_AMOUNT", 0.0);
                            intent.putExtra("SUB_TOTAL", currencySymbol + "0");
                        }

                        intent.putExtra("EMAIL_ID", emailStr);
                        intent.putExtra("FIRST_NAME", firstNameStr);
                        intent.putExtra("PHONE_NUMBER", phoneNumber);
                        intent.putExtra("PAYMENT_GATEWAY", paymentGateway);
                        startActivity(intent);

                        // The screen closes, so it is no longer on the back stack behind the
                        // post-payment screen.
                        finish();
                    }
                    break;
                }
                // Any other result, including "false", shows a generic error and closes the
                // screen.
                default: {
                    Toast.makeText(BillingDetailsActivity.this, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                    finish();
                }
            }

            // Cleared after every outcome, so a later attempt carries no promo code unless one is
            // applied again.
            promoCode = "";
        }
    }

    /**
     * Live check used by FieldValidationWatcher: a blank address sets the error and focuses the
     * field; otherwise the error is cleared and its space removed.
     */
    private boolean validateAddress() {
        if (addressEditText.getText().toString().trim().isEmpty()) {
            addressInputLayout.setError(applicationLevel.getLocalizedString(R.string.valid_address_alert, "valid_address_alert"));
            focusField(addressEditText);
            return false;
        } else {
            addressInputLayout.setError(null);
            addressInputLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Only checks for blank text; the email format check happens in onNextClicked.
     */
    private boolean validateEmail() {
        if (emailEditText.getText().toString().trim().isEmpty()) {
            emailInputLayout.setError(applicationLevel.getLocalizedString(R.string.valid_email_id_alert, "valid_email_id_alert"));
            focusField(emailEditText);
            return false;
        } else {
            emailInputLayout.setError(null);
            emailInputLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * A blank or all-space name sets the error and takes focus; any other text clears it.
     */
    private boolean validateName() {
        if (firstNameEditText.getText().toString().trim().isEmpty()) {
            nameInputLayout.setError(applicationLevel.getLocalizedString(R.string.valid_name_alert, "valid_name_alert"));
            focusField(firstNameEditText);
            return false;
        } else {
            nameInputLayout.setError(null);
            nameInputLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Reports a blank phone with a toast only; it sets no field error and moves no focus.
     */
    private boolean validatePhone() {
        if (phoneNumberEditText.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, applicationLevel.getLocalizedString(R.string.valid_phone_number_alert, "valid_phone_number_alert"), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * The pin must be exactly 6 characters; whether they are digits is not checked here.
     */
    private boolean validatePinCode() {
        if (pinCodeEditText.getText().toString().length() != 6) {
            pinInputLayout.setError(applicationLevel.getLocalizedString(R.string.valid_pin_code_alert, "valid_pin_code_alert"));
            focusField(pinCodeEditText);
            return false;
        } else {
            pinInputLayout.setError(null);
            pinInputLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Runs the matching live validator after each edit of one of the known fields, chosen by the
     * watched view's id; other ids do nothing.
     */
    private class FieldValidationWatcher implements TextWatcher {

        private final View view;

        private FieldValidationWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.billing_email: {
                    validateEmail();
                    break;
                }
                case R.id.first_name: {
                    validateName();
                    break;
                }
                case R.id.phone_number: {
                    validatePhone();
                    break;
                }
                case R.id.address: {
                    validateAddress();
                    break;
                }
                case R.id.pin_code: {
                    validatePinCode();
                    break;
                }
            }
        }
    }

    /**
     * Logs add-to-cart: the FacebookLogger event gets the ids of the cart singleton's items, the
     * session country code as currency and totalAmount, and AnalyticsTracker gets the profile
     * flag, state, plan and item details.
     */
    public void trackAddToCart() {
        JSONArray proLists = new JSONArray();
        for (final ShoppingCartOrderEntity e : ShoppingCartFragment.getInstance().getCartItems()) {
            proLists.put(e.getItemId());
        }
        FacebookLogger logger = FacebookLogger.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("fb_content_id", proLists.toString());
        bundle.putString("fb_content_type", "Product");
        bundle.putString("fb_currency", countryCode);
        logger.logEvent("fb_mobile_add_to_wishlist", totalAmount, bundle);

        AnalyticsTracker.instance.logAddToCart(hasProfileFields, gstState, subscription, analyticsItems, String.valueOf(totalAmount), itemExtra);
    }

    /**
     * Replaces any input filters on the phone field with a 10-character limit.
     */
    public void limitPhoneLength() {
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(10);
        phoneNumberEditText.setFilters(FilterArray);
    }

    /**
     * Uploads image bytes for one profile field and, on success, records the server file name and
     * updates that field's label and preview. The field key goes into the request path. Shows the
     * shared dialog while running.
     */
    public void uploadFile(final String key, final String fileName, final String fileType, final byte[] data) {
        new AsyncTask<Void, Void, String>() {

            String fileUrl;

            @Override
            protected String doInBackground(Void... params) {
                try {
                    Map<String, String> qpar = new HashMap<>();
                    HttpResponse httpResponse = ApiClient.uploadFile("/users/" + key + "/uploadField", qpar, data, fileName, fileType);
                    if (httpResponse.getStatusCode() == 200) {
                        JSONObject responseObj = new JSONObject(httpResponse.getBody());
                        // The reply's fileName is what onNextClicked later submits for the field.
                        fileUrl = responseObj.getString("fileName");
                        return "true";
                    } else {
                        return "false";
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "false";
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }

                if (result.equalsIgnoreCase("true")) {
                    uploadedFiles.put(key, fileUrl);

                    // The label is found by its key tag and shows the local file name, not the
                    // server's.
                    EditText uploadEditText = innerContainer.findViewWithTag(key);
                    uploadEditText.setText(fileName);

                    if (pendingImageView != null) {
                        // Session values are appended as query parameters, joined with & when the
                        // name already has a "?v=" query and with ? otherwise. Example:
                        // "a.jpg?v=3" continues with "&authToken=", while "a.jpg" continues with
                        // "?authToken=".
                        String furl = fileUrl.contains("?v=") ?
                                fileUrl + "&authToken=" + URLEncoder.encode(applicationLevel.getSessionId()) + "&userId=" + URLEncoder.encode(applicationLevel.getUserId()) + "&orgId=" + URLEncoder.encode(applicationLevel.getOrganisationId()) + "&mobile=mobile" :
                                fileUrl + "?authToken=" + URLEncoder.encode(applicationLevel.getSessionId()) + "&userId=" + URLEncoder.encode(applicationLevel.getUserId()) + "&orgId=" + URLEncoder.encode(applicationLevel.getOrganisationId()) + "&mobile=mobile";
                        String imageUrl = "https://media-host.example/readerapi/profile/images/" + furl;

                        // Integer.MIN_VALUE is Glide's original-size marker, so the preview loads
                        // unscaled.
                        requestManager.load(imageUrl).transition(DrawableTransitionOptions.withCrossFade()).override(Integer.MIN_VALUE).into(pendingImageView);
                        pendingImageView.setVisibility(View.VISIBLE);
                    }
                } else {
                    Toast.makeText(BillingDetailsActivity.this, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(BillingDetailsActivity.this);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage(applicationLevel.getLocalizedString(R.string.updating, "updating"));
                }
                if (!progressDialog.isShowing()) progressDialog.show();
            }
        }.execute((Void) null);
    }

    /**
     * Handles the image picker's result for any request code: the file path comes from the
     * MediaStore DATA column, the image is decoded small, re-encoded as JPEG and uploaded for the
     * pending field. Any OK result that yields no bitmap, including one without a data URI, shows
     * the unsupported-file toast.
     */
    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);

        if (resCode == Activity.RESULT_OK) {
            Bitmap bmp = null;

            if (data.getData() != null) {

                Uri imageUri = data.getData();

                String fileName = "";
                String file_path;
                String fileType;
                String[] filePathColumn = {MediaStore.MediaColumns.DATA};
                Cursor cursor = getContentResolver().query(imageUri,
                        filePathColumn, null, null, null);
                if (cursor != null) {
                    // A provider without the DATA column, or an empty cursor, leaves the path
                    // null, so nothing is decoded.
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    file_path = null;
                    if (columnIndex >= 0 && cursor.moveToFirst())
                        file_path = cursor.getString(columnIndex);
                    cursor.close();

                    if (file_path != null && file_path.length() > 0) {
                        fileName = file_path.substring(file_path.lastIndexOf("/") + 1);

                        BitmapFactory.Options bitmap_options = new BitmapFactory.Options();
                        // The first pass reads only the dimensions, so a sample size can be chosen
                        // before any pixels are decoded.
                        bitmap_options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(file_path, bitmap_options);

                        int sampleSize = Utility.calculateInSampleSize(bitmap_options, 120, 120);
                        // The sample size aimed at about 120×120 is capped at 8. Example: a
                        // computed 16 becomes 8.
                        bitmap_options.inSampleSize = (sampleSize > 8) ? 8 : sampleSize;
                        bitmap_options.inJustDecodeBounds = false;

                        bmp = BitmapFactory.decodeFile(file_path, bitmap_options);
                    }
                }
                // The bytes are re-encoded as JPEG below, so they are sent as a JPEG.
                fileType = "image/jpeg";

                if (bmp != null && !fileName.isEmpty()) {
                    if (pendingUploadKey != null && pendingUploadKey.length() > 0) {
                        byte[] bitmapData = Utility.bitmapToJpeg(bmp, 100);
                        // Only the last extension is swapped for .jpg. Example: "scan.v2.png"
                        // becomes "scan.v2.jpg".
                        uploadFile(pendingUploadKey, fileName.replaceAll("\\.[^./]*$", "") + ".jpg", fileType, bitmapData);
                    }
                }
            }

            if (bmp == null) {
                Toast.makeText(BillingDetailsActivity.this, applicationLevel.getLocalizedString(R.string.unsupported_file_alert, "unsupported_file_alert"), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * On the payment page, back returns to the details page with reversed animations. Otherwise,
     * when this is the only activity running, the home screen is started at the landing tab before
     * this one finishes.
     */
    @Override
    public void onBackPressed() {
        if (onConfirmStep) {
            onConfirmStep = false;
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(applicationLevel.getLocalizedString(R.string.checkout_confirm_detail, "checkout_confirm_detail"));
            }
            viewFlipper.setInAnimation(this, android.R.anim.slide_in_left);
            viewFlipper.setOutAnimation(this, android.R.anim.slide_out_right);
            viewFlipper.showPrevious();
            return;
        }

        if (Utility.isSingleActivityRunning(this)) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra("GO_TO_TAB", Utility.getLandingScreen(this));
            startActivity(intent);
        }

        super.onBackPressed();
    }

    /**
     * Builds the whole screen once: mode and currency, amounts and analytics items, static and
     * dynamic fields, phone setup, then for carts the promo and credits load. Order matters:
     * amounts and paymentGateway must be set before the fee, phone and field logic that read them,
     * and the button listeners are attached last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applicationLevel = ApplicationLevel.getInstance();
        // FLAG_SECURE keeps the screen out of screenshots and recordings when the app is set to
        // block capture.
        if (applicationLevel.isScreenCaptureBlocked()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_billing_details2);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(applicationLevel.getLocalizedString(R.string.checkout_confirm_detail, "checkout_confirm_detail"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        session = SessionManager.getInstance(this);
        requestManager = Glide.with(this);

        currencySymbol = session.getCurrencySymbol();
        // An empty session symbol falls back to the string resource.
        if (currencySymbol.isEmpty()) {
            currencySymbol = getString(R.string.currency_symbol);
        }
        creditsUnit = session.getCreditsName();
        currencyCode = session.getOrganisationCountryCode();

        // The ITEM extra switches to single-item mode; an item extra also brings its own currency
        // code and symbol, replacing the session's.
        if (getIntent().hasExtra("ITEM")) {
            isSingleItemPurchase = true;
            isMembershipV1 = getIntent().getBooleanExtra("mem_v1", false);
            book = (BookEntity) getIntent().getSerializableExtra("ITEM");
            subscription = (Subscription) getIntent().getParcelableExtra(ParamKeys.instance.getSubscriptionDetails());
            itemExtra = getIntent().getStringExtra(ParamKeys.instance.getItemExtraKey());
            if (itemExtra != null && !itemExtra.isEmpty()) {
                currencyCode = getIntent().getStringExtra("currency_code");
                currencySymbol = getIntent().getStringExtra("CURRENCY_SYMBOL");
            }
        }

        if (session.isCoursesApp()) {
            // In the courses app a subscription purchase takes the gateway from the intent and
            // anything else the session default; other apps use the organisation setting.
            paymentGateway = subscription != null ? getIntent().getStringExtra("PAYMENT_GATEWAY") : session.getDefaultPaymentGateway();
        } else {
            paymentGateway = session.getOrgSetting("paymentGateway");
        }

        if (isSingleItemPurchase) {
            // Promo codes apply only to cart checkouts.
            promoCodeSupported = false;
        } else {
            promoCodeSupported = session.isOrgFeatureEnabled("promoCodeSupport");
        }

        LinearLayout phoneNumberContainer = (LinearLayout) findViewById(R.id.phone_number_container);
        internetHandlingFeeLayout = (LinearLayout) findViewById(R.id.ll_internet_handling_fee);
        internetHandlingFeeText = (TextView) findViewById(R.id.tv_internet_handling_fee);
        countryCodePicker = (CountryCodePicker) findViewById(R.id.ccp);
        dummyView = findViewById(R.id.dummy_view);
        emailEditText = (EditText) findViewById(R.id.billing_email);
        firstNameEditText = (EditText) findViewById(R.id.first_name);
        addressEditText = (EditText) findViewById(R.id.address);
        pinCodeEditText = (EditText) findViewById(R.id.pin_code);
        couponEditText = (EditText) findViewById(R.id.discount_coupon_editText);
        Button applyCouponButton = (Button) findViewById(R.id.apply_discount_coupon_button);
        totalAmountText = (TextView) findViewById(R.id.total_amount_text);
        offerAmountText = (TextView) findViewById(R.id.offer_amount_text);
        totalPayableAmountText = (TextView) findViewById(R.id.total_payable_amount_text);
        promoCodeMessage = (TextView) findViewById(R.id.promo_code_message);
        TextView instructionLabel = (TextView) findViewById(R.id.instruction_label);
        totalAmountLayout = (LinearLayout) findViewById(R.id.total_amount_layout);
        offerAmountLayout = (LinearLayout) findViewById(R.id.offer_amount_layout);
        promoCodeLayout = (LinearLayout) findViewById(R.id.promocode_layout);
        phoneNumberEditText = (EditText) findViewById(R.id.phone_number);
        LinearLayout gstinLayout = (LinearLayout) findViewById(R.id.gstin_layout);
        innerContainer = (LinearLayout) findViewById(R.id.inner_container);
        LinearLayout addressContainer = (LinearLayout) findViewById(R.id.address_container);
        creditsContainer = (LinearLayout) findViewById(R.id.credits_container);
        creditsAmountText = (TextView) findViewById(R.id.credits_amount);
        creditsLabel = (TextView) findViewById(R.id.credits_label);
        creditsCheckBox = (CheckBox) findViewById(R.id.credits_checkbox);
        gstinNameEditText = (EditText) findViewById(R.id.gstin_name);
        gstinNumberEditText = (EditText) findViewById(R.id.gstin_number);
        gstinAddressEditText = (EditText) findViewById(R.id.gstin_address);
        creditsRemarks = (TextView) findViewById(R.id.credits_remarks);
        LinearLayout statesListContainer = (LinearLayout) findViewById(R.id.states_list_container);
        stateSpinner = (Spinner) findViewById(R.id.state_spinner);
        Button paymentButton = (Button) findViewById(R.id.payment_button);
        gstinCheckBox = (CheckBox) findViewById(R.id.gstin_checkbox);
        promoCodesRecycler = (RecyclerView) findViewById(R.id.promo_codes_recycler_view);
        billingProgress = (ProgressBar) findViewById(R.id.billing_progress);
        viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
        Button nextButton = (Button) findViewById(R.id.next_button);
        emailInputLayout = (TextInputLayout) findViewById(R.id.input_layout_billing_email);
        nameInputLayout = (TextInputLayout) findViewById(R.id.input_layout_first_name);
        addressInputLayout = (TextInputLayout) findViewById(R.id.input_layout_address);
        pinInputLayout = (TextInputLayout) findViewById(R.id.input_layout_pin_code);
        TextView offerDiscountLabel = (TextView) findViewById(R.id.offer_discount_label);
        TextView payableAmountLabel = (TextView) findViewById(R.id.payable_amount);
        TextView totalAmountLabel = (TextView) findViewById(R.id.total_amount_label);

        payableAmountLabel.setText(applicationLevel.getLocalizedString(R.string.payableamount, "payableamount"));
        totalAmountLabel.setText(applicationLevel.getLocalizedString(R.string.cartamount, "cartamount"));
        paymentButton.setText(applicationLevel.getLocalizedString(R.string.checkout_proceed_payment, "checkout_proceed_payment"));
        nextButton.setText(applicationLevel.getLocalizedString(R.string.next, "next"));
        couponEditText.setHint(applicationLevel.getLocalizedString(R.string.checkout_have_code, "checkout_have_code"));
        firstNameEditText.setHint(applicationLevel.getLocalizedString(R.string.name, "name"));
        emailEditText.setHint(applicationLevel.getLocalizedString(R.string.email, "email"));
        addressEditText.setHint(applicationLevel.getLocalizedString(R.string.address, "address"));
        pinCodeEditText.setHint(applicationLevel.getLocalizedString(R.string.pincode, "pincode"));
        applyCouponButton.setText(applicationLevel.getLocalizedString(R.string.apply, "apply"));
        gstinNameEditText.setText(applicationLevel.getLocalizedString(R.string.gstin_name, "gstin_name"));
        gstinNumberEditText.setText(applicationLevel.getLocalizedString(R.string.gstin_number, "gstin_number"));
        gstinAddressEditText.setText(applicationLevel.getLocalizedString(R.string.gstin_address, "gstin_address"));
        offerDiscountLabel.setText(applicationLevel.getLocalizedString(R.string.offerdiscount, "offerdiscount"));

        // Live validation covers name, email, address and pin; the phone field gets no watcher.
        firstNameEditText.addTextChangedListener(new FieldValidationWatcher(firstNameEditText));
        emailEditText.addTextChangedListener(new FieldValidationWatcher(emailEditText));
        addressEditText.addTextChangedListener(new FieldValidationWatcher(addressEditText));
        pinCodeEditText.addTextChangedListener(new FieldValidationWatcher(pinCodeEditText));

        // The GST section appears only when the organisation enables GST invoicing.
        if (session.isOrgFeatureEnabled("invoiceUserGSTSupport")) {
            gstinLayout.setVisibility(View.VISIBLE);
            gstinCheckBox.setOnClickListener(v -> toggleGstinFields(v));
        } else {
            gstinLayout.setVisibility(View.GONE);
        }

        // Prices are parsed with the device locale's NumberFormat, so they must be written in that
        // locale's format.
        NumberFormat numberFormat = NumberFormat.getInstance();
        boolean loadFailed = false;

        if (isSingleItemPurchase) {
            hasPhysicalGoods = false;
            try {
                // A free trial keeps totalAmount at 0 and pays only any setup fee. Example: price
                // 499 with setup fee 100 gives 599; a trial with the same fee gives 100.
                if (!book.isFreeTrial()) {
                    Number price = numberFormat.parse(book.getPrice());
                    Objects.requireNonNull(price);
                    totalAmount = price.doubleValue();
                }

                boolean hasSetupFee = false;
                if (book.getSetupFee() != null) {
                    double amount = totalAmount;
                    Number setupFee = numberFormat.parse(book.getSetupFee());
                    Objects.requireNonNull(setupFee);
                    totalAmount = amount + setupFee.doubleValue();
                    hasSetupFee = true;
                }

                // cartAmount is fixed here as the base for promo requests and fee shares.
                cartAmount = totalAmount;
                Bundle item = new Bundle();
                item.putString("item_id", book.getBookId());
                item.putString("item_name", book.getTitle());
                item.putString("item_category", book.getCategory());
                item.putDouble("price", totalAmount);
                item.putString("currency", currencyCode);
                item.putInt("quantity", 1);
                if (hasSetupFee) {
                    item.putString("setupFee", book.getSetupFee());
                }
                analyticsItems.add(item);

                JSONObject courseJson = new JSONObject();
                courseJson.put("courseId", book.getBookId());
                courseJson.put("courseName", book.getTitle());
                courseJson.put("discount", Utility.calculateDiscount(book.getMrp(), book.getPrice()));
                courseJson.put("value", String.valueOf(totalAmount));
                if (hasSetupFee) {
                    courseJson.put("setupFee", book.getSetupFee());
                }
                if (book.getCourseType().equalsIgnoreCase("package")) {
                    courseJson.put("type", "package");
                } else {
                    courseJson.put("type", "course");
                }
                analyticsItemsJson.put(courseJson);
            } catch (ParseException e) {
                // An unparseable price marks the load as failed; a JSON error only loses the
                // analytics entry.
                e.printStackTrace();
                loadFailed = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            cart = ShoppingCartFragment.getInstance();
            // An empty cart fails the load.
            if (cart.getCartItems().size() <= 0) {
                loadFailed = true;
            } else {
                for (ShoppingCartOrderEntity entity : cart.getCartItems()) {
                    // The physical-goods and fee flags turn on for the cart if any item has them
                    // and are never turned off.
                    if (!hasPhysicalGoods) {
                        hasPhysicalGoods = entity.isHasPhysicalGoods();
                    }
                    if (!hasPgCharges && entity.getItemJsonObject() != null && entity.getItemJsonObject().contains("pgChargesLearnerPercent")) {
                        hasPgCharges = true;
                    }
                    // An item whose subtotal does not parse adds nothing to the total and no
                    // analytics entry, but the loop goes on.
                    try {
                        double amount = totalAmount;
                        Number subTotal = numberFormat.parse(entity.getSubTotal());
                        Objects.requireNonNull(subTotal);
                        totalAmount = amount + subTotal.doubleValue();

                        Bundle item = new Bundle();
                        item.putString("item_id", entity.getItemId());
                        item.putString("item_name", entity.getItemName());
                        item.putString("item_category", entity.getCategory());
                        Number price = numberFormat.parse(entity.getSubTotal());
                        Objects.requireNonNull(price);
                        item.putDouble("price", price.doubleValue());
                        item.putString("currency", currencyCode);
                        item.putInt("quantity", 1);
                        analyticsItems.add(item);

                        JSONObject courseJson = new JSONObject();
                        courseJson.put("courseId", entity.getItemId());
                        courseJson.put("courseName", entity.getItemName());
                        courseJson.put("value", entity.getSubTotal());
                        courseJson.put("discount", Utility.calculateDiscount(entity.getMrp(), entity.getSubTotal()));
                        if (entity.getItemType().contains("package")) {
                            courseJson.put("type", "package");
                        } else {
                            courseJson.put("type", "course");
                        }
                        analyticsItemsJson.put(courseJson);
                    } catch (ParseException | JSONException e) {
                        e.printStackTrace();
                    }
                }
                cartAmount = totalAmount;
            }
        }

        // finish only schedules closing, so the rest of onCreate still runs.
        if (loadFailed) {
            Toast.makeText(this, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
            finish();
        }

        // AnalyticsTracker logs begin-checkout only when no item extra was given; the bundle event
        // below is logged in every case and the analytics library event whenever analytics is
        // enabled.
        if (TextUtils.isEmpty(itemExtra)) {
            AnalyticsTracker.instance.logCheckoutEvent(analyticsItems, currencyCode, String.valueOf(totalAmount),
                    null, null, null, null,
                    AnalyticsTracker.CheckoutSource.instance.getBeginCheckoutSource(), null);
        }

        Bundle checkoutBundle = new Bundle();
        checkoutBundle.putString("currency", currencyCode);
        checkoutBundle.putParcelableArrayList("items", analyticsItems);
        checkoutBundle.putDouble("value", totalAmount);
        AnalyticsLogger.logEvent(this, checkoutBundle, "begin_checkout");

        if (applicationLevel.isAnalyticsEnabled()) {
            Analytics.with(this).track("begin_checkout",
                    new Properties().putValue("items", analyticsItemsJson).putValue("utmSource", ""));
        }

        // The promo entry is shown only where promo codes are supported.
        if (promoCodeSupported) {
            promoCodeLayout.setVisibility(View.VISIBLE);
        } else {
            promoCodeLayout.setVisibility(View.GONE);
        }

        if (hasPhysicalGoods) {
            addressContainer.setVisibility(View.VISIBLE);
        } else {
            addressContainer.setVisibility(View.GONE);
        }

        // Both rows start hidden; promo, credits and the single-item branch reveal them.
        offerAmountLayout.setVisibility(View.GONE);
        totalAmountLayout.setVisibility(View.GONE);

        // An empty support email setting falls back to the default.
        supportEmail = session.getOrgSetting("supportEmailBCC");
        if (supportEmail.isEmpty()) {
            supportEmail = SupportConfig.defaultSupportEmail;
        }

        instructionLabel.setText(session.isCoursesApp()
                ? applicationLevel.getLocalizedFormat(R.string.succesful_purchase_remark_courses, "succesful_purchase_remark_courses", supportEmail)
                : applicationLevel.getLocalizedString(R.string.succesful_purchase_remark, "succesful_purchase_remark"));

        // First payable display, before any promo or credits load.
        updateTotals();
        dummyView.requestFocus();

        emailEditText.setText(session.getUserEmail());
        // The email comes from the session and cannot be edited.
        emailEditText.setFocusable(false);

        // The stricter phone rule is turned on by a marker in the package name resource.
        if (getResources().getString(R.string.packageName).contains("acmeacademy")) {
            indianPhoneRule = true;
        }

        firstNameEditText.setText(session.getUserField("fname"));

        TextView checkoutMessage = (TextView) findViewById(R.id.checkout_message);
        String msgOnCheckout = session.getOrgSetting("msgOnCheckout");
        if (!msgOnCheckout.isEmpty()) {
            checkoutMessage.setText(msgOnCheckout);
        }

        // A substring test on this comma list; a listed gateway makes the phone shown and
        // required.
        if ("payumoney,payubiz,traknpay,sslcommerz,shurjopay".contains(paymentGateway)) {
            phoneVisible = true;
            phoneRequired = true;
        }

        try {
            profileJson = new JSONObject(session.getUserJson());
            JSONObject orgResponse = session.getOrganisationResponse();

            // These gateways need the billing address, so its fields are added when the organisation has none
            if ("sslcommerz,shurjopay".contains(paymentGateway)) {
                // Added to the organisation's profile field array unless it already has a country
                // field; when there is no array at all, a new one holding the four fields is
                // stored on the response.
                JSONObject addressField = new JSONObject("{\"isEditable\":true,\"isRequired\":true,\"isPartOfSignup\":false,\"isPartOfCheckout\":true,\"displayName\":\"Address\",\"key\":\"address\",\"type\":\"text\"}");
                JSONObject cityField = new JSONObject("{\"isEditable\":true,\"isRequired\":true,\"isPartOfSignup\":false,\"isPartOfCheckout\":true,\"displayName\":\"City\",\"key\":\"city\",\"type\":\"text\"}");
                JSONObject zipCodeField = new JSONObject("{\"isEditable\":true,\"isRequired\":true,\"isPartOfSignup\":false,\"isPartOfCheckout\":true,\"displayName\":\"Post Code\",\"key\":\"zipCode\",\"type\":\"text\"}");
                JSONObject countryField = new JSONObject("{\"isEditable\":true,\"isRequired\":true,\"isPartOfSignup\":false,\"isPartOfCheckout\":true,\"displayName\":\"Country\",\"key\":\"country\",\"type\":\"list\"}");

                if (orgResponse.has("userProfileFields")) {
                    JSONArray profileFields = orgResponse.getJSONArray("userProfileFields");
                    boolean countryFieldFound = false;
                    for (int i = 0; i < profileFields.length(); i++) {
                        if (profileFields.getJSONObject(i).get("key").equals("country")) {
                            countryFieldFound = true;
                            break;
                        }
                    }
                    if (!countryFieldFound) {
                        profileFields.put(addressField);
                        profileFields.put(cityField);
                        profileFields.put(zipCodeField);
                        profileFields.put(countryField);
                    }
                } else {
                    JSONArray profileFields = new JSONArray();
                    profileFields.put(addressField);
                    profileFields.put(cityField);
                    profileFields.put(zipCodeField);
                    profileFields.put(countryField);
                    orgResponse.put("userProfileFields", profileFields);
                }
            }

            // Each checkout field except phone gets a view tagged with its key so onNextClicked
            // can find it; the field type picks a spinner, radio group, file upload or text input.
            if (orgResponse.has("userProfileFields")) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                JSONArray profileFields = orgResponse.getJSONArray("userProfileFields");
                LinearLayout.LayoutParams fieldParams = new LinearLayout.LayoutParams(
                        Utility.dpToPx(this, getResources().getInteger(R.integer.login_screen_editbox_width)),
                        Utility.dpToPx(this, 40));
                fieldParams.setMargins(0, 25, 0, 0);

                for (byte i = 0; i < profileFields.length(); i++) {
                    JSONObject profileField = profileFields.getJSONObject(i);
                    if (profileField.optBoolean("isPartOfCheckout", false)) {
                        String fieldKey = profileField.getString("key");
                        boolean isEditable = profileField.optBoolean("isEditable", true);

                        // Phone has its own fixed view: this field sets its label, visibility and
                        // whether it is required (always for the listed gateways), and locks the
                        // input when not editable and already filled.
                        if (fieldKey.equalsIgnoreCase("phone")) {
                            phoneRequired = profileField.optBoolean("isRequired", false)
                                    || "payumoney,payubiz,traknpay,sslcommerz,shurjopay".contains(paymentGateway);
                            mobileLabel = profileField.optString("displayName", applicationLevel.getLocalizedString(R.string.mobile, "mobile"));
                            phoneVisible = true;
                            if (!isEditable && !phoneNumberEditText.getText().toString().isEmpty()) {
                                phoneNumberEditText.setEnabled(false);
                                countryCodePicker.setClickable(false);
                                phoneEditable = false;
                            }
                        } else {
                            hasProfileFields = true;

                            // A list field shows its listValues with the display name passed to
                            // buildSpinnerList, or the countries array when there are none. A
                            // saved value is preselected, and only then is editing restricted.
                            if (profileField.has("type") && profileField.getString("type").equalsIgnoreCase("list")) {
                                LinearLayout spinnerLayout = (LinearLayout) inflater.inflate(R.layout.dynamic_spinner, null);
                                spinnerLayout.setLayoutParams(fieldParams);
                                Spinner spinner = (Spinner) spinnerLayout.findViewById(R.id.list_spinner);
                                spinner.setTag(fieldKey);

                                if (profileField.has("listValues")) {
                                    List<String> listValues = Utility.buildSpinnerList(profileField.getString("displayName"), profileField.getJSONArray("listValues"));
                                    ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, listValues);
                                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    spinner.setAdapter(adapter);
                                    if (profileJson.has(fieldKey)) {
                                        spinner.setSelection(Utility.indexInList(profileJson.getString(fieldKey), listValues));
                                        spinner.setEnabled(isEditable);
                                    }
                                } else {
                                    ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.countries));
                                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    spinner.setAdapter(adapter);
                                    if (profileJson.has(fieldKey)) {
                                        spinner.setSelection(Utility.indexInArray(profileJson.getString(fieldKey), getResources().getStringArray(R.array.countries)));
                                        spinner.setEnabled(isEditable);
                                    }
                                }
                                innerContainer.addView(spinnerLayout);
                                continue;
                            }

                            // Radio buttons get generated ids so the group can report the checked
                            // one; a saved value is checked case-insensitively, and the group is
                            // locked only when a value exists. A missing listValues throws and
                            // ends field building.
                            if (profileField.has("type") && profileField.getString("type").equalsIgnoreCase("radio")) {
                                LinearLayout radioLayout = (LinearLayout) inflater.inflate(R.layout.dynamic_radio_button_container, null);
                                LinearLayout.LayoutParams radioParams = new LinearLayout.LayoutParams(
                                        Utility.dpToPx(this, getResources().getInteger(R.integer.login_screen_editbox_width)), -2);
                                radioParams.setMargins(0, 25, 0, 0);
                                radioLayout.setLayoutParams(radioParams);
                                ((TextView) radioLayout.findViewById(R.id.radio_button_label)).setText(profileField.getString("displayName"));
                                RadioGroup radioGroup = (RadioGroup) radioLayout.findViewById(R.id.radio_group);
                                radioGroup.setTag(fieldKey);
                                boolean hasValue = profileJson.has(fieldKey);
                                JSONArray listValues = profileField.getJSONArray("listValues");
                                for (byte j = 0; j < listValues.length(); j++) {
                                    RadioButton radioButton = new RadioButton(this);
                                    radioButton.setId(View.generateViewId());
                                    radioButton.setText(listValues.getString(j));
                                    if (hasValue && listValues.getString(j).equalsIgnoreCase(profileJson.getString(fieldKey))) {
                                        radioButton.setChecked(true);
                                    }
                                    radioGroup.addView(radioButton);
                                }
                                if (hasValue) {
                                    radioGroup.setEnabled(isEditable);
                                    for (int c = 0; c < radioGroup.getChildCount(); c++) {
                                        radioGroup.getChildAt(c).setEnabled(isEditable);
                                    }
                                }
                                innerContainer.addView(radioLayout);
                                continue;
                            }

                            // A saved file that cannot be changed gets no view, so onNextClicked
                            // neither submits nor requires it.
                            if (profileField.has("type") && profileField.getString("type").equalsIgnoreCase("file")) {
                                boolean hasValue = profileJson.has(fieldKey);
                                if (hasValue && !isEditable) {
                                    continue;
                                }
                                LinearLayout uploadLayout = (LinearLayout) inflater.inflate(R.layout.dynamic_file_upload_container, null);
                                LinearLayout.LayoutParams uploadParams = new LinearLayout.LayoutParams(
                                        Utility.dpToPx(this, getResources().getInteger(R.integer.login_screen_editbox_width)), -2);
                                uploadParams.setMargins(0, 25, 0, 0);
                                uploadLayout.setLayoutParams(uploadParams);
                                ImageView fileImageView = (ImageView) uploadLayout.findViewById(R.id.img_file);
                                EditText uploadLabel = (EditText) uploadLayout.findViewById(R.id.upload_button_label);
                                Button uploadButton = (Button) uploadLayout.findViewById(R.id.dynamic_upload_button);
                                uploadLabel.setHint(profileField.getString("displayName"));
                                uploadLabel.setTag(fieldKey);

                                // The saved name is put in uploadedFiles so an unchanged field is
                                // still submitted, and its preview is loaded with the same query
                                // parameters as after an upload.
                                if (hasValue) {
                                    String fileUrl = profileJson.getString(fieldKey);
                                    uploadedFiles.put(fieldKey, fileUrl);
                                    String furl = fileUrl.contains("?v=") ?
                                            fileUrl + "&authToken=" + URLEncoder.encode(applicationLevel.getSessionId()) + "&userId=" + URLEncoder.encode(applicationLevel.getUserId()) + "&orgId=" + URLEncoder.encode(applicationLevel.getOrganisationId()) + "&mobile=mobile" :
                                            fileUrl + "?authToken=" + URLEncoder.encode(applicationLevel.getSessionId()) + "&userId=" + URLEncoder.encode(applicationLevel.getUserId()) + "&orgId=" + URLEncoder.encode(applicationLevel.getOrganisationId()) + "&mobile=mobile";
                                    String imageUrl = "https://media-host.example/readerapi/profile/images/" + furl;
                                    requestManager.load(imageUrl).transition(DrawableTransitionOptions.withCrossFade()).override(Integer.MIN_VALUE).into(fileImageView);
                                    fileImageView.setVisibility(View.VISIBLE);
                                } else {
                                    fileImageView.setVisibility(View.GONE);
                                }

                                // The listener captures this field's key and image view for the
                                // picker.
                                uploadButton.setOnClickListener(v -> onUploadFieldClick(fieldKey, fileImageView, v));
                                innerContainer.addView(uploadLayout);
                                continue;
                            }

                            // Any other type is a text input: numeric keyboard for number fields,
                            // prefilled from the profile, and a date field opens a picker instead
                            // of the keyboard. Editing is restricted only when text is present.
                            View editTextLayout = inflater.inflate(R.layout.dynamic_edit_text, null);
                            EditText editText = (EditText) editTextLayout.findViewById(R.id.edit_text_view);
                            editText.setHint(profileField.getString("displayName"));
                            editText.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                            editText.setTag(fieldKey);

                            // A field with no "type" is a plain text field.
                            if (profileField.optString("type").equalsIgnoreCase("number")) {
                                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                            } else {
                                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                            }

                            if (profileJson.has(fieldKey) && !profileJson.getString(fieldKey).isEmpty()) {
                                editText.setText(profileJson.getString(fieldKey));
                            }

                            if (profileField.optString("type").equalsIgnoreCase("date")) {
                                editText.setFocusable(false);
                                editText.setOnClickListener(v -> showDatePicker(editText, v));
                            }

                            if (!editText.getText().toString().isEmpty()) {
                                editText.setEnabled(isEditable);
                            }

                            innerContainer.addView(editTextLayout);
                        }
                    }
                }
            }

            // INR orders show the state list and preselect a saved state.
            if (currencyCode.equals("INR")) {
                statesListContainer.setVisibility(View.VISIBLE);
                if (profileJson.has("gstState")) {
                    stateSpinner.setSelection(getStateIndex(profileJson.getString("gstState")));
                }
            } else {
                statesListContainer.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Physical goods always need a phone, even when no profile or gateway rule asked for one.
        if (hasPhysicalGoods && !phoneRequired) {
            phoneRequired = true;
            mobileLabel = applicationLevel.getLocalizedString(R.string.mobile, "mobile");
            phoneVisible = true;
        }

        // The picker formats the phone field and starts at the device's country.
        countryCodePicker.registerPhoneNumberTextView(phoneNumberEditText);
        countryCodePicker.setDefaultCountryUsingNameCodeAndApply(Utility.getDeviceCountryCode(this));

        String savedPhone = session.getUserField("phone");
        String selectedCountryCode = countryCodePicker.getSelectedCountryCodeWithPlus();
        if (!savedPhone.isEmpty()) {
            // A saved number starting with the selected dial code has that code removed for
            // display. Example: a saved "+44" followed by digits, with +44 selected, shows just
            // the digits.
            phoneNumber = savedPhone.startsWith(selectedCountryCode) ? savedPhone.replace(selectedCountryCode, "") : savedPhone;
            phoneNumberEditText.setText(phoneNumber);
        } else {
            phoneNumberEditText.setHint(mobileLabel);
        }

        if (indianPhoneRule) {
            limitPhoneLength();
        }

        // The phone row is shown only when a gateway, profile field or physical goods turned it
        // on.
        phoneNumberContainer.setVisibility(phoneVisible ? View.VISIBLE : View.GONE);

        // Read only after the field views are built; every request that uses it checks for null.
        if (session.hasCountryCode()) {
            countryCode = session.getCountryCode();
        }

        // Single-item layout: credits are off, the amount row shows the base price per
        // subscription, a positive setup fee appears in the offer row under its own label, and a
        // free trial reuses the credits row for trial days with the checkbox hidden.
        if (isSingleItemPurchase) {
            creditsApplied = false;
            totalAmountLabel.setText(applicationLevel.getLocalizedString(R.string.each_subscription, "each_subscription"));
            try {
                Number price = numberFormat.parse(book.getPrice());
                Objects.requireNonNull(price);
                totalAmountText.setText(currencySymbol + Utility.round2(price.doubleValue()));
                if (book.getSetupFee() != null) {
                    Number setupFee = numberFormat.parse(book.getSetupFee());
                    Objects.requireNonNull(setupFee);
                    double setupFeeValue = setupFee.doubleValue();
                    if (setupFeeValue > 0) {
                        offerDiscountLabel.setText(applicationLevel.getLocalizedString(R.string.set_up_fee_label, "set_up_fee_label"));
                        offerAmountText.setText(currencySymbol + Utility.round2(setupFeeValue));
                        offerAmountLayout.setVisibility(View.VISIBLE);
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (book.isFreeTrial()) {
                creditsLabel.setText(applicationLevel.getLocalizedString(R.string.trial_days, "trial_days"));
                creditsAmountText.setText(String.valueOf(book.getTrialDays()));
                creditsCheckBox.setVisibility(View.GONE);
                creditsContainer.setVisibility(View.VISIBLE);
            }

            totalAmountLayout.setVisibility(View.VISIBLE);
        } else {
            // Carts load promo suggestions and credits in the background.
            loadPromoCodes();
        }

        // Listeners are attached last, after every field they read has been set.
        creditsCheckBox.setOnClickListener(v -> onCreditsToggled(v));
        applyCouponButton.setOnClickListener(v -> onApplyCoupon(v));
        nextButton.setOnClickListener(v -> onNextClicked(v));
        paymentButton.setOnClickListener(v -> onPayClicked(v));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the toolbar shows no items.
        return true;
    }

    @Override
    public void onDestroy() {
        // The dialog reference is dropped so tasks finishing after this see null and skip it.
        progressDialog = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button goes through onBackPressed, so it also steps back from the
        // payment page first.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissed but not nulled, so a later task's onPreExecute reuses this dialog and shows it
        // again.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
