/*
 * Shows the landing page for one live session and routes the user's call-to-action from there. The
 * item id and launch flags come from the intent, and the view model is asked for the session's
 * metadata. renderState draws each returned state: a shimmer while idle, plain sections on error,
 * and a full bind on success. bindLiveSession saves derived values (registration, price label,
 * status, minutes to start, paid flag) in fields that later taps reuse, chooses the chip and
 * button text, and wires the button to handleRegisterClick, which routes on that text. Sections
 * appear only through scheduleSectionReveal, called once the description WebView has loaded or at
 * once when there is no description.
 */
package com.galridex.reader.home.livesessions

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.home.HomeTab
import app.livesessions.HostPagerAdapter
import app.livesessions.LiveSessionState
import app.livesessions.LiveSessionsViewModel
import app.livesessions.LiveSessionsViewState
import app.livesessions.OutcomeAdapter
import app.livesessions.RegistrationSuccessSheet
import app.livesessions.SessionButtonHelper
import app.livesessions.SessionMetaAction
import app.livesessions.SessionStatus
import app.livesessions.TestimonialPagerAdapter
import app.membership.RegisterSessionSheet
import app.network2.ErrorInfo
import app.ui.binding.LiveSessionsLandingBinding
import app.util.AppUtils
import app.util.GeneralUtils
import app.util.ImagePicker
import app.util.SessionManager
import app.util.StoreApi
import app.util.Utility
import com.community.activities.MessageActivity
import com.github.razir.progressbutton.DrawableButton
import com.github.razir.progressbutton.bindProgressButton
import com.github.razir.progressbutton.hideProgress
import com.github.razir.progressbutton.showProgress
import com.galridex.kautilya.reader.R
import com.galridex.reader.activity.ExoPlayerActivity
import com.galridex.reader.activity.NewsLinkActivity
import com.galridex.reader.activity.OrderDetailsActivity
import com.galridex.reader.activity.WebviewActivity
import com.galridex.reader.activity.ZoomLiveClassActivity
import com.galridex.reader.customviews.ViewTooltip
import com.galridex.reader.customviews.WrapContentLinearLayoutManager
import com.galridex.reader.entities.ShoppingCartOrderEntity
import com.galridex.reader.models.LiveSessionModel
import com.galridex.reader.models.ZoomMeetingResponse
import com.galridex.reader.mvi.BaseMviActivity
import com.galridex.reader.onboarding.activities.EmailPhoneLoginActivity
import com.galridex.reader.onboarding.activities.LoginActivity
import java.text.SimpleDateFormat
import org.json.JSONObject

/**
 * Renders LiveSessionsViewState values produced from SessionMetaAction events. It also serves as
 * the listener for both sheets it opens: showOrderDialog and showGetNotifiedDialog each pass this
 * activity as their listener, so the sheets' callbacks arrive here.
 */
