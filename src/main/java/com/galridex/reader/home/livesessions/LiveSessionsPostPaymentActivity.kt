/*
 * Shows a post-payment screen for a live session that sends the user on to one of two login flows,
 * and also acts as the listener for RegisterSessionSheet. onCreate reads an item id and a user
 * JSON from the launching intent, then reattaches or shows the sheet. It also wires the two
 * buttons and builds a terms text with two clickable links. Both the buttons and the sheet end in
 * onConfirm or onCancel. Each of these forwards the item id, email, name, order id and raw user
 * JSON to a login activity and finishes this one. Links from the terms text and from the sheet go
 * through openLink.
 */
package com.galridex.reader.home.livesessions

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.galridex.kautilya.reader.R
import com.galridex.reader.activity.WebviewActivity
import com.galridex.reader.onboarding.activities.EmailPhoneLoginActivity
import com.galridex.reader.onboarding.activities.LoginActivity
import app.ui.binding.PostPaymentBinding
import app.membership.RegisterSessionSheet
import org.json.JSONObject
import app.home.HomeTab
import app.util.Utility
import app.util.SessionManager

class LiveSessionsPostPaymentActivity : AppCompatActivity(), RegisterSessionSheet.Listener {

    lateinit var binding: PostPaymentBinding
    private var itemId: String?=null
    private var userData: JSONObject?=null
    private var email:String = ""
    private var userName: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PostPaymentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // init fills itemId, email and userName first, because the buttons and the sheet callbacks
        // read these fields when they build the next intent.
        init()
        setupClickListeners()
        setupTermsText()
    }

    fun init(){
        itemId = intent.getStringExtra("ITEM_ID")
        // USER_JSON must be present and hold valid JSON text, since the JSONObject constructor
        // throws otherwise and the screen cannot open.
        userData = JSONObject(intent.getStringExtra("USER_JSON"))
        if(userData!!.has("userName")){
            userName = userData!!.getString("userName")
        }
        // email falls back to the userEmail key, and if neither key exists getString throws
        // JSONException; userName simply stays empty when its key is absent.
        if(userData!!.has("email")){
            email = userData!!.getString("email")
        }else{
            email = userData!!.getString("userEmail")
        }
        // A sheet restored after recreation is shown again by itself, but without its listener.
        val restoredSheet = supportFragmentManager.fragments.filterIsInstance<RegisterSessionSheet>().firstOrNull()
        restoredSheet?.setListener(this)
        // A fresh sheet is shown only when none was restored, so no second copy stacks up after
        // recreation; the show_bottom_sheet extra is checked only for presence, not for its value.
        if (intent.hasExtra("show_bottom_sheet") && restoredSheet == null) {
            showBottomSheet()
        }
    }

    private fun setupTermsText() {
        val sessionManager: SessionManager = SessionManager.getInstance(this)
        var domainUrl = sessionManager.domainName
        if (!domainUrl.startsWith("http")) {
            domainUrl = "https://" + sessionManager.domainName
        }
        val url = "$domainUrl/termsofuse?mobile"
        val privacyPolicyUrl = "$domainUrl/privacypolicy?mobile"
        val termsText = getString(R.string.by_continuing_you_agree_to_our_terms_of_service_and_privacy_policy)
        val spannableString = SpannableString(termsText)
        // Fixed character ranges of the two links inside the string resource
        val termsStart = 32
        val termsEnd = 48
        val privacyStart = 53
        val privacyEnd = 67
        val termsClickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                openLink(url, getString(R.string.termsofuse))
            }
        }
        val privacyClickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                openLink(privacyPolicyUrl, getString(R.string.privacypolicy))
            }
        }
        // Each link gets three spans over the same range with the end index excluded: the click
        // handler, blue text and an underline.
        spannableString.setSpan(termsClickableSpan, termsStart, termsEnd, 0)
        spannableString.setSpan(
            ForegroundColorSpan(Color.BLUE),
            termsStart,
            termsEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(UnderlineSpan(), termsStart, termsEnd, 0)
        spannableString.setSpan(privacyClickableSpan, privacyStart, privacyEnd, 0)
        spannableString.setSpan(
            ForegroundColorSpan(Color.BLUE),
            privacyStart,
            privacyEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(UnderlineSpan(), privacyStart, privacyEnd, 0)
        // LinkMovementMethod routes taps on the text to the ClickableSpan onClick handlers;
        // without it the spans are drawn but do not respond.
        binding.txtTermsAndPrivacy.setMovementMethod(LinkMovementMethod.getInstance())
        binding.txtTermsAndPrivacy.setText(spannableString, TextView.BufferType.SPANNABLE)
        binding.txtTermsAndPrivacy.setSelected(true)
    }

    /**
     * Also reached from the sheet through the listener. It opens the URL in a custom tab when
     * Utility returns a helper, and otherwise falls back to WebviewActivity with the title and URL
     * as extras.
     */
    override fun openLink(url: String, title: String) {
        val customTabsHelper = Utility.getCustomTabsHelper(this@LiveSessionsPostPaymentActivity)
        if (customTabsHelper == null) {
            val intent = Intent(this@LiveSessionsPostPaymentActivity, WebviewActivity::class.java)
            intent.putExtra("TITLE", title)
            intent.putExtra("URL", url)
            startActivity(intent)
            return
        }
        customTabsHelper.launchUrl(this@LiveSessionsPostPaymentActivity, Uri.parse(url))
    }
    private fun showBottomSheet() {
        // Nothing is shown when itemId is null.
        val sheet = itemId?.let { RegisterSessionSheet.newInstance(it, true) }
        sheet?.setListener(this@LiveSessionsPostPaymentActivity)
        sheet?.show(
            supportFragmentManager,
            sheet.tag
        )
    }

    /**
     * This is the email-OTP path: it sends the same extras as onCancel plus
     * is_login_with_email_otp set to true, and targets EmailPhoneLoginActivity. ORDER_ID and
     * USER_JSON are copied unchanged from this activity's own intent, and finish removes this
     * screen so back does not return to it.
     */
    override fun onConfirm() {
        val intent = Intent(this, EmailPhoneLoginActivity::class.java)
        intent.putExtra("IS_CART_READY", "false")
        intent.putExtra("source", "livesession")
        intent.putExtra("sourceId", itemId)
        intent.putExtra("GO_TO_TAB",HomeTab.LIVE_SESSIONS.name)
        intent.putExtra("EMAIL_ID", email)
        intent.putExtra("NAME", userName)
        intent.putExtra("ITEM_ID", itemId)
        intent.putExtra("ORDER_ID", this@LiveSessionsPostPaymentActivity.intent.getStringExtra("ORDER_ID"))
        intent.putExtra("USER_JSON", this@LiveSessionsPostPaymentActivity.intent.getStringExtra("USER_JSON"))
        intent.putExtra("is_login_with_email_otp", true)
        startActivity(intent);
        finish();
    }

    fun setupClickListeners() {
        // The Google button maps to onCancel and the email OTP button to onConfirm, so the buttons
        // reuse the sheet's two outcomes.
        binding.btnLoginGoogle.setOnClickListener { onCancel() }
        binding.btnLoginEmailOtp.setOnClickListener { onConfirm() }
    }

    /**
     * This is the login path through LoginActivity; unlike onConfirm it sets no OTP flag.
     */
    override fun onCancel() {
        val intent = Intent(this, LoginActivity::class.java)
        intent.putExtra("IS_CART_READY", "false")
        intent.putExtra("source", "livesession")
        intent.putExtra("sourceId", itemId)
        intent.putExtra("EMAIL_ID", email)
        intent.putExtra("NAME", userName)
        intent.putExtra("ITEM_ID", itemId)
        intent.putExtra("ORDER_ID", this@LiveSessionsPostPaymentActivity.intent.getStringExtra("ORDER_ID"))
        intent.putExtra("USER_JSON", this@LiveSessionsPostPaymentActivity.intent.getStringExtra("USER_JSON"))
        intent.putExtra("GO_TO_TAB",HomeTab.LIVE_SESSIONS.name)
        startActivity(intent);
        finish();
    }
}
