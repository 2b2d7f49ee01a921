/*
 * Runs the sign-up screen, which collects a name, email and password and turns them into an
 * account, then signs the user in and moves on. onCreate starts observing view state, inflates the
 * layout, and calls init, prefillFromUserJson and setupClickListeners in that order. init reads
 * the launch intent and session into the fields; it may also hand off to SSO or switch to
 * post-payment mode. submitForm validates the form and either opens CustomFieldsActivity or sends
 * a sign-up intent to the view model. renderState chains the results: register or upload success
 * triggers SignIn, and login success sends Navigate. Sign-up success stores the user, tidies the
 * download folder and routes onward.
 */
package com.galridex.reader.onboarding.activities

import app.util.AnalyticsTracker
import app.util.AppUtils
import app.util.Utility
import app.util.DownloadHelper
import app.util.GeneralUtils
import app.util.StoreApi
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageButton
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.segment.analytics.Analytics
import com.segment.analytics.Properties
import com.segment.analytics.Traits
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.kautilya.reader.R
import com.galridex.reader.activity.BillingDetailsActivity
import com.galridex.reader.activity.SSOActivity
import com.galridex.reader.home.activities.HomeActivity
import com.galridex.reader.mvi.BaseMviActivity
import app.home.HomeTab
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import customfields.CustomFieldsIntent
import customfields.CustomFieldsViewModel
import customfields.CustomFieldsViewState
import customfields.LoginModel
import customfields.LoginState
import customfields.RegisterState
import customfields.SignUpState
import customfields.UploadState
import models.CartModel
import user.UserModel
import app.network2.ErrorInfo
import java.io.File

/**
 * Shares userJson, isPostPayment, cartReady, goToTab and courseWebUrl between the form code and
 * renderState, so values set in init steer both submission and navigation after success.
 */
class CreateNewAccountActivity : BaseMviActivity<CustomFieldsViewState, CustomFieldsIntent, CustomFieldsViewModel>() {

    override val viewModel: CustomFieldsViewModel by viewModels()

    /**
     * Parsed from the session cart in init and may be null; the code reads it only through safe
     * calls to check whether any item is marked required.
     */
    private var cartData: CartModel? = null
    /**
     * Kept as the raw extra string; only the exact value "true" sends a successful sign-up to
     * BillingDetailsActivity.
     */
    private var cartReady: String? = null
    /**
     * When true and no course URL is set, a successful sign-up starts neither billing nor home and
     * only finishes.
     */
    private var isBookEntity = false
    private var courseWebUrl: String? = null
    /**
     * Starts empty, is replaced by the USER_OBJ extra, and in post-payment mode is replaced again
     * by the saved checkout JSON; submitForm then writes the form fields into it.
     */
    private var userJson = JSONObject()
    /**
     * Selects the post-payment branch in submitForm, the prefill, the register handling and the
     * exit confirmation.
     */
    private var isPostPayment = false
    private var goToTab: String? = null

    // View caching to avoid repeated findViewById calls
    private val viewCache = mutableMapOf<Int, View?>()

    /**
     * Works only after setContentView, with an ID that exists in the layout: getOrPut treats a
     * cached null as missing, and a null cast to a non-null T fails. The stored view is cast to
     * whatever T each call asks for.
     */
    private inline fun <reified T: View> Int.findViewCached(): T {
        return viewCache.getOrPut(this) { findViewById<T>(this) } as T
    }

