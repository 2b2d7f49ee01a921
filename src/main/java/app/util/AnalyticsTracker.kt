/*
 * Turns user actions into named analytics events with JSON properties and hands them to Segment
 * through one private send path. Callers must call init with the Application first. Until then,
 * and whenever ApplicationLevel reports analytics as off, nothing is sent. Many public functions
 * build their properties through props, which leaves out null values, and some through the
 * checkout, cart and purchase helpers that add shared keys first. The object also keeps a flow id,
 * the sign-up source and the application, which all callers share and clearAnalyticsData resets.
 */
package app.util

import android.app.Application
import android.os.Bundle
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.entities.Subscription
import com.segment.analytics.Analytics
import com.segment.analytics.Properties
import com.segment.analytics.Traits
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * The app's analytics events. Each one goes to Segment, and only when the organisation's settings
 * gave a key (ApplicationLevel.isAnalyticsEnabled); otherwise nothing is sent.
 */
object AnalyticsTracker {

    /**
     * Lets Java reach the object as AnalyticsTracker.instance; it is the same object as
     * AnalyticsTracker itself.
     */
    @JvmField
    val instance = this

    /** Identifies this installation in sign-up events; kept for the life of the process. */
    @JvmStatic
    var installId: String = UUID.randomUUID().toString()
        /**
         * Only this object may assign it, and nothing here does, so the value stays fixed for the
         * process. It seeds flowId and is what clearAnalyticsData resets flowId to.
         */
        private set

    /**
     * The current flow id. It starts as installId, is replaced by newFlowId and goes back to
     * installId in clearAnalyticsData.
     */
    private var flowId: String = installId
    /**
     * Set by trackSignUpClicked and cleared to null by clearAnalyticsData; null until a sign-up
     * click.
     */
    private var signUpSource: String? = null
    /**
     * Null until init runs; while it is null, send and onUserLogin return without doing anything.
     */
    private var app: Application? = null

    /** An event as the onboarding screens build it: a name and its properties. */
    class TrackedEvent(val name: String, val properties: JSONObject = JSONObject())

    /** The custom-fields steps that are tracked with the flow id. */
    enum class Event(val eventName: String) { Skip("custom_fields_skipped"), PhoneVerify("custom_fields_phone_verify") }

    /**
     * Defaults.get returns DEFAULT's value, the only source in this enum.
     */
    enum class EventSource(val value: String) { DEFAULT("default") }

    /**
     * Each call returns a new TrackedEvent with empty properties. Building one sends nothing until
     * it is passed to track or trackEvent.
     */
    object Events {
        @JvmStatic fun phoneOtpVerified() = TrackedEvent("verify_phone_otp_verified")
        @JvmStatic fun skipClicked() = TrackedEvent("verify_phone_skip_clicked")
        @JvmStatic fun verifyPhoneResendCode() = TrackedEvent("verify_phone_resend_code")
        @JvmStatic fun loginPhoneResendCode() = TrackedEvent("login_phone_resend_code")
        @JvmStatic fun verifyPhoneOtpSent() = TrackedEvent("verify_phone_otp_sent")
        @JvmStatic fun loginPhoneOtpVerified() = TrackedEvent("login_phone_otp_verified")
        @JvmStatic fun loginPhoneOtpSent() = TrackedEvent("login_phone_otp_sent")
        @JvmStatic fun emailVerified() = TrackedEvent("verify_email_verified")
        @JvmStatic fun verifyEmailOtpSent() = TrackedEvent("verify_email_otp_sent")
        @JvmStatic fun otpTimeout() = TrackedEvent("otp_timeout")
        @JvmStatic fun loginPhoneBackPressed() = TrackedEvent("login_phone_back_pressed")
        @JvmStatic fun verifyEmailBackPressed() = TrackedEvent("verify_email_back_pressed")
        @JvmStatic fun verifyPhoneBackPressed() = TrackedEvent("verify_phone_back_pressed")
    }

    /**
     * Key strings read by Java callers through EventKeys.instance; this object never sends them by
     * itself.
     */
    object EventKeys {
        @JvmField val instance = this
        val totalItems = "total_items"
        val position = "position"
        val isWebLink = "is_web_link"
    }

