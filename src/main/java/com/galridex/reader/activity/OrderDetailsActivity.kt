/*
 * Shows the summary of one cart item before payment and then hands the order to a gateway screen.
 * onCreate runs init to read the item and pricing context from the launching intent and the
 * session, binds the price rows, then may run an enrollment check before a chain of tasks: best
 * coupon lookup, coupon redemption, wallet credit lookup and continueCheckout, which either
 * reveals the page or calls routeCheckout. routeCheckout either collects billing details or starts
 * TransactionTask, whose successful precheckout POST leads to startPaymentGateway launching a
 * gateway activity and closing this one. couponCode, appliedDiscount, wallet and the wallet switch
 * are shared state read by computePayableAmount, and the coupon and wallet handlers call
 * refreshNetPayable to redraw the fee and net pay rows. The tasks write fields on background
 * threads and act on them in onPostExecute on the main thread.
 */
package com.galridex.reader.activity

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.android.material.button.MaterialButton
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.segment.analytics.Analytics
import com.segment.analytics.Properties
import com.galridex.kautilya.reader.R
import com.galridex.reader.entities.ShoppingCartOrderEntity
import com.galridex.reader.entities.Subscription
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.models.AlreadyEnrolled
import com.galridex.reader.models.AppliedPromoCode
import com.galridex.reader.models.PromoCodeModel
import com.galridex.reader.models.Wallet
import com.galridex.reader.onboarding.activities.LoginActivity
import app.util.AnalyticsLogger
import app.util.AnalyticsTracker
import app.util.AppUtils
import app.util.Utility
import app.util.GeneralUtils
import app.util.ParamKeys
import app.util.ProgressDialogHelper
import app.fragments.AlreadyEnrolledBottomSheetFragment
import app.fragments.BillingDetailsFragment
import app.fragments.CodeAppliedDialogFragment
import app.fragments.PromoCodeBottomSheetFragment
import app.home.HomeTab
import app.network.ApiClient
import app.network.HttpResponse
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

/**
 * Checkout screen for a single item; most methods dereference shoppingCartOrder with !!, so
 * nothing here may run before init has read the "ITEM" extra in onCreate.
 */
class OrderDetailsActivity : BaseActivity() {
    private val logTag = "OrderDetailsActivity"
    /**
     * Set once in init from the "ITEM" extra and never replaced; the cast there throws if the
     * extra is missing, so the screen cannot start without it.
     */
    private var shoppingCartOrder: ShoppingCartOrderEntity? = null
    private var paymentLink: String? = null
    /**
     * Raw JSON of the item; init parses it for "pid" and the handling fee percent, and the wallet,
     * redeem and transaction requests send it as their item data. TransactionTask returns failure
     * when it is null or empty.
     */
    private var itemJsonObject: String? = null
    /**
     * Key used to pick this item's entry out of the best coupon response map; init sets "p1" when
     * the JSON has no "pid", and it stays null if that parse throws.
     */
    private var productId: String? = null
    private var itemType: String? = null
    /**
     * Generated once per activity instance in init, then sent in the precheckout request and
     * passed to the gateway screen, so both sides refer to the same order.
     */
    private var orderId: String? = null
    /**
     * Item price as shown before any coupon or wallet deduction; computePayableAmount starts from
     * it and RedeemPromoTask sends it as the redeem amount.
     */
    private var subTotalAmount = 0.0
    /**
     * Null means the tax row is hidden; otherwise the course price shows this value and the tax
     * row shows subTotalAmount minus it.
     */
    private var priceWithoutTax: Double? = null
    /**
     * Code being redeemed or applied. Removal sets it to an empty string, and computePayableAmount
     * and TransactionTask only apply the discount while its length is above zero.
     */
    private var couponCode: String? = null
    /**
     * Parsed redeem response; cleared by updateCouponView(false) and read for the promo extras
     * passed to the gateway screen.
     */
    private var appliedPromoCode: AppliedPromoCode? = null
    private var paymentGateway: String? = null
    private var currencySymbol: String = ""
    private var countryCode: String? = null
    private var currencyCode: String? = null
    /**
     * Percent read from the item JSON in init; computeHandlingFee multiplies the payable amount by
     * it over 100.
     */
    private var pgChargesPercent = 0.0
    /**
     * True only for non-recurring checkouts whose organisation flag is set and whose item JSON
     * contains the fee key; gates both the fee row and the PG_CHARGES extra.
     */
    private var pgChargesEnabled = false
    /**
     * Last fee computed by updateHandlingFee; written as a side effect of every call while the fee
     * is enabled, and passed as PG_CHARGES only when above zero.
     */
    private var pgChargesAmount = 0.0
    /**
     * Holds the billing form fragment once showBillingDetails has created it; routeCheckout's
     * third path uses it to validate and submit.
     */
    private var billingFragment: BillingDetailsFragment? = null
    private var promoCodeSupported = false
    /**
     * Limits the code-applied dialog in RedeemPromoTask to once per activity instance.
     */
    private var promoSheetShown = false
    /**
     * Gate for checkPromoThenProceed, which returns at once while it is true;
     * fetchEnrollmentAfterLogin or showEnrolledSheet clears it, and onCreate clears it directly
     * for live sessions.
     */
    var awaitingLoginCheck = true

    /**
     * This item's entry from the best coupon response; null when the lookup failed or had no entry
     * for productId, and passed as is to the promo sheet.
     */
    private var promoCodeModel: PromoCodeModel? = null
    private var alreadyEnrolled: AlreadyEnrolled? = null

    /**
     * Set from the session's wallet flag, so it gates the wallet fetch and the visitor sign-in
     * prompt; promo codes are gated by promoCodeSupported.
     */
    private var promoEnabled = false
    private var isLiveSession = false

    // Discount / subscription
    private var subscription: Subscription? = null
    /**
     * Non-null only when the intent carries a membership id; sent to the gateway screen and used
     * for the analytics purchase type.
     */
    private var membershipCode: String? = null

    /**
     * Replaced wholesale by WalletFetchTask; resetWalletValues zeroes its numbers in place so the
     * switch's deduction becomes zero until the next fetch.
     */
    private var wallet: Wallet? = null
    /**
     * Copy of the redeemed discount taken in RedeemPromoTask; subtracted only while couponCode is
     * non-empty, so clearing the code is enough to stop it applying.
     */
    private var appliedDiscount: Double? = null
    private var bottomSheet: PromoCodeBottomSheetFragment? = null

    /**
     * Made false when neither promo codes nor wallet apply, because the summary was never shown;
     * back from the billing form then closes the screen instead of returning to it.
     */
    private var showOrderSummaryOnBack = true

    // User fields, pre-filled from the session for logged-in users
    var userName: String = ""
    var userPhone: String = ""
    var userEmail: String = ""
    private var itemId: String? = null
    var gstState: String? = null

    /**
     * Analytics item bundle built in trackBeginCheckout and forwarded to the gateway screen as
     * "ITEMS".
     */
    private var itemsBundle: Bundle? = null