    /**
     * Every view access goes through findViewCached, so init must follow setContentView, and
     * prefillFromUserJson must follow init because it relies on isPostPayment and userJson set
     * there.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observeViewState()
        setContentView(R.layout.activity_create_new_account)

        init()
        prefillFromUserJson()
        setupClickListeners()
    }

    private fun init() {
        // The session cart is serialised to a string and re-read as a CartModel.
        cartData = Gson().fromJson(
            mSessionUtility.getCartJson().toString(),
            CartModel::class.java
        )

        cartReady = intent.getStringExtra("IS_CART_READY")
        intent.getStringExtra("USER_OBJ")?.let {
            userJson = JSONObject(it)
        }

        // hasExtra guards keep the field defaults (false or null) when the extra is absent.
        if (intent.hasExtra("BOOK_ENTITY_FLAG")) {
            isBookEntity = intent.getBooleanExtra("BOOK_ENTITY_FLAG", false)
        }

        if (intent.hasExtra("COURSE_WEB_URL")) {
            courseWebUrl = intent.getStringExtra("COURSE_WEB_URL")
        }

        if (intent.hasExtra("GO_TO_TAB")) {
            goToTab = intent.getStringExtra("GO_TO_TAB")
        }

        // With SSO enabled the screen forwards the cart flag, target tab and SSO sign-up URL, plus
        // the course URL for book entities, then finishes. init does not return here, so the rest
        // of the setup still runs on the finishing activity.
        if (mSessionUtility.getBooleanSetting("ssoEnabled", false)) {
            val i = Intent(this, SSOActivity::class.java)
            i.putExtra("IS_CART_READY", cartReady)
            i.putExtra("GO_TO_TAB", goToTab)
            i.putExtra("URL", mSessionUtility.getConfigString("ssoSignupUrl"))
            if( isBookEntity ) {
                if( intent.hasExtra("COURSE_WEB_URL") ) {
                    i.putExtra("COURSE_WEB_URL", intent.getStringExtra("COURSE_WEB_URL"))
                }
            }
            startActivity(i)
            finish()
        }

        // The same referral flag decides in submitForm whether referralCode is sent.
        R.id.input_layout_referral.findViewCached<TextInputLayout>().visibility =
            if (mSessionUtility.isReferralEnabled()) View.VISIBLE else View.GONE

        // The same feature flag decides whether provideMarketingConsent is sent and whether
        // analytics gets the checkbox state.
        R.id.cb_marketing_consent.findViewCached<AppCompatCheckBox>().visibility =
            if (mSessionUtility.isFeatureEnabled("marketingConsentRequired")) View.VISIBLE else View.GONE

        mSessionUtility.setSignUpInitiated(true)

        // Assigning a new array replaces any filters the field already had.
        R.id.edt_password.findViewCached<EditText>().filters = arrayOf(
            Utility.getDisableWhiteSpaceInputFilter()
        )

        // Runs last in init so saved checkout data can override the USER_OBJ value read above.
        restoreCheckoutState()
    }

    /**
     * An explicit IS_POST_PAYMENT extra wins. Otherwise, if both the saved checkout JSON and
     * bundle exist, the saved bundle is merged into this intent so later forwarding carries it,
     * and userJson is replaced. RegisterState.Success clears both saved values.
     */
    private fun restoreCheckoutState() {
        isPostPayment = intent.getBooleanExtra("IS_POST_PAYMENT", false)
        if (!isPostPayment && mSessionUtility.postCheckoutV2UserJson != null && mSessionUtility.getPostCheckoutV2Bundle() != null) {
            isPostPayment = true
            intent.putExtras(mSessionUtility.getPostCheckoutV2Bundle())
            userJson = mSessionUtility.postCheckoutV2UserJson
        }
    }

    /**
     * Prefills only in post-payment mode. The email comes from "email", or from "userEmail" when
     * that key is absent; if neither exists, getString throws JSONException.
     */
    private fun prefillFromUserJson() {
        if (!isPostPayment) return
        val emailKey = if (userJson.has("email")) "email" else "userEmail"
        R.id.edt_email.findViewCached<TextInputEditText>()
            .setText(userJson.getString(emailKey))
        if (userJson.has("fname")) {
            R.id.edt_name.findViewCached<TextInputEditText>()
                .setText(userJson.getString("fname"))
        }
    }

    /**
     * The back button calls finish directly, so it skips the confirmation that onBackPressed shows
     * in post-payment mode.
     */
    private fun setupClickListeners() {
        val activity = this
        R.id.ib_back.findViewCached<AppCompatImageButton>().setOnClickListener {
            activity.finish()
        }

        R.id.btn_get_started.findViewCached<MaterialButton>()
            .setOnClickListener { activity.submitForm() }
    }

