/*
 * Shows the post-payment confirmation screen and decides where the user goes next. onCreate reads
 * the websiteV2 flag, fills the text, runs setupScreen to pull course, user and password data from
 * the launching intent's extras, and reports the purchase to analytics. setupScreen fills the
 * fields that navigateAfterPayment and buildSignUpIntent later read, so it must run before the
 * button can be tapped. Logged-in users go to the home screen. Other users go to an OTP login, a
 * sign-up or a password login screen, and the sign-up payload is also saved to the session when
 * the activity stops.
 */
package com.galridex.reader.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.button.MaterialButton
import com.galridex.kautilya.reader.R
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.home.activities.HomeActivity
import com.galridex.reader.onboarding.activities.CreateNewAccountActivity
import com.galridex.reader.onboarding.activities.EmailPhoneLoginActivity
import com.galridex.reader.onboarding.activities.LoginActivity
import app.util.AnalyticsTracker
import app.util.AppUtils
import app.util.ParamKeys
import app.util.ProgressDialogHelper
import app.util.StoreApi
import app.network2.ErrorInfo
import app.ids.ViewIds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.home.HomeTab
import app.network.ApiClient
import org.json.JSONException
import org.json.JSONObject

class CheckoutV2PostPaymentActivity : BaseActivity() {

