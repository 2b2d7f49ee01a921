/*
 * A bottom sheet asks the user to confirm registering for a live session and shows a terms line
 * whose two linked phrases are passed to a host-supplied listener. newInstance packs the session
 * id and payment-page flag into the fragment arguments, and onCreate reads them back.
 * onViewCreated uses the flag to choose the title and note visibility, then wires up the terms
 * links and both buttons. The binding is assigned in onCreateView, so setupTermsLinks and the
 * dialog's show listener both depend on the view having been inflated first.
 */
package app.membership

import app.util.SessionManager
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galridex.kautilya.reader.R
import app.ui.binding.RegisterSessionSheetBinding

class RegisterSessionSheet : BottomSheetDialogFragment() {

    /**
     * Stays null, and fromPaymentPage stays false, when the fragment is created without arguments.
     */
    private var sessionId: String? = null
    private var fromPaymentPage: Boolean = false
    private lateinit var binding: RegisterSessionSheetBinding
    /**
     * Null until setListener is called; every callback goes through ?., so with no listener a
     * button click only dismisses and a link click does nothing.
     */
    private var listener: RegisterSessionSheet.Listener? = null

    interface Listener {
        fun onConfirm()
        fun onCancel()
        fun openLink(url: String, title: String)
    }

    companion object {
        fun newInstance(liveSessionId: String, fromPaymentPage: Boolean): RegisterSessionSheet{
            val args = Bundle()
            args.putString("live_session_id", liveSessionId)
            args.putBoolean("is_from_payment_page", fromPaymentPage)
            val fragment = RegisterSessionSheet()
            fragment.arguments = args
            return fragment
        }
    }

    fun setListener(l: RegisterSessionSheet.Listener?) {
        // A null argument is ignored, so this method can never clear a listener once one is set.
        if (l != null) listener = l
    }

    private fun setupTermsLinks() {
        val session: SessionManager = SessionManager.getInstance(activity)
        var domainUrl: String? = session.getDomainName()
        if (!domainUrl!!.startsWith("http")) {
            domainUrl = "https://" + session.getDomainName()
        }

        // Both links append their own path and the mobile query to the same base URL.
        val termsOfServiceLink = "$domainUrl/termsofuse?mobile"
        val privacyPolicyLink = "$domainUrl/privacypolicy?mobile"
        val spannableString = SpannableString(getString(R.string.by_continuing_you_agree_to_our_terms_of_service_and_privacy_policy))
        val clickableSpan1: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                listener?.openLink(termsOfServiceLink, getString(R.string.termsofuse))
            }
        }

        // The span covers fixed character positions 32 to 48 (16 characters, end exclusive) of the
        // localized string. The resource text must place the linked phrase there, and a string
        // shorter than 48 characters makes setSpan throw.
        spannableString.setSpan(clickableSpan1, 32, 48, 0)
        val foregroundColorSpan = ForegroundColorSpan(Color.BLUE)
        spannableString.setSpan(foregroundColorSpan, 32, 48, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val underlineSpan = UnderlineSpan()
        spannableString.setSpan(underlineSpan, 32, 48, 0)

        val clickableSpan2: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                listener?.openLink(privacyPolicyLink, getString(R.string.privacypolicy))
            }
        }

        // The same fixed-offset rule applies here: characters 53 to 67 (14 characters) must hold
        // the second linked phrase.
        spannableString.setSpan(clickableSpan2, 53, 67, 0)
        val foregroundColorSpan1 = ForegroundColorSpan(Color.BLUE)
        spannableString.setSpan(foregroundColorSpan1, 53, 67, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val underlineSpan1 = UnderlineSpan()
        spannableString.setSpan(underlineSpan1, 53, 67, 0)
        // LinkMovementMethod sends taps on the text to the ClickableSpan onClick handlers; without
        // it, the spans would not respond.
        binding.termsText.setMovementMethod(LinkMovementMethod.getInstance())
        binding.termsText.setText(spannableString, TextView.BufferType.SPANNABLE)
        binding.termsText.setSelected(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            val args = requireArguments()
            sessionId = args.getString("live_session_id")
            fromPaymentPage = args.getBoolean("is_from_payment_page")
        }
        // The style has to be set here, before onCreateDialog builds the dialog, for it to take
        // effect.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Once shown, hand the content container's height to the sheet's behavior.
        dialog.setOnShowListener { di ->
            val bottomSheet = (di as BottomSheetDialog).findViewById<View>(R.id.design_bottom_sheet) as FrameLayout
            val behavior = BottomSheetBehavior.from(bottomSheet)
            val contentContainer = binding.contentContainer
            // The height is read when the dialog is shown, after layout, so the peek height
            // matches the measured content. The sheet then opens with all of its content visible.
            val contentHeight = contentContainer.height
            behavior.setPeekHeight(contentHeight)
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = RegisterSessionSheetBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (fromPaymentPage) {
            binding.titleText.text = "You\u2019ve chosen a new email address"
            binding.noteText.visibility = View.VISIBLE
        } else {
            binding.noteText.visibility = View.GONE
            binding.titleText.text = "Register for session"
        }

        setupTermsLinks()

        binding.negativeButton.setOnClickListener {
            listener?.onCancel()
            // Dismissal is allowed after state is saved, so a late click still closes the sheet
            // instead of throwing.
            dismissAllowingStateLoss()
        }

        binding.positiveButton.setOnClickListener {
            listener?.onConfirm()
            dismissAllowingStateLoss()
        }
    }
}