    /**
     * init must run before the bind methods because they read shoppingCartOrder, priceWithoutTax
     * and currencySymbol that init sets.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // FLAG_SECURE keeps the window out of screenshots and screen recordings while the
        // application reports that it needs a refresh.
        if (applicationLevel.needsRefresh()) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE)
        }

        setContentView(R.layout.activity_order_details)

        init()

        bindLabels()
        bindCourseDetails()
        bindClickListeners()

        // Both branches call checkPromoThenProceed. On the non-live path it returns at once if the
        // enrollment task was started, and that task resumes the flow through showEnrolledSheet.
        if (isLiveSession) {
            // Live sessions skip the enrollment check
            awaitingLoginCheck = false
            checkPromoThenProceed()
        } else {
            fetchEnrollmentAfterLogin()
            checkPromoThenProceed()
        }

        // The wallet listener is attached after the first pass; WalletFetchTask later detaches and
        // reattaches it when it unchecks the switch.
        setupWalletSwitch()
    }

    /**
     * Reads the order and resolves gateway, currency, feature flags, membership overrides and user
     * details, in that order, because later steps overwrite earlier ones.
     */
    private fun init() {

        shoppingCartOrder = intent.getSerializableExtra("ITEM") as ShoppingCartOrderEntity
        itemJsonObject = shoppingCartOrder!!.itemJsonObject

        try {
            val jsonObject = JSONObject(itemJsonObject)

            // The handling fee applies only to non-recurring checkouts with the organisation flag
            // on, and only when the raw JSON string contains the percent key; optDouble supplies a
            // fixed default when the value is not a number.
            if (!shoppingCartOrder!!.isRecurringCheckoutV2 && mSessionUtility.getOrganisationBoolean("graphyPG",
                    false)
            ) {
                if (itemJsonObject?.contains("pgChargesLearnerPercent") == true) {
                    pgChargesEnabled = true
                    pgChargesPercent = jsonObject.optDouble("pgChargesLearnerPercent", 2.124)
                }
            }

            // The cast throws if "pid" is not a string; the catch below only logs, leaving
            // productId null and any fee flags already set in place.
            productId = when {
                jsonObject.has("pid") -> jsonObject["pid"] as String?
                else -> "p1"
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        itemId = shoppingCartOrder!!.itemId
        itemType = shoppingCartOrder!!.itemType
        subTotalAmount = shoppingCartOrder!!.subTotal.toDouble()

        if (shoppingCartOrder!!.priceWithoutTax != null) {
            priceWithoutTax = shoppingCartOrder!!.priceWithoutTax!!.toDouble()
        }

        // equals on a null itemType yields false, so a missing type is treated as a normal
        // purchase.
        isLiveSession = itemType.equals("livesession")
        orderId = Utility.generateUniqueId()

        // Resolve payment gateway and currency for both live session and normal purchase
        if (isLiveSession) {
            paymentGateway = intent.getStringExtra("PAYMENT_GATEWAY")
            currencyCode = intent.getStringExtra("currency_code")
            currencySymbol = intent.getStringExtra("CURRENCY_SYMBOL")
                ?: resources.getString(R.string.currency_symbol)
        } else {
            paymentGateway = mSessionUtility.organisationPaymentGateway
            currencyCode = mSessionUtility.organisationCountryCode
            currencySymbol = mSessionUtility.currencySymbol
            if (currencySymbol.isEmpty()) currencySymbol =
                resources.getString(R.string.currency_symbol)
        }

        // Neither wallet nor promo codes apply to recurring or live session checkouts.
        if (!shoppingCartOrder!!.isRecurringCheckoutV2 && !isLiveSession) {
            promoEnabled = mSessionUtility.isWallet
            promoCodeSupported = mSessionUtility.isOrgFeatureEnabled("promoCodeSupport")
        }

        // Membership flow
        val membershipId = intent.getStringExtra(ParamKeys.membershipId)
        if (!membershipId.isNullOrEmpty()) {
            subscription = intent.getParcelableExtra(ParamKeys.subscriptionDetails)
            membershipCode = intent.getStringExtra(ParamKeys.membershipId)
            paymentGateway = intent.getStringExtra("PAYMENT_GATEWAY")
            currencyCode = intent.getStringExtra("currency_code")
            currencySymbol = intent.getStringExtra("CURRENCY_SYMBOL")
                ?: resources.getString(R.string.currency_symbol)
            promoEnabled = false
            promoCodeSupported = false  // no promo codes for membership checkout
        }

        // Runs here because it needs currencyCode resolved above, and it builds itemsBundle that
        // startPaymentGateway later forwards.
        trackBeginCheckout()

        // Pre-fill logged-in user details
        if (mSessionUtility.isLoggedIn) {
            try {
                userName = mSessionUtility.getUserInfoByStringKey("fname")
                userPhone = mSessionUtility.getUserInfoByStringKey("phone")
                userEmail = mSessionUtility.useremailWithoutAlias
                gstState = mSessionUtility.getUserInfoByStringKey("gstState")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        // Left null when the session has no default, and every request below then omits
        // countryCode.
        if (mSessionUtility.isDefaultCountryCodeSet) {
            countryCode = mSessionUtility.countryCode
        }

        // Recurring checkouts swap the course row for the recurring panel; live sessions hide the
        // course row as well but keep the recurring panel hidden.
        if (shoppingCartOrder!!.isRecurringCheckoutV2) {
            findViewById<RelativeLayout>(R.id.rl_course).visibility = View.GONE
            findViewById<LinearLayoutCompat>(R.id.ll_recurring).visibility = View.VISIBLE
            bindRecurringDetails()
        } else {
            if (isLiveSession) {
                findViewById<RelativeLayout>(R.id.rl_course).visibility = View.GONE
            } else {
                findViewById<RelativeLayout>(R.id.rl_course).visibility = View.VISIBLE
            }
            findViewById<LinearLayoutCompat>(R.id.ll_recurring).visibility = View.GONE
        }
    }

    private fun bindLabels() {
        findViewById<AppCompatTextView>(R.id.txt_order_details_label).text =
            applicationLevel.getLocalizedString(R.string.order_details, "order_details")
        findViewById<AppCompatTextView>(R.id.txt_course_price_label).text =
            applicationLevel.getLocalizedString(R.string.course_price, "course_price")
        findViewById<AppCompatTextView>(R.id.txt_coupon_code_label).text =
            applicationLevel.getLocalizedString(R.string.promo_code, "promo_code")
        findViewById<AppCompatTextView>(R.id.txt_apply_code_label).text =
            applicationLevel.getLocalizedString(R.string.apply_code, "apply_code")
        findViewById<AppCompatTextView>(R.id.txt_you_pay_label).text =
            applicationLevel.getLocalizedString(R.string.you_pay, "you_pay")
        findViewById<AppCompatTextView>(R.id.txt_each_subscription_label).text =
            applicationLevel.getLocalizedString(R.string.each_subscription, "each_subscription")
        findViewById<AppCompatTextView>(R.id.txt_set_up_fee_label).text =
            applicationLevel.getLocalizedString(R.string.set_up_fee_label, "set_up_fee_label")
        findViewById<AppCompatTextView>(R.id.txt_trial_days_label).text =
            applicationLevel.getLocalizedString(R.string.trial_days, "trial_days")
    }

    /**
     * Loads the cover and fills the price rows. For example, a subtotal of 118 with
     * priceWithoutTax of 100 shows a course price of 100 and a tax row of 18, labelled with the
     * session tax label and rate.
     */
    private fun bindCourseDetails() {
        Glide.with(this)
            .load(shoppingCartOrder!!.thumbnailUrl)
            .transition(DrawableTransitionOptions.withCrossFade())
            .placeholder(R.drawable.bg_course_cover)
            .into(findViewById<AppCompatImageView>(R.id.iv_cover))

        findViewById<AppCompatTextView>(R.id.txt_title).text = shoppingCartOrder!!.title

        if (priceWithoutTax != null) {
            findViewById<AppCompatTextView>(R.id.txt_course_price).text =
                currencySymbol + AppUtils.formatDoubleTrimZero(Utility.round2(priceWithoutTax!!))
            findViewById<AppCompatTextView>(R.id.txt_course_price_).text =
                currencySymbol + AppUtils.formatDoubleTrimZero(Utility.round2(priceWithoutTax!!))
            findViewById<AppCompatTextView>(R.id.excluding_taxes).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.txt_gst_amount).text =
                currencySymbol + AppUtils.formatDoubleTrimZero(
                    Utility.round2(subTotalAmount - priceWithoutTax!!))
            findViewById<AppCompatTextView>(R.id.txt_gst_label).text =
                mSessionUtility.taxLabel + " " + mSessionUtility.gstRate + "%"
            findViewById<RelativeLayout>(R.id.rl_gst).visibility = View.VISIBLE
        } else {
            findViewById<AppCompatTextView>(R.id.excluding_taxes).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_gst).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.txt_course_price).text =
                currencySymbol + AppUtils.formatDoubleTrimZero(Utility.round2(subTotalAmount))
            findViewById<AppCompatTextView>(R.id.txt_course_price_).text =
                currencySymbol + AppUtils.formatDoubleTrimZero(Utility.round2(subTotalAmount))
        }

        // The first net pay is drawn from the plain subtotal because no coupon or wallet deduction
        // exists yet.
        updateHandlingFee(subTotalAmount)
    }

    private fun bindClickListeners() {
        // Tapping the applied coupon removes it; updateCouponView(false) clears the code and
        // zeroes wallet numbers, then a fresh wallet fetch runs with the new payable amount.
        findViewById<LinearLayoutCompat>(R.id.ll_applied_coupon).setOnClickListener {
            AnalyticsTracker.trackCouponRemoveClick()

            updateCouponView(false, null)

            WalletFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }

        findViewById<AppCompatTextView>(R.id.txt_apply_code_label).setOnClickListener {
            openPromoSheet()
        }

        findViewById<MaterialButton>(R.id.btn_proceed).setOnClickListener {

            // Which event is sent depends on the visible panel, the summary or the billing form;
            // both send the same payload.
            if (findViewById<LinearLayoutCompat>(R.id.ll_order_details).visibility == View.VISIBLE) {

                AnalyticsTracker.trackProceedCheckout(
                    itemId,
                    shoppingCartOrder!!.courseType.equals("package"),
                    if (shoppingCartOrder!!.courseType.equals("package")) itemId else null,
                    shoppingCartOrder!!.category,
                    shoppingCartOrder!!.subTotal.toDouble(),
                    shoppingCartOrder!!.subTotal.toDouble() - computePayableAmount(),
                    computePayableAmount(),
                    currencyCode,
                    findViewById<LinearLayoutCompat>(R.id.ll_wallet_coins).visibility == View.VISIBLE &&
                            findViewById<SwitchMaterial>(R.id.switch_wallet).isChecked,
                    !couponCode.isNullOrEmpty(),
                    planType = if (shoppingCartOrder!!.isRecurringCheckoutV2) "recurring" else "otp",
                    itemPurchasedType = if (membershipCode.isNullOrEmpty()) {
                        if (shoppingCartOrder!!.courseType.equals("package")) "package" else "course"
                    } else "membership",
                    membershipId = membershipCode
                )
            } else {
                AnalyticsTracker.trackProceedCheckoutOrder(
                    itemId,
                    shoppingCartOrder!!.courseType.equals("package"),
                    if (shoppingCartOrder!!.courseType.equals("package")) itemId else null,
                    shoppingCartOrder!!.category,
                    shoppingCartOrder!!.subTotal.toDouble(),
                    shoppingCartOrder!!.subTotal.toDouble() - computePayableAmount(),
                    computePayableAmount(),
                    currencyCode,
                    findViewById<LinearLayoutCompat>(R.id.ll_wallet_coins).visibility == View.VISIBLE &&
                            findViewById<SwitchMaterial>(R.id.switch_wallet).isChecked,
                    !couponCode.isNullOrEmpty(),
                    planType = if (shoppingCartOrder!!.isRecurringCheckoutV2) "recurring" else "otp",
                    itemPurchasedType = if (membershipCode.isNullOrEmpty()) {
                        if (shoppingCartOrder!!.courseType.equals("package")) "package" else "course"
                    } else "membership",
                    membershipId = membershipCode
                )
            }
            // Checkout routing runs after the event whichever panel was visible.
            routeCheckout()
        }

        findViewById<AppCompatImageButton>(R.id.ib_back).setOnClickListener { onBackPressed() }
    }

    // ── Core logic ──

    // After returning from login, checks whether the user is already enrolled before going on.
    private fun fetchEnrollmentAfterLogin() {
        // The flag marks a return from login or registration; only then, and only when now logged
        // in, is the enrollment check run.
        val isFromLogin = intent.getBooleanExtra("IS_FROM_LOGIN_REGISTER", false)
        if (isFromLogin && mSessionUtility.isLoggedIn) {
            // Stays true while the task runs, so the checkPromoThenProceed call that follows in
            // onCreate returns without doing anything.
            awaitingLoginCheck = true
            EnrollmentCheckTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        } else {
            awaitingLoginCheck = false
        }
    }

    // Entry point for the promo/wallet leg; does nothing while the enrollment check is pending.
    fun checkPromoThenProceed() {
        if (awaitingLoginCheck) {
            return
        }
        // With neither promo codes nor wallet, the summary page is skipped and routing starts
        // immediately.
        if (!promoCodeSupported && !promoEnabled) {
            // Neither promo codes nor wallet: back from billing details closes the screen.
            showOrderSummaryOnBack = false
            routeCheckout()
            return
        }
        loadPromoCodesDelayed()
    }

    // Fetches the best promo code after a short delay when promo codes are supported,
    // otherwise goes straight to the wallet check.
    private fun loadPromoCodesDelayed() {
        // The best coupon lookup starts after a 500 ms delay on the main looper; without promo
        // support the wallet leg runs right away.
        if (promoCodeSupported) {
            Handler(Looper.getMainLooper()).postDelayed({
                BestPromoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }, 500)
        } else {
            loadWalletOrFallbackNow()
        }
    }

    /**
     * Decides at the end of the promo and wallet leg whether to reveal the summary or move on to
     * checkout without showing it.
     */
    private fun continueCheckout() {
        val isFromLogin = intent.getBooleanExtra("IS_FROM_LOGIN_REGISTER", false)

        // Coming back from login or not logged in: show the order page.
        if (isFromLogin || !mSessionUtility.isLoggedIn) {
            ProgressDialogHelper.dismissProgress()
            showOrderContent()
            return
        }
        // At least one promo code is available: show the order page.
        if (promoCodeModel?.minOnePromoPresent == true) {
            ProgressDialogHelper.dismissProgress()
            showOrderContent()
            return
        }
        // No promo codes and no applicable wallet credits: go straight on to checkout.
        if (wallet == null || (wallet!!.creditsApplicable ?: 0.0) == 0.0) {
            routeCheckout()
            return
        }

        ProgressDialogHelper.dismissProgress()
        showOrderContent()
    }

    /**
     * Hiding the shimmer also flips the test applyBestPromo uses to tell whether the page is still
     * loading.
     */
    private fun showOrderContent() {
        findViewById<View>(R.id.shimmer_layout).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rl_main).visibility = View.VISIBLE
    }

