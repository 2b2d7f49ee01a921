/*
 * Shows a bottom sheet that loads a membership from StoreApi, fills a yearly and a monthly plan
 * card with prices and discount labels, and starts checkout when a card is tapped. The fragment is
 * built through newInstance so the source tag rides in its arguments, onViewCreated wires the
 * close button and starts the load, and a successful callback hands the model to bindMembership.
 * The plan clicks then run the Cashfree guard, log analytics, pass the chosen Subscription to
 * MembershipCheckout and dismiss the sheet. Gateway and multi-currency settings are read from the
 * app session once, when the fragment object is constructed.
 */
package app.membership

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import app.adapters.ChecklistAdapter
import app.network2.ErrorInfo
import app.ui.binding.AbstractPlansBinding
import app.util.AnalyticsTracker
import app.util.AppUtils
import app.util.Utility
import app.util.ImagePicker
import app.util.MembershipCheckout
import app.util.ParamKeys
import app.util.StoreApi

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.kautilya.reader.R
import com.galridex.reader.entities.MembershipModel
import com.galridex.reader.entities.Subscription

class MembershipPlanDialog : BottomSheetDialogFragment() {

    private lateinit var binding: AbstractPlansBinding

    companion object {
        /**
         * The source is kept in the arguments Bundle, which Android restores when the fragment is
         * recreated, and bindMembership reads it back for the analytics calls.
         */
        fun newInstance(source: String): MembershipPlanDialog {
            val dialog = MembershipPlanDialog()
            val bundle = Bundle()
            bundle.putString(ParamKeys.source, source)
            dialog.arguments = bundle
            return dialog
        }
    }

    /* ---------------- App Info ---------------- */

    private val app: ApplicationLevel = ApplicationLevel.getInstance()
    /**
     * These are captured at construction, so a session change made while the sheet is open is not
     * seen by this instance.
     */
    private val paymentGateway: String = app.sessionUtility.paymentGateway
    private val currencyCode: String = app.sessionUtility.currencyCode
    /**
     * When false, blockCashfree rejects any gateway whose name contains "cashfree".
     */
    private val cashfreeAllowed = app.sessionUtility.isMultiCurrencySupported


    val viewCache: MutableMap<Int, View> = LinkedHashMap()
    /* ---------------- Lifecycle ---------------- */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run here because the style only applies to a dialog created after the
        // call, and onCreateDialog comes later.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The sheet container exists only once the dialog is shown. At that point the content may
        // still be the loading state, so bindMembership measures again after the plans are laid
        // out.
        dialog.setOnShowListener { setupPeekHeight(it) }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // binding is lateinit, so touching it before this runs or from a late callback would
        // throw; onSuccess checks the view first.
        binding = AbstractPlansBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.closeButton.setOnClickListener { onCloseClicked() }

        loadMembership()
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    /* ---------------- Bottom Sheet ---------------- */

    private fun setupPeekHeight(dialogInterface: DialogInterface) {
        // The cast holds because BottomSheetDialogFragment creates a BottomSheetDialog, and
        // design_bottom_sheet is the Material container holding the content.
        val bottomSheet = (dialogInterface as BottomSheetDialog)
            .findViewById<View>(R.id.design_bottom_sheet)

        val behavior = BottomSheetBehavior.from(bottomSheet as FrameLayout)
        // Making the peek height equal the content height shows the whole content in the collapsed
        // state.
        behavior.peekHeight = binding.sheetContent.height
    }

    private fun onCloseClicked() {
        dismiss()
    }

    /* ---------------- Cashfree Guard ---------------- */

    private fun blockCashfree(paymentGateway: String): Boolean {
        // The name check is case-sensitive. With cashfreeAllowed false and a gateway of
        // "cashfree_pg", a toast is shown and true is returned, so the click handler stops before
        // analytics or checkout.
        if (!cashfreeAllowed && paymentGateway.contains("cashfree")) {
            AppUtils.showShortToast(
                app.getLocalizedString(
                    R.string.membership_not_allowed_cashfree,
                    "membership_not_allowed_cashfree"
                )
            )
            return true
        }
        return false
    }

