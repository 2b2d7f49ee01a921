/*
 * Builds the home screen's navigation drawer. It fills text from the session and organisation
 * settings, shows or hides menu rows and social icons according to configuration, and sends clicks
 * either to the hosting HomeActivity or to new activities. Views are found through getCachedView,
 * whose map is emptied in onDestroyView so a recreated view never reuses old references.
 * onViewCreated sets listeners and menu content once, while onResume checks the affiliate row and
 * the switch-website button again every time the fragment resumes. The affiliate flow goes from
 * the row click, through a terms dialog rendered in a WebView, to a network request whose success
 * marks the user as an affiliate.
 */
package app.membership

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.button.MaterialButton
import com.galridex.kautilya.reader.R
import com.galridex.reader.activity.HomeScreenActivity
import com.galridex.reader.activity.SwitchOrgActivity
import com.galridex.reader.activity.WebviewActivity
import com.galridex.reader.home.activities.FaqActivity
import com.galridex.reader.home.activities.HomeActivity
import app.fragments.ShoppingCartFragment
import app.home.HomeTab
import app.ids.ViewIds
import app.network.ApiClient
import app.network2.ApiService
import app.network2.RetrofitClient
import app.util.DownloadHelper
import app.util.GeneralUtils
import app.util.LocaleHelper
import app.util.Utility
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The host activity must be a HomeActivity, because the click handlers and drawer lookups cast
 * requireActivity() or getActivity() to it.
 */
class DrawerFragment : BaseFragment() {
    /**
     * Maps a view id to the view found for it in the current root view. getCachedView fills it
     * lazily and clearViews empties it.
     */
    @JvmField
    val viewCache = mutableMapOf<Int, View>()

