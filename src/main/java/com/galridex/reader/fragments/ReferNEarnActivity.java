/*
 * Shows the refer-and-earn screen. The user's referral code and localized title and button texts
 * come from the session and ApplicationLevel. A terms list is built as HTML from the
 * organisation's "referEarnSettings" and "walletSettings" and rendered in a WebView. The button
 * assembles a share message from the same referral settings, adds a download link, and sends it as
 * plain text with ACTION_SEND.
 */
package com.galridex.reader.fragments;

import app.util.SessionManager;
import app.util.Utility;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.home.activities.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferNEarnActivity extends BaseActivity {

    private WebView termsWebView;
    private TextView referralCodeView;
    private TextView pageTitleView;
    private Button moreOptionsButton;
    /**
     * Set in onCreate and read by shareReferralMessage; onCreate itself uses a local of the same
     * name for its own lookups.
     */
    private ApplicationLevel appLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.refer_n_earn_fragment);

        referralCodeView = (TextView) findViewById(R.id.refral_code);
        ApplicationLevel appLevel = ApplicationLevel.getInstance();
        Utility.setupToolbar(this, appLevel.getLocalizedString(R.string.referearn, "referearn"),
                R.drawable.ic_refer_and_earn_big_new);
        termsWebView = (WebView) findViewById(R.id.webview);
        // The terms HTML holds localized text, so the WebView is told to decode it as UTF-8.
        termsWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        pageTitleView = (TextView) findViewById(R.id.page_title);
        moreOptionsButton = (Button) findViewById(R.id.more_options_button);
        this.appLevel = ApplicationLevel.getInstance();
        pageTitleView.setText(appLevel.getLocalizedString(R.string.rne_page_heading, "rne_page_heading"));
        moreOptionsButton.setText(appLevel.getLocalizedString(R.string.invite_friends, "invite_friends"));
        final SessionManager userSession = SessionManager.getInstance(this);

        referralCodeView.setText(userSession.getUserField("referCode"));

        // Captured as final for the click listener and used as the credit name in the message
        // templates.
        final String creditAlias = userSession.getCreditsAlias();

        moreOptionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareReferralMessage(userSession, creditAlias, v);
            }
        });

        try {
            // Any JSONException in this block, such as a missing "maxReferralCount" or
            // "walletSettings", ends it before loadDataWithBaseURL, leaving the WebView empty.
            JSONObject referEarnSettings = userSession.getOrganisationResponse().getJSONObject("referEarnSettings");

            // The first two bullets, the referral limit and the unique-device note, are always
            // present; the credit bullets below depend on the settings.
            StringBuilder termsNConditionBuffer = new StringBuilder("<html><body><p><b>" +
                    appLevel.getLocalizedString(R.string.term_n_condition, "term_n_condition")
                    + "</b></p><ul >"
                    + "<li style=\"margin-top: 15px;\">" +
                    appLevel.getLocalizedFormat(R.string.refer_a_friend_message, "refer_a_friend_message", referEarnSettings.getInt("maxReferralCount"))
                    + "</li>"
                    + "<li style=\"margin-top: 15px;\">" +
                    appLevel.getLocalizedString(R.string.unique_device_label, "unique_device_label") + "</li>");

            // optInt returns 0 for an absent or non-numeric value, so the signup bullet appears
            // only when at least one amount is positive. For example, referrer 50 and referee 0
            // give a bullet with just the referrer text.
            if (referEarnSettings.has("newSignup")) {
                JSONObject newSignUpSettings = referEarnSettings.getJSONObject("newSignup");
                if (newSignUpSettings.optInt("referrer", 0) > 0
                        || newSignUpSettings.optInt("referee", 0) > 0) {
                    termsNConditionBuffer.append("<li style=\"margin-top: 15px;\">");
                    termsNConditionBuffer.append(appLevel.getLocalizedString(R.string.new_signup_msg, "new_signup_msg"));
                    if (newSignUpSettings.optInt("referrer", 0) > 0) {
                        termsNConditionBuffer.append(appLevel.getLocalizedFormat(R.string.referrer_msg,
                                "referrer_msg", newSignUpSettings.getInt("referrer"), creditAlias));
                    }
                    if (newSignUpSettings.optInt("referee", 0) > 0) {
                        termsNConditionBuffer.append(appLevel.getLocalizedFormat(R.string.referee_msg,
                                "referee_msg", newSignUpSettings.getInt("referee"), creditAlias));
                        termsNConditionBuffer.append("</li>");
                    }
                }
            }
            // Only the bullet opening and label depend on the combined check; each amount text is
            // appended under its own positive check.
            if (referEarnSettings.has("firstTransaction")) {
                JSONObject firstTransactionSettings = referEarnSettings.getJSONObject("firstTransaction");
                if (firstTransactionSettings.optInt("referrer", 0) > 0
                        || firstTransactionSettings.optInt("referee", 0) > 0) {
                    termsNConditionBuffer.append("<li style=\"margin-top: 15px;\">");
                    termsNConditionBuffer.append(appLevel.getLocalizedString(R.string.rne_first_transaction_label,
                            "rne_first_transaction_label"));
                }
                if (firstTransactionSettings.optInt("referrer", 0) > 0) {
                    termsNConditionBuffer.append(appLevel.getLocalizedFormat(R.string.referrer_msg,
                            "referrer_msg", firstTransactionSettings.getInt("referrer"), creditAlias));
                }
                if (firstTransactionSettings.optInt("referee", 0) > 0) {
                    termsNConditionBuffer.append(appLevel.getLocalizedFormat(R.string.referee_msg,
                            "referee_msg", firstTransactionSettings.getInt("referee"), creditAlias));
                    termsNConditionBuffer.append("</li>");
                }
            }

            // An empty organisation code falls back to "INR", which then serves both as the key
            // into "creditValue" and as the currency for the symbol.
            String currentCountryCode = userSession.getOrganisationCountryCode();

            if (currentCountryCode.isEmpty()) {
                currentCountryCode = "INR";
            }

            JSONObject creditValueJson = userSession.getOrganisationResponse().getJSONObject("walletSettings");

            // Stays 1.0 unless "creditValue" has an entry for the code. For example, {"INR":0.5}
            // with an empty code gives 0.5, rendered as "1 <alias> = <symbol>0.5". A double always
            // prints with a decimal point, so the default shows as "1.0".
            double creditValue = 1.0;
            if(creditValueJson.has("creditValue")) {
                creditValue = userSession.getOrganisationResponse().getJSONObject("walletSettings")
                        .getJSONObject("creditValue").optDouble(currentCountryCode, 1.0);}
            termsNConditionBuffer.append("<li style=\"margin-top: 15px;\"><b>1 " + userSession.getCreditsAlias() + " = " +
                    Utility.getCurrencySymbol(currentCountryCode) + creditValue + "</b>");
            termsWebView.loadDataWithBaseURL("https://servers1.example/readerapi/", termsNConditionBuffer.toString(), "text/html", "UTF-8", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the share text in three parts. First comes a heading with the code as shown in
     * referralCodeView and the app name. Then at most one credit sentence, chosen by which referee
     * amounts are positive. Last is the download link. It then starts ACTION_SEND directly,
     * without a chooser.
     */
    private void shareReferralMessage(SessionManager userSession, String creditAlias, View v) {

        StringBuilder referralMessage = new StringBuilder();

        referralMessage.append(appLevel.getLocalizedFormat(R.string.referral_message_heading,
                "referral_message_heading", referralCodeView.getText(), getString(com.razorpay.R.string.app_name)));

        try {

            JSONObject referEarnSettings = userSession.getOrganisationResponse().getJSONObject("referEarnSettings");

            int signupCredit = 0;
            if (referEarnSettings.has("newSignup")) {
                // The referee amount is read as a string, so a JSON number 50 becomes "50". A
                // non-numeric string throws NumberFormatException, which the JSONException handler
                // below does not catch.
                String refereeAmount = referEarnSettings.getJSONObject("newSignup").optString("referee", "");

                if (!refereeAmount.isEmpty()) {
                    signupCredit = Integer.parseInt(refereeAmount);
                }
            }

            int firstTransactionCredit = 0;
            if (referEarnSettings.has("firstTransaction")) {
                String refereeAmount = referEarnSettings.getJSONObject("firstTransaction").optString("referee", "");

                if (!refereeAmount.isEmpty()) {
                    firstTransactionCredit = Integer.parseInt(refereeAmount);
                }
            }

            // For example, signup 50 and first transaction 0 select the signup-only sentence. If
            // both are 0, no credit sentence is added.
            if (signupCredit > 0 && firstTransactionCredit > 0) {
                referralMessage.append(" ").append(appLevel.getLocalizedFormat(R.string.referral_message, "referral_message", signupCredit, creditAlias,
                        firstTransactionCredit, creditAlias));
            } else if (signupCredit > 0) {
                referralMessage.append(" ").append(appLevel.getLocalizedFormat(R.string.referral_message_signup, "referral_message_signup", signupCredit, creditAlias));
            } else if (firstTransactionCredit > 0) {
                referralMessage.append(" ").append(appLevel.getLocalizedFormat(R.string.referral_message_first_transaction, "referral_message_first_transaction", firstTransactionCredit, creditAlias));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String downloadAppLink = "https://play.google.com/store/apps/details?id=" + getResources().getString(R.string.packageName);
        // A non-empty "referCodeDeepLink" user field replaces the store link built from the
        // packageName resource.
        if (userSession.getUserField("referCodeDeepLink").length() > 0) {
            downloadAppLink = userSession.getUserField("referCodeDeepLink");
        }

        referralMessage.append(" ").append(appLevel.getLocalizedFormat(R.string.app_download_link, "app_download_link", downloadAppLink));

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, referralMessage.toString());
        startActivity(sharingIntent);
    }
}