    // Starts the payment directly when the user's name, email, phone and state are known,
    // otherwise collects them via the billing details form.
    private fun routeCheckout() {
        // Only three gateway names are accepted here; any other value, including null, shows a
        // toast and closes the screen.
        val isGateway = paymentGateway.equals("stripe", ignoreCase = true)
                || paymentGateway.equals("razorpay", ignoreCase = true)
                || paymentGateway.equals("cashfree", ignoreCase = true)

        if (!isGateway) {
            AppUtils.showShortToast(
                applicationLevel.getLocalizedString(R.string.pgmissing, "pgmissing")
            )
            finish()
            return
        }

        // ── Stripe — always start payment directly.
        if (paymentGateway.equals("stripe", ignoreCase = true)) {
            startPrecheckout()
            return
        }

        // ── Others — check if name, email, phone AND state are already present ──
        val hasDetails = mSessionUtility.isLoggedIn
                && userName.isNotEmpty()
                && userEmail.isNotEmpty()
                && userPhone.isNotEmpty()
                && !gstState.isNullOrEmpty()

        // ── Path 1: User already has name + email + phone + state — start payment directly ──
        if (hasDetails) {
            startPrecheckout()
            return
        }

        // ── Path 2: Missing details — show billing form if not already visible ──
        if (findViewById<FrameLayout>(R.id.frame_billing_details).visibility != View.VISIBLE) {
            showBillingDetails()
            return
        }

        // ── Path 3: Billing form visible — validate & submit ──
        if (billingFragment?.validateInputs() == true) {
            ProgressDialogHelper.showProgress(this)
            billingFragment?.submitDetails()
        }
    }