    /**
     * The validators short-circuit, so only the first failing field gets a new error message. For
     * example, an empty name leaves the email and password errors as they were.
     */
    private fun submitForm() {
        if (isPostPayment) {
            if (validateName() && validateEmail() && validatePassword()) {
                val companyCode = mSessionUtility.getCompanyCode() + "-"
                userJson.put("email", companyCode + R.id.edt_email.findViewCached<TextInputEditText>().getText().toString())
                userJson.put("fname", R.id.edt_name.findViewCached<TextInputEditText>().getText().toString())
                userJson.put("password", R.id.edt_password.findViewCached<TextInputEditText>().getText().toString())
                userJson.put("checkoutV2", true)

                // Items whose required value is null count as not required. A null cart or no
                // required item signs up directly; otherwise the merged extras, the filled
                // userJson and the post-payment flag go to CustomFieldsActivity, and this screen
                // stays open.
                if (cartData?.items?.filter { it.required ?: false }.isNullOrEmpty()) {
                    fetchIpInfoAndSignUp()
                } else {
                    startActivity(
                        Intent(this, CustomFieldsActivity::class.java)
                            .putExtras(intent.extras ?: Bundle())
                            .putExtras(intent)
                            .putExtra("USER_OBJ", userJson.toString())
                            .putExtra("IS_POST_PAYMENT", true)
                            .putExtra("GO_TO_TAB", goToTab)
                    )
                }
            }
            // Keeps the post-payment flow from also running the regular sign-up below.
            return
        }

        if (validateName() && validateEmail() && validatePassword()) {
            try {
                // The consent value is sent only when the checkbox is shown, and null otherwise.
                AnalyticsTracker.trackSignUpClicked(
                    R.id.edt_referral_code.findViewCached<TextInputEditText>().text.toString(),
                    if (mSessionUtility.isFeatureEnabled("marketingConsentRequired"))
                        R.id.cb_marketing_consent.findViewCached<AppCompatCheckBox>().isChecked
                    else null
                )

                val jsonObject = JSONObject()

                // The session is refreshed before the language and company code are read for the
                // request.
                mSessionUtility.refresh()
                val languageCode = mSessionUtility.getLanguageCode()
                val id = mSessionUtility.getCompanyCode() + "-"
                if (mSessionUtility.isFeatureEnabled("marketingConsentRequired")) {
                    jsonObject.put(
                        "provideMarketingConsent",
                        R.id.cb_marketing_consent.findViewCached<AppCompatCheckBox>().isChecked
                    )
                }
                jsonObject.put("fname", R.id.edt_name.findViewCached<TextInputEditText>().getText().toString())
                jsonObject.put("password", R.id.edt_password.findViewCached<TextInputEditText>().getText().toString())
                jsonObject.put("email", id + R.id.edt_email.findViewCached<TextInputEditText>().getText().toString())
                // Every regular sign-up is sent as an external student.
                jsonObject.put("type", "external")
                jsonObject.put("role", "student")
                if (mSessionUtility.isReferralEnabled()) {
                    // Empty referral text is left out, but text made only of spaces is still sent
                    // because it is not trimmed.
                    if(R.id.edt_referral_code.findViewCached<TextInputEditText>().text.toString().isNotEmpty()) {
                        jsonObject.put(
                            "referralCode",
                            R.id.edt_referral_code.findViewCached<TextInputEditText>().text.toString()
                        )
                    }
                }
                if( mSessionUtility.utmSource.length > 0 ) {
                    jsonObject.put("utmSource", mSessionUtility.utmSource)
                }
                mApp.setLanguageCode(languageCode)

                // Uses the same required-item rule as the post-payment branch. With no required
                // items, the JSON goes through GeneralUtils.addSignUpParams with the intent before
                // submission; otherwise it goes to CustomFieldsActivity with IS_SIGN_UP set.
                if (cartData?.items?.filter { it.required == true }.isNullOrEmpty()) {
                    viewModel.processIntent(
                        CustomFieldsIntent.SubmitSignUp(
                            GeneralUtils.addSignUpParams(jsonObject, intent).toString()
                        )
                    )
                } else {
                    startActivity(
                        Intent(
                            this@CreateNewAccountActivity,
                            CustomFieldsActivity::class.java
                        ).putExtras(intent).putExtra("USER_OBJ", jsonObject.toString())
                            .putExtra("IS_SIGN_UP", true).putExtra("GO_TO_TAB", goToTab)
                    )
                }
            } catch (e: Exception) {
                // A failure while building the request is only printed, and the user gets no
                // message.
                e.printStackTrace()
            }
        }
    }

    /**
     * Sign-up goes ahead whether or not the IP lookup succeeds; only a successful lookup adds
     * ipInfo to userJson first.
     */
    private fun fetchIpInfoAndSignUp() {
        StoreApi.fetchIpInfo(
            object : StoreApi.IpInfoCallback {
                override fun onError(error: ErrorInfo?) {
                    viewModel.processIntent(
                        CustomFieldsIntent.SignUp(mApp.userId, userJson.toString())
                    )
                }

                override fun onSuccess(ipInfoJson: JSONObject) {
                    userJson.put("ipInfo", ipInfoJson)
                    viewModel.processIntent(
                        CustomFieldsIntent.SignUp(mApp.userId, userJson.toString())
                    )
                }
            }
        )
    }

