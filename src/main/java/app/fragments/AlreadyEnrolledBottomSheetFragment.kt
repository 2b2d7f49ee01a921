/*
 * Shows a bottom sheet that tells a user they are already enrolled in a course and asks whether to
 * continue or extend. newInstance puts an optional end date and an optional remaining time into
 * the arguments. onViewCreated reads them to pick one of three title messages, with the end date
 * taking priority. Continue hands control back to the host OrderDetailsActivity, and Cancel closes
 * that activity.
 */
package app.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import app.util.AnalyticsTracker
import app.util.Utility
import app.util.ProgressDialogHelper
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.kautilya.reader.R
import com.galridex.reader.activity.OrderDetailsActivity
import app.ui.binding.CancelContinueBinding

class AlreadyEnrolledBottomSheetFragment : BottomSheetDialogFragment() {

    private val TAG = "AlreadyEnrolledBottomSheetFragment"
    /**
     * Assigned in onCreateView, so reading it before the view exists throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: CancelContinueBinding


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here, before the dialog is created, for the custom bottom sheet
        // theme to apply.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialog)
    }


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(
                inflater, R.layout.fragment_already_enrolled, container, false
        )
        return binding.root

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ApplicationLevel.getInstance()
        // Back presses and outside touches no longer close the sheet, so the user must choose one
        // of the two buttons.
        isCancelable = false

        binding.btnCancel.setOnClickListener {
            onCancelClick(it)
        }
        binding.btnContinue.setOnClickListener {
            onContinueClick(it)
        }


        val arguments = arguments

        // A missing key or missing arguments give 0, which falls through to the remaining-time
        // branch.
        val validTill = arguments?.getLong("VALID_TILL") ?: 0L
        if (validTill > 0) {
            val validDateStr = Utility.formatShortDate(validTill)
            binding.txtTitle.text = "We see you’re already enrolled in this course till $validDateStr. Do you wish to extend subscription?"
        } else {
            val timeRemaining = arguments?.getLong("TIME_REMAINING") ?: 0L
            if (timeRemaining > 0) {
                // time remaining is given in seconds
                val hours = timeRemaining / 3600
                // Integer division truncates, so 5400 seconds shows 1 hour and anything under 3600
                // seconds shows 0 hours.
                binding.txtTitle.text = "We see you’re already enrolled in this course. $hours more hours are remaining. Do you wish to extend subscription?"
            } else {
                binding.txtTitle.text = "We see you’re already enrolled in this course. Do you wish to continue?"
            }
        }


    }

    /**
     * The host must be an OrderDetailsActivity, or the casts throw ClassCastException. The
     * progress dialog is shown before checkout continues, and awaitingLoginCheck is cleared before
     * checkPromoThenProceed runs.
     */
    private fun onContinueClick(view: View) {
        dismiss()
        ProgressDialogHelper.showProgressDialog(requireActivity())
        (requireActivity() as OrderDetailsActivity).logCheckoutViewed()
        (requireActivity() as OrderDetailsActivity).awaitingLoginCheck = false
        (requireActivity() as OrderDetailsActivity).checkPromoThenProceed()


    }

    /**
     * Cancelling finishes the host activity too, so the user leaves the whole order screen.
     */
    private fun onCancelClick(view: View) {
        AnalyticsTracker.trackCheckoutCancelled()
        dismiss()
        requireActivity().finish()
    }

    companion object {
        @JvmStatic
        fun newInstance(validTill: Long?, timeRemaining: Long?) =
                AlreadyEnrolledBottomSheetFragment().apply {
                    arguments = Bundle().apply {
                        // Null values are skipped, so onViewCreated sees the key as absent and
                        // reads 0.
                        validTill?.let { putLong("VALID_TILL", it) }
                        timeRemaining?.let { putLong("TIME_REMAINING", it) }
                    }
                }

    }
}
