/*
 * Starts a membership purchase. purchaseMembership first settles which payment gateway, currency
 * code and currency symbol to use. It starts from the organisation settings in SessionManager and
 * may switch to a matching multiCurrencyValues entry. If nothing fits, it shows an alert and
 * stops; otherwise it hands everything to startCheckout. startCheckout packs the item into a JSON
 * string inside a BookEntity. It then opens OrderDetailsActivity when the organisation's
 * checkoutV2 flag is on, or BillingDetailsActivity for a logged-in user when it is off.
 */
package app.util

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.kautilya.reader.R
import com.galridex.reader.activity.BillingDetailsActivity
import com.galridex.reader.activity.OrderDetailsActivity
import com.galridex.reader.entities.BookEntity
import com.galridex.reader.entities.MembershipModel
import com.galridex.reader.entities.ShoppingCartOrderEntity
import com.galridex.reader.entities.Subscription
import org.json.JSONException
import org.json.JSONObject

object MembershipCheckout {
    /** The object itself, for Java callers (MembershipCheckout.instance). */
    @JvmField
    val instance = this


    /**
     * Can be called directly or through purchaseMembership. The subscription must carry a payment
     * gateway, or no screen opens.
     */
    fun startCheckout(
        activity: Activity,
        id: String,
        price: Double,
        mrp: Double,
        discount: String,
        title: String,
        currency: String,
        currencyCode: String,
        paymentGateway: String,
        subscription: Subscription?,
        memV1: Boolean,
        existingSubscriptionId: String?
    ) {
        // A null subscription also lands here and gets the generic error toast. Past this check,
        // the subscription is known to be non-null for the rest of the method.
        if (subscription?.paymentGateway == null) {
            Toast.makeText(
                activity,
                ApplicationLevel.getInstance()
                    .getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"),
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        // The item's JSON payload: quantity goes in as the string "1", and the title is reused as
        // the description.
        val jsonObject = JSONObject()
        jsonObject.put("type", "membership")
        jsonObject.put("price", price)
        jsonObject.put("mrp", mrp)
        jsonObject.put("discount", discount)
        jsonObject.put("id", id)
        jsonObject.put("title", title)
        jsonObject.put("description", title)
        jsonObject.put("isSubscription", true)
        jsonObject.put("quantity", "1")
        jsonObject.put("recurInterval", subscription.subscriptionInterval)
        jsonObject.put("recurPeriod", subscription.subscriptionRecurPeriod)
        // existingSubId is added only when the caller passes an existing subscription id.
        existingSubscriptionId?.let {
            jsonObject.put("existingSubId", existingSubscriptionId)
        }
        // memV1 items send only a flag; other items send the plan id under a gateway-specific key.
        // A gateway other than these three gets no plan key at all.
        if (memV1) {
            jsonObject.put("memV1", true)
        } else {
            when (subscription.paymentGateway) {
                "razorpay" -> jsonObject.put("razorpayPlanId", subscription.subscriptionPlanId)
                "stripe" -> jsonObject.put("stripePlanId", subscription.subscriptionPlanId)
                "cashfree" -> jsonObject.put("cashfreePlanId", subscription.subscriptionPlanId)
            }
        }

        // Mirrors the JSON as a BookEntity with no setup fee. Prices become strings, so 499.0 is
        // stored as "499.0".
        val item = BookEntity()
        item.setCourseType("membership")
        item.setBookId(id)
        item.setCategory("membership")
        item.setPrice(price.toString())
        item.setSetupFee("0")
        item.setMrp(mrp.toString())
        item.setDiscount(discount)

        item.setBookJsonObject(jsonObject.toString())

        val sessionManager = SessionManager.getInstance(activity)
        // When the organisation has no checkoutV2 flag, it counts as false.
        val isCheckoutv2 = sessionManager.getOrganisationBoolean("checkoutV2", false)
        if (isCheckoutv2) {
            // Copies the BookEntity fields one by one. startCheckout sets neither free trial nor
            // trial days, so those carry whatever a new BookEntity holds.
            val orderDetails = ShoppingCartOrderEntity()
            orderDetails.setItemJsonObject(item.getBookJsonObject())
            orderDetails.setDiscount(item.getDiscount())
            orderDetails.setMrp(item.getMrp())
            orderDetails.setSubTotal(item.getPrice())
            orderDetails.setItemId(item.getBookId())
            orderDetails.setCategory(item.getCategory())
            orderDetails.setCourseType(item.getCourseType())
            orderDetails.setFreeTrial(item.isFreeTrial())
            orderDetails.setTrialDays(item.getTrialDays())
            orderDetails.setSetupFee(item.getSetupFee())
            orderDetails.setRecurringCheckoutV2(true)

            val intent = Intent(activity, OrderDetailsActivity::class.java)
            intent.putExtra("ITEM", orderDetails)
            // The currency code is passed under two keys: the ParamKeys key and "currency_code".
            intent.putExtra(ParamKeys.instance.getCurrencyCode(), currencyCode)
            intent.putExtra(ParamKeys.instance.getSubscriptionDetails(), subscription)
            intent.putExtra(ParamKeys.instance.getMembershipId(), id)
            intent.putExtra("PAYMENT_GATEWAY", paymentGateway)
            intent.putExtra("currency_code", currencyCode)
            intent.putExtra("CURRENCY_SYMBOL", currency)
            intent.putExtra("mem_v1", memV1)
            activity.startActivity(intent)
        } else {
            // Only this path checks login; the checkoutV2 path opens order details without
            // checking.
            if (sessionManager.isLoggedIn()) {
                val intent = Intent(activity, BillingDetailsActivity::class.java)
                intent.putExtra("ITEM", item)
                intent.putExtra(ParamKeys.instance.getCurrencyCode(), currencyCode)
                intent.putExtra(ParamKeys.instance.getSubscriptionDetails(), subscription)
                intent.putExtra(ParamKeys.instance.getMembershipId(), id)
                intent.putExtra("PAYMENT_GATEWAY", paymentGateway)
                intent.putExtra("currency_code", currencyCode)
                intent.putExtra("CURRENCY_SYMBOL", currency)
                intent.putExtra("mem_v1", memV1)
                activity.startActivity(intent)
            } else {
                Toast.makeText(
                    activity,
                    ApplicationLevel.getInstance().getLocalizedString(
                        R.string.login_alert_on_checkout,
                        "login_alert_on_checkout"
                    ),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Works out the gateway and currency for the membership, then calls startCheckout, or shows an
     * alert and stops.
     */
    fun purchaseMembership(
        activity: Activity,
        prefs: SessionManager,
        subscription: Subscription?,
        membershipModel: MembershipModel,
        existingSubscriptionId: String?
    ) {
        // These start as the organisation's own values. In org.json, getString throws when a key
        // is missing.
        var paymentGateway = prefs.getOrganisationResponse().getString("paymentGateway")
        var currencyCode = prefs.getOrganisationResponse().getString("currencyCode")
        var currency = prefs.getOrganisationResponse().getString("currency")
        var checkEligibility = false
        val isMultiCurrencySupported = prefs.isMultiCurrencySupported()
        val membershipCurrencyCode = membershipModel.currency
        val subscriptionPaymentGateway = subscription?.paymentGateway
        // memV1 memberships are matched on currency alone, and the gateway is never compared.
        if (membershipModel.memV1) {
            // Example: the organisation uses INR, the membership uses USD, and multi-currency is
            // on. The loop looks for an entry whose currencyCode is USD and takes that entry's
            // gateway, code and symbol.
            if (currencyCode != membershipCurrencyCode && isMultiCurrencySupported) {
                val paymentDetails =
                    prefs.getOrganisationResponse().getJSONObject("multiCurrencyValues")
                val keys = paymentDetails.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    try {
                        val detail = paymentDetails.getJSONObject(key)
                        val currencyKey = detail.optString("currencyCode")
                        if (currencyKey != membershipCurrencyCode) {
                            continue
                        }
                        paymentGateway = detail.getString("paymentGateway")
                        currencyCode = detail.getString("currencyCode")
                        currency = detail.getString("currency")
                        // The first matching entry wins, in whatever order keys() returns them.
                        break
                    } catch (ignored: JSONException) {
                        // malformed country entry, try the next one
                    }
                }
            }
            // If no entry matched, or multi-currency is off, the organisation's code is still in
            // place, so a mismatch raises the alert.
            if (currencyCode != membershipCurrencyCode) {
                checkEligibility = true
            }
        } else {
            // Other memberships need both the subscription's gateway and the membership's currency
            // to match. A null subscription gateway never equals the organisation's gateway, so it
            // leads here.
            if ((paymentGateway != subscriptionPaymentGateway || currencyCode != membershipCurrencyCode)
            ) {
                if (isMultiCurrencySupported) {
                    val paymentDetails =
                        prefs.getOrganisationResponse().getJSONObject("multiCurrencyValues")
                    val keys = paymentDetails.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        try {
                            val paymentDetail = paymentDetails.getJSONObject(key)
                            val currencyKey = paymentDetail.optString("currencyCode")
                            val paymentGatewayKey = paymentDetail.optString("paymentGateway")
                            // An entry is used only if both its currency and its gateway match.
                            if (currencyKey != membershipCurrencyCode || paymentGatewayKey != subscriptionPaymentGateway) {
                                continue
                            }
                            paymentGateway = paymentDetail.getString("paymentGateway")
                            currencyCode = paymentDetail.getString("currencyCode")
                            currency = paymentDetail.getString("currency")
                            break
                        } catch (ignored: JSONException) {
                            // malformed country entry, try the next one
                        }
                    }
                }
                // Checked again after the search, so that a failed or skipped search ends in the
                // alert.
                if (paymentGateway != subscriptionPaymentGateway || currencyCode != membershipCurrencyCode) {
                    checkEligibility = true
                }
            }
        }
        // Stops before checkout whenever the resolved gateway or currency cannot serve this
        // membership.
        if (checkEligibility) {
            Toast.makeText(
                activity, ApplicationLevel.getInstance().getLocalizedString(
                    R.string.payment_gateway_support_alert,
                    "payment_gateway_support_alert"
                ),
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        // A missing id becomes "" and a missing title becomes "Membership". Price uses the
        // discounted amount, then the full amount, then 0.0. For example, a null discounted amount
        // and a full amount of 999.0 give a price and mrp of 999.0 with discount "0".
        startCheckout(
            activity,
            membershipModel.id ?: "",
            subscription?.subscriptionDiscountedAmount ?: subscription?.subscriptionAmount ?: 0.0,
            subscription?.subscriptionAmount ?: 0.0,
            (subscription?.subscriptionDiscount ?: 0).toString(),
            membershipModel.title ?: "Membership",
            currency,
            currencyCode,
            paymentGateway,
            subscription,
            membershipModel.memV1,
            existingSubscriptionId
        )
    }
}