    /**
     * Maps the gateway string to a payment activity, fills its extras and closes this screen. An
     * unrecognised name shows an alert and returns without finishing; a null or empty one skips
     * the launch but still finishes.
     */
    private fun startPaymentGateway(productInfo: String?) {

        val intent: Intent?
        when {
            paymentGateway.isNullOrEmpty() -> intent = null

            paymentGateway == "payumoney" || paymentGateway.equals("payubiz", ignoreCase = true) ->
                intent = Intent(this, PayuActivity::class.java)

            paymentGateway.equals("payuza", ignoreCase = true) ->
                intent = Intent(this, PayuZaActivity::class.java)

            paymentGateway.equals("razorpay", ignoreCase = true) ->
                intent = Intent(this, RazorPayActivity::class.java)

            paymentGateway.equals("cashfree", ignoreCase = true) -> {
                intent = Intent(this, CashfreeActivity::class.java)
                intent.putExtra("payment_link", paymentLink)
            }

            paymentGateway.equals("paytm", ignoreCase = true) ->
                intent = Intent(this, PaytmActivity::class.java)

            paymentGateway.equals("instamojo", ignoreCase = true) ->
                intent = Intent(this, InstamojoPayActivity::class.java)

            paymentGateway.equals("paypal", ignoreCase = true) ->
                intent = Intent(this, PayPalActivity::class.java)

            paymentGateway.equals("traknpay", ignoreCase = true) ->
                intent = Intent(this, TrackAndPayActivity::class.java)

            paymentGateway.equals("paystack", ignoreCase = true) ->
                intent = Intent(this, PayStackActivity::class.java)

            paymentGateway.equals("stripe", ignoreCase = true) ->
                intent = Intent(this, StripeActivity::class.java)

            paymentGateway.equals("xendit", ignoreCase = true) ->
                intent = Intent(this, XenditActivity::class.java)

            paymentGateway.equals("shurjopay", ignoreCase = true) ->
                intent = Intent(this, ShurjoPayActivity::class.java)

            paymentGateway.equals("esewa", ignoreCase = true) ->
                intent = Intent(this, EsevaActivity::class.java)

            paymentGateway.equals("fedapay", ignoreCase = true) ->
                intent = Intent(this, FedaPayActivity::class.java)

            paymentGateway.equals("SslCommerz", ignoreCase = true) ->
                intent = Intent(this, SslCommerzActivity::class.java)

            // The two matched names share one activity, which receives COUNTRY_CODE only when a
            // country code was resolved.
            paymentGateway.equals("ccavenue", ignoreCase = true) || paymentGateway.equals(
                "ccavenueuae",
                ignoreCase = true
            ) -> {
                intent = Intent(this, CcAvenueActivity::class.java)
                if (countryCode != null) {
                    intent.putExtra("COUNTRY_CODE", countryCode)
                }
            }

            else -> {
                Utility.showAlert(
                    this,
                    applicationLevel.getLocalizedString(R.string.error, "error"),
                    applicationLevel.getLocalizedString(R.string.payment_gateway_support_alert, "payment_gateway_support_alert")
                )
                return
            }
        }

        if (intent != null) {
            // Email is passed either way; the name is passed only for logged-in users and is an
            // empty string otherwise.
            val learnerName = if (mSessionUtility.isLoggedIn) {
                intent.putExtra("EMAIL_ID", userEmail)
                userName
            } else {
                intent.putExtra("EMAIL_ID", userEmail)
                ""
            }
            intent.putExtra("NAME", learnerName)
            intent.putExtra("PHONE_NUMBER", userPhone)
            if (!gstState.isNullOrEmpty()) {
                intent.putExtra("STATE", gstState)
            }
            intent.putExtra("ORDER_ID", orderId)
            intent.putExtra("PROMO_DISCOUNT", appliedPromoCode?.discount)
            intent.putExtra("PROMO_CODE", appliedPromoCode?.code)
            intent.putExtra("PROMO_CODE_ID", appliedPromoCode?.id)
            // This total excludes the handling fee, which travels separately as PG_CHARGES.
            intent.putExtra("TOTAL_PAYABLE_AMOUNT", computePayableAmount())
            intent.putExtra("PRODUCT_INFO", productInfo)
            intent.putExtra("IS_SINGLE_CLICK_CHECKOUT", true)
            intent.putExtra("CURRENCY_SYMBOL", 1)
            intent.putExtra("ITEMS", itemsBundle)
            intent.putExtra("ITEM_ID", itemId)
            intent.putExtra(ParamKeys.subscriptionDetails, subscription)
            intent.putExtra("currency_code", currencyCode)
            intent.putExtra("CURRENCY_SYMBOL", currencySymbol)

            intent.putExtra(ParamKeys.membershipId, membershipCode)

            intent.putExtra(ParamKeys.courseId, itemId)

            intent.putExtra(
                ParamKeys.packageId,
                if (shoppingCartOrder!!.courseType.equals("package")) itemId else null
            )

            intent.putExtra(
                ParamKeys.itemPurchasedType,
                shoppingCartOrder!!.courseType
            )

            intent.putExtra(
                ParamKeys.finalPrice,
                computePayableAmount()
            )

            intent.putExtra(
                ParamKeys.amountSaved,
                shoppingCartOrder!!.subTotal.toDouble() - computePayableAmount()
            )

            intent.putExtra(
                ParamKeys.walletCoinsApplied,
                findViewById<LinearLayoutCompat>(R.id.ll_wallet_coins).visibility == View.VISIBLE
                        && findViewById<SwitchMaterial>(R.id.switch_wallet).isChecked
            )

            intent.putExtra(
                ParamKeys.promoCodeApplied,
                !couponCode.isNullOrEmpty()
            )

            intent.putExtra(
                ParamKeys.planType,
                if (shoppingCartOrder!!.isRecurringCheckoutV2) "recurring" else "otp"
            )

            // getIntent() is needed because the local variable named intent shadows the activity's
            // own intent property here.
            val isFromMembership = getIntent().getBooleanExtra("mem_v1", false)

            // Recurring checkouts mark subscription as allowed unless the launching intent has the
            // "mem_v1" flag.
            if (shoppingCartOrder!!.isRecurringCheckoutV2 && !isFromMembership) {
                intent.putExtra("ALLOW_SUB", true)
            }

            intent.putExtra("is_live_session", isLiveSession)
            if (isLiveSession) {
                intent.putExtra("payment_gateway_key", getIntent().getStringExtra("payment_gateway_key"))
            }
            if (pgChargesEnabled && pgChargesAmount > 0) {
                intent.putExtra("PG_CHARGES", pgChargesAmount)
            }
            startActivity(intent)
        }

        // Reached by every path except the unsupported gateway alert, so the screen closes even
        // when no intent was built.
        finish()
    }

    /**
     * Resumes the flow after EnrollmentCheckTask. An enrolled user sees the page and a sheet, and
     * awaitingLoginCheck stays true so the promo and wallet leg never starts; otherwise the gate
     * is cleared and the leg resumes. A failed request leaves alreadyEnrolled unchanged, null if
     * never set, and then counts as not enrolled.
     */
    private fun showEnrolledSheet() {
        if (alreadyEnrolled != null && alreadyEnrolled!!.isEnrolled == true) {
            showOrderContent()
            val validTill = alreadyEnrolled!!.validTill
            val timeRemaining = alreadyEnrolled!!.timeRemaining
            AlreadyEnrolledBottomSheetFragment.newInstance(validTill, timeRemaining).show(
                supportFragmentManager,
                "tag_sheet_transaction_fragment"
            )
        } else {
            awaitingLoginCheck = false
            checkPromoThenProceed()
        }

    }

    /**
     * Wallet leg of the chain. Logged-in users fetch credits; visitors get the summary plus a
     * sign-in prompt; without wallet support it goes straight to continueCheckout.
     */
    private fun loadWalletOrFallbackNow() {
        if (promoEnabled) {
            if (mSessionUtility.isLoggedIn) {
                WalletFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            } else {
                continueCheckout()
                showLoginWalletPrompt()
            }
        } else {
            continueCheckout()
        }
    }