    object EventNames {
        @JvmField val instance = this
        val offerDetailClick = "offer_detail_click"
    }

    /**
     * getSource returns the same string as CheckoutSource.getCartSource.
     */
    object Provider {
        @JvmField val instance = this
        fun getSource() = "cart"
    }

    object Defaults {
        @JvmField val instance = this
        fun get() = EventSource.DEFAULT.value
    }

    object Settings {
        @JvmField val instance = this
        /**
         * Gives an empty string, never null, when ApplicationLevel has no user id.
         */
        fun getUserId(): String = ApplicationLevel.getInstance().getUserId() ?: ""
    }

    object CheckoutSource {
        @JvmField val instance = this
        fun getCartSource() = "cart"
        fun getBeginCheckoutSource() = "begin_checkout"
    }

    @JvmStatic
    fun init(application: Application) {
        // Must run before any event can go out. A later call replaces the stored application.
        app = application
    }

    /** Forgets the signed-in user (sign-out): Segment's stored identity and this tracker's flow. */
    @JvmStatic
    fun clearAnalyticsData() {
        // flowId returns to installId rather than to a fresh random id, and the sign-up source is
        // forgotten. Both happen even when analytics is off; Segment's reset runs only when
        // analytics is on and init has run.
        flowId = installId
        signUpSource = null
        if (ApplicationLevel.getInstance().isAnalyticsEnabled) {
            app?.let { Analytics.with(it).reset() }
        }
    }

    /**
     * Returns the ApplicationLevel singleton, the same one whose isAnalyticsEnabled flag gates
     * sending.
     */
    @JvmStatic
    fun getLabels(): ApplicationLevel = ApplicationLevel.getInstance()

    /**
     * The only path by which events reach Segment. It returns quietly when init has not run or
     * analytics is off. Otherwise it copies each JSON key into Segment Properties with opt, so
     * nested JSONObject and JSONArray values pass through as they are.
     */
    private fun send(name: String, properties: JSONObject = JSONObject()) {
        val context = app ?: return
        if (!ApplicationLevel.getInstance().isAnalyticsEnabled) return
        val props = Properties()
        for (key in properties.keys()) {
            props.putValue(key, properties.opt(key))
        }
        Analytics.with(context).track(name, props)
    }

    /**
     * Builds a JSONObject from pairs, skipping null values so absent fields are left out rather
     * than sent as null. For example, props("a" to 1, "b" to null) gives {"a":1}. A repeated key
     * keeps the later value.
     */
    private fun props(vararg pairs: Pair<String, Any?>): JSONObject {
        val json = JSONObject()
        for ((key, value) in pairs) {
            if (value != null) json.put(key, value)
        }
        return json
    }

    /**
     * Turns an array or collection of Bundles into a JSONArray with one object per Bundle.
     * filterIsInstance drops entries that are not Bundles, including nulls. Any other input,
     * including null, gives an empty array, so the items key is always present.
     */
    private fun items(items: Any?): JSONArray {
        val array = JSONArray()
        val bundles: List<Bundle?> = when (items) {
            is Array<*> -> items.filterIsInstance<Bundle>()
            is Collection<*> -> items.filterIsInstance<Bundle>()
            else -> emptyList()
        }
        for (bundle in bundles) {
            val json = JSONObject()
            // Every key of the Bundle is copied with its value as bundle.get returns it, whatever
            // its type.
            bundle?.keySet()?.forEach { json.put(it, bundle.get(it)) }
            array.put(json)
        }
        return array
    }

    /**
     * track and the first trackEvent behave the same way: each sends the event's name with its
     * properties.
     */
    @JvmStatic fun track(event: TrackedEvent) = send(event.name, event.properties)
    @JvmStatic fun trackEvent(event: TrackedEvent) = send(event.name, event.properties)
    @JvmStatic fun trackEvent(name: String) = send(name)
    /**
     * A null properties object is sent as an empty one, never dropped.
     */
    @JvmStatic fun trackEvent(name: String, properties: JSONObject?) = send(name, properties ?: JSONObject())
    /**
     * flow_id is left out when sessionId is null, and the event is still sent.
     */
    @JvmStatic fun trackEvent(event: Event, sessionId: String?) = send(event.eventName, props("flow_id" to sessionId))