    private fun bindMembership(membership: MembershipModel) {

        binding.membershipTitle.text = membership.title

        ImagePicker.loadCourseImage(
            binding.coverImage,
            membership.coverImageUrl,
            R.drawable.membership_cover
        )

        val adapter = ChecklistAdapter(requireContext(), membership.benefits)

        binding.benefitsList.adapter = adapter
        binding.benefitsList.minimumHeight = 0

        var totalPlans = 0

        // firstOrNull picks the plan the click uses, while the loop below writes every matching
        // subscription, so with duplicates the card shows the last one but charges the first.
        val yearlyPlan =
            membership.subscriptions?.firstOrNull {
                it.subscriptionRecurPeriod.contains("yearly")
            }

        val monthlyPlan =
            membership.subscriptions?.firstOrNull {
                it.subscriptionRecurPeriod.contains("monthly")
            }

        // A missing or disabled plan hides its card, and totalPlans (0 to 2) counts the enabled
        // ones for analytics. A hidden card can still receive text from the loop.
        if (yearlyPlan?.enabled == true) totalPlans++ else binding.yearlyPlanLayout.visibility = View.GONE
        if (monthlyPlan?.enabled == true) totalPlans++ else binding.monthlyPlanLayout.visibility = View.GONE

        val source = arguments?.getString(ParamKeys.source)

        // The lambdas capture totalPlans, source and the plan as they stand now. Rebinding
        // replaces the listeners.
        binding.monthlyPlanLayout.setOnClickListener { onMonthlyPlanClicked(it, membership, totalPlans, source, monthlyPlan) }
        binding.yearlyPlanLayout.setOnClickListener { onAnnualPlanClicked(it, membership, totalPlans, source, yearlyPlan) }

        // A null currency falls back to the INR symbol.
        val currencySymbol =
            Utility.getCurrencySymbol(membership.currency ?: "INR")

        membership.subscriptions?.forEach { plan ->

            /* ---------------- Monthly Plan ---------------- */

            if (plan.subscriptionRecurPeriod.contains("monthly")) {
        // Set the monthly plan amount
        binding.monthlyPrice.text = "$currencySymbol${plan.subscriptionAmount}"
        // Handle discount label visibility and display for monthly plan
        if ((plan.subscriptionDiscount?:0.0) > 0) {
            // The discount views are only switched on here and never set back to gone. A plan
            // without a discount relies on the layout's initial visibility.
            binding.monthlyDiscount.visibility = View.VISIBLE
            binding.monthlyDiscountedPrice.visibility = View.VISIBLE
            // The percentage is truncated by toInt, so 12.7 shows as "12" followed by the
            // localized per_discount suffix.
            binding.monthlyDiscount.text = "${plan.subscriptionDiscount?.toInt()}${app.getLocalizedString(R.string.per_discount,"per_discount")}"
            binding.monthlyPrice.paintFlags = binding.monthlyPrice.paintFlags or android.graphics.Paint.STRIKE_THRU_TEXT_FLAG
            binding.monthlyDiscountedPrice.text = "$currencySymbol${plan.subscriptionDiscountedAmount} "
        }                // Update texts for monthly plan
        binding.monthlyPlanName.text = app.getLocalizedString(R.string.monthly,"monthly")
        binding.monthlyPeriod.text = app.getLocalizedString(R.string.slash_month,"slash_month")
        binding.monthlyBillingInfo.text = app.getLocalizedString(R.string.recurring_monthly_billing,"recurring_monthly_billing")


            /* ---------------- Annual Plan ---------------- */

            } else if (plan.subscriptionRecurPeriod.contains("yearly")) {

                // The yearly card shows a monthly equivalent. An amount of 1200.0 becomes 1200.0 /
                // 12 = 100.0 before AppUtils.roundToTwoDecimals, and a null amount counts as 0.0.
                binding.yearlyPrice.text =
                    "$currencySymbol${AppUtils.roundToTwoDecimals((plan.subscriptionAmount?:0.0) / 12)}"

                // Show yearly discount label if applicable
                if ((plan.subscriptionDiscount?:0.0) > 0) {
                    binding.yearlyDiscount.visibility = View.VISIBLE
                    binding.yearlyDiscountedPrice.visibility = View.VISIBLE
                    binding.yearlyDiscount.text = "${plan.subscriptionDiscount?.toInt()}${app.getLocalizedString(R.string.per_discount,"per_discount")}"
                    binding.yearlyPrice.paintFlags = binding.yearlyPrice.paintFlags or android.graphics.Paint.STRIKE_THRU_TEXT_FLAG
                    binding.yearlyDiscountedPrice.text = "$currencySymbol${AppUtils.roundToTwoDecimals((plan.subscriptionDiscountedAmount?:0.0) / 12)} "
                }
        // Update texts for yearly plan
                binding.yearlyPlanName.text = app.getLocalizedString(R.string.yearly,"yearly")
                // The per-month label matches the divided price above.
                binding.yearlyPeriod.text = app.getLocalizedString(R.string.slash_month,"slash_month")
                // The billing line shows the full yearly total with no division. It uses the
                // discounted amount when that is positive, so amount 1200 with a discounted amount
                // of 960 shows 960.
                val yearlyPrice = if((plan.subscriptionDiscountedAmount?:0.0) > 0) plan.subscriptionDiscountedAmount else plan.subscriptionAmount
                binding.yearlyBillingInfo.text = buildString {
                    append("${app.getLocalizedString(R.string.billed_yearly,"billed_yearly")}"); append("$currencySymbol$yearlyPrice")
                }
            }
        }

        // The progress bar is swapped for the content only after every field is filled.
        binding.progressBar.visibility = View.GONE
        binding.contentLayout.visibility = View.VISIBLE
        // The peek height is measured again once the plans have been laid out.
        binding.sheetContent.post { dialog?.let { setupPeekHeight(it) } }
    }