    private fun showLoginWalletPrompt() {
        // The row starts hidden; a visitor sees it with the sign-in line only (she has no wallet to switch yet).
        findViewById<LinearLayoutCompat>(R.id.ll_wallet_coins).visibility = View.VISIBLE
        findViewById<SwitchMaterial>(R.id.switch_wallet).visibility = View.GONE
        findViewById<AppCompatTextView>(R.id.txt_login).visibility = View.VISIBLE

        val fullText: String = getString(R.string.have_wallet_coins_login_to_apply)
        // Characters 19 up to 24 (end exclusive) of the string resource become the link, coloured
        // and underlined; changing that text means moving these offsets.
        val clickPartStart = 19
        val clickPartEnd = 24
        val spannableString = SpannableString(fullText)

        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                AnalyticsTracker.trackLoginClick()
                val intent = Intent(this@OrderDetailsActivity, LoginActivity::class.java)
                intent.putExtra("GO_TO_TAB", HomeTab.ORDER_DETAILS.name)
                // Copies every extra of this screen into the login intent, including "ITEM", which
                // init already required, so extras cannot be null here.
                intent.putExtras(this@OrderDetailsActivity.intent.extras!!)
                startActivity(intent)
            }
        }, clickPartStart, clickPartEnd, 0)

        spannableString.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, us.zoom.videomeetings.R.color.colorPrimary)),
            clickPartStart,
            clickPartEnd,
            0
        )

        spannableString.setSpan(
            UnderlineSpan(),
            clickPartStart,
            clickPartEnd,
            0
        )

        // LinkMovementMethod is what makes the ClickableSpan respond to taps.
        findViewById<AppCompatTextView>(R.id.txt_login).movementMethod =
            LinkMovementMethod.getInstance()
        findViewById<AppCompatTextView>(R.id.txt_login).setText(
            spannableString,
            TextView.BufferType.SPANNABLE
        )
        findViewById<AppCompatTextView>(R.id.txt_login).isSelected = true
    }

    /**
     * Swaps the order panel for the billing form; each call creates a new fragment and replaces
     * any earlier one in the frame.
     */
    private fun showBillingDetails() {
        showOrderContent()
        // Show the net payable amount as the price while entering billing details
        findViewById<AppCompatTextView>(R.id.txt_course_price).text =
            findViewById<AppCompatTextView>(R.id.txt_net_pay).text
        findViewById<AppCompatTextView>(R.id.excluding_taxes).visibility = View.GONE

        // Change button text while showing billing details
        findViewById<MaterialButton>(R.id.btn_proceed).text =
            applicationLevel.getLocalizedString(R.string.buy_now, "buy_now")

        // Disable proceed button while entering billing details
        setProceedEnabled(false)

        findViewById<LinearLayoutCompat>(R.id.ll_order_details).visibility = View.GONE
        findViewById<FrameLayout>(R.id.frame_billing_details).visibility = View.VISIBLE

        billingFragment = BillingDetailsFragment.newInstance()
        supportFragmentManager.beginTransaction()
            .replace(R.id.frame_billing_details, billingFragment!!)
            .commit()
    }

    /**
     * With true, shows the code and discount only when the code is non-empty, otherwise leaves the
     * views unchanged. With false, clears the coupon state and, for a logged-in wallet user,
     * zeroes the wallet numbers. Both cases end by redrawing net pay.
     */
    private fun updateCouponView(isVisible: Boolean, appliedPromoCode: AppliedPromoCode?) {
        if (isVisible) {
            if (appliedPromoCode != null && !appliedPromoCode.code.isNullOrEmpty()) {
                findViewById<LinearLayoutCompat>(R.id.ll_applied_coupon).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.txt_coupon_discount).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.txt_apply_code_label).visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.txt_coupon_code_label).visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.txt_applied_coupon).text =
                    appliedPromoCode.code
                findViewById<AppCompatTextView>(R.id.txt_coupon_discount).text =
                    "-" + currencySymbol + AppUtils.formatDoubleTrimZero(appliedPromoCode.discount)
            }
        } else {
            couponCode = ""
            this.appliedPromoCode = null
            findViewById<LinearLayoutCompat>(R.id.ll_applied_coupon).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.txt_coupon_discount).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.txt_apply_code_label).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.txt_coupon_code_label).visibility = View.VISIBLE

            if (promoEnabled && wallet != null && mSessionUtility.isLoggedIn) {
                resetWalletValues()
            }
        }

        refreshNetPayable()
    }

    /**
     * Keeps the wallet object but zeroes its numbers, so a checked switch deducts nothing and
     * continueCheckout treats credits as none until the next fetch.
     */
    private fun resetWalletValues() {
        wallet?.walletBalance = 0.0
        wallet?.creditsValue = 0.0
        wallet?.monetaryValue = 0.0
        wallet?.creditsApplicable = 0.0
    }

    /**
     * Reverses showBillingDetails: restores the price text and the proceed label and re-enables
     * the button. The billing fragment stays attached but hidden.
     */
    private fun showOrderSummary() {
        if (priceWithoutTax != null) {
            findViewById<AppCompatTextView>(R.id.txt_course_price).text =
                currencySymbol + AppUtils.formatDoubleTrimZero(
                    Utility.round2(priceWithoutTax!!))
            findViewById<AppCompatTextView>(R.id.excluding_taxes).visibility = View.VISIBLE
        } else {
            findViewById<AppCompatTextView>(R.id.txt_course_price).text =
                currencySymbol + AppUtils.formatDoubleTrimZero(Utility.round2(subTotalAmount))
            findViewById<AppCompatTextView>(R.id.excluding_taxes).visibility = View.GONE
        }
        findViewById<MaterialButton>(R.id.btn_proceed).text =
            applicationLevel.getLocalizedString(R.string.proceed, "proceed")
        setProceedEnabled(true)
        findViewById<FrameLayout>(R.id.frame_billing_details).visibility = View.GONE
        findViewById<LinearLayoutCompat>(R.id.ll_order_details).visibility = View.VISIBLE
    }

    /**
     * Builds the item bundle kept for the gateway screen and logs the begin-checkout events; the
     * bundle is stored before the live session return, so live sessions still forward it.
     */
    private fun trackBeginCheckout() {
        val items = Bundle()
        itemsBundle = items

        items.putString("currency", currencyCode)
        items.putInt("quantity", 1)
        items.putString("item_id", shoppingCartOrder!!.itemId)
        items.putString("item_name", shoppingCartOrder!!.itemName)
        items.putString("item_category", shoppingCartOrder!!.category)
        items.putDouble("price", subTotalAmount)

        val segmentItems = JSONArray()
        var jsonObject: JSONObject? = null
        try {
            jsonObject = JSONObject()
            jsonObject.put("courseId", shoppingCartOrder!!.itemId)
            jsonObject.put("courseName", shoppingCartOrder!!.itemName)
            jsonObject.put("value", shoppingCartOrder!!.subTotal)
            // Discount for the analytics item is mrp minus subTotal, computed by subtractDoubles.
            jsonObject.put(
                "discount",
                Utility.subtractDoubles(
                    shoppingCartOrder!!.mrp,
                    shoppingCartOrder!!.subTotal
                )
            )
            // The analytics item is added to segmentItems only when itemType is known; otherwise
            // the purchase event carries an empty array.
            if (shoppingCartOrder!!.itemType != null) {
                jsonObject.put(
                    "type",
                    if (shoppingCartOrder!!.itemType!!.contains("package")) "package" else "course")
                segmentItems.put(jsonObject)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val param = Bundle()
        param.putString("currency", currencyCode)
        param.putParcelableArray("items", arrayOf(items))
        param.putDouble("value", subTotalAmount)

        // No checkout events for live sessions
        if (itemType.equals("livesession")) {
            return
        }
        AnalyticsLogger.logEvent(this, param, "begin_checkout")
        AnalyticsLogger.logEvent(this, param, "add_payment_info")

        // The Segment events are sent only when analytics is enabled; the two AnalyticsLogger
        // events above go out regardless.
        if (applicationLevel.isAnalyticsEnabled) {
            Analytics.with(this).track(
                "begin_checkout",
                Properties().putValue("items", jsonObject.toString())
                    .putValue("utmSource", "")
            )
            Analytics.with(this).track(
                "purchase_initiated",
                Properties().putValue("items", segmentItems).putValue(
                    "paymentMethod",
                    "Payment Gateway"
                )
            )
        }
    }

    /**
     * Fills the recurring panel; the trial row appears only for free trials, and the setup fee is
     * printed as the raw string after the symbol.
     */
    private fun bindRecurringDetails() {
        if (shoppingCartOrder!!.isFreeTrial) {
            findViewById<AppCompatTextView>(R.id.txt_trial_days).text =
                shoppingCartOrder!!.trialDays.toString()
            findViewById<RelativeLayout>(R.id.rl_trial_days).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.rl_trial_days).visibility = View.GONE
        }

        findViewById<AppCompatTextView>(R.id.txt_set_up_fee).text =
            currencySymbol + shoppingCartOrder!!.setupFee

        findViewById<AppCompatTextView>(R.id.txt_each_subscription_price).text =
            currencySymbol + AppUtils.formatDoubleTrimZero(subTotalAmount)
    }

    // Amount to pay before the handling fee: for recurring checkouts the subscription price
    // (zero during a free trial) plus setup fee, otherwise the subtotal minus promo discount
    // and applied wallet credits.
    private fun computePayableAmount(): Double {

        // For example, a one-time purchase of 1000 with a 100 discount and a checked switch worth
        // 50 in credits returns 850.
        var payable = subTotalAmount

        // For example, a subscription of 499 with a setup fee of "49" returns 548, or 49 during a
        // free trial; coupon and wallet never reduce recurring amounts.
        if (shoppingCartOrder!!.isRecurringCheckoutV2) {
            // Nothing to pay for the subscription itself during a free trial
            if (shoppingCartOrder!!.isFreeTrial) {
                payable = 0.0
            }

            // Always add setup fee
            val setupFeeStr = shoppingCartOrder!!.setupFee
            if (!setupFeeStr.isNullOrEmpty()) {
                payable += setupFeeStr.toDouble()
            }

        } else {
            if ((couponCode?.length ?: 0) > 0) {
                payable -= appliedDiscount ?: 0.0
            }

            // Reads the switch directly, so the deduction follows its visible state; resetting
            // wallet numbers to zero cancels it without unchecking.
            if (findViewById<SwitchMaterial>(R.id.switch_wallet).isChecked) {
                payable -= wallet?.creditsValue ?: 0.0
            }
        }

        return payable
    }

    // Called whenever a fee-affecting state changes (promo applied/removed, wallet toggled).
    private fun refreshNetPayable() {

        val payable = computePayableAmount()

        updateHandlingFee(payable)
    }

    // Returns the handling fee alone for the given amount.
    private fun computeHandlingFee(amount: Double): Double {
        // For example, an amount of 850 with a 2 percent charge gives 17.
        return amount * (pgChargesPercent / 100)
    }

    /**
     * Draws the fee row and the net pay; net pay is the base plus the fee, so 850 with a fee of 17
     * shows 867. With the fee off, pgChargesAmount keeps its last value but the row is hidden.
     */
    private fun updateHandlingFee(baseAmount: Double) {
        var updatedAmount = baseAmount
        if (pgChargesEnabled && pgChargesPercent > 0) {
            pgChargesAmount = computeHandlingFee(updatedAmount)
            findViewById<AppCompatTextView>(R.id.txt_internet_handling_fee_).text =
                currencySymbol + AppUtils.formatDoubleTrimZero(Utility.round2(pgChargesAmount))

            updatedAmount += pgChargesAmount
            findViewById<RelativeLayout>(R.id.rl_handling_fee).visibility = View.VISIBLE

        } else {
            findViewById<RelativeLayout>(R.id.rl_handling_fee).visibility = View.GONE
        }
        findViewById<AppCompatTextView>(R.id.txt_net_pay).text =
            currencySymbol + AppUtils.formatDoubleTrimZero(Utility.round2(updatedAmount))
    }

    // Builds the "title + N" label passed as productInfo to the payment gateway.
    private fun buildProductInfo(jArray: JSONArray): String {
        val builder = StringBuilder()
        // Everything except ASCII letters, digits and spaces is removed, then the title is cut to
        // 90 characters; getJSONObject(0) throws on an empty array, but TransactionTask always
        // adds one item first.
        val title = Regex("[^A-Za-z0-9 ]").replace(jArray.getJSONObject(0).getString("title"),
            "")
        builder.append(if (title.length > 90) title.substring(0, 90) else title)

        // A title left blank after stripping gets a fixed label and no count; otherwise extra
        // items add " + N", so "C++ Basics!" with three items becomes "C Basics + 2".
        if (builder.trim { it <= ' ' }.isEmpty()) {
            builder.append("Online Course Payment")
        } else if (jArray.length() > 1) {
            builder.append(" + ")
            builder.append(jArray.length() - 1)
        }
        return builder.toString()
    }

    /**
     * Passes the current promoCodeModel, possibly null, and the subtotal; the sheet is kept so
     * RedeemPromoTask can dismiss it or show an error.
     */
    private fun openPromoSheet() {
        Log.d(logTag, "openChooseAttachmentDialog: ")
        bottomSheet =
            PromoCodeBottomSheetFragment.newInstance(promoCodeModel, subTotalAmount)
        bottomSheet?.show(supportFragmentManager, "tag_sheet_transaction_fragment")
    }

    /**
     * Enables or disables the proceed button and swaps its tint to match.
     */
    fun setProceedEnabled(enabled: Boolean) {
        findViewById<MaterialButton>(R.id.btn_proceed).isEnabled = enabled
        findViewById<MaterialButton>(R.id.btn_proceed).backgroundTintList =
            ContextCompat.getColorStateList(
                this,
                if (enabled) us.zoom.videomeetings.R.color.colorPrimary else R.color.colorPrimary80
            )
    }

    /**
     * On toggle, shows or hides the deduction text, redraws net pay and reports the change with
     * the new payable amount.
     */
    private fun setupWalletSwitch() {
        findViewById<SwitchMaterial>(R.id.switch_wallet).setOnCheckedChangeListener { _, isChecked ->

            val txtWalletCoins = findViewById<AppCompatTextView>(R.id.txt_wallet_coins)

            if (isChecked) {
                txtWalletCoins.visibility = View.VISIBLE
            } else {
                txtWalletCoins.visibility = View.GONE
            }

            refreshNetPayable()

            // The first argument is the negation of the new state, that is, the state before the
            // toggle.
            AnalyticsTracker.trackWalletToggled(
                !findViewById<SwitchMaterial>(R.id.switch_wallet).isChecked,

                findViewById<SwitchMaterial>(R.id.switch_wallet).isChecked,

                itemId,

                shoppingCartOrder!!.courseType.equals("package"),

                if (shoppingCartOrder!!.courseType.equals("package")) itemId else null,

                shoppingCartOrder!!.category,

                shoppingCartOrder!!.subTotal.toDouble(),

                shoppingCartOrder!!.subTotal.toDouble() - computePayableAmount(),

                computePayableAmount(),

                currencyCode,

                if (shoppingCartOrder!!.isRecurringCheckoutV2) "recurring" else "otp",

                !couponCode.isNullOrEmpty()
            )
        }
    }

    // Reports the checkout event with the current order details.
    fun logCheckoutViewed() {
        AnalyticsTracker.trackCheckoutViewed(
            itemId,
            shoppingCartOrder!!.courseType.equals("package"),
            if (shoppingCartOrder!!.courseType.equals("package")) itemId else null,
            shoppingCartOrder!!.category,
            shoppingCartOrder!!.subTotal.toDouble(),
            if (shoppingCartOrder!!.isRecurringCheckoutV2) "recurring" else "otp",
            currencyCode,
            isWalletEnabled = promoEnabled
        )
    }

    /**
     * While the billing form is visible, back either closes the screen or returns to the summary,
     * depending on showOrderSummaryOnBack.
     */
    override fun onBackPressed() {
        if (findViewById<FrameLayout>(R.id.frame_billing_details).visibility == View.VISIBLE) {
            if (!showOrderSummaryOnBack) {
                finish()
            } else {
                showOrderSummary()
            }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Applies a code chosen either from the best coupon lookup or from elsewhere. An empty code
     * continues the wallet leg only while the shimmer is still visible, so after the page has
     * loaded it does nothing.
     */
    fun applyBestPromo(bestPromoCode: String?) {
        if (bestPromoCode.isNullOrEmpty()) {
            // No best promo code: go on with the wallet check while the page is still loading.
            if (findViewById<View>(R.id.shimmer_layout).visibility == View.VISIBLE) {
                loadWalletOrFallbackNow()
            }
            return
        }

        ProgressDialogHelper.dismissProgress()
        showOrderContent()

        couponCode = bestPromoCode

        ProgressDialogHelper.showProgress(this, false)

        // Zeroes wallet numbers so old credits stop applying; a successful redemption then
        // triggers a fresh wallet fetch for the discounted amount.
        if (promoCodeSupported && wallet != null && mSessionUtility.isLoggedIn) {
            resetWalletValues()
        }

        // Redemption starts after a 500 ms delay; the progress shown above is dismissed in the
        // task's onPostExecute.
        Handler(Looper.getMainLooper()).postDelayed({
            RedeemPromoTask().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR
            )
        }, 500)
    }

    /**
     * Shows progress and starts the precheckout request; TransactionTask dismisses the progress
     * when it finishes.
     */
    fun startPrecheckout() {
        ProgressDialogHelper.showProgress(this)
        TransactionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    // ── AsyncTasks ──

    private inner class BestPromoTask : AsyncTask<Void?, Void?, String?>() {
        private var response: HttpResponse?

        init {
            // Starts non-null so the later response!! holds even when the request throws before
            // reassigning it.
            response = HttpResponse("", Utility.retryCount)
        }

        /**
         * Requests the best coupons for the item. A null itemId or currencyCode throws inside the
         * try, and the result then depends on the placeholder response's code.
         */
        override fun doInBackground(vararg params: Void?): String? {
            val requestParams: MutableMap<String, String> = HashMap()
            try {
                requestParams.clear()
                requestParams["courseId"] = itemId!!
                if (countryCode != null) {
                    requestParams["countryCode"] = countryCode!!
                }
                requestParams["currencyCode"] = currencyCode!!
                response =
                    ApiClient.get("new/checkout/coupon/best/get", requestParams)
                // The body is expected to be a JSON object keyed by product id; only productId's
                // entry is kept, and a missing key leaves promoCodeModel unchanged.
                val type = object : TypeToken<Map<String?, PromoCodeModel?>?>() {
                }.type
                val promoCodeResponseObjectList: Map<String, PromoCodeModel> =
                    Gson().fromJson(response?.body.toString(), type)
                if (promoCodeResponseObjectList.containsKey(productId)) {
                    promoCodeModel = promoCodeResponseObjectList[productId]
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The result reflects only the HTTP status, so a 200 with an unusable body still
            // reports success; onPostExecute then relies on the model checks.
            return if (response!!.code == 200) "true" else "false"
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            // Needs success and at least one available code; the coupon row is then shown, coupon
            // state cleared, and the best code applied, which continues the wallet leg itself if
            // that code is empty.
            if (result == "true" && promoCodeModel != null && promoCodeModel?.minOnePromoPresent == true) {
                findViewById<RelativeLayout>(R.id.rl_coupons).visibility = View.VISIBLE
                updateCouponView(false, null)
                applyBestPromo(promoCodeModel?.bestPromoCode)
            } else {
                // API failed or returned no promo codes — fall back to the wallet check.
                loadWalletOrFallbackNow()
            }
        }
    }

    private inner class WalletFetchTask : AsyncTask<Void?, Void?, String?>() {
        private var response: HttpResponse?

        init {
            response = HttpResponse("", Utility.retryCount)
        }

        /**
         * Asks which wallet credits apply, sending the item, the current payable amount after any
         * coupon, the currency and the country when known.
         */
        override fun doInBackground(vararg params: Void?): String? {
            val requestParams = HashMap<String, String>()
            try {
                requestParams.clear()
                val itemsArray = JSONArray()
                itemsArray.put(JSONObject(shoppingCartOrder!!.itemJsonObject))
                requestParams["items"] = itemsArray.toString()
                requestParams["amount"] = computePayableAmount().toString()
                requestParams["currencyCode"] = currencyCode!!
                if (countryCode != null) {
                    requestParams["countryCode"] = countryCode!!
                }
                response = ApiClient.get(
                    "transactions/credits/applicable/get",
                    requestParams
                )
                // On a parse failure or thrown request, wallet keeps its previous value.
                wallet = Gson().fromJson(response?.body.toString(), Wallet::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return if (response!!.code == 200) "true" else "false"
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            if (result == "true") {
                // With credits to apply, the switch is enabled and the row filled with the
                // deduction and the applicable-out-of-balance line, then the chain continues and
                // returns early.
                if (wallet != null && (wallet!!.creditsApplicable ?: 0.0) > 0.0) {

                    findViewById<SwitchMaterial>(R.id.switch_wallet).isClickable = true
                    findViewById<LinearLayoutCompat>(R.id.ll_wallet_coins).visibility =
                        View.VISIBLE
                    findViewById<SwitchMaterial>(R.id.switch_wallet).text =
                        mSessionUtility.creditsAlias
                    findViewById<AppCompatTextView>(R.id.txt_wallet_coins).text =
                        "-" + currencySymbol + AppUtils.trimTrailingZeros(wallet!!.creditsValue.toString())
                    GeneralUtils.setHtmlText(
                        findViewById<AppCompatTextView>(R.id.txt_pending_wallet),
                        "<b>" + AppUtils.formatDoubleTrimZero(wallet!!.creditsApplicable) + "</b>" + " out of <b>" + AppUtils.formatDoubleTrimZero(
                            wallet!!.walletBalance) + "</b>" + " coins applicable"
                    )

                    refreshNetPayable()
                    continueCheckout()
                    return
                }
                // Without credits, the row is hidden unless the intent has the "is_login" flag, in
                // which case it shows a locked, unchecked switch and zero counts.
                if (!intent.getBooleanExtra("is_login", false)) {
                    findViewById<LinearLayoutCompat>(R.id.ll_wallet_coins).visibility = View.GONE
                } else {
                    findViewById<LinearLayoutCompat>(R.id.ll_wallet_coins).visibility = View.VISIBLE
                    findViewById<SwitchMaterial>(R.id.switch_wallet).text =
                        mSessionUtility.creditsAlias
                    findViewById<AppCompatTextView>(R.id.txt_wallet_coins).visibility = View.GONE
                    refreshNetPayable()
                    // The listener is removed before unchecking so the change does not trigger a
                    // refresh or analytics event, then attached again.
                    findViewById<SwitchMaterial>(R.id.switch_wallet).setOnCheckedChangeListener(
                        null)
                    findViewById<SwitchMaterial>(R.id.switch_wallet).isChecked = false
                    findViewById<SwitchMaterial>(R.id.switch_wallet).isClickable = false
                    setupWalletSwitch()
                    GeneralUtils.setHtmlText(
                        findViewById<AppCompatTextView>(R.id.txt_pending_wallet),
                        "<b>0</b> out of <b>0</b> coins applicable"
                    )
                }
            } else {
                // A failed request hides the wallet row; both non-returning paths then redraw net
                // pay and continue.
                findViewById<LinearLayoutCompat>(R.id.ll_wallet_coins).visibility = View.GONE
            }

            refreshNetPayable()
            continueCheckout()
        }
    }

    private inner class TransactionTask : AsyncTask<Void?, Void?, String?>() {
        private var response: HttpResponse?
        private var productInfo: String? = null

        init {
            response = HttpResponse("", Utility.retryCount)
        }

        /**
         * Builds the transaction JSON and posts the precheckout request; "true" only when that
         * request returns 200. Any exception while building returns "false", which makes
         * onPostExecute show an error and close the screen.
         */
        override fun doInBackground(vararg params: Void?): String {
            val status = "false"
            val jsonObject = JSONObject()
            val requestParams = HashMap<String, String>()
            val jArray = JSONArray()

            try {
                // An empty item JSON fails at once without any network call.
                if (itemJsonObject == null || itemJsonObject!!.isEmpty()) {
                    return status
                } else {
                    // Packages with course access enabled fetch their course list and embed it
                    // under "courses"; a non-200 code or either of the two session error bodies
                    // counts as failure.
                    if (itemType != null && itemType!!.contains("package")) {
                        if (mSessionUtility.isCourseAccessEnabled) {
                            response = ApiClient.get(
                                "/packages/$itemId/courses",
                                requestParams
                            )

                            if (response!!.code == 200) {
                                if (response!!.body == "Session time out") {
                                    return status
                                } else if (response!!.body == "Auth token do not match") {
                                    return status
                                }

                                val data = JSONObject(response!!.body)
                                    .getJSONArray("data")

                                val `package` = JSONObject(itemJsonObject)
                                `package`.put("courses", data)
                                jArray.put(`package`)
                            } else {
                                return status
                            }
                        } else {
                            jArray.put(JSONObject(itemJsonObject))
                        }
                    } else {
                        jArray.put(JSONObject(itemJsonObject))
                    }

                    // The product label comes from the first item in the array.
                    productInfo = buildProductInfo(jArray)

                    jsonObject.put("userEmail", userEmail)
                    jsonObject.put("userPhone", userPhone)
                    jsonObject.put("userName", userName)
                    jsonObject.put("userId", applicationLevel.userId)
                    jsonObject.put("checkoutV2", true)
                    jsonObject.put("ORDERID", orderId)
                    jsonObject.accumulate("items", jArray)
                    jsonObject.put("PAYMENTMODE", "NA")
                    jsonObject.put("TXNID", "NA")
                    jsonObject.put("RESPCODE", "123456")
                    jsonObject.put("RESPMSG", "Initiated Payment")
                    jsonObject.put("CHANNELID", "WAP")
                    // The transaction amount excludes the handling fee.
                    jsonObject.put("TXNAMOUNT", computePayableAmount())
                    jsonObject.put("paymentGateway", paymentGateway)
                    jsonObject.put("pg", paymentGateway)
                    // The date is formatted in the device's default time zone.
                    jsonObject.put(
                        "TXNDATE",
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
                    )
                    jsonObject.put("orgId", applicationLevel.organisationId)
                    jsonObject.put("isOrderProcessed", false)
                    // Promo fields are sent only when a redeemed code exists and couponCode is
                    // still non-empty.
                    if (appliedPromoCode != null && (couponCode?.length ?: 0) > 0) {
                        jsonObject.put("promocode", couponCode)
                        jsonObject.put("promocodeId", appliedPromoCode?.id)
                        jsonObject.put("promoDiscount", appliedPromoCode?.discount)
                        jsonObject.put(
                            "totalWOPromo",
                            if (subTotalAmount > 0) subTotalAmount.toString() else "0.0"
                        )
                    }
                    // Credits are sent only while the switch is checked and a wallet has been
                    // fetched.
                    if (findViewById<SwitchMaterial>(R.id.switch_wallet).isChecked && wallet != null) {
                        jsonObject.put("creditsUsed", wallet?.creditsApplicable)
                        jsonObject.put("creditsValue", wallet?.creditsValue)
                    }
                    if (countryCode != null) jsonObject.put("countryCode", countryCode)

                    if (currencyCode != null) jsonObject.put("currencyCode", currencyCode)

                    // Affiliate code: lifelong codes always apply, others expire after the given days
                    val affiliateJsonStr = mSessionUtility.affiliateJson
                    if (affiliateJsonStr.isNotEmpty()) {
                        val obj = JSONObject(affiliateJsonStr)
                        if ((obj.has("type")) && obj.getString("type")
                                .equals("lifelong", ignoreCase = true)
                        ) {
                            jsonObject.put("affiliateCode", obj.getString("affCode"))
                        } else {
                            // Hours are truncated by integer division. With days 7, a code saved
                            // 170 hours ago is past 168 and is cleared without being sent, while
                            // one saved 100 hours ago is sent. A missing "timeStamp" throws, which
                            // fails the whole checkout.
                            val days = obj.optInt("days", 1) // default 1 if missing
                            val savedTimestamp = obj.getLong("timeStamp")
                            val millisDifference = System.currentTimeMillis() - savedTimestamp
                            val hoursDifference = millisDifference / (1000 * 60 * 60)
                            if (hoursDifference >= days * 24) {
                                mSessionUtility.clearAffiliateJson()
                            } else {
                                jsonObject.put("affiliateCode", obj.getString("affCode"))
                            }
                        }
                    }

                    if (gstState?.isNotEmpty() == true) {
                        jsonObject.put("placeOfSupply", gstState)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return status
            }

            // Reset so response!! below is non-null even when the post throws one of the two
            // caught exceptions.
            response = HttpResponse("", Utility.retryCount)
            requestParams.clear()
            requestParams["transaction"] = jsonObject.toString()
            requestParams["pg"] = paymentGateway.toString()

            // Subscription is allowed for recurring checkouts and for memberships; memberships
            // also send the type and plan, and a null recur period throws here.
            if (shoppingCartOrder!!.isRecurringCheckoutV2) {
                requestParams["allowSub"] = "true"
            }

            requestParams["orderId"] = orderId.toString()

            if (subscription != null) {
                requestParams["type"] = "membership"
                requestParams["plan"] = subscription!!.subscriptionRecurPeriod!!
                requestParams["allowSub"] = "true"
            }
            requestParams["apiVersion"] = "2"
            try {
                response = ApiClient.post(
                    "new/checkout/precheckout/init",
                    requestParams
                )
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            if (response!!.code == 200) {
                // Only for this gateway name, matched with exact case, the response's paymentLink
                // is stored for startPaymentGateway to pass on; a parse error is ignored.
                if (paymentGateway.equals("cashfree", false)) {
                    try {
                        val responseBody = response?.body.toString()
                        val responseData = JSONObject(responseBody)
                        if (responseData.has("paymentLink")) {
                            paymentLink = responseData.getString("paymentLink")
                        }
                    } catch (ignored: Exception) {
                    }
                }
                return "true"
            } else {
                return status
            }
        }

        /**
         * Dismisses the progress; success launches the gateway screen, any failure shows a toast
         * and closes this screen.
         */
        override fun onPostExecute(s: String?) {
            super.onPostExecute(s)
            ProgressDialogHelper.dismissProgress()
            if (s == "true") {
                startPaymentGateway(productInfo)
            } else {
                Toast.makeText(
                    this@OrderDetailsActivity,
                    applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"),
                    Toast.LENGTH_LONG
                ).show()
                finish()
            }
        }
    }

    private inner class RedeemPromoTask : AsyncTask<Void?, Void?, String?>() {
        private var response: HttpResponse?

        init {
            response = HttpResponse("", Utility.retryCount)
        }

        /**
         * Redeems couponCode against the plain subtotal rather than the payable amount, and
         * succeeds only on a 200 with a parsed response marked valid.
         */
        override fun doInBackground(vararg params: Void?): String {
            val status = "false"

            val jArray = JSONArray()
            val requestParams = HashMap<String, String>()

            try {
                jArray.put(JSONObject(shoppingCartOrder!!.itemJsonObject))
                requestParams["itemsData"] = jArray.toString()
                requestParams["amount"] = subTotalAmount.toString()
                requestParams["currencyCode"] = currencyCode!!
                response = ApiClient.post(
                    "new/checkout/promocodes/$couponCode/redeem",
                    requestParams
                )
                // Overwritten with whatever the body parses to, even when the code is then
                // rejected as invalid.
                appliedPromoCode = Gson().fromJson(
                    response?.body.toString(),
                    AppliedPromoCode::class.java
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return if (response!!.code == 200 && appliedPromoCode != null && appliedPromoCode!!.valid == true) "true" else status
        }

        /**
         * On success, dismisses the sheet, records the discount, shows the coupon and then
         * refetches wallet credits for the new amount.
         */
        override fun onPostExecute(s: String?) {
            super.onPostExecute(s)
            ProgressDialogHelper.dismissProgress()
            if (s == "true") {

                bottomSheet?.dismiss()
                appliedDiscount = appliedPromoCode?.discount
                updateCouponView(true, appliedPromoCode)

                // Show dialog only for best code, but only once per screen open.
                if (couponCode.equals(promoCodeModel?.bestPromoCode) && !promoSheetShown
                ) {
                    promoSheetShown = true
                    CodeAppliedDialogFragment.newInstance(appliedPromoCode!!).show(
                        supportFragmentManager,
                        "tag_sheet_transaction_fragment"
                    )
                }

                // A code equal to the best code is reported as platform chosen, any other as
                // learner chosen.
                val promoSource =
                    if (promoCodeModel?.bestPromoCode.equals(couponCode)) "platform" else "learner"

                AnalyticsTracker.trackPromoApplied(
                    promoSource,
                    itemId,
                    shoppingCartOrder!!.courseType.equals("package"),
                    if (shoppingCartOrder!!.courseType.equals("package")) itemId else null,
                    shoppingCartOrder!!.category,
                    shoppingCartOrder!!.subTotal.toDouble(),
                    shoppingCartOrder!!.subTotal.toDouble() - computePayableAmount(),
                    computePayableAmount(),
                    if (shoppingCartOrder!!.isRecurringCheckoutV2) "recurring" else "otp",
                    currencyCode,
                    findViewById<LinearLayoutCompat>(R.id.ll_wallet_coins).visibility == View.VISIBLE
                            && findViewById<SwitchMaterial>(R.id.switch_wallet).isChecked
                )

                loadWalletOrFallbackNow()
            } else if (bottomSheet != null && bottomSheet?.isMenuVisible!!) {
                bottomSheet?.showError()
            }

        }
    }

    private inner class EnrollmentCheckTask : AsyncTask<Void?, Void?, String?>() {
        private var response: HttpResponse?

        init {
            response = HttpResponse("", Utility.retryCount)
        }

        /**
         * Fetches the user's validity for this item; onPostExecute ignores the status and
         * showEnrolledSheet reads alreadyEnrolled directly.
         */
        override fun doInBackground(vararg params: Void?): String {
            val status = "false"

            val requestParams = HashMap<String, String>()
            try {
                response = ApiClient.get(
                    "users/" + applicationLevel.userId + "/courses/" + itemId + "/validity",
                    requestParams
                )
                alreadyEnrolled = Gson()
                    .fromJson(response?.body.toString(), AlreadyEnrolled::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return if (response!!.code == 200) "true" else status
        }

        override fun onPostExecute(s: String?) {
            super.onPostExecute(s)
            showEnrolledSheet()
        }
    }
}