    /**
     * Returns installId until newFlowId is first called.
     */
    @JvmStatic fun defaultFlowId(): String = flowId
    /**
     * Replaces the shared flow id with a fresh random UUID and returns it. defaultFlowId keeps
     * returning this value until the next newFlowId or clearAnalyticsData.
     */
    @JvmStatic fun newFlowId(): String {
        flowId = UUID.randomUUID().toString()
        return flowId
    }

    /**
     * Both login events only build a TrackedEvent carrying the method; sending is left to the
     * caller.
     */
    @JvmStatic fun emailLoginEvent() = TrackedEvent("login_method_selected", props("method" to "email"))
    @JvmStatic fun phoneLoginEvent() = TrackedEvent("login_method_selected", props("method" to "phone"))
    @JvmStatic fun trackForgotPassword() = send("forgot_password_clicked")
    @JvmStatic fun trackLoginClick() = send("login_clicked")
    @JvmStatic fun trackLoginSuccess() = send("login_success")
    @JvmStatic fun trackMultipleAccounts() = send("multiple_accounts_found")
    /**
     * Return fixed method strings; nothing is sent.
     */
    @JvmStatic fun getGoogleLoginMethod() = "google"
    @JvmStatic fun getFacebookLoginMethod() = "facebook"
    @JvmStatic fun getSignUpSource(): String? = signUpSource

    /** Ties later events to the signed-in user. */
    @JvmStatic
    fun onUserLogin() {
        // Uses the same two guards as send. identify then links the ApplicationLevel user id with
        // the value of SessionManager's email user field.
        val context = app ?: return
        if (!ApplicationLevel.getInstance().isAnalyticsEnabled) return
        val session = SessionManager.getInstance(context)
        Analytics.with(context).identify(ApplicationLevel.getInstance().getUserId(),
            Traits().putEmail(session.getUserField("email")), null)
    }

    /**
     * Another name for onUserLogin.
     */
    @JvmStatic fun identifyUser() = onUserLogin()

    @JvmStatic
    fun trackSignUpClicked(referralCode: String?, marketingConsent: Boolean?) {
        // The source is recorded before send runs, so getSignUpSource returns sign_up_form even
        // when analytics is off and nothing is sent.
        signUpSource = "sign_up_form"
        send("sign_up_clicked", props("referral_code" to referralCode, "marketing_consent" to marketingConsent))
    }

    @JvmStatic
    fun trackSignUpCompleted(source: String?, referralCode: String?, marketingConsent: Boolean) =
        send("sign_up_completed", props("source" to source, "referral_code" to referralCode, "marketing_consent" to marketingConsent))

    /**
     * The installId parameter shadows the object's property, so the id sent is the caller's
     * argument. When that argument is null, install_id is left out.
     */
    @JvmStatic
    fun trackSignUp(installId: String?, referralCode: String?, marketingConsent: Boolean) =
        send("sign_up", props("install_id" to installId, "referral_code" to referralCode, "marketing_consent" to marketingConsent))

    /**
     * Uses the same sign_up event name as trackSignUp but carries method instead of install_id.
     */
    @JvmStatic
    fun trackSocialSignUp(method: String?, referralCode: String?, marketingConsent: Boolean) =
        send("sign_up", props("method" to method, "referral_code" to referralCode, "marketing_consent" to marketingConsent))

    @JvmStatic
    fun trackMarketingConsent(sourceId: String?, sourceType: String?, consent: Boolean) =
        send("marketing_consent", props("source_id" to sourceId, "source_type" to sourceType, "consent" to consent))

    /**
     * force_update is always present; version_code is left out when it is null.
     */
    @JvmStatic
    fun trackUpdateAccepted(forceUpdate: Boolean, versionCode: Int?) =
        send("app_update_accepted", props("force_update" to forceUpdate, "version_code" to versionCode))

    @JvmStatic
    fun trackUpdateDeclined(forceUpdate: Boolean, versionCode: Int?) =
        send("app_update_declined", props("force_update" to forceUpdate, "version_code" to versionCode))