    /**
     * The trimmed copy, with spaces and control characters removed at both ends, is used only for
     * this check; submitForm reads the raw field text.
     */
    private fun validateEmail(): Boolean {
        val email = R.id.edt_email.findViewCached<TextInputEditText>().text.toString().trim { it <= ' ' }
        return if (!Utility.isValidEmail(email)) {
            R.id.input_layout_email.findViewCached<TextInputLayout>().error =
                mApp.getLocalizedString(R.string.valid_email_id_alert, "valid_email_id_alert")
            false
        } else {
            // Clearing the error and disabling it removes the space reserved for the message.
            R.id.input_layout_email.findViewCached<TextInputLayout>().error = null
            R.id.input_layout_email.findViewCached<TextInputLayout>().isErrorEnabled = false
            true
        }
    }

    private fun validateName(): Boolean {
        // The text is not trimmed, so a name made only of spaces passes.
        return if (R.id.edt_name.findViewCached<TextInputEditText>().text.toString().isEmpty()) {
            R.id.input_layout_name.findViewCached<TextInputLayout>().error =
                mApp.getLocalizedString(R.string.enter_your_name, "enter_your_name")
            false
        } else {
            R.id.input_layout_name.findViewCached<TextInputLayout>().error = null
            R.id.input_layout_name.findViewCached<TextInputLayout>().isErrorEnabled = false
            true
        }
    }

    /**
     * Checks run in order: empty, then the character policy if it is enabled, then a minimum of 6
     * characters after trimming. For example, "12345" with the policy off fails on length.
     */
    private fun validatePassword(): Boolean {
        val password = R.id.edt_password.findViewCached<TextInputEditText>().text.toString().trim { it <= ' ' }
        when {
            password.isEmpty() -> {
                R.id.input_layout_password.findViewCached<TextInputLayout>().error =
                    mApp.getLocalizedString(R.string.please_enter_your_password, "please_enter_your_password")
            }
            mSessionUtility.isPasswordPolicyEnabled() && !Utility.hasValidPasswordCharacters(password) -> {
                R.id.input_layout_password.findViewCached<TextInputLayout>().error =
                    mApp.getLocalizedString(R.string.error_password_character, "error_password_character")
            }
            password.length < 6 -> {
                R.id.input_layout_password.findViewCached<TextInputLayout>().error =
                    mApp.getLocalizedString(R.string.error_password_length, "error_password_length")
            }
            else -> {
                R.id.input_layout_password.findViewCached<TextInputLayout>().error = null
                R.id.input_layout_password.findViewCached<TextInputLayout>().isErrorEnabled = false
                return true
            }
        }
        // Reached only by the three failing branches; success returns early with the error
        // cleared.
        R.id.input_layout_password.findViewCached<TextInputLayout>().errorIconDrawable = null
        return false
    }

