/*
 * Helpers for screens: unit and size conversion, JSON built from Intents and Bundles, number and
 * currency formatting, HTML and colored text, URL opening and a login gate. promptLoginForTab
 * checks the session, and for a signed-out user it hands the tab, message and signup source to
 * showMessageDialog. showMessageDialog passes those values as arguments to a LoginRequiredDialog.
 * setTermsPrivacyText builds colored text and then attaches a link that opens through openUrl. The
 * object keeps no mutable state, and getIconCodes builds a fresh map on each call.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import app.membership.LoginRequiredDialog

import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.kautilya.reader.R
import com.galridex.reader.entities.Subscription

import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Currency
import java.util.HashMap
import java.util.TimeZone
import java.util.regex.Pattern

import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.pow

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import androidx.core.text.HtmlCompat

object GeneralUtils {

    /** The object itself, as Java and some Kotlin callers name it. */
    @JvmField
    val instance = this

    private const val TAG: String = "GenUtil"

    fun addSignUpParams(user: JSONObject, intent: Intent): JSONObject {
        // The user object is changed in place and returned; a missing source becomes other, and a
        // missing sourceId leaves no sourceId key, since org.json removes a key when put is given
        // null.
        val signupParams = JSONObject()
        signupParams.put("source", intent.getStringExtra("source") ?: "other")
        signupParams.put("sourceId", intent.getStringExtra("sourceId") ?: null)
        user.put("signupParams", signupParams)
        return user
    }

    /**
     * Returns a Float with no rounding, using the given context's density: 8 dp at density 3 gives
     * 24.0.
     */
    fun dpToPx(context: Context, dp: Float) = dp * context.resources.displayMetrics.density

    fun dpToPixels(dp : Float?): Int {
        // A null size counts as zero.
        if (dp == null) {
            return 0
        }
        // Unlike dpToPx this uses the system display metrics rather than a context's, and
        // truncates to Int.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            Resources.getSystem().displayMetrics
        ).toInt()
    }

    fun toTwoThirds(value: Float): Int {
        // Scales by 0.66 and truncates toward zero, so 100 gives 66.
        return (value * 0.66).toInt()
    }

    /**
     * The Int is widened to Float first, so 150 gives 99.
     */
    fun toTwoThirds(value: Int): Int = toTwoThirds(value.toFloat())

    /** The height of an offer banner of the given width (two thirds of it). */
    fun heightForWidth(width: Int): Int = toTwoThirds(width.toFloat())

    fun screenWidth(activity: Activity): Int = getScreenWidth(activity)

    /**
     * Same check as promptLoginForTab, with no signup source or sourceId passed on.
     */
    fun promptLoginIfNeeded(activity: Activity, fromTab: String, message: String?): Boolean =
        promptLoginForTab(activity, fromTab, message)

    /**
     * Each bundle with an "item_id" entry becomes one object whose single key is its "item_id"
     * value and whose value holds every entry of that bundle. A null list gives "[]".
     */
    fun bundlesToJson(bundles: ArrayList<Bundle>?): String {
        val jsonList = JSONArray()
        bundles?.let {
            for (bundle in it) {
                var key: String? = null
                val bundleJson = JSONObject()
                for (k in bundle.keySet()) {
                    try {
                        if (k == "item_id") {
                            // JSONObject.wrap makes the value JSON-ready and toString turns it
                            // into the key, so an item_id of 42 keys the entry as 42.
                            key = JSONObject.wrap(bundle[k]).toString()
                        }
                        // A JSONException from put drops only this entry and the loop moves on to
                        // the next key.
                        bundleJson.put(k, JSONObject.wrap(bundle[k]))
                    } catch (e: JSONException) {
                    }
                }
                // A bundle with no item_id adds nothing to the array, even though its entries were
                // copied into bundleJson.
                key?.let { jsonList.put(JSONObject().put(it, bundleJson)) }
            }
        }
        return jsonList.toString()
    }

    /**
     * Same rules as bundlesToJson applied to an array; a null array also gives an empty JSON
     * array.
     */
    fun bundleArrayToJson(bundles: Array<Bundle>?): String {
        val jsonList = JSONArray()
        bundles?.let {
            for (bundle in it) {
                var key: String? = null
                val bundleJson = JSONObject()
                for (k in bundle.keySet()) {
                    try {
                        if (k == "item_id") {
                            key = JSONObject.wrap(bundle[k]).toString()
                        }
                        bundleJson.put(k, JSONObject.wrap(bundle[k]))
                    } catch (e: JSONException) {
                    }
                }
                key?.let { jsonList.put(JSONObject().put(it, bundleJson)) }
            }
        }
        return jsonList.toString()
    }

    fun parseIntOrNull(text: String?): Int? {
        return try {
            // Null text gives null without throwing; text that is not a whole number, such as 3.5,
            // throws inside toInt and also gives null.
            text?.toInt()
        } catch (e: Exception) {
            null
        }
    }

    fun getCurrencySymbol(iso: String?): String? {
        // A null code falls back to INR; Currency.getInstance throws IllegalArgumentException for
        // a code it does not know, and the symbol text depends on the default locale.
        return Currency.getInstance(iso ?: "INR").symbol
    }

    fun getDeviceTimeZone(): TimeZone {
        // A fresh Calendar carries the device's default time zone.
        return Calendar.getInstance().timeZone
    }

    fun discountPercent(original: Double, discounted: Double): Double {
        // NaN in either input gives 0 instead of spreading; otherwise 200 and 150 give 100 minus
        // 75, so 25.
        if (original.isNaN() || discounted.isNaN()) return 0.0
        return 100 - (discounted * 100 / original)
    }

    fun getBaseUrl(): String? {
        // Uses the app-level base when it is set and a fixed address otherwise, so the result is
        // never null even though the type allows it.
        return ApplicationLevel.getInstance().cloudfrontBase ?: "https://servers.example/readerapi/"
    }

    fun getScreenWidth(activity: Activity): Int {
        val metrics = DisplayMetrics()

        // Reads the default display's metrics through the deprecated call; the width is in pixels.
        @Suppress("DEPRECATION")
        activity.windowManager.defaultDisplay.getMetrics(metrics)
        return metrics.widthPixels
    }

    fun hideKeyboard(context: Context, view: View) {
        val inputMethodManager = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun promptLoginForTab(activity: Activity,
                          fromTab: String, message: String?, source: String? = null, sourceId: String? = null): Boolean {
        // if user is not logged in launch login dialog and return true
        if (!SessionManager.getInstance(activity).isLoggedIn()) {
            // With no message supplied, the localized login alert text is used.
            val dialogMessage  = if (message.isNullOrEmpty()) {
                ApplicationLevel.getInstance().getLocalizedString(R.string.login_my_course_alert, "login_my_course_alert")
            } else {
                message
            }
            // The activity is cast to AppCompatActivity here, so callers must pass one; a true
            // return tells the caller the login dialog has taken over.
            showMessageDialog(activity as AppCompatActivity, dialogMessage, fromTab, source, sourceId)
            return true
        }
        // A signed-in user gets no dialog and false, so the caller carries on.
        return false
    }

    fun isSubscriptionEnabled(subscription: Subscription?): Boolean {
        return if (subscription != null) {
            // Both a null subscription and a null enabled flag count as disabled.
            subscription.enabled ?: false
        } else {
            false
        }
    }

    fun AppCompatTextView.setHtmlText(html: String) {
        this.text = HtmlCompat.fromHtml(html, 63)
    }

    fun setHtmlText(textView: TextView, html: String) {
        // Compact mode separates block elements with single line breaks.
        textView.text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT)
    }

    fun openUrl(activity: Activity, url: String) {
        val fixedUrl = if (!url.startsWith("http://") && !url.startsWith("https://")) {
            "http://$url"
        } else {
            url
        }

        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(fixedUrl))
        // Hands the URL to whatever app handles ACTION_VIEW for it.
        activity.startActivity(intent)
    }

    fun formatCompactNumber(n: Float?): String {
        if (n == null) return "0"
        val suffix = charArrayOf(' ', 'k', 'M', 'B', 'T', 'P', 'E')
        // The fraction is dropped first, so 1999.9 is treated as 1999.
        val value = n.toLong()
        val dValue = value.toDouble()
        // For 0 the log is negative infinity and for negatives it is NaN; either way dValue is
        // below 1000, so the plain branch runs and gives 0 or the negative number with grouping.
        val base = floor(log10(dValue)).toInt()
        val multiple = base / 3
        // 1500 gives base 3 and multiple 1, so 1500 over 1000 formats as 1.5 plus k; 2500000 gives
        // 2.5M; below 1000 the number is printed whole with grouping, as in 999.
        return if (dValue >= 1000 && multiple < suffix.size) {
            DecimalFormat("#0.0").format( dValue / 10.0.pow((multiple * 3).toDouble()) ) + suffix[multiple]
        } else {
            DecimalFormat("#,##0").format(value)
        }
    }

    fun setTermsPrivacyText(activity: Activity, txtTermsPrivacy: AppCompatTextView) {
        val ssb = SpannableStringBuilder()

        // Part 1 - neutral color
        val part1 = SpannableString(activity.getString(R.string.in_the_meantime_msg))
        part1.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(activity, R.color.colorNeutral50)),
            0, part1.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        ssb.append(part1)

        // Part 2 - primary color
        val part2 = SpannableString(" " + activity.getString(R.string.visit_our_website))
        part2.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(activity, R.color.colorPrimary40)),
            0, part2.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // Parts 2 and 3 begin with a space so the joined sentence keeps its word breaks, and that
        // space takes the part's color.
        ssb.append(part2)

        // Part 3 - neutral color
        val part3 = SpannableString(" " + activity.getString(R.string.check_our_products))
        part3.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(activity, R.color.colorNeutral50)),
            0, part3.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        ssb.append(part3)

        // The text is set as spannable before the link pass below, which works on the text now in
        // the view.
        txtTermsPrivacy.setText(ssb, TextView.BufferType.SPANNABLE)

        // The pattern is the localized website phrase compiled as a regular expression, so any
        // characters in it with regex meaning change what matches.
        LinkifyBuilder()
            .addColoredLink(
                Pattern.compile(activity.getString(R.string.visit_our_website)),
                ContextCompat.getColor(activity, R.color.colorPrimary40),
                object : LinkifyBuilder.LinkClickListener {
                    override fun onLinkClick(text: String) {
                        openUrl(activity, ApplicationLevel.getInstance().orgDomain)
                    }
                })
            .applyTo(txtTermsPrivacy)
    }

    fun getIconCodes():  HashMap<String, String> {
        // Each call builds a new map from icon names to one-character strings.
        return hashMapOf(
            /* Communication Icons */
            "OutlineCommunicationBullhorn" to "\ue9b3",
            "OutlineCommunicationChat" to "\ue9b4",
            "OutlineCommunicationComment" to "\ue9b8",
            "OutlineCommunicationEnvelope" to "\ue9bc",
            "OutlineCommunicationForward" to "\ue9bd",
            "OutlineCommunicationLike" to "\ue9be",
            "OutlineCommunicationPhone" to "\ue9c3",
            "OutlineCommunicationReply" to "\ue9c4",
            "OutlineCommunicationSend" to "\ue9c5",
            "OutlineCommunicationShare" to "\ue9c7",
            "OutlineCommunicationUser" to "\ue9cb",
            "OutlineCommunicationUserPlus" to "\ue9ca",

            /* Devices Icons */
            "OutlineDevicesBatteryFull" to "\ue9a1",
            "OutlineDevicesCamera" to "\ue9a7",
            "OutlineDevicesDesktop" to "\ue9a8",
            "OutlineDevicesGamepad" to "\ue9aa",
            "OutlineDevicesMobilePhone" to "\ue9ab",
            "OutlineDevicesMouseAlt" to "\ue9ac",
            "OutlineDevicesPrinter" to "\ue9ae",
            "OutlineStatusUniversity" to "\ue923",
            "OutlineDevicesVideo" to "\ue9b1",
            "OutlineDevicesWatch" to "\ue9b2",

            /* Files Icons */
            "OutlineFilesBook" to "\ue986",
            "OutlineFilesBookMark" to "\ue985",
            "OutlineFilesClipboard" to "\ue988",
            "OutlineFilesCloud" to "\ue98d",
            "OutlineFilesCloudCheck" to "\ue989",
            "OutlineFilesCloudDownload" to "\ue98a",
            "OutlineFilesCloudUpload" to "\ue98c",
            "OutlineFilesDocument" to "\ue98f",
            "OutlineFilesFiles" to "\ue994",
            "OutlineFilesFileUser" to "\ue993",
            "OutlineFilesFolder" to "\ue99b",
            "OutlineFilesPicture" to "\ue99e",

            /* Status Icons */
            "OutlineStatusLightbulb" to "\ue912",
            "OutlineStatusPresent" to "\ue91c",

            /* General Icons */
            "OutlineGeneralAlarm" to "\ue96c",
            "OutlineGeneralBag" to "\ue96d",
            "OutlineGeneralBank" to "\ue96e",
            "OutlineGeneralCalendar" to "\ue970",
            "OutlineGeneralCard" to "\ue971",
            "OutlineGeneralChartPieAlt" to "\ue972",
            "OutlineGeneralClock" to "\ue974",
            "OutlineGeneralFlaskAlt" to "\ue976",
            "OutlineGeneralHome" to "\ue978",
            "OutlineGeneralPalette" to "\ue97b",
            "OutlineGeneralPulse" to "\ue97c",
            "OutlineGeneralSun" to "\ue980",
            "OutlineGeneralShoppingBag" to "\ue97d",
            "OutlineGeneralUmbrella" to "\ue982",
            "OutlineGeneralWallet" to "\ue983",

            /* Interface Icons */
            "OutlineInterfaceCheck" to "\ue94c",
            "OutlineInterfaceHotspot" to "\ue956",
            "OutlineInterfaceLayout" to "\ue957",

            /* Media Icons */
            "OutlineMediaFastForward" to "\ue92e",
            "OutlineMediaHeadphone" to "\ue930",
            "OutlineMediaMicrophone" to "\ue933",
            "OutlineMediaMusic" to "\ue934",
            "OutlineMediaShuffle" to "\ue937",
            "OutlineMediaVolumeUp" to "\ue93c",

            /* Navigation Icons */
            "OutlineNavigationExplore" to "\ue926",
            "OutlineNavigationGlobe" to "\ue927",
            "OutlineNavigationLocation" to "\ue92b",

            /* Additional Status Icons */
            "OutlineStatusAward" to "\ue900",
            "OutlineStatusBookOpen" to "\ue901",
            "OutlineStatusBookmark" to "\ue902",
            "OutlineStatusDiamond" to "\ue904",
            "OutlineStatusFire" to "\ue907",
            "OutlineStatusHeart" to "\ue90a",
            "OutlineStatusEye" to "\ue906",
            "OutlineStatusInfoCircle" to "\ue90c",
            "OutlineStatusKey" to "\ue90f"
        )
    }

    /**
     * Shows dialog prompting login for accessing a tab.
     */
    private fun showMessageDialog(activity: AppCompatActivity, message: String, goToTab: String,
                                  source: String?, sourceId: String?
    ) {
        // The four values travel as fragment arguments under the keys GO_TO_TAB, MESSAGE, source
        // and sourceId; a null source or sourceId is stored as null.
        val bundle = Bundle()
        bundle.putString("GO_TO_TAB", goToTab)
        bundle.putString("MESSAGE", message)
        bundle.putString("source", source)
        bundle.putString("sourceId", sourceId)
        val dialog = LoginRequiredDialog()
        dialog.arguments = bundle
        // Shown through the activity's support fragment manager.
        dialog.show(activity.supportFragmentManager, dialog.tag)
    }
}