    /**
     * JvmOverloads gives Java a form without communityEnabled, which then leaves community_enabled
     * out.
     */
    @JvmStatic
    @JvmOverloads
    fun trackTabChange(tab: String, fromTab: String, position: Int, fromPosition: Int, communityEnabled: Boolean? = null) =
        send("tab_changed", props("tab" to tab, "from_tab" to fromTab, "position" to position,
            "from_position" to fromPosition, "community_enabled" to communityEnabled))

    @JvmStatic fun trackChatTabSelected() = send("community_chat_tab_selected")
    @JvmStatic fun trackForumTabSelected() = send("community_forum_tab_selected")
    @JvmStatic fun trackMembershipClick(source: String) = send("membership_clicked", props("source" to source))
    /**
     * A null referrer sends the event with no properties at all.
     */
    @JvmStatic fun logMembershipSheetOpened(referrer: String?) = send("membership_sheet_opened", props("referrer" to referrer))

    @JvmStatic
    fun logMembershipPlanClick(buttonKey: String, totalPlans: Int, loggedIn: Boolean, source: String?, membershipId: String?) =
        send("membership_plan_clicked", props("button" to buttonKey, "total_plans" to totalPlans, "logged_in" to loggedIn,
            "source" to source, "membership_id" to membershipId))

    @JvmStatic fun trackViewAllClick(source: String) = send("view_all_clicked", props("source" to source))
    @JvmStatic fun trackPageExit(page: String) = send("page_exit", props("page" to page))

    /**
     * position is sent one-based: a zero-based position of 0 goes out as 1.
     */
    @JvmStatic
    fun trackCategory(label: String, loadMore: Boolean, position: Int, title: String?, source: String) =
        send("category_clicked", props("label" to label, "load_more" to loadMore, "position" to position + 1,
            "title" to title, "source" to source))

    /**
     * put adds position as a nested object from positionAnalytics rather than a number, and
     * returns the same JSONObject as the properties. For example, position 2 with {0:true,
     * 1:false, 2:true, 3:true} gives position 3, expanded true and expanded_above 1, since only
     * key 0 is below 2 and true.
     */
    @JvmStatic
    fun trackSectionClick(title: String?, loadMore: Boolean, position: Int, totalItems: Int, source: String,
                          expandedPositions: Map<Int, Boolean>) =
        send("section_clicked", props("title" to title, "load_more" to loadMore, "total_items" to totalItems,
            "source" to source).put("position", positionAnalytics(position, expandedPositions)))

    /** A feed section's place, counting the rows expanded above it. */
    @JvmStatic
    fun positionAnalytics(position: Int, expandedPositions: Map<Int, Boolean>): JSONObject =
        props("position" to position + 1, "expanded" to (expandedPositions[position] == true),
            "expanded_above" to expandedPositions.count { it.key < position && it.value })

    /**
     * Like buildPageEvent, but position is a JSONObject that is already built, such as
     * positionAnalytics returns, and is nested as is.
     */
    @JvmStatic
    fun feedAnalyticsJson(page: String, title: String?, loadMore: Boolean, position: JSONObject, orientation: String): JSONObject =
        props("page" to page, "title" to title, "load_more" to loadMore, "position" to position, "orientation" to orientation)

    /**
     * Only builds properties; nothing is sent. A null title or position is left out.
     */
    @JvmStatic
    fun buildPageEvent(page: String, title: String?, loadMore: Boolean, position: Int?, orientation: String): JSONObject =
        props("page" to page, "title" to title, "load_more" to loadMore, "position" to position, "orientation" to orientation)

    /**
     * Java callers may omit position, which is then left out, and orientation, which defaults to
     * horizontal.
     */
    @JvmStatic
    @JvmOverloads
    fun buildSourceProperties(page: String, title: String?, loadMore: Boolean, position: Int? = null,
                              orientation: String = "horizontal"): JSONObject =
        buildPageEvent(page, title, loadMore, position, orientation)

    /**
     * Puts item_id, is_package and package_id first, then the event's own pairs; props skips nulls
     * among either.
     */
    private fun checkout(name: String, itemId: String?, isPackage: Boolean, packageId: String?, vararg more: Pair<String, Any?>) =
        send(name, props("item_id" to itemId, "is_package" to isPackage, "package_id" to packageId, *more))