    /* ---------------- Membership API ---------------- */

    private fun loadMembership() {

        StoreApi.fetchMembership(object : StoreApi.MembershipCallback {

            override fun onSuccess(membership: MembershipModel) {
                // The fetch is asynchronous and may finish after the sheet is dismissed. Without
                // this check, binding and requireContext would fail on a destroyed view.
                if (!isAdded || view == null) return
                bindMembership(membership)
            }

            override fun onError(errorInfo: ErrorInfo?) {
                // The error message may be null. Either way the sheet closes, since there is
                // nothing to show.
                AppUtils.showShortToast(errorInfo?.message)
                dismissAllowingStateLoss()
            }
        })
    }

    /* ---------------- Monthly Plan ---------------- */

    fun onMonthlyPlanClicked(
        view: View,
        membership: MembershipModel,
        totalPlans: Int,
        source: String?,
        monthlyPlan: Subscription?
    ) {

        // Guard: block Cashfree when it is not allowed for memberships
        if (membership.memV1.not() && blockCashfree(paymentGateway)) return

        // Analytics: Track monthly plan selection
        AnalyticsTracker.logMembershipPlanClick(
            buttonKey = "monthly",
            totalPlans = totalPlans,
            loggedIn = ApplicationLevel.getInstance().sessionUtility.isLoggedIn,
            source = source,
            membershipId = membership.id
        )

        // Checkout: Redirect user to purchase flow
        MembershipCheckout.purchaseMembership(
            requireActivity(),
            app.sessionUtility,
            monthlyPlan,
            membership,
            null
        )

        // UI: Close the bottom sheet
        dismissAllowingStateLoss()
    }

    /* ---------------- Annual Plan ---------------- */

    private fun onAnnualPlanClicked(
        view: View,
        membership: MembershipModel,
        totalPlans: Int,
        source: String?,
        yearlyPlan: Subscription?
    ) {

        // Memberships with memV1 set skip the gateway check. Otherwise a blocked gateway ends the
        // click before analytics or checkout.
        if (membership.memV1.not() && blockCashfree(paymentGateway)) return

        // This logs the same event as the monthly click, told apart only by buttonKey.
        AnalyticsTracker.logMembershipPlanClick(
            buttonKey = "annual",
            totalPlans = totalPlans,
            loggedIn = ApplicationLevel.getInstance().sessionUtility.isLoggedIn,
            source = source,
            membershipId = membership.id
        )

        // yearlyPlan is the firstOrNull match captured in bindMembership, and the trailing
        // argument is passed as null.
        MembershipCheckout.purchaseMembership(
            requireActivity(),
            app.sessionUtility,
            yearlyPlan,
            membership,
            null
        )

        // dismissAllowingStateLoss still closes the sheet if the checkout screen has already
        // caused the state to be saved, where plain dismiss would throw.
        dismissAllowingStateLoss()
    }
}