    /**
     * Each of the four sub-states is handled on its own when non-null, so one state update can act
     * on several of them.
     */
    override fun renderState(viewState: CustomFieldsViewState) {
        viewState.signUpState?. let { state ->
            when(state) {
                is SignUpState.Success -> {
                    R.id.rl_progress.findViewCached<View>().visibility = View.GONE
                    // On a parsable response, the user data and raw response are stored before
                    // analytics and navigation read them.
                    val userResponse = Gson().fromJson(state.response, UserModel::class.java)
                    userResponse?.let {
                        mSessionUtility.setUserData(it.data)
                        mSessionUtility.setUserResponse(state.response)
                        AnalyticsTracker.identifyUser()
                        // The checkbox state is read even when the checkbox is hidden.
                        AnalyticsTracker.trackSignUpCompleted(
                            AnalyticsTracker.getSignUpSource(),
                            R.id.edt_referral_code.findViewCached<TextInputEditText>().text.toString(),
                            R.id.cb_marketing_consent.findViewCached<AppCompatCheckBox>().isChecked
                        )

                        Utility.onLoginSuccess(this)
                        // finish does not stop this block, so the analytics, download cleanup and
                        // navigation below still run.
                        finish()

                        if (mApp.isAnalyticsEnabled()) {
                            Analytics.with(this).identify(mApp.userId,  Traits()
                                .putEmail(mSessionUtility.getUserEmail())
                                .putName(mSessionUtility.getUserField("fname"))
                                .putPhone(mSessionUtility.getUserField("phone"))
                                .putCreatedAt(Utility.formatDate(System.currentTimeMillis(), "dd/MM/yyyy hh:mm aaa"))
                                ,null)
                            Analytics.with(this).track("user_sign_in",
                                Properties().
                                    putValue("userId", mApp.userId)
                                    .putValue("createdAt", Utility.formatDate(System.currentTimeMillis(), "dd/MM/yyyy hh:mm aaa"))
                                    .putValue("deviceCategory", mSessionUtility.getStringPreference("device_category"))
                                    .putValue("deviceType", "Android")
                            )
                        }

                        // With no stored base path, the default download folder is made to end in
                        // ".Download", e.g. "/s/Download" becomes "/s/.Download". The
                        // "/s/.Download/<userId>" folder is deleted if present, and only a
                        // successful delete records the paths and marks migration.
                        val downloadUserId = mSessionUtility.getDownloadBasePath("")
                        if( downloadUserId.isEmpty() ) {
                            var downloadPath = DownloadHelper.getDownloadDirectory(this)
                            if( !downloadPath.endsWith(".Download") ) {
                                downloadPath = downloadPath.replace("Download", ".Download")
                            }
                            val dirName = "$downloadPath/${mApp.userId}"
                            val f = File(dirName)
                            if( f.exists() ) {
                                if( Utility.deleteDirectory(f) ) {
                                    mSessionUtility.setDownloadPaths(downloadPath, "")
                                    mSessionUtility.markDownloadPathMigrated()
                                }
                            }
                        } else {
                            // With a stored base path, the user ID is appended unless the path
                            // already ends with it; that folder is deleted only when its size
                            // exceeds the storage threshold.
                            val thresholdValue = DownloadHelper.getStorageThreshold(mSessionUtility)
                            var r = mSessionUtility.getDownloadBasePath("")
                            if( !r.endsWith(mApp.userId) ) {
                                r = mSessionUtility.getDownloadBasePath("") + "/" + mApp.userId
                            }
                            val f = File(r)
                            if( f.exists() ) {
                                if( Utility.getDirectorySize(f) > thresholdValue ) {
                                    Utility.deleteDirectory(f)
                                }
                            }
                        }

                        // A course URL takes priority over the cart and home routes. This branch
                        // relies on the earlier finish call and does not call finish again.
                        if(courseWebUrl != null) {
                            val intent = Utility.getCourseIntent(
                                this@CreateNewAccountActivity
                            )
                            intent.putExtra("COURSE_WEB_URL", courseWebUrl)
                            startActivity(intent)
                        } else {
                            val intent: Intent
                            if( cartReady == "true" ) {
                                intent = Intent(this, BillingDetailsActivity::class.java)
                                startActivity(intent)
                            } else if( !isBookEntity ) {
                                intent = Intent(this, HomeActivity::class.java).apply {
                                    flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                                    putExtra("IS_FROM_LOGIN_REGISTER", true)
                                    putExtra("IS_SIGN_UP", true)
                                    putExtra("GO_TO_TAB", goToTab)
                                    // String?.equals returns false for a null tab. For the
                                    // order-details tab all launch extras are copied, and `!!`
                                    // throws if the intent has none.
                                    if(goToTab.equals(HomeTab.ORDER_DETAILS.name)) {
                                        putExtras(this@CreateNewAccountActivity.intent.extras!!)
                                    }
                                }
                                startActivity(intent)
                            }
                            finish()
                        }
                    }
                }
                is SignUpState.Loading -> {
                    R.id.rl_progress.findViewCached<View>().visibility = View.VISIBLE
                }

                is SignUpState.Idle, is SignUpState.Error -> {
                    R.id.rl_progress.findViewCached<View>().visibility = View.GONE
                }
                else -> {}
            }
        }

        viewState.loginState?.let { state ->
            when(state) {
                is LoginState.Success -> {
                    R.id.rl_progress.findViewCached<View>().visibility = View.GONE
                    // The session identity is set in the app before the login details are saved
                    // and navigation is requested.
                    Gson().fromJson(state.response, LoginModel::class.java)?.let { loginModel ->
                        mApp.setLanguageCode(
                            loginModel.languageCode
                        )
                        mApp.setUserId(
                            loginModel.userId
                        )
                        mApp.setAuthToken(
                            loginModel.authToken
                        )
                        mApp.setSessionId(
                            loginModel.sessionId
                        )
                        mApp.setOrgId(
                            loginModel.orgId
                        )

                        // The raw response is parsed again to copy the downloadedCourses array as
                        // a string.
                        val jsonObject = JSONObject(state.response)
                        if (jsonObject.has("downloadedCourses")) {
                            mSessionUtility.setDownloadedCourses(jsonObject.getJSONArray("downloadedCourses").toString())
                        }

                        // The saved password comes from the form field, not from the response.
                        mSessionUtility.saveLoginDetails(
                            loginModel.email,
                            R.id.edt_password.findViewCached<TextInputEditText>().text.toString(),
                            loginModel.name,
                            "",
                            loginModel.userId,
                            loginModel.authToken
                        )
                        mSessionUtility.setLoginEmail(mSessionUtility.getCompanyCode() + "-" + R.id.edt_email.findViewCached<TextInputEditText>().text.toString())

                        // A new scope is created for each call and is not tied to this activity,
                        // so the cleanup can outlive the screen.
                        CoroutineScope(Dispatchers.IO).launch {
                            Utility.cleanUpStorage(mSessionUtility.getStoragePath())
                        }

                        // Navigation is requested through the view model after all session data is
                        // stored.
                        viewModel.processIntent(
                            CustomFieldsIntent.Navigate
                        )
                    }
                }
                is LoginState.Loading -> {
                    R.id.rl_progress.findViewCached<View>().visibility = View.VISIBLE
                }
                is LoginState.Error -> {
                    R.id.rl_progress.findViewCached<View>().visibility = View.GONE
                    AppUtils.showToast(mApp.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"))
                }
                else -> {}
            }
        }

        viewState.uploadState?.let { state ->
            when(state) {
                is UploadState.Success -> {
                    // A null or empty upload response starts no sign-in and leaves the progress
                    // view as it was.
                    if(!state.response.isNullOrEmpty()) {
                        viewModel.processIntent(
                            CustomFieldsIntent.SignIn(
                                "${mSessionUtility.getCompanyCode()}-${R.id.edt_email.findViewCached<TextInputEditText>().text}",
                                R.id.edt_password.findViewCached<TextInputEditText>().text.toString()
                            )
                        )
                    }
                }
                is UploadState.Loading -> {
                    R.id.rl_progress.findViewCached<View>().visibility = View.VISIBLE
                }
                is UploadState.Idle -> {
                    R.id.rl_progress.findViewCached<View>().visibility = View.GONE
                }
                else -> {}
            }
        }

        viewState.registerState?.let { state ->
            when(state) {
                is RegisterState.Success -> {
                    try {
                        // Clearing the saved checkout JSON and bundle stops restoreCheckoutState
                        // from re-entering post-payment mode. The password saved here comes from
                        // userJson, while the sign-in uses the current field text with the
                        // company-code prefix.
                        if(isPostPayment) {
                            mSessionUtility.setPostCheckoutV2UserJson(null)
                            mSessionUtility.setPostCheckoutV2Bundle(null)
                            mSessionUtility.savePassword(userJson.getString("password"))
                            viewModel.processIntent(
                                CustomFieldsIntent.SignIn(
                                    "${mSessionUtility.getCompanyCode()}-${R.id.edt_email.findViewCached<TextInputEditText>().text}",
                                    R.id.edt_password.findViewCached<TextInputEditText>().text.toString()
                                )
                            )

                        }
                        // Outside post-payment mode, register success only dismisses the progress
                        // dialog.
                        AppUtils.dismissProgressDialog(this@CreateNewAccountActivity)
                    } catch (e:Exception) {
                        e.printStackTrace()
                    }
                }
                is RegisterState.Error -> {
                    R.id.rl_progress.findViewCached<View>().visibility = View.GONE
                    // The error message may be null and is passed on as it is.
                    AppUtils.showErrorDialog(this@CreateNewAccountActivity, state.error?.message)
                }
            }
        }
    }


    /**
     * Only post-payment mode asks before leaving; otherwise back behaves as usual.
     */
    override fun onBackPressed() {
        if (isPostPayment) {
            showExitConfirmation()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The negative button keeps the user on the form. Exiting does not clear the saved checkout
     * JSON or bundle here.
     */
    private fun showExitConfirmation() {
        MaterialAlertDialogBuilder(this)
            .setMessage(mApp.getLocalizedString(R.string.are_you_sure_you_want_to_exit_loose_data, "are_you_sure_you_want_to_exit_loose_data"))
            .setNegativeButton(ApplicationLevel.getInstance().getString(R.string.sign_up)) { dialog, _ ->
                dialog.dismiss()
            }
            .setPositiveButton(mApp.getLocalizedString(R.string.yes_exit, "yes_exit")) { dialog, _ ->
                dialog.dismiss()
                finish()
            }
            .show()
    }
}
