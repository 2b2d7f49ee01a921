/*
 * Shows a centered dialog that tells the user how much a promo code saved them on a course.
 * newInstance stores an AppliedPromoCode in the arguments. onCreateDialog and onStart size the
 * window to full width with a transparent background, and onCreateView inflates the layout.
 * onViewCreated then sets the heading, loads the session, wires the close button and builds the
 * message. The message shows the saved amount in the primary colour and a bold font. If the
 * argument is missing, the message text is never set. The button only dismisses the dialog.
 */
package app.fragments

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import app.ids.ViewIds
import app.util.AppUtils
import app.util.CustomTypefaceSpan
import androidx.core.content.res.ResourcesCompat
import app.util.SessionManager
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.kautilya.reader.R
import com.galridex.reader.models.AppliedPromoCode
import app.ui.binding.DiscountBaseBinding
import us.zoom.videomeetings.R as ZoomR

class CodeAppliedDialogFragment : DialogFragment(){

    private val TAG = "CodeAppliedDialogFragment"
    /**
     * Assigned in onViewCreated before showSavedAmount runs, which reads the currency code from
     * it.
     */
    private lateinit var mSessionUtility: SessionManager
    lateinit var binding: DiscountBaseBinding

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A no-title window lets the inflated layout fill the dialog without a system title bar.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog.window!!
            .setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Unlike the enrolled sheet, this dialog can be closed by touching outside it or by
        // pressing back.
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        dialog.window?.attributes?.gravity = Gravity.CENTER
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        binding = DataBindingUtil.inflate(inflater,R.layout.dialog_code_applied, container,false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            // The width and background are applied again once the dialog starts, so full width
            // holds after the content view is attached to the window.
            dialog.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            dialog.window!!
                .setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initApplication()
        mSessionUtility = SessionManager.getInstance(requireActivity())
        binding.continueButton.setOnClickListener {onCloseClick(it)}
        // A missing or null parcelable skips showSavedAmount and leaves the message text as laid
        // out.
        val code = arguments?.getParcelable<AppliedPromoCode>("PROMO_CODE")
        code?.let {
            showSavedAmount(it)
        }

    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun initApplication() {
        ApplicationLevel.getInstance()
        // Uses requireView, so this must only run once the view exists, as it does from
        // onViewCreated.
        val textView = requireView().findViewById<AppCompatTextView>(ViewIds.txt_cha_ching)
        textView.text = getString(R.string.bingo)

    }

    private fun showSavedAmount(code:AppliedPromoCode) {

        var savedAmount = ""
        // The organisation's currency code is used as the prefix when it is non-empty; otherwise
        // the currency symbol string resource is used. The discount follows, formatted by
        // formatDoubleTrimZero.
        val mCurrencySymbol: String = mSessionUtility.organisationCurrencyCode
        if (mCurrencySymbol.isNotEmpty()) {
           savedAmount = mCurrencySymbol + AppUtils.formatDoubleTrimZero(code.discount)
        } else {
            savedAmount = resources.getString(R.string.currency_symbol) + AppUtils.formatDoubleTrimZero(code.discount)
        }

        val spannableStringBuilder = SpannableString(
            "You've saved $savedAmount on this course with our best promo code."
        )
        //color
        val foregroundSpanblue: ForegroundColorSpan =
            ForegroundColorSpan(
                ContextCompat.getColor(
                    requireActivity(),
                    ZoomR.color.colorPrimary
                )
            )

        // the amount starts right after "You've saved "
        val startIndex = 13
        // The span covers exactly the amount. For a 5-character savedAmount the range is 13 to 18,
        // which stops before " on this course".
        val endIndex = startIndex + savedAmount.length
        spannableStringBuilder.setSpan(savedAmount, startIndex ,endIndex, 0)
        spannableStringBuilder.setSpan(foregroundSpanblue, startIndex ,endIndex, 0)
        val interBold = ResourcesCompat.getFont(
            requireContext(),
            R.font.inter_bold_700
        )
        // With SPAN_EXCLUSIVE_INCLUSIVE, text inserted right after the amount would also take the
        // bold typeface. The colour span uses flag 0.
        spannableStringBuilder.setSpan(
            CustomTypefaceSpan("", interBold),
            startIndex, endIndex,
            Spannable.
            SPAN_EXCLUSIVE_INCLUSIVE
        )


        binding.discountText.movementMethod = LinkMovementMethod.getInstance()
        // Passing BufferType.SPANNABLE keeps the colour and typeface spans on the text shown by
        // the TextView.
        binding.discountText.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE)
        binding.discountText.isSelected = (true)
    }

    companion object {
        @JvmStatic
        fun newInstance(appliedPromoCode: AppliedPromoCode) =
            CodeAppliedDialogFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("PROMO_CODE", appliedPromoCode)
                }
            }
    }

}