    /**
     * price, has_variants and wallet_enabled are primitives, so they are always sent; the nullable
     * fields are dropped when null.
     */
    @JvmStatic
    fun trackInitiateCheckout(itemId: String?, isPackage: Boolean, packageId: String?, price: Double, planType: String?,
                              currency: String?, coupon: String?, hasVariants: Boolean, walletEnabled: Boolean,
                              membershipId: String?, source: String?) =
        checkout("checkout_initiated", itemId, isPackage, packageId, "price" to price, "plan_type" to planType,
            "currency" to currency, "coupon" to coupon, "has_variants" to hasVariants, "wallet_enabled" to walletEnabled,
            "membership_id" to membershipId, "source" to source)

    /**
     * The shorter Java overload sends wallet_enabled as false.
     */
    @JvmStatic
    @JvmOverloads
    fun trackCheckoutViewed(itemId: String?, isPackage: Boolean, packageId: String?, category: String?, subTotal: Double,
                            planType: String?, currency: String?, isWalletEnabled: Boolean = false) =
        checkout("checkout_viewed", itemId, isPackage, packageId, "category" to category, "sub_total" to subTotal,
            "plan_type" to planType, "currency" to currency, "wallet_enabled" to isWalletEnabled)

    /**
     * The last three parameters default to null for the Java overloads and are then left out.
     */
    @JvmStatic
    @JvmOverloads
    fun trackProceedCheckout(itemId: String?, isPackage: Boolean, packageId: String?, category: String?, subTotal: Double,
                             discount: Double, payable: Double, currency: String?, walletApplied: Boolean, promoApplied: Boolean,
                             planType: String? = null, itemPurchasedType: String? = null, membershipId: String? = null) =
        checkout("proceed_checkout", itemId, isPackage, packageId, "category" to category, "sub_total" to subTotal,
            "discount" to discount, "payable" to payable, "currency" to currency, "wallet_applied" to walletApplied,
            "promo_applied" to promoApplied, "plan_type" to planType, "item_purchased_type" to itemPurchasedType,
            "membership_id" to membershipId)

    /**
     * Sends the same properties as trackProceedCheckout under the proceed_checkout_order name.
     */
    @JvmStatic
    @JvmOverloads
    fun trackProceedCheckoutOrder(itemId: String?, isPackage: Boolean, packageId: String?, category: String?, subTotal: Double,
                                  discount: Double, payable: Double, currency: String?, walletApplied: Boolean,
                                  promoApplied: Boolean, planType: String? = null, itemPurchasedType: String? = null,
                                  membershipId: String? = null) =
        checkout("proceed_checkout_order", itemId, isPackage, packageId, "category" to category, "sub_total" to subTotal,
            "discount" to discount, "payable" to payable, "currency" to currency, "wallet_applied" to walletApplied,
            "promo_applied" to promoApplied, "plan_type" to planType, "item_purchased_type" to itemPurchasedType,
            "membership_id" to membershipId)

    /**
     * from and to are sent as given, alongside the same price breakdown the other checkout events
     * carry.
     */
    @JvmStatic
    fun trackWalletToggled(from: Boolean, to: Boolean, itemId: String?, isPackage: Boolean, packageId: String?, category: String?,
                           subTotal: Double, discount: Double, payable: Double, currency: String?, planType: String?,
                           promoApplied: Boolean) =
        checkout("wallet_toggled", itemId, isPackage, packageId, "from" to from, "to" to to, "category" to category,
            "sub_total" to subTotal, "discount" to discount, "payable" to payable, "currency" to currency,
            "plan_type" to planType, "promo_applied" to promoApplied)

    /**
     * promo_source is dropped when null, while wallet_applied is always sent.
     */
    @JvmStatic
    fun trackPromoApplied(promoSource: String?, itemId: String?, isPackage: Boolean, packageId: String?, category: String?,
                          subTotal: Double, discount: Double, payable: Double, planType: String?, currency: String?,
                          walletApplied: Boolean) =
        checkout("promo_applied", itemId, isPackage, packageId, "promo_source" to promoSource, "category" to category,
            "sub_total" to subTotal, "discount" to discount, "payable" to payable, "plan_type" to planType,
            "currency" to currency, "wallet_applied" to walletApplied)