    companion object {
        // Plain factory; the fragment is created without arguments.
        fun create() = DrawerFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_drawer, container, false)
    }

    /**
     * Runs after the layout is inflated, so getCachedView can find the ids used here. The name and
     * version lines are filled before listeners and menu rows are set up.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (getCachedView(ViewIds.txt_name) as AppCompatTextView).setText(sessionUtility.getUserField("fname"));
        (getCachedView(ViewIds.txt_version) as AppCompatTextView).setText(applicationLevel.getLocalizedFormat(R.string.version_label, "version_label", Utility.getAppVersionName(activity)))

        // Listeners and menu content are applied once per view. The visibility of the affiliate
        // row and the switch-website button is left to onResume.
        setupClickListeners()
        setupCustomTab()
        updateMenuContent()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The map holds views of the destroyed layout. Clearing it here keeps getCachedView from
        // returning detached views after the view is recreated.
        clearViews()
    }

    override fun clearViews() {
        viewCache.clear()
    }

    // Looks the view up in the fragment's root once and remembers it; null when not found.
    fun getCachedView(viewId: Int): View? {
        var cachedView = viewCache[viewId]
        if (cachedView == null) {
            // When the fragment has no root view, before onCreateView or after onDestroyView, this
            // returns null and caches nothing, so a later call looks again. Most callers cast the
            // result without a null check, so their ids must exist in the inflated layout.
            cachedView = view?.findViewById<View>(viewId) ?: return null
            viewCache[viewId] = cachedView
        }
        return cachedView
    }

    /**
     * The become-affiliate row is shown only when the organisation allows affiliates, the role is
     * student and the stored isAffiliate flag is false; every other case falls through to hiding
     * it. Example: a student flagged by a successful submitAffiliateRequest gets the row hidden on
     * the next onResume.
     */
    private fun updateAffiliateSection() {
        if (sessionUtility.isAffiliateAllowed && sessionUtility.getUserField("role") == "student") {
            // Check for already affiliated
            val isAlreadyAffiliated = sessionUtility.getUserBoolean("isAffiliate")
            if (!isAlreadyAffiliated) {
                (getCachedView(ViewIds.ll_affiliate) as LinearLayoutCompat).visibility = View.VISIBLE

                // Get button text from config or use default
                var buttonText: CharSequence =
                    sessionUtility.getOrganisationString("affiliateSettings", "allowLearnerAsAffiliateButtonText")
                // An empty configured text falls back to the localized become_affiliate string;
                // any non-empty value is shown as given.
                if (buttonText.isEmpty()) {
                    (getCachedView(ViewIds.txt_become_affiliate) as AppCompatTextView).text = applicationLevel.getLocalizedString(R.string.become_affiliate, "become_affiliate")
                } else {
                    (getCachedView(ViewIds.txt_become_affiliate) as AppCompatTextView).text = buttonText
                }

                // Returning here skips the hide at the end of the method, which every other path
                // reaches.
                return
            }
        } else if (sessionUtility.getUserField("role") == "affiliate") {
        }
        (getCachedView(ViewIds.ll_affiliate) as LinearLayoutCompat).visibility = View.GONE
    }

    private fun setupCustomTab() {
        val packageName = requireActivity().packageName

        // The demat-account row appears only for logged-in users of a build whose package name
        // contains this marker; every other build hides it.
        if (packageName.contains("analytics5paisa") && sessionUtility.isLoggedIn) {
            (getCachedView(ViewIds.ll_custom_tab) as LinearLayoutCompat).visibility = View.VISIBLE
            (getCachedView(ViewIds.txt_custom_tab) as AppCompatTextView).text = applicationLevel.getLocalizedString(R.string.open_demat_account, "open_demat_account")

            (getCachedView(ViewIds.txt_custom_tab) as AppCompatTextView).setOnClickListener {
                // Opens the in-app web view activity, passing an empty title and a fixed sign-up
                // page as the intent extras.
                val intent = Intent(requireContext(), WebviewActivity::class.java)
                intent.putExtra("TITLE", "")
                intent.putExtra("URL", "https://signup.example/clientregistration")
                startActivity(intent)
            }
        } else {
            (getCachedView(ViewIds.ll_custom_tab) as LinearLayoutCompat).visibility = View.GONE
        }


    }

    /**
     * Sets the localized labels of the menu rows, then applies organisation configuration to show
     * or hide the blog, FAQ, contact, about, social and chat entries. It is called only from
     * onViewCreated, so configuration changes show up only after the view is recreated.
     */
    private fun updateMenuContent() {
        (getCachedView(ViewIds.btn_switch_website) as MaterialButton).text = applicationLevel.getLocalizedString(R.string.switch_website, "switch_website")
        (getCachedView(ViewIds.txt_blog) as AppCompatTextView).text = applicationLevel.getLocalizedString(R.string.BLOGS_TAB, "BLOGS_TAB")
        (getCachedView(ViewIds.txt_about_us) as AppCompatTextView).text = applicationLevel.getLocalizedString(R.string.aboutus, "aboutus")
        (getCachedView(ViewIds.txt_faq) as AppCompatTextView).text = applicationLevel.getLocalizedString(R.string.faqs, "faqs")
        (getCachedView(ViewIds.txt_contact_us) as AppCompatTextView).text = applicationLevel.getLocalizedString(R.string.contactus, "contactus")
        (getCachedView(ViewIds.txt_chat_with_us) as AppCompatTextView).text = applicationLevel.getLocalizedString(R.string.chat_with_us, "chat_with_us")

        val organisation: JSONObject
        var androidOptions: JSONObject
        try {
            organisation = sessionUtility.organisationResponse
            // getJSONObject throws when androidOptions is missing, and the catch below absorbs
            // that. The blog row then keeps the visibility set in its layout.
            androidOptions = organisation.getJSONObject("androidOptions")
            if (androidOptions.optBoolean("blog", false)) {
                (getCachedView(ViewIds.ll_blogs) as LinearLayoutCompat).visibility = View.VISIBLE
            } else {
                (getCachedView(ViewIds.ll_blogs) as LinearLayoutCompat).visibility = View.GONE
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // With websiteV2 on, the FAQ and contact rows and their dividers are hidden. When the flag
        // is off, nothing here changes them, so they keep their layout visibility.
        var websiteV2 = sessionUtility.getOrganisationFlag("UIConfig", "websiteV2",  false)
        if (websiteV2) {
            (getCachedView(ViewIds.txt_faq) as AppCompatTextView).visibility = View.GONE
            // Dividers are read as plain views without a cast, but with a non-null assertion, so
            // those ids must exist.
            getCachedView(ViewIds.faq_divider)!!.visibility = View.GONE
            (getCachedView(ViewIds.txt_contact_us) as AppCompatTextView).visibility = View.GONE
            getCachedView(ViewIds.contact_us_divider)!!.visibility = View.GONE
        }
        // About us is shown by default when the option is absent, but websiteV2 always hides it.
        // Example: aboutUs true with websiteV2 true gives GONE.
        if (sessionUtility.getAndroidOption("aboutUs", true)

            && !websiteV2
        ) {
            (getCachedView(ViewIds.ll_about_us) as LinearLayoutCompat).visibility = View.VISIBLE
        } else {
            (getCachedView(ViewIds.ll_about_us) as LinearLayoutCompat).visibility = View.GONE
        }

        // Each social icon follows the same rule: a null or empty footer URL hides it, and
        // anything else shows it. Example: instaPage "" hides ib_insta. Clicking a shown icon asks
        // HomeActivity to open the page.
        var url: CharSequence? = sessionUtility.getOrganisationString("footerOptions", "instaPage")
        if (url == null || url.isEmpty()) {
            (getCachedView(ViewIds.ib_insta) as AppCompatImageButton).visibility = View.GONE
        } else {
            (getCachedView(ViewIds.ib_insta) as AppCompatImageButton).visibility = View.VISIBLE
        }

        url = sessionUtility.getOrganisationString("footerOptions", "fbPage")
        if (url == null || url.isEmpty()) {
            (getCachedView(ViewIds.ib_facebook) as AppCompatImageButton).visibility = View.GONE
        } else {
            (getCachedView(ViewIds.ib_facebook) as AppCompatImageButton).visibility = View.VISIBLE
        }

        url = sessionUtility.getOrganisationString("footerOptions", "linkedinPage")
        if (url == null || url.isEmpty()) {
            (getCachedView(ViewIds.ib_linkedin) as AppCompatImageButton).visibility = View.GONE
        } else {
            (getCachedView(ViewIds.ib_linkedin) as AppCompatImageButton).visibility = View.VISIBLE
        }

        url = sessionUtility.getOrganisationString("footerOptions", "yPage")
        if (url == null || url.isEmpty()) {
            (getCachedView(ViewIds.ib_youtube) as AppCompatImageButton).visibility = View.GONE
        } else {
            (getCachedView(ViewIds.ib_youtube) as AppCompatImageButton).visibility = View.VISIBLE
        }

        url = sessionUtility.getOrganisationString("footerOptions", "twitterPage")
        if (url == null || url.isEmpty()) {
            (getCachedView(ViewIds.ib_twitter) as AppCompatImageButton).visibility = View.GONE
        } else {
            (getCachedView(ViewIds.ib_twitter) as AppCompatImageButton).visibility = View.VISIBLE
        }

        // The chat row depends on the organisation's WhatsApp number option, not on the footer
        // options.
        val whatsappMobileNumber = sessionUtility.getOrganisationOptionString("whatsappMobileNumber")
        if (whatsappMobileNumber == null || whatsappMobileNumber.isEmpty()) {
            (getCachedView(ViewIds.ll_chat_with_us) as LinearLayoutCompat).visibility = View.GONE
        } else {
            (getCachedView(ViewIds.ll_chat_with_us) as LinearLayoutCompat).visibility = View.VISIBLE
        }
    }

    /**
     * Every handler either calls a HomeActivity method or starts an activity. Each lambda passes
     * on the clicked view even where the handler ignores it.
     */
    private fun setupClickListeners() {
        (getCachedView(ViewIds.txt_name) as AppCompatTextView).setOnClickListener{ onNameClick(it) }
        (getCachedView(ViewIds.txt_blog) as AppCompatTextView).setOnClickListener { openBlog(it) }
        (getCachedView(ViewIds.txt_about_us) as AppCompatTextView).setOnClickListener { openAboutUs(it) }
        (getCachedView(ViewIds.txt_chat_with_us) as AppCompatTextView).setOnClickListener { openWhatsappChat(it) }
        (getCachedView(ViewIds.txt_contact_us) as AppCompatTextView).setOnClickListener {openContactUs(it) }
        (getCachedView(ViewIds.txt_faq) as AppCompatTextView).setOnClickListener{ openFaq(it) }
        (getCachedView(ViewIds.txt_become_affiliate) as AppCompatTextView).setOnClickListener { onBecomeAffiliateClicked(it) }
        (getCachedView(ViewIds.ib_linkedin) as AppCompatImageButton).setOnClickListener { openLinkedin(it) }
        (getCachedView(ViewIds.ib_youtube) as AppCompatImageButton).setOnClickListener { openYoutube(it) }
        (getCachedView(ViewIds.ib_insta) as AppCompatImageButton).setOnClickListener { openInstagram(it) }
        (getCachedView(ViewIds.ib_facebook) as AppCompatImageButton).setOnClickListener { openFacebook(it) }
        (getCachedView(ViewIds.ib_twitter) as AppCompatImageButton).setOnClickListener { openTwitter(it) }
        (getCachedView(ViewIds.btn_switch_website) as MaterialButton).setOnClickListener{ onSwitchWebsiteClicked(it) }
    }
    private fun onNameClick(view: View) {
    }

    private fun openFacebook(view: View) {
        (requireActivity() as HomeActivity).openFacebook()
    }

    private fun openTwitter(view: View) {
        (requireActivity() as HomeActivity).openTwitter()
    }

    private fun openInstagram(view: View) {
        (requireActivity() as HomeActivity).openInstagram()
    }

    private fun openYoutube(view: View) {
        (requireActivity() as HomeActivity).openYouTube()
    }

    private fun openLinkedin(view: View) {
        (requireActivity() as HomeActivity).openLinkedIn()
    }

    private fun openWhatsappChat(view: View) {
        (requireActivity() as HomeActivity).openWhatsApp()
    }

    /**
     * A boolean app resource decides whether this build shows the button. It is re-applied from
     * onResume.
     */
    private fun updateSwitchWebsiteVisibility() {
        (getCachedView(ViewIds.btn_switch_website) as MaterialButton).setVisibility(if (resources.getBoolean(R.bool.is_galridex_app)) View.VISIBLE else View.GONE)
    }

    /**
     * Closes the drawer first. It then refuses to switch while offline or while downloads are in
     * progress, telling the user by toast or alert.
     */
    private fun onSwitchWebsiteClicked(view: View) {
        val drawer: DrawerLayout = (requireActivity() as HomeActivity).findViewCached(ViewIds.drawer_layout) as DrawerLayout
        drawer.closeDrawer(Gravity.START)
        if (!Utility.isNetworkConnected(requireActivity())) {
            Toast.makeText(
                requireActivity(),
                applicationLevel.getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2"),
                Toast.LENGTH_SHORT
            ).show()
        } else {
            if (DownloadHelper.hasDownloadsInProgress(sessionUtility)) {
                Utility.showAlert(
                    requireActivity(),
                    "",
                    getString(R.string.active_dowload_alert_on_switch_org)
                )
            } else {
                // Before switching, the locale is reset to the device's system language and the
                // saved default language is cleared.
                LocaleHelper.setLocale(
                    requireActivity(),
                    Resources.getSystem().configuration.locale.language
                )
                sessionUtility.setUserDefaultLang("")
                // For a logged-in user, pending course reports are sent on a separate thread so
                // the UI thread does not wait for them. Course validity, the two static
                // HomeScreenActivity flags and the cart are cleared, the activity finishes, and
                // logoutAndSwitchOrg completes the switch.
                if (sessionUtility.isLoggedIn) {
                    Thread {
                        sendCourseReports()
                    }.start()
                    sessionUtility.clearCourseValidity()
                    HomeScreenActivity.libraryRedirectPending = false
                    HomeScreenActivity.logoutRequested = false
                    ShoppingCartFragment.getInstance().clearCart()
                    requireActivity().finish()
                    sessionUtility.logoutAndSwitchOrg()
                    return
                }
                // A user who is not logged in instead has the stored organisation JSON and push
                // token cleared, the cart emptied, and is sent to SwitchOrgActivity, started with
                // CLEAR_TOP and NEW_TASK flags before this activity finishes.
                sessionUtility.putString("organisation_json", "")
                sessionUtility.setFcmPushToken("")
                ShoppingCartFragment.getInstance().clearCart()
                val switchWebsiteIntent = Intent(requireActivity(), SwitchOrgActivity::class.java)
                switchWebsiteIntent.putExtra("IS_FROM_HOME", true)
                switchWebsiteIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                switchWebsiteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(switchWebsiteIntent)
                requireActivity().finish()
            }
        }
    }

    // Logs in again when there is no session, then uploads course reports marked as updated.
    private fun sendCourseReports() {
        // Runs on the worker thread started by onSwitchWebsiteClicked, not on the UI thread.
        val sessionId = applicationLevel.sessionId
        // A JSONException from the login is only printed; the reports are still attempted
        // afterwards.
        if (sessionId.isEmpty()) {
            try {
                ApiClient.doLogin()
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        val jsonArray = sessionUtility.getCourseReportJsonArray()
        if (jsonArray.length() > 0) {
            // One try covers the whole loop, so an entry that throws, for example one without
            // course_id, stops the entries after it from being sent.
            try {
                val jsonArraySize = jsonArray.length()
                for (index in 0 until jsonArraySize) {
                    val reportObj = jsonArray.getJSONObject(index)
                    // Only entries flagged IS_REPORT_UPDATED are uploaded. Example: for three
                    // entries flagged true, false and true, the first and third are sent.
                    if (reportObj.optBoolean("IS_REPORT_UPDATED", false)) {
                        Utility.updateCourseReport(reportObj.getJSONObject("report"), reportObj.getString("course_id"), sessionUtility)
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    private fun openBlog(view: View) {
        (requireActivity() as HomeActivity).openBlogs()
    }

    private fun openAboutUs(view: View) {
        (requireActivity() as HomeActivity).openAboutUs()
    }

    private fun openContactUs(view: View) {
        (requireActivity() as HomeActivity).openContactUs()
    }

    /**
     * Unlike the other rows, FAQ starts its activity directly instead of going through
     * HomeActivity.
     */
    private fun openFaq(view: View) {
        val homeIntent = Intent(requireContext(), FaqActivity::class.java)
        startActivity(homeIntent)
    }

    /**
     * Closes the drawer, lets GeneralUtils decide whether a login prompt comes first, and
     * otherwise shows the configured terms.
     */
    private fun onBecomeAffiliateClicked(view: View) {
        ((getActivity() as HomeActivity).findViewCached(ViewIds.drawer_layout) as DrawerLayout).closeDrawer(Gravity.START);

        // A true result ends the flow here; the terms dialog is shown only when the call returns
        // false.
        if (GeneralUtils.promptLoginForTab(requireActivity(), HomeTab.STORE.name, getString(R.string.login_affiliate_alert))) {
            return
        }

        // Get terms & conditions from config
        var url: String =  sessionUtility.getOrganisationString("affiliateSettings", "termsConditions")
        showTermsDialog(url)
    }

    /**
     * The dialog cannot be dismissed with back or an outside touch, so the user must pick one of
     * its two buttons. Only accept leads to submitAffiliateRequest.
     */
    private fun showTermsDialog(html: String) {
        // Inflate custom dialog layout
        val inflater = layoutInflater
        // Inflated without a parent because the dialog supplies the container through setView.
        val dialogView = inflater.inflate(R.layout.webview_dialog_fragment, null)
        val webView = dialogView.findViewById<WebView>(R.id.dialog_webview)
        loadStyledHtml(webView, html)

        // Show alert dialog
        AlertDialog.Builder(requireContext())
            .setView(dialogView)
            .setCancelable(false)
            .setPositiveButton(applicationLevel.getLocalizedString(R.string.accept, "accept")) { dialog, _ ->
                // The local affiliate flag is set only once the server has accepted the request.
                dialog.dismiss()
                submitAffiliateRequest()
            }
            .setNegativeButton(applicationLevel.getLocalizedString(us.zoom.core.R.string.cancel, "cancel")) { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }

    /**
     * Configures the WebView, then wraps the given body HTML in a page whose head holds a viewport
     * tag and the stylesheet read from a raw resource.
     */
    private fun loadStyledHtml(webView: WebView, body: String) {
        val settings = webView.settings
        settings.pluginState = WebSettings.PluginState.ON_DEMAND
        // LOAD_NO_CACHE means the terms page is loaded without using the WebView cache.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.allowFileAccess = true
        settings.setSupportZoom(false)
        settings.javaScriptEnabled = true
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        settings.loadsImagesAutomatically = true
        webView.isLongClickable = false
        webView.isHorizontalScrollBarEnabled = false
        webView.isVerticalScrollBarEnabled = false
        webView.webChromeClient = WebChromeClient()
        webView.webViewClient = WebViewClient()

        var css: String? = null
        try {
            // The raw stylesheet is read into a buffer sized by available(), decoded as UTF-8 and
            // placed inside a style tag.
            val buffer = resources.openRawResource(R.raw.course_activity_css).use { inputStream ->
                ByteArray(inputStream.available()).also { inputStream.read(it) }
            }
            css = """
            <style type="text/css">
            
            ${String(buffer, Charsets.UTF_8)}
            
            </style>
            """.trimIndent()
            // Each backslash-quote pair in the stylesheet, such as \" , becomes &quot; before it
            // is placed inside the style tag.
            css = css.replace(("\\\\\"").toRegex(), "&quot;")
        } catch (e: Exception) {
            // Any failure while reading the stylesheet is printed, and the page is still built
            // below.
            e.printStackTrace()
        }

        val data = """<html> <head>

<meta name="viewport" content="width=device-width, user-scalable=no, initial-scale=1"/ http-equiv="Content-type" value="text/html; charset=utf-8">
$css
</head><body>$body</body></html>"""

        // Relative links and resources in the terms HTML resolve against the organisation's domain
        // over https.
        val baseUrl = "https://${applicationLevel.domainName}"
        webView.loadDataWithBaseURL(baseUrl, data, "text/html", "UTF-8", null)
        webView.isFocusable = true
        webView.isFocusableInTouchMode = true
    }

    /**
     * Shows the progress bar, then sends the becomeAffiliate request asynchronously; both
     * callbacks hide the bar again.
     */
    fun submitAffiliateRequest() {
        (getCachedView(ViewIds.progress_bar) as ProgressBar).visibility = View.VISIBLE
        // API call to submit affiliate request
        RetrofitClient.getInstance().create(ApiService::class.java).becomeAffiliate().enqueue(object : Callback<Void> {
            // A failed call only hides the progress bar; the affiliate flag and the row stay as
            // they were.
            override fun onFailure(call: Call<Void>, t: Throwable) {
                (getCachedView(ViewIds.progress_bar) as? ProgressBar)?.visibility = View.GONE
            }

            // The callbacks use safe casts because the view may already be destroyed when the
            // reply arrives, and getCachedView then returns null.
            override fun onResponse(
                call: Call<Void>,
                responsse: Response<Void>
            ) {
                (getCachedView(ViewIds.progress_bar) as? ProgressBar)?.visibility = View.GONE
                if (!responsse.isSuccessful) return
                // The flag is stored before the isAdded check, so a successful request is recorded
                // even if the fragment is gone. The row is hidden on the next
                // updateAffiliateSection call.
                sessionUtility.markAffiliate()
                // The success dialog needs an attached activity that is not finishing; otherwise
                // it is skipped.
                if (!isAdded || requireActivity().isFinishing) return
                AlertDialog.Builder(requireContext())
                    .setMessage(applicationLevel.getLocalizedString(R.string.affiliate_success_message, "affiliate_success_message"))
                    .setCancelable(false)
                    .setPositiveButton(applicationLevel.getLocalizedString(us.zoom.core.R.string.ok, "ok"), this@DrawerFragment::dismissDialog)
                    .show()
            }
        })
    }

    /**
     * Has the DialogInterface.OnClickListener signature so it can be passed to setPositiveButton
     * as a method reference.
     */
    private fun dismissDialog(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    /**
     * Runs on every resume, so the affiliate row picks up a flag set by a completed request and
     * the switch-website button follows the build resource.
     */
    override fun onResume() {
        super.onResume()
        updateAffiliateSection()
        updateSwitchWebsiteVisibility()
    }


}