class LiveSessionsLandingPageActivity :
    BaseMviActivity<LiveSessionsViewState, SessionMetaAction, LiveSessionsViewModel>(),
    RegistrationSuccessSheet.Listener,
    RegisterSessionSheet.Listener {

    /**
     * Icon-code map from GeneralUtils.getIconCodes. It is filled only when the session has
     * outcomes and is handed to OutcomeAdapter.
     */
    private var stringMap: HashMap<String, String> = HashMap()
    /**
     * Starts as the organisation currency code, or the string resource when that is null. For paid
     * sessions bindLiveSession replaces it with the symbol for the session's own currency. It is
     * prefixed to every price shown and to priceLabel.
     */
    private var currencySymbol = SessionManager.getInstance(this).getOrganisationCurrencyCode()
        ?: resources.getString(R.string.currency_symbol)
    /**
     * Parses the session's start time for Utility.minutesUntil. The pattern comes from
     * DATE_FORMAT.
     */
    private var dateFormat = SimpleDateFormat(DATE_FORMAT)

    /**
     * Set to true only when a batch limit applies and registrations have reached the batch size.
     * Nothing in this class sets it back to false, so a later refresh keeps it true. While it is
     * true, the helper never sets the button text, and the deep-link registration is skipped.
     */
    private var batchFull: Boolean = false
    /**
     * Set only when the batch is full and the status parses as EXPIRED. scheduleSectionReveal
     * reads it to hide the bottom section.
     */
    private var sessionLapsed: Boolean = false
    /**
     * Together with hasTestimonials and hasHosts, records which optional sections have data.
     * scheduleSectionReveal reads these flags when its delayed runnable runs, not when it is
     * posted.
     */
    private var hasOutcomes = false
    private var hasTestimonials = false
    private var hasHosts = false
    /**
     * Read from the "ITEM_ID" extra. When it is null, the notify sheet is never created and a
     * fetched meeting is not opened.
     */
    private var itemId: String? = null
    private var itemTitle: String? = null
    lateinit var binding: LiveSessionsLandingBinding

    // Captured at bind time and passed to the CTA click handler.
    private var userRegistered = false
    /**
     * Currency symbol joined to the raw price, e.g. "$" and "499" give "$499". handleRegisterClick
     * formats the paid label resources with it, so it must match the text SessionButtonHelper put
     * on the button.
     */
    private var priceLabel: String? = null
    private var sessionStatus: String? = null
    /**
     * Minutes until the session starts, computed once per bind. It stays -1 until the first
     * successful bind.
     */
    private var startTime: Long = -1
    /**
     * Set only by the presence of the trigger extra. It is cleared the first time bindLiveSession
     * acts on it, so the automatic registration runs at most once.
     */
    private var triggerRegistration: Boolean? = false
    /**
     * Set when the bottom-sheet extra is present. It is consumed once in bindLiveSession, where
     * the stored order id is shown in a success sheet.
     */
    private var showBottomSheet: Boolean? = false
    private var hasDescription = false
    private var orderId: String? = null
    /**
     * Discount percentage derived from mrp and price. It stays 0.0 for free sessions, and becomes
     * null for paid ones when either value is missing.
     */
    private var discount: Double? = 0.0
    private var mrp: String? = null
    private var price: Double? = null
    private var currencyCode: String? = null
    private var paid = false
    private var coverUrl: String = ""
    private var isLoggedIn = false
    /**
     * True only when the session's recording resource reports completion. This flag is what the
     * helper uses to switch between live and recording labels.
     */
    private var recordingCompleted: Boolean = false

    override val viewModel: LiveSessionsViewModel by viewModels()

    /**
     * The binding must be inflated before the listeners are set and the data is loaded. init runs
     * before loadLiveSession so that itemId is already set when the request is built.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LiveSessionsLandingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        init()
        setupListeners()
        loadLiveSession()
    }

    /**
     * Sends the current login state and item id to the view model. Pull-to-refresh calls this too,
     * and the result comes back through renderState.
     */
    private fun loadLiveSession() {
        viewModel.handleEvent(
            SessionMetaAction.GetLiveSessionMetaById(
                sessionUtility.isLoggedIn(),
                itemId,
            ),
        )
    }

    override fun renderState(viewState: LiveSessionsViewState) {
        // The refresh spinner is stopped for every state, including one with no result yet.
        binding.refreshLayout.isRefreshing = false
        // No result means nothing else changes on screen.
        val result = viewState.liveSessionResult ?: return
        when (result) {
            is LiveSessionState.Success -> bindLiveSession(result.liveSessionModel)

            is LiveSessionState.Error -> {
                // On error the shimmer goes away and the static sections show at once, without the
                // reveal delay. Host views and the testimonial slider are left as they were.
                binding.shimmerLayout.root.visibility = View.GONE
                binding.thumbnailRoot.visibility = View.VISIBLE
                binding.txtTitle.visibility = View.VISIBLE
                binding.priceSection.visibility = View.VISIBLE
                binding.dateTimeSection.visibility = View.VISIBLE
                binding.aboutSessionLabel.visibility = View.VISIBLE
                binding.txtDescription.visibility = View.VISIBLE
                binding.outcomeLabel.visibility = View.VISIBLE
                binding.outcomeList.visibility = View.VISIBLE
                binding.testimonialLabel.visibility = View.VISIBLE
                binding.bottomSection.visibility = View.VISIBLE
            }

            is LiveSessionState.Idle -> {
                // INVISIBLE rather than GONE keeps each section's space in the layout while the
                // shimmer is up.
                binding.shimmerLayout.root.visibility = View.VISIBLE
                binding.thumbnailRoot.visibility = View.INVISIBLE
                binding.txtTitle.visibility = View.INVISIBLE
                binding.priceSection.visibility = View.INVISIBLE
                binding.dateTimeSection.visibility = View.INVISIBLE
                binding.aboutSessionLabel.visibility = View.INVISIBLE
                binding.txtDescription.visibility = View.INVISIBLE
                binding.outcomeLabel.visibility = View.INVISIBLE
                binding.outcomeList.visibility = View.INVISIBLE
                binding.testimonialLabel.visibility = View.INVISIBLE
                binding.bottomSection.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Wraps the description in a full HTML page with inline CSS and loads it into txtDescription.
     * When loading finishes, DescriptionWebViewClient calls scheduleSectionReveal. This is the
     * only path that reveals sections when a description exists.
     */
    private fun loadDescriptionHtml(description: String) {
        // The mask drops the alpha byte and keeps the RGB bits for CSS. For example, 0xFF1A2B3C
        // becomes "#1a2b3c".
        val bgColor = "#" + Integer.toHexString(ContextCompat.getColor(this, R.color.colorPrimary99) and 0x00ffffff)
        val textColor = "#" + Integer.toHexString(ContextCompat.getColor(this, R.color.colorNeutral30) and 0x00ffffff)

        binding.txtDescription.let { webView ->
            val settings = webView.settings
            settings.pluginState = WebSettings.PluginState.ON_DEMAND
            settings.cacheMode = WebSettings.LOAD_NO_CACHE
            settings.allowFileAccess = false
            settings.setSupportZoom(false)
            settings.javaScriptEnabled = true
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            settings.loadsImagesAutomatically = true

            webView.isLongClickable = false
            webView.isHorizontalScrollBarEnabled = false
            webView.isVerticalScrollBarEnabled = false
            webView.webChromeClient = WebChromeClient()
            // This client reveals the page sections when loading finishes, and it takes over every
            // link tap in the description.
            webView.webViewClient = DescriptionWebViewClient(this)
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

            // Inline the raw course CSS plus the theme colours and font, then turn
            // escaped quotes into &quot;.
            val escapedCss = try {
                // Reads the whole raw CSS resource in one read, sized by available().
                val buffer = resources.openRawResource(R.raw.course_activity_css).use { inputStream ->
                    ByteArray(inputStream.available()).also { inputStream.read(it) }
                }
                // The theme rules come after the raw file inside the same style element. In the
                // CSS cascade, later rules of equal specificity win, so the theme background, font
                // and text colour override the file's. The font is loaded from the app's assets.
                val themeCss = "html, body{\nbackground-color : " + bgColor +
                    ";\n}\n@font-face {\n    font-family: MyFont;\n    src: url(\"file:///android_asset/fonts/manrope_medium.ttf\")\n}\nbody {\n    font-family: MyFont;\n    font-size: 14px;\n    text-align: justify;    color: " +
                    textColor + ";\n}"
                (
                    "<style type=\"text/css\">" +
                        String(buffer, Charsets.UTF_8) +
                        themeCss +
                        "</style>"
                    ).trimIndent()
                    .replace(Regex("\\\\\""), "&quot;")
            } catch (ex: Exception) {
                // If reading fails, the error is logged and escapedCss is null.
                ex.printStackTrace()
                null
            }

            // The description is appended as raw HTML without escaping, so its markup renders as
            // written.
            val data = StringBuilder().apply {
                append("<html><head><meta name=\"viewport\" content=\"width=device-width, user-scalable=no, initial-scale=1\"/ http-equiv=\"Content-type\" value=\"text/html; charset=utf-8\">")
                append(escapedCss)
                append("</head>")
                append("<body>")
                append(description)
                append("</body>")
                append("</html>")
            }.toString()
            val rootUrl = applicationLevel.getOrgRootUrl()
            val baseURL = if (!rootUrl.contains("http")) {
                "https://$rootUrl"
            } else {
                rootUrl
            }

            webView.loadDataWithBaseURL(
                baseURL,
                data,
                "text/html",
                "UTF-8",
                null,
            )
        }
    }

    private fun setupListeners() {
        // Pull-to-refresh only sends the load event again. The spinner is stopped in renderState.
        binding.backButton.setOnClickListener {
            onBackPressed()
        }
        binding.refreshLayout.setOnRefreshListener {
            loadLiveSession()
        }
    }

    /**
     * Does nothing when itemId is null. The sheet's callbacks come back to this activity.
     */
    private fun showGetNotifiedDialog() {
        val sheet = itemId?.let { RegisterSessionSheet.newInstance(it, false) }
        sheet?.setListener(this)
        sheet?.show(supportFragmentManager, sheet.tag)
    }

    private fun init() {
        itemId = intent.getStringExtra("ITEM_ID")
        // Only the presence of these extras matters. Their values are never read.
        if (intent != null && intent.hasExtra(TRIGGER_REGISTRATION_EXTRA)) {
            triggerRegistration = true
        }
        if (intent != null && intent.hasExtra(SHOW_BOTTOM_SHEET)) {
            showBottomSheet = true
            orderId = intent.getStringExtra("ORDER_ID")
        }
    }

    /**
     * Renders the session thumbnail, CTA label/visibility and chip, and wires the
     * register button to the handler that routes between open/join/paid/waiting-room flows.
     */
    private fun bindLiveSession(liveSessionModel: LiveSessionModel) {
        // Sizes the thumbnail container to the screen width minus 40dp, and the cover height from
        // toTwoThirds of that width. For example, if dpToPx gives 120 on a 1080-pixel screen, the
        // width is 960.
        val utility = GeneralUtils
        val padding = utility.dpToPx(this, 40f)
        val width = utility.getScreenWidth(this) - padding
        val height = utility.toTwoThirds(width)
        binding.thumbnailRoot.layoutParams.width = width.toInt()
        binding.cover.layoutParams.height = height.toInt()

        recordingCompleted = liveSessionModel.zoomResource?.recordingCompleted == true
        paid = liveSessionModel.isPaid == true
        // Only paid sessions switch to the session's own currency symbol. Free sessions keep the
        // organisation default.
        if (paid) {
            currencyCode = liveSessionModel.currency
            currencySymbol = Utility.getCurrencySymbol(currencyCode)
        }
        userRegistered = liveSessionModel.userRegistered == true
        isLoggedIn = sessionUtility.isLoggedIn()
        priceLabel = currencySymbol + liveSessionModel.price
        sessionStatus = liveSessionModel.sessionStatus
        // Computed once per bind, so the value grows stale until the next refresh or reload.
        startTime = Utility.minutesUntil(liveSessionModel.startTime, dateFormat)
        coverUrl = ImagePicker.resolveServerUrl(liveSessionModel.coverPath)
        ImagePicker.loadCourseImage(binding.cover, coverUrl)

        val chip = binding.genericChip
        // The batch is full when limits apply and registrations are at least the batch size. For
        // example, with a size of 50, the 50th registration closes the batch.
        if (liveSessionModel.batchLimit == true && liveSessionModel.registrations >= liveSessionModel.batchSize!!) {
            batchFull = true
            // Registered users are offered the community invite, and everyone else the notify
            // option. handleRegisterClick routes on these exact strings.
            if (userRegistered) {
                binding.registerButton.text = getString(R.string.claim_invite_to_community)
                binding.hurryUpLabel.text = "Start learning with the members"
            } else {
                binding.registerButton.text = getString(R.string.get_notified_for_upcoming_session)
                binding.hurryUpLabel.text = "Batch size is full"
            }

            // An expired session always shows the lapsed chip. Otherwise "Registrations closed" is
            // shown only to users who are not registered.
            if (SessionStatus.fromLabel(sessionStatus) == SessionStatus.EXPIRED) {
                chip.text = "Session lapsed"
                chip.setTextColor(getColor(R.color.textColorPrimary))
                chip.setChipBackgroundColorResource(com.paytm.pgsdk.R.color.white)
                chip.setChipStrokeColorResource(com.paytm.pgsdk.R.color.white)
                chip.setChipIconResource(R.drawable.ic_lapsed_session)
                chip.visibility = View.VISIBLE
                sessionLapsed = true
            } else {
                chip.text = "Registrations closed"
                chip.setTextColor(getColor(R.color.textColorPrimary))
                chip.setChipBackgroundColorResource(com.paytm.pgsdk.R.color.white)
                chip.setChipStrokeColorResource(com.paytm.pgsdk.R.color.white)
                chip.setChipIconResource(R.drawable.ic_lapsed_session)
                if (userRegistered) {
                    chip.visibility = View.GONE
                } else {
                    chip.visibility = View.VISIBLE
                }
            }
        } else {
            // When the batch is not full, SessionButtonHelper builds the chip from status,
            // recording and minutes. Nothing changes if the status is null.
            sessionStatus?.let { status ->
                SessionButtonHelper.updateStatusChip(
                    this@LiveSessionsLandingPageActivity,
                    chip,
                    recordingCompleted,
                    status,
                    startTime,
                )
            }
        }

        // The button text is set here only when the batch is not full; a full batch keeps the
        // texts set above. priceLabel is non-null here because it was assigned earlier in this
        // method.
        if (!batchFull) {
            sessionStatus?.let {
                SessionButtonHelper.updateRegisterButton(
                    activity = this@LiveSessionsLandingPageActivity,
                    registerButton = binding.registerButton,
                    hurryUpLabel = binding.hurryUpLabel,
                    hasRecording = recordingCompleted,
                    isChargeable = paid,
                    isRegistered = userRegistered,
                    price = priceLabel!!,
                    sessionStatus = it,
                    minutesLeft = startTime,
                )
            }
        }

        // The lambda reads the fields when tapped, so changes made later through setRegistered are
        // seen. The button's current text is the routing key.
        binding.registerButton.setOnClickListener {
            val isLoggedIn = sessionUtility.isLoggedIn()
            handleRegisterClick(
                isLoggedIn,
                recordingCompleted,
                paid,
                userRegistered,
                priceLabel!!,
                sessionStatus!!,
                startTime,
                binding.registerButton.text.toString(),
            )
        }

        // The registered chip is shown only to logged-in registered users. The lapsed tooltip is
        // wired only when the session has also expired.
        if (sessionUtility.isLoggedIn() && liveSessionModel.userRegistered == true) {
            if (SessionStatus.fromLabel(sessionStatus) == SessionStatus.EXPIRED) {
                binding.genericChip.setOnClickListener {
                    showLapsedTooltip()
                }
            }
            binding.registeredChip.visibility = View.VISIBLE
        } else {
            binding.registeredChip.visibility = View.GONE
        }
        // The title is kept for the recording player and the checkout item.
        itemTitle = liveSessionModel.title
        binding.txtTitle.text = liveSessionModel.title
        // Example output: "05 March 2025"-style day, full month name and year.
        binding.txtDate.text =
            liveSessionModel.startTime?.let { Utility.formatDateWithPattern(it, "dd MMMM yyyy") }
        // Both times use "hh:mm a", giving text like "10:00 AM to 02:30 PM".
        binding.txtTime.text =
            (
                (
                    liveSessionModel.startTime?.let {
                        Utility.formatDateWithPattern(
                            it,
                            "hh:mm a",
                        )
                    } +
                        " to "
                    ) + (
                    liveSessionModel.endTime?.let {
                        Utility.formatDateWithPattern(
                            it,
                            "hh:mm a",
                        )
                    }
                    )
                )
        // A description sends the reveal through the WebView's page-finished callback. Without
        // one, the reveal is scheduled at the end of this method.
        if (liveSessionModel.description == null || liveSessionModel.description!!.isEmpty()) {
            hasDescription = false
        } else {
            hasDescription = true
            loadDescriptionHtml(liveSessionModel.description!!)
        }
        // Clears the discount texts and the strike-through bit on every bind, so a refreshed
        // session without a discount shows no leftover struck price.
        binding.discount.text = ""
        binding.discountPercent.text = ""
        binding.discount.paintFlags =
            binding.discount.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
        if (liveSessionModel.isPaid == true) {
            // A discount is computed only when both mrp and price are present. Otherwise it is
            // null and the else branch shows the mrp.
            discount = liveSessionModel.mrp?.toDouble()?.let {
                liveSessionModel.price?.toDouble()?.let { sessionPrice -> utility.discountPercent(it, sessionPrice) }
            }
            // With any positive discount, the price is shown and the mrp is struck through. The
            // percentage text appears only from 1 upward and is rounded. For example, 0.4 shows no
            // percentage, while 24.6 shows "25" followed by the localized suffix.
            if (discount != null && discount!! > 0.0) {
                binding.price.text = currencySymbol + liveSessionModel.price
                binding.discount.text = currencySymbol + liveSessionModel.mrp
                binding.discount.paintFlags =
                    binding.discount.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                if (discount != null && discount!! >= 1.0) {
                    binding.discountPercent.text =
                        StringBuilder()
                            .append("")
                            .append(Math.round(discount!!))
                            .append(
                                applicationLevel.getLocalizedString(R.string.percent_off_post, "percent_off_post"),
                            )
                            .toString()
                }
            } else {
                // With no discount, the mrp is shown as the price.
                binding.price.text = StringBuilder().append(currencySymbol).append(liveSessionModel.mrp).toString()
            }
            // The numeric price and the mrp as a string are stored for startCheckout's cart item.
            price = liveSessionModel.price
            mrp = liveSessionModel.mrp.toString()
        } else {
            binding.price.text = applicationLevel.getLocalizedString(R.string.free, "free")
        }
        // Outcome rows use a wrap-content vertical layout manager and the icon-code map.
        if (!liveSessionModel.outcomes.isNullOrEmpty()) {
            hasOutcomes = true
            stringMap = utility.getIconCodes()
            val outcomeManager = WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false)
            binding.outcomeList.apply {
                layoutManager = outcomeManager
                adapter = OutcomeAdapter(this@LiveSessionsLandingPageActivity, stringMap, liveSessionModel.outcomes)
            }
        } else {
            hasOutcomes = false
        }
        if (!liveSessionModel.testimonials.isNullOrEmpty()) {
            hasTestimonials = true
            val pagerAdapter = TestimonialPagerAdapter(
                supportFragmentManager,
                liveSessionModel.testimonials,
                false,
            )
            // Each pager is attached to its dots indicator only after its adapter is set.
            binding.testimonialSlider.apply {
                clipToPadding = false
                adapter = pagerAdapter
                binding.testimonialDotsIndicator.setViewPager(binding.testimonialSlider)
            }
        } else {
            hasTestimonials = false
        }
        if (!liveSessionModel.hosts.isNullOrEmpty()) {
            hasHosts = true
            val pagerAdapter = HostPagerAdapter(supportFragmentManager, liveSessionModel.hosts)
            binding.hostsSlider.apply {
                clipToPadding = false
                adapter = pagerAdapter
                binding.hostsDotsIndicator.setViewPager(binding.hostsSlider)
            }
        } else {
            hasHosts = false
        }
        // Deep-link registration runs once: the flag is cleared first, and it runs only for
        // unregistered users when the batch has room. It routes through the current button text,
        // exactly as a tap would.
        if (triggerRegistration == true && !userRegistered && !batchFull) {
            triggerRegistration = false
            val isLoggedIn = sessionUtility.isLoggedIn()
            handleRegisterClick(
                isLoggedIn,
                recordingCompleted,
                paid,
                userRegistered,
                priceLabel!!,
                sessionStatus!!,
                startTime,
                binding.registerButton.text.toString(),
            )
        } else if (showBottomSheet == true) {
            // Arriving with the bottom-sheet flag marks the user as registered locally and sets
            // the registration mode to "loggedIn". The button label is then recomputed with
            // registration true.
            showBottomSheet = false
            userRegistered = true
            sessionUtility.setUserRegistrationMode("loggedIn")
            val label = SessionButtonHelper.getSessionLabel(
                this,
                recordingCompleted,
                paid,
                userRegistered,
                priceLabel,
                sessionStatus,
                startTime,
            )
            binding.registeredChip.visibility = View.VISIBLE
            // "hide" is the helper's sentinel for no button. Otherwise the success sheet opens
            // with the order id from the intent, when one was given.
            if (label == "hide") {
                binding.registerButton.visibility = View.GONE
                binding.hurryUpLabel.visibility = View.GONE
            } else {
                binding.registerButton.visibility = View.VISIBLE
                binding.hurryUpLabel.visibility = View.VISIBLE
                orderId?.let {
                    showOrderDialog(it, label)
                }
            }
        }
        // With a description, this call happens later from the WebView client instead.
        if (!hasDescription) {
            scheduleSectionReveal()
        }
    }

    /**
     * Router for register/CTA taps: either joins the zoom meeting, watches the recording,
     * fetches course-lookup for free user registrations, opens payment for paid items, or
     * prompts the user to sign in / be notified when applicable.
     */
    private fun handleRegisterClick(
        isLoggedIn: Boolean,
        recordingCompleted: Boolean,
        paid: Boolean,
        userRegistered: Boolean,
        priceLabel: String,
        status: String,
        startTime: Long,
        label: String,
    ) {
        // Binds the progress drawable so the free-seat branch can show a spinner on the button.
        // Each branch compares the label to localized strings, so it must match the button text
        // exactly.
        bindProgressButton(binding.registerButton)
        if (label == getString(R.string.join_now)) {
            // Opens the meeting only on a successful fetch, and only when itemId is non-null.
            StoreApi.fetchZoomMeeting(
                itemId,
                object : StoreApi.ZoomMeetingCallback {
                    override fun onSuccess(response: ZoomMeetingResponse) {
                        response.let {
                            itemId?.let { openZoomMeeting(it, response) }
                        }
                    }

                    override fun onError(error: ErrorInfo) {
                        TODO("Not yet implemented")
                    }
                },
            )
        } else if (label == getString(R.string.watch_recording)) {
            // Builds this item's HLS playlist URL with the auth token, user id and organisation id
            // URL-encoded as query parameters.
            val videoUrl = "https://stream.example/readerapi/livesession/" +
                itemId + "/index.m3u8?mobile=mobile&os=android&authToken=" +
                java.net.URLEncoder.encode(applicationLevel.getAuthToken(), "UTF-8") + "&userId=" + java.net.URLEncoder.encode(applicationLevel.getUserId(), "UTF-8") +
                "&orgId=" + java.net.URLEncoder.encode(applicationLevel.getOrgId(), "UTF-8")
            // The player is told the item is a live session and is given the title and id. Other
            // course-related extras are empty or false.
            val intent = Intent(this, ExoPlayerActivity::class.java)
            intent.data = Uri.parse(videoUrl)
            intent.putExtra("FORCE_VIDEO_COMPLETION", false)
            intent.putExtra("IS_DOWNLOADED", false)
            intent.putExtra("INDEX", "disable")
            intent.putExtra("IS_COMPLETED", false)
            intent.putExtra("COURSE_ID", "")
            intent.putExtra("COURSE_TYPE", "")
            intent.putExtra("SEEK_TO", 0)
            intent.putExtra("ITEM_TITLE", itemTitle)
            intent.putExtra("IS_SAMPLE", false)
            intent.putExtra("ALLOW_DISCUSSION", false)
            intent.putExtra("ITEM_DESCRIPTION", "")
            intent.putExtra("ALLOW_WATER_MARK", true)
            intent.putExtra("ITEM_ID", itemId)
            intent.putExtra("IS_ITEM_DOWNLOADED", false)
            intent.putExtra("IS_ITEM_DOWNLOADABLE", false)
            intent.putExtra("is_live_session", true)
            intent.action = "com.google.android.exoplayer.demo.action.VIEW"
            startActivity(intent)
        } else if (label == getString(R.string.join_waiting_room)) {
            // The waiting-room label only shows a toast. Nothing else happens until the session
            // has started.
            Toast.makeText(
                applicationContext,
                "You will be able to join the session, once it is started",
                Toast.LENGTH_LONG,
            )
                .show()
        } else if (label == getString(R.string.claim_invite_to_community)) {
            startMsgActivity()
        } else if (label == getString(R.string.claim_free_seat) || label == getString(R.string.access_free_recording)) {
            // Logged-in users register directly through a course lookup. Logged-out users get the
            // notify sheet instead.
            if (isLoggedIn) {
                // The button shows progress and is disabled, so repeat taps are blocked until the
                // callback re-enables it.
                binding.registerButton.isPressed = true
                binding.registerButton.showProgress {
                    progressColor = Color.WHITE
                    gravity = DrawableButton.GRAVITY_CENTER
                }
                binding.registerButton.isEnabled = false
                StoreApi.fetchCourseLookup(
                    itemId,
                    sessionUtility.getUserRegistrationMode(),
                    object : StoreApi.CourseLookupCallback {
                        override fun onSuccess(response: String) {
                            // Any successful response switches the registration mode to
                            // "loggedIn", whatever its contents.
                            sessionUtility.setUserRegistrationMode(
                                "loggedIn",
                            )
                            val courseLookupResponse = JSONObject(response)
                            // An ORDERID key means registration succeeded. The user is marked
                            // registered, and the label is recomputed with registration set to
                            // true.
                            if (courseLookupResponse.has("ORDERID")) {
                                setRegistered(true)
                                val label = SessionButtonHelper.getSessionLabel(
                                    this@LiveSessionsLandingPageActivity,
                                    recordingCompleted,
                                    paid,
                                    true,
                                    priceLabel,
                                    status,
                                    startTime,
                                )
                                binding.registeredChip.visibility = View.VISIBLE
                                // The "hide" sentinel removes the button and hurry-up label.
                                // Otherwise the progress is replaced by the new label, and the
                                // order sheet opens.
                                if (label == "hide") {
                                    binding.registerButton.hideProgress("")
                                    binding.registerButton.visibility = View.GONE
                                    binding.hurryUpLabel.visibility = View.GONE
                                } else {
                                    binding.registerButton.hideProgress(label)
                                    showOrderDialog(
                                        courseLookupResponse.getString("ORDERID"),
                                        label,
                                    )
                                }
                            } else if (courseLookupResponse.has("message")) {
                                // A "message" key is shown to the user, and the original label is
                                // restored.
                                Toast.makeText(
                                    applicationContext,
                                    courseLookupResponse.getString("message"),
                                    Toast.LENGTH_LONG,
                                )
                                    .show()
                                binding.registerButton.hideProgress(label)
                            }
                            // Re-enabled after either response case, so the user can tap again.
                            binding.registerButton.isPressed = false
                            binding.registerButton.isEnabled = true
                        }

                        override fun onError(error: ErrorInfo) {
                            // On error, the original label is restored, the button is re-enabled,
                            // and a generic localized error toast is shown.
                            binding.registerButton.hideProgress(label)
                            binding.registerButton.isPressed = false
                            binding.registerButton.isEnabled = true
                            Toast.makeText(
                                applicationContext,
                                applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"),
                                Toast.LENGTH_LONG,
                            )
                                .show()
                        }
                    },
                )
            } else {
                showGetNotifiedDialog()
            }
        } else if (label == getString(R.string.paid_registration_label, priceLabel)) {
            startCheckout()
        } else if (label == getString(R.string.paid_recording_label, priceLabel)) {
            startCheckout()
        } else if (label == getString(R.string.get_notified_for_upcoming_session)) {
            // Logged-in users go to the community messages screen. Others get the notify sheet.
            if (isLoggedIn) {
                startMsgActivity()
            } else {
                showGetNotifiedDialog()
            }
        }
    }

    private fun startMsgActivity() {
        val messageActivityIntent = Intent(this, MessageActivity::class.java)
        startActivity(messageActivityIntent)
    }

    /**
     * Opens a success sheet with an "Order id: …" line, the CTA label and a hint from
     * SessionButtonHelper. The sheet's callbacks come back here.
     */
    private fun showOrderDialog(orderId: String, label: String) {
        RegistrationSuccessSheet.newInstance(
            "Order id: $orderId",
            label,
            SessionButtonHelper.getLabelHint(this, label),
        )
            .apply {
                setListener(this@LiveSessionsLandingPageActivity)
                show(supportFragmentManager, tag)
            }
    }

    private fun showLapsedTooltip() {
        // Anchored on tooltipView below it. It hides itself after 3000 ms or when tapped.
        ViewTooltip
            .on(this, binding.tooltipView)
            .autoHide(true, 3000L)
            .color(resources.getColor(R.color.textColorPrimary))
            .corner(30)
            .clickToHide(true)
            .position(ViewTooltip.Position.BOTTOM)
            .withShadow(false)
            .text(applicationLevel.getLocalizedString(R.string.lapsed_session_tooltip_text, "lapsed_session_tooltip_text"))
            .show()
    }

    /**
     * Resolves the organisation's payment gateway (supporting both multi-currency and
     * single-gateway configs), then launches the checkout screen with the paid live session.
     */
    private fun startCheckout() {
        var gateway: String?
        val userCountry = sessionUtility.getCountryCode()
        // Starts as the organisation country code. It must equal the session's currencyCode for
        // the single-gateway path to succeed.
        var currency: String? = sessionUtility.getOrganisationCountryCode()
        var key: String? = null
        var pgFound = false
        val organisationData = sessionUtility.getOrganisationResponse()
        val multiCurrencySupported = organisationData.optBoolean("multiCurrencySupport", false)
        // Non-null only when multi-currency is on and the organisation has an entry for the user's
        // country.
        val userCurrency: String? =
            if (multiCurrencySupported && organisationData.has("multiCurrencyValues") &&
                organisationData.getJSONObject("multiCurrencyValues")
                    .has(userCountry)
            ) {
                organisationData.getJSONObject("multiCurrencyValues").getJSONObject(userCountry)
                    .getString("currencyCode")
            } else {
                null
            }
        // The per-country gateway is used only when that country's currency equals the session
        // currency. For example, a country entry with "USD" and a "USD" session take this branch,
        // while an "INR" session falls through to the organisation-wide gateway.
        if (multiCurrencySupported && organisationData.has("multiCurrencyValues") &&
            organisationData.getJSONObject("multiCurrencyValues").has(userCountry) &&
            userCurrency == currencyCode
        ) {
            gateway = organisationData.getJSONObject("multiCurrencyValues")
                .getJSONObject(userCountry)
                .getString("paymentGateway")
            // The feature flag chooses where the key comes from: the organisation-level keys when
            // set, or the countryPG entry for the user's country when not.
            if (sessionUtility.isOrgFeatureEnabled("graphyPG")) {
                if (gateway.equals(
                        "stripe",
                        true,
                    )
                ) {
                    // Names are compared ignoring case. Any other gateway name leaves the key null
                    // but still counts as found.
                    key = organisationData.getString("stripePubKey")
                } else if (gateway.equals(
                        "razorpay",
                        true,
                    )
                ) {
                    key = organisationData.getString("razorpayKeyId")
                }
            } else {
                val paymentGateways = organisationData.getJSONObject("countryPG")
                    .getJSONObject(userCountry)
                if (gateway.equals(
                        "stripe",
                        true,
                    )
                ) {
                    key = paymentGateways?.getString("stripePubKey")
                } else if (gateway.equals(
                        "razorpay",
                        true,
                    )
                ) {
                    key = paymentGateways?.getString("razorpayKeyId")
                }
            }
            currency = userCurrency
            pgFound = true
        } else {
            // Fallback path: use the organisation-wide gateway, but only when the starting
            // currency matches the session currency.
            gateway = organisationData.optString("paymentGateway", "")
            if (currency == currencyCode) {
                if (gateway.equals(
                        "stripe",
                        true,
                    )
                ) {
                    key = organisationData.getString("stripePubKey")
                } else if (gateway.equals(
                        "razorpay",
                        true,
                    )
                ) {
                    key = organisationData.getString("razorpayKeyId")
                }
                pgFound = true
            }
        }
        // When no path matched, checkout is refused with a toast.
        if (!pgFound) {
            AppUtils.showShortToast("Payment gateway is not integrated.")
            return
        }
        // Builds the cart item as JSON, with quantity 1 and the title also used as the
        // description. The entity below carries the same values plus the thumbnail.
        val liveSessionItem = JSONObject()
        liveSessionItem.put("type", LIVESESSION)
        liveSessionItem.put("price", price)
        liveSessionItem.put("mrp", mrp)
        liveSessionItem.put("discount", discount.toString())
        liveSessionItem.put("id", itemId)
        liveSessionItem.put("title", itemTitle)
        liveSessionItem.put("description", itemTitle)
        liveSessionItem.put("isSubscription", false)
        liveSessionItem.put("quantity", "1")
        val liveSessionOrder = ShoppingCartOrderEntity()
        liveSessionOrder.setItemJsonObject(liveSessionItem.toString())
        liveSessionOrder.discount = discount.toString()
        liveSessionOrder.setItemName(itemTitle)
        liveSessionOrder.setMrp(mrp)
        liveSessionOrder.setSubTotal(price.toString())
        liveSessionOrder.setItemId(itemId)
        liveSessionOrder.setItemType(LIVESESSION)
        liveSessionOrder.setCourseType("")
        liveSessionOrder.setPublisher("")
        liveSessionOrder.setTitle(itemTitle)
        liveSessionOrder.setThumbnailUrl(coverUrl)
        liveSessionOrder.category = ""
        liveSessionOrder.setHasPhysicalGoods(false)
        // Assigns the activity's own intent property before launching checkout. The landing page
        // then finishes, so the back button skips it.
        intent = Intent(this, OrderDetailsActivity::class.java)
        intent.putExtra("ITEM", liveSessionOrder as java.io.Serializable)
        intent.putExtra("PAYMENT_GATEWAY", gateway)
        intent.putExtra("currency_code", currency)
        intent.putExtra("CURRENCY_SYMBOL", currencySymbol)
        intent.putExtra("payment_gateway_key", key)
        startActivity(intent)
        finish()
    }

    /**
     * Opens the URL with the browser launcher when one is available. Otherwise it uses the in-app
     * WebviewActivity with the given title.
     */
    override fun openLink(url: String, title: String) {
        val launcher = Utility.getBrowserLauncher(this)
        if (launcher != null) {
            launcher
                .launchUrl(this, Uri.parse(url))
        } else {
            val intent = Intent(this, WebviewActivity::class.java)
            intent.putExtra("TITLE", title)
            intent.putExtra("URL", url)
            startActivity(intent)
        }
    }

    /**
     * A sheet callback that carries a label re-enters the same router as a button tap, using the
     * fields saved by the last bind.
     */
    override fun onConfirm(label: String) {
        val isLoggedIn = sessionUtility.isLoggedIn()
        handleRegisterClick(
            isLoggedIn,
            recordingCompleted,
            paid,
            userRegistered,
            priceLabel!!,
            sessionStatus!!,
            startTime,
            label,
        )
    }

    /**
     * Opens email/phone login with OTP login enabled. It passes the live-session source, the item
     * id and the target home tab, then closes this page.
     */
    override fun onConfirm() {
        val intent = Intent(this, EmailPhoneLoginActivity::class.java).apply {
            putExtra("IS_CART_READY", "false")
            putExtra("source", LIVESESSION)
            putExtra("sourceId", itemId)
            putExtra("GO_TO_TAB", HomeTab.LIVE_SESSIONS.name)
            putExtra("is_login_with_email_otp", true)
        }
        startActivity(intent)
        finish()
    }

    /**
     * Opens the other login screen with the same source, id and tab extras but without the OTP
     * flag, then closes this page.
     */
    override fun onCancel() {
        val intent = Intent(this, LoginActivity::class.java).apply {
            putExtra("IS_CART_READY", "false")
            putExtra("source", LIVESESSION)
            putExtra("sourceId", itemId)
            putExtra("GO_TO_TAB", HomeTab.LIVE_SESSIONS.name)
        }
        startActivity(intent)
        finish()
    }

    /**
     * WebViewClient for description HTML that opens links outside the WebView, and
     * reveals the page sections once the page finishes loading.
     */
    class DescriptionWebViewClient(
        private val activity: LiveSessionsLandingPageActivity,
    ) : WebViewClient() {
        /**
         * The description's load completing is the trigger that reveals the page sections.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            activity.scheduleSectionReveal()
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            var absoluteUrl = url!!
            if (!absoluteUrl.startsWith(HTTPS_SCHEME) &&
                !absoluteUrl.startsWith(HTTP_SCHEME)
            ) {
                absoluteUrl = "$HTTP_SCHEME$absoluteUrl"
            }
            // Any URL containing "zoom" opens first in the browser package set by
            // CHROME_PACKAGE_NAME. If that package is missing, the intent is retried without a
            // package so any handler can open it.
            if (absoluteUrl.contains(ZOOM)) {
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(absoluteUrl))
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                browserIntent.setPackage(CHROME_PACKAGE_NAME)
                try {
                    activity.startActivity(browserIntent)
                } catch (ex: ActivityNotFoundException) {
                    browserIntent.setPackage(null)
                    activity.startActivity(browserIntent)
                }
            } else {
                // Other links use the browser launcher, or fall back to NewsLinkActivity with a
                // slide animation.
                val launcher = Utility.getBrowserLauncher(activity)
                if (launcher != null) {
                    launcher.launchUrl(activity, Uri.parse(absoluteUrl))
                } else {
                    val intent = Intent(activity, NewsLinkActivity::class.java)
                    intent.putExtra("TITLE", "")
                    intent.data = Uri.parse(absoluteUrl)
                    activity.startActivity(intent)
                    activity.overridePendingTransition(
                        R.anim.slide_in,
                        R.anim.slide_out,
                    )
                }
            }
            // Returning true keeps the WebView from navigating, so every link tap leaves the
            // description.
            return true
        }
    }

    /**
     * Called after a successful course lookup. Later taps and sheet callbacks read the updated
     * flag.
     */
    fun setRegistered(registered: Boolean) {
        userRegistered = registered
    }

    /**
     * Starts the native meeting screen as live. It passes the meeting URL, id, password, SDK key
     * and secret, and the session id. The remaining extras are empty or zero.
     */
    fun openZoomMeeting(liveSessionId: String, response: ZoomMeetingResponse) {
        val intent = Intent(this, ZoomLiveClassActivity::class.java)
        intent.putExtra("URL", response.url)
        intent.putExtra("COURSE_ID", "")
        intent.putExtra("COURSE_TYPE", "")
        intent.putExtra("ITEM_TITLE", "")
        intent.putExtra(
            "TITLE",
            "",
        )
        intent.putExtra("TIME_TO_LIVE", 0)
        intent.putExtra("IS_STREAM_ENDED", false)
        intent.putExtra("PRE_LIVE_MESSAGE", "")
        intent.putExtra("POST_LIVE_MESSAGE", "")
        intent.putExtra("START_DATE", "")
        intent.putExtra("ZOOM_MEETING_ID", response.meetingId)
        intent.putExtra(
            "ZOOM_PASSWORD",
            response.meetingPassword,
        )
        intent.putExtra("IS_ZOOM_NATIVE", true)
        intent.putExtra("IS_LIVE", true)
        intent.putExtra("KEY", response.sdkkey)
        intent.putExtra("SECRET", response.sdksecret)
        intent.putExtra("ITEM_ID", liveSessionId)
        startActivity(intent)
    }

    /**
     * Hides the loading shimmer and, after a short delay, shows the page sections that
     * have content (and hides the bottom section for lapsed sessions).
     */
    fun scheduleSectionReveal() {
        // Posting to the main looper lets this be called from the WebView callback. Every view
        // change runs on the UI thread one second later.
        val mainHandler = Handler(Looper.getMainLooper())
        val myRunnable = Runnable {
            binding.shimmerLayout.root.visibility = View.GONE
            if (hasDescription) {
                binding.txtDescription.visibility = View.VISIBLE
                binding.aboutSessionLabel.visibility = View.VISIBLE
            } else {
                binding.txtDescription.visibility = View.GONE
                binding.aboutSessionLabel.visibility = View.GONE
            }
            if (hasOutcomes) {
                binding.outcomeLabel.visibility = View.VISIBLE
                binding.outcomeList.visibility = View.VISIBLE
            } else {
                binding.outcomeLabel.visibility = View.GONE
                binding.outcomeList.visibility = View.GONE
            }
            if (hasTestimonials) {
                binding.testimonialLabel.visibility = View.VISIBLE
                binding.testimonialSlider.visibility = View.VISIBLE
                binding.testimonialDotsIndicator.visibility = View.VISIBLE
            } else {
                binding.testimonialLabel.visibility = View.GONE
                binding.testimonialSlider.visibility = View.GONE
                binding.testimonialDotsIndicator.visibility = View.GONE
            }
            if (hasHosts) {
                binding.hostLabel.visibility = View.VISIBLE
                binding.hostsSlider.visibility = View.VISIBLE
                binding.hostsDotsIndicator.visibility = View.VISIBLE
            } else {
                binding.hostLabel.visibility = View.GONE
                binding.hostsSlider.visibility = View.GONE
                binding.hostsDotsIndicator.visibility = View.GONE
            }
            // Lapsed sessions get no bottom call-to-action section.
            if (sessionLapsed) {
                binding.bottomSection.visibility = View.GONE
            } else {
                binding.bottomSection.visibility = View.VISIBLE
            }
            binding.thumbnailRoot.visibility = View.VISIBLE
            binding.txtTitle.visibility = View.VISIBLE
            binding.priceSection.visibility = View.VISIBLE
            binding.dateTimeSection.visibility = View.VISIBLE
        }
        // Each call posts its own runnable and none is cancelled, so several calls each apply the
        // same visibility changes.
        mainHandler.postDelayed(myRunnable, 1000L)
    }

    companion object {
        /**
         * Marks the cart item type and the login source for live sessions.
         */
        private const val LIVESESSION = "livesession"
        private const val SHOW_BOTTOM_SHEET = "show_bottom_sheet"
        private const val HTTPS_SCHEME = "https://"
        private const val HTTP_SCHEME = "http://"
        private const val ZOOM = "zoom"
        private const val CHROME_PACKAGE_NAME = "com.android.chrome"
        /**
         * Full timestamp with milliseconds and a numeric zone offset, as read from the session's
         * start time.
         */
        private const val DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
        /**
         * Intent extra key whose presence alone triggers the one-time automatic registration.
         */
        private const val TRIGGER_REGISTRATION_EXTRA = "trigger_registration"
    }
}