    @JvmStatic fun trackCouponRemoveClick() = send("coupon_removed")
    @JvmStatic fun trackCheckoutCancelled() = send("checkout_cancelled")

    /**
     * Shared by the three cart events below. items always goes out as a JSONArray, empty when
     * items is null, while the other nullable fields are dropped when null.
     */
    private fun cart(name: String, items: Any?, currency: String?, value: String?, coupon: String?, transactionId: String?,
                     source: String?) =
        send(name, props("items" to items(items), "currency" to currency, "value" to value, "coupon" to coupon,
            "transaction_id" to transactionId, "source" to source))

    @JvmStatic
    fun sendEvent(items: Array<Bundle?>?, currency: String?, value: String?, coupon: String?, transactionId: String?, source: String?) =
        cart("add_to_cart", items, currency, value, coupon, transactionId, source)

    /**
     * Same shape as add_to_cart, sent as view_cart.
     */
    @JvmStatic
    fun trackCartEvent(items: Array<Bundle?>?, currency: String?, value: String?, coupon: String?, transactionId: String?, source: String?) =
        cart("view_cart", items, currency, value, coupon, transactionId, source)

    @JvmStatic
    fun logCheckout(items: Array<Bundle?>?, currency: String?, value: String?, coupon: String?, transactionId: String?, source: String?) =
        cart("begin_checkout", items, currency, value, coupon, transactionId, source)

    /**
     * Sends begin_checkout like logCheckout, but with user_id in place of source.
     */
    @JvmStatic
    fun trackItems(items: Array<Bundle?>?, currency: String?, value: String?, coupon: String?, transactionId: String?, userId: String?) =
        send("begin_checkout", props("items" to items(items), "currency" to currency, "value" to value, "coupon" to coupon,
            "transaction_id" to transactionId, "user_id" to userId))

    /**
     * Takes a List, which items() handles through its Collection branch.
     */
    @JvmStatic
    fun logCheckoutEvent(items: List<Bundle?>?, currency: String?, value: String?, coupon: String?, transactionId: String?,
                         itemExtra: String?, planName: String?, source: String?, message: String?) =
        send("begin_checkout", props("items" to items(items), "currency" to currency, "value" to value, "coupon" to coupon,
            "transaction_id" to transactionId, "item_extra" to itemExtra, "plan_name" to planName, "source" to source,
            "message" to message))

    /**
     * Sent as add_billing_info. subscription is reduced to whether one was given, so the event
     * only carries true or false for it.
     */
    @JvmStatic
    fun logAddToCart(hasProfileFields: Boolean, gstState: String?, subscription: Subscription?, items: List<Bundle?>?,
                     value: String?, itemExtra: String?) =
        send("add_billing_info", props("has_profile_fields" to hasProfileFields, "gst_state" to gstState,
            "subscription" to (subscription != null), "items" to items(items), "value" to value, "item_extra" to itemExtra))

    /**
     * success is a primitive here, so it is always sent, unlike in the purchase helper below.
     */
    @JvmStatic
    fun trackCartPurchase(items: List<Bundle?>?, currency: String?, value: String?, coupon: String?, transactionId: String?,
                          success: Boolean, subscription: Subscription?) =
        send("purchase", props("items" to items(items), "currency" to currency, "value" to value, "coupon" to coupon,
            "transaction_id" to transactionId, "success" to success, "subscription" to (subscription != null)))

    /**
     * Shared by the purchase functions below. subscription becomes a presence flag, and nullable
     * values such as success or finalPrice are dropped when null.
     */
    private fun purchase(name: String, items: Array<Bundle?>?, currency: String?, value: String?, coupon: String?,
                         transactionId: String?, success: Boolean?, subscription: Subscription?, membershipId: String?,
                         courseId: String?, packageId: String?, itemPurchasedType: String?, finalPrice: Double?,
                         amountSaved: Double?, walletCoinsApplied: Boolean?, promoCodeApplied: Boolean?, planType: String?) =
        send(name, props("items" to items(items), "currency" to currency, "value" to value, "coupon" to coupon,
            "transaction_id" to transactionId, "success" to success, "subscription" to (subscription != null),
            "membership_id" to membershipId, "course_id" to courseId, "package_id" to packageId,
            "item_purchased_type" to itemPurchasedType, "final_price" to finalPrice, "amount_saved" to amountSaved,
            "wallet_coins_applied" to walletCoinsApplied, "promo_code_applied" to promoCodeApplied, "plan_type" to planType))