    private val logTag = "CheckoutV2PostPaymentActi"
    private var phoneNumber: String? = null
    /**
     * Parsed from the USER_JSON extra only for users who are not logged in, and stays null for
     * logged-in users.
     */
    private var userJson: JSONObject? = null
    private var fullName: String? = null
    private var email: String? = null
    private var courseId: String? = null
    /**
     * True only when the user JSON has a password and websiteV2 is off. It selects the sign-up
     * route and the save in onStop.
     */
    private var hasPassword = false
    private var websiteV2 = false
    /**
     * Reused on every call to buildSignUpIntent. Because put replaces existing keys, repeated
     * calls overwrite the values rather than adding to them.
     */
    private val signUpPayload = JSONObject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout_v2_post_payment)

        // Read before setupScreen, which uses it to decide whether to log in with the stored
        // password.
        websiteV2 = mSessionUtility.getOrganisationFlag("UIConfig", "websiteV2", false)

        bindStaticText()
        setupScreen()

        findViewById<MaterialButton>(ViewIds.btn_login).setOnClickListener {
            navigateAfterPayment()
        }

        // Missing extras fall back to 0.0, false or null. The total is passed as the string form
        // of a Double, so 499.0 becomes "499.0".
        AnalyticsTracker.instance.trackPurchase(
            arrayOf<Bundle?>(intent.getBundleExtra("ITEMS")),
            mSessionUtility.organisationCountryCode,
            intent.getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0.0).toString(),
            null,
            intent.getStringExtra("ORDER_ID"),
            true,
            null,
            intent.getStringExtra(ParamKeys.instance.membershipId),
            intent.getStringExtra(ParamKeys.instance.courseId),
            intent.getStringExtra(ParamKeys.instance.packageId),
            intent.getStringExtra(ParamKeys.instance.itemPurchasedType),
            intent.getDoubleExtra(ParamKeys.instance.finalPrice, 0.0),
            intent.getDoubleExtra(ParamKeys.instance.amountSaved, 0.0),
            intent.getBooleanExtra(ParamKeys.instance.walletCoinsApplied, false),
            intent.getBooleanExtra(ParamKeys.instance.promoCodeApplied, false),
            intent.getStringExtra(ParamKeys.instance.planType)
        )
    }

    private fun navigateAfterPayment() {
        if (mSessionUtility.isLoggedIn()) {
            val intentNew = Intent(this, HomeActivity::class.java)
            intentNew.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intentNew.putExtra("COURSE_ID", courseId)
            intentNew.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // GO_TO_TAB is COMMUNITY_CHAT only when the organisation has community enabled and the
            // launching intent flags a membership. Otherwise it is LIBRARY, and the same rule
            // repeats in every route below.
            intentNew.putExtra(
                "GO_TO_TAB",
                if (mSessionUtility.isOrgCommunityEnabled() && getIntent().getBooleanExtra(ParamKeys.instance.isMembership, false)) HomeTab.COMMUNITY_CHAT.name else HomeTab.LIBRARY.name
            )
            finish()
            startActivity(intentNew)
        } else {
            // websiteV2 is checked first. Since hasPassword is never set while websiteV2 is on,
            // the sign-up branch is reached only with websiteV2 off.
            val intentNew = if (websiteV2) {
                Intent(this, EmailPhoneLoginActivity::class.java).apply {
                    putExtra("is_login_with_email_otp", true)
                    putExtra("is_from_login_page", false)
                    putExtra("IS_POST_PAYMENT", true)
                    putExtra("SHOW_NAME_FIELD", false)
                    putExtra("EMAIL_ID", email)
                    putExtra("COURSE_ID", courseId)
                    putExtra("IS_SIGN_UP", false)
                    putExtra(
                        "GO_TO_TAB",
                        if (mSessionUtility.isOrgCommunityEnabled() && getIntent().getBooleanExtra(ParamKeys.instance.isMembership, false)) HomeTab.COMMUNITY_CHAT.name else HomeTab.LIBRARY.name
                    )
                }
            } else if (hasPassword) {
                buildSignUpIntent()
            } else {
                Intent(this, LoginActivity::class.java).apply {
                    putExtra("IS_POST_PAYMENT", true)
                    putExtra("EMAIL_ID", email)
                    putExtra("COURSE_ID", courseId)
                    putExtra(
                        "GO_TO_TAB",
                        if (mSessionUtility.isOrgCommunityEnabled() && getIntent().getBooleanExtra(ParamKeys.instance.isMembership, false)) HomeTab.COMMUNITY_CHAT.name else HomeTab.LIBRARY.name
                    )
                    putExtra("IS_SIGN_UP", false)
                }
            }
            // The two flags together clear the existing task, so the target starts as the only
            // activity in it.
            intentNew.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intentNew)
            finish()
        }
    }

    private fun bindStaticText() {
        findViewById<AppCompatTextView>(ViewIds.txt_keep_learning).text = applicationLevel.getLocalizedString(R.string.keep_learning_keep_growing, "keep_learning_keep_growing")
        findViewById<AppCompatTextView>(ViewIds.txt_has_been_successfully_received).text = applicationLevel.getLocalizedString(R.string.has_been_successfully_received, "has_been_successfully_received")
        val orderId = intent.getStringExtra("ORDER_ID")
        findViewById<AppCompatTextView>(ViewIds.txt_order_id).text =
            "${applicationLevel.getLocalizedString(R.string.order_id_, "order_id_")}: $orderId"
    }

    /**
     * Fills the shared payload from fields set in setupScreen and builds a
     * CreateNewAccountActivity intent. As a side effect it saves the payload and the new intent's
     * extras to the session, which onStop relies on.
     */
    private fun buildSignUpIntent(): Intent {
        signUpPayload.put("email", email)
        signUpPayload.put("type", "external")
        signUpPayload.put("role", "student")
        signUpPayload.put("fname", fullName)
        signUpPayload.put("signUp", "true")
        val utm = mSessionUtility.utmSource
        // utmSource is added only when it is non-empty.
        if (utm.length > 0) signUpPayload.put("utmSource", mSessionUtility.utmSource)

        val intent = Intent(this, CreateNewAccountActivity::class.java).apply {
            // Copies every extra of the launching intent first, so the putExtra calls below
            // replace same-named keys such as COURSE_ID.
            putExtras(getIntent())
            putExtra("USER_OBJ", signUpPayload.toString())
            putExtra("IS_POST_PAYMENT", true)
            putExtra("PHONE_NUMBER", phoneNumber)
            putExtra("COURSE_ID", courseId)
            putExtra(
                "GO_TO_TAB",
                if (mSessionUtility.isOrgCommunityEnabled() && getIntent().getBooleanExtra(ParamKeys.instance.isMembership, false)) HomeTab.COMMUNITY_CHAT.name else HomeTab.LIBRARY.name
            )
            // EMAIL_ID is added only when websiteV2 is on. That happens only through the onStop
            // call, since navigateAfterPayment reaches this builder only with websiteV2 off.
            if (websiteV2) putExtra("EMAIL_ID", email)
        }

        mSessionUtility.savePostCheckoutUserJson(signUpPayload)
        // Here intent is the local sign-up intent, which shadows the activity's own intent.
        mSessionUtility.savePostCheckoutBundle(intent.extras)
        return intent
    }

    private fun setupScreen() {
        // Price text
        findViewById<AppCompatTextView>(ViewIds.txt_price)
            .text = AppUtils.trimTrailingZeros(getIntent().getStringExtra("SUB_TOTAL"))

        // courseId from ITEMS bundle
        try {
            val itemBundle = intent.getBundleExtra("ITEMS")
            // A missing bundle or item_id leaves courseId null, and that null is then sent as
            // COURSE_ID.
            courseId = itemBundle?.getString("item_id")
        } catch (_: Exception) {
        }

        // Logged in vs not
        if (mSessionUtility.isLoggedIn()) {
            findViewById<MaterialButton>(ViewIds.btn_login).text =
                if (mSessionUtility.isOrgCommunityEnabled() && getIntent().getBooleanExtra(ParamKeys.instance.isMembership, false))
                    applicationLevel.getLocalizedString(R.string.open_community, "open_community")
                else
                    applicationLevel.getLocalizedString(R.string.view_my_courses, "view_my_courses")

            // Membership purchase: fetch user data, then log in again in the background
            if (getIntent().getBooleanExtra(ParamKeys.instance.isMembership, false)) {
                ProgressDialogHelper.instance.showProgress(this, true)
                // The progress dialog stays up until the fetch reports back. Success starts a
                // login on a new background thread, and only a JSONException from it is caught.
                StoreApi.fetchUserData(object : StoreApi.UserDataCallback {
                    override fun onSuccess(userData: String) {
                        ProgressDialogHelper.instance.dismissProgress()
                        Thread {
                            try {
                                ApiClient.doLogin()
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }.start()
                    }

                    override fun onError(error: ErrorInfo?) {
                        ProgressDialogHelper.instance.dismissProgress()
                    }
                })
            }
            // Returns early, so logged-in users skip the user JSON parsing, and userJson, email
            // and hasPassword keep their defaults.
            return
        }

        // Not logged in: parse JSON and determine flow
        findViewById<MaterialButton>(ViewIds.btn_login).text =
            applicationLevel.getLocalizedString(R.string.lets_get_started, "lets_get_started")

        try {
            // The logged copy is rebuilt from text before password is removed, so userJson itself
            // keeps the password for performLogin.
            userJson = intent.getStringExtra("USER_JSON")?.let { JSONObject(it) }
            // The user JSON may carry a password, so it is left out of the log
            Log.d(logTag, "onCreate: ${userJson?.let { JSONObject(it.toString()).apply { remove("password") } }}")

            if (userJson!!.has("userName")) fullName = userJson!!.getString("userName")
            // Uses email, else userEmail. If neither exists, getString throws a JSONException, the
            // outer catch ends the parsing, and hasPassword stays false.
            email = if (userJson!!.has("email")) userJson!!.getString("email") else userJson!!.getString("userEmail")

            try {
                // Falls back from phone to preCheckoutPhone to userPhone. If none exists, the
                // exception is swallowed and phoneNumber stays null.
                phoneNumber =
                    if (userJson!!.has("phone")) userJson!!.getString("phone")
                    else if (userJson!!.has("preCheckoutPhone")) userJson!!.getString("preCheckoutPhone")
                    else userJson!!.getString("userPhone")
            } catch (_: Exception) {
            }

            println()
            // For example, a JSON with a password and websiteV2 off logs in now and later routes
            // to sign-up. Without a password the button reads login and routes to LoginActivity.
            if (userJson!!.has("password") && !websiteV2) {
                hasPassword = true
                findViewById<MaterialButton>(ViewIds.btn_login).text =
                    applicationLevel.getLocalizedString(R.string.lets_get_started, "lets_get_started")
                performLogin()
            } else {
                hasPassword = false
                findViewById<MaterialButton>(ViewIds.btn_login).text =
                    applicationLevel.getLocalizedString(R.string.login, "login")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Stores the password and the trimmed email in the session, then runs the login on the IO
     * dispatcher while a progress dialog shows.
     */
    private fun performLogin() {
        mSessionUtility.setPassword(userJson!!.getString("password"))
        mSessionUtility.userEmail = email.toString().trim()
        CoroutineScope(Dispatchers.Main).launch {
            ProgressDialogHelper.instance.showProgress(this@CheckoutV2PostPaymentActivity, false)
            withContext(Dispatchers.IO) {
                try {
                    ApiClient.doLogin()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // The dialog is dismissed on the main thread whether the login succeeded or threw,
                // because exceptions are caught above.
                withContext(Dispatchers.Main) {
                    ProgressDialogHelper.instance.dismissProgress()
                }
            }
        }
    }

    override fun onStop() {
        // Called only for its side effect of saving the payload and extras to the session; the
        // returned intent is discarded.
        if (hasPassword || websiteV2) buildSignUpIntent()
        super.onStop()
    }
}