    /**
     * trackPurchase and logPurchase send identical purchase events.
     */
    @JvmStatic
    fun trackPurchase(items: Array<Bundle?>?, currency: String?, value: String?, coupon: String?, transactionId: String?,
                      success: Boolean?, subscription: Subscription?, membershipId: String?, courseId: String?,
                      packageId: String?, itemPurchasedType: String?, finalPrice: Double?, amountSaved: Double?,
                      walletCoinsApplied: Boolean?, promoCodeApplied: Boolean?, planType: String?) =
        purchase("purchase", items, currency, value, coupon, transactionId, success, subscription, membershipId, courseId,
            packageId, itemPurchasedType, finalPrice, amountSaved, walletCoinsApplied, promoCodeApplied, planType)

    @JvmStatic
    fun logPurchase(items: Array<Bundle?>?, currency: String?, value: String?, coupon: String?, transactionId: String?,
                    success: Boolean?, subscription: Subscription?, membershipId: String?, courseId: String?,
                    packageId: String?, itemPurchasedType: String?, finalPrice: Double?, amountSaved: Double?,
                    walletCoinsApplied: Boolean?, promoCodeApplied: Boolean?, planType: String?) =
        purchase("purchase", items, currency, value, coupon, transactionId, success, subscription, membershipId, courseId,
            packageId, itemPurchasedType, finalPrice, amountSaved, walletCoinsApplied, promoCodeApplied, planType)

    /**
     * trackPurchaseFailure, trackPaymentFailure and trackPaymentFailed all send purchase_failed
     * with the same fields.
     */
    @JvmStatic
    fun trackPurchaseFailure(items: Array<Bundle?>?, currency: String?, value: String?, coupon: String?, transactionId: String?,
                             success: Boolean?, subscription: Subscription?, membershipId: String?, courseId: String?,
                             packageId: String?, itemPurchasedType: String?, finalPrice: Double?, amountSaved: Double?,
                             walletCoinsApplied: Boolean?, promoCodeApplied: Boolean?, planType: String?) =
        purchase("purchase_failed", items, currency, value, coupon, transactionId, success, subscription, membershipId,
            courseId, packageId, itemPurchasedType, finalPrice, amountSaved, walletCoinsApplied, promoCodeApplied, planType)

    @JvmStatic
    fun trackPaymentFailure(items: Array<Bundle?>?, currency: String?, value: String?, coupon: String?, transactionId: String?,
                            success: Boolean?, subscription: Subscription?, membershipId: String?, courseId: String?,
                            packageId: String?, itemPurchasedType: String?, finalPrice: Double?, amountSaved: Double?,
                            walletCoinsApplied: Boolean?, promoCodeApplied: Boolean?, planType: String?) =
        purchase("purchase_failed", items, currency, value, coupon, transactionId, success, subscription, membershipId,
            courseId, packageId, itemPurchasedType, finalPrice, amountSaved, walletCoinsApplied, promoCodeApplied, planType)

    @JvmStatic
    fun trackPaymentFailed(items: Array<Bundle?>?, currency: String?, value: String?, coupon: String?, transactionId: String?,
                           success: Boolean?, subscription: Subscription?, membershipId: String?, courseId: String?,
                           packageId: String?, itemPurchasedType: String?, finalPrice: Double?, amountSaved: Double?,
                           walletCoinsApplied: Boolean?, promoCodeApplied: Boolean?, planType: String?) =
        purchase("purchase_failed", items, currency, value, coupon, transactionId, success, subscription, membershipId,
            courseId, packageId, itemPurchasedType, finalPrice, amountSaved, walletCoinsApplied, promoCodeApplied, planType)
}
