/*
 * Shows a bottom sheet that lists the promo codes applicable to an order and offers a field for
 * typing a code. The factory stores the promo response and payable total in the arguments, and
 * onViewCreated reads them back, puts the best code first and hands the list to PromoCodeAdapter.
 * If there are no codes, an empty-state layout is shown instead. The two buttons either clear the
 * input or pass the typed code to the host OrderDetailsActivity. The host can then call showError
 * or clearPromoInput to switch the field between its error and normal states.
 */
package app.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.adapters.PromoCodeAdapter
import app.ids.ViewIds
import app.ui.binding.FragmentPromoCodesBinding
import app.util.SessionManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.kautilya.reader.R
import com.galridex.reader.activity.OrderDetailsActivity
import com.galridex.reader.models.ApplicablePromoCodesItem
import com.galridex.reader.models.PromoCodeModel

class PromoCodeBottomSheetFragment : BottomSheetDialogFragment() {

    private val tag = "PromoCodeBottomSheetFragment"
    private lateinit var sessionUtility: SessionManager
    /**
     * Set in onCreateView; reading it earlier throws, so clearPromoInput and showError work only
     * once the view exists.
     */
    lateinit var binding: FragmentPromoCodesBinding

    companion object {
        /**
         * A null response is allowed and leads to the empty-state layout rather than a crash.
         */
        fun newInstance(
            response: PromoCodeModel?,
            totalPayableAmount: Double
        ): PromoCodeBottomSheetFragment {
            val fragment = PromoCodeBottomSheetFragment()
            val bundle = Bundle()
            // These keys must match the ones read back in onViewCreated.
            bundle.putParcelable("RESPONSE_PROMO_CODE", response)
            bundle.putDouble("TOTAL_PAYABLE_AMOUNT", totalPayableAmount)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here, before the dialog is built, for the custom bottom sheet
        // theme to apply.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_promo_codes,
            container,
            false
        )
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Wired to the clear button, so it only resets the input and does not apply anything.
     */
    private fun onApplyClick(view: View?) {
        clearPromoInput()
    }

    private fun onViewAllClick(view: View?) {
        // Empty input is ignored. Otherwise the host must be an OrderDetailsActivity, or the cast
        // throws.
        if (!binding.edtPromoCode.text.isNullOrEmpty()) {
            (activity as OrderDetailsActivity).applyBestPromo(binding.edtPromoCode.text.toString())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setupLabels looks views up through requireView, so it only works from this point on,
        // after onCreateView has returned.
        setupLabels()

        sessionUtility = SessionManager.getInstance(requireActivity())
        val response = arguments?.getParcelable<PromoCodeModel>("RESPONSE_PROMO_CODE")

        // Falls back to the bundled currency symbol when the session has no organisation currency.
        var currencySymbol = sessionUtility.organisationCurrencyCode
        if (currencySymbol.isEmpty()) {
            currencySymbol = resources.getString(R.string.currency_symbol)
        }

        // The list section appears only for a non-null response with at least one code.
        if (response != null && !response.applicablePromoCodes.isNullOrEmpty()) {
            view.findViewById<LinearLayoutCompat>(ViewIds.ll_promo_codes).visibility = View.VISIBLE
            view.findViewById<LinearLayoutCompat>(ViewIds.ll_no_promo_codes).visibility = View.GONE

            // The list from the response is reordered in place, so the adapter and the response
            // share the same order.
            val promoCodes = response.applicablePromoCodes!! as ArrayList<ApplicablePromoCodesItem>

            // Reordering. Best Promo Code should be the first promo code.
            val index = promoCodes.indexOfFirst {
                // The comparison is case-sensitive, since ignoreCase is false.
                it.code.equals(response.bestPromoCode, false)
            }
            // Index 0 is already first and -1 means no match, so both are left as they are.
            // Example: with the best code at index 2 of [A, B, C], the list becomes [C, A, B].
            if (index > 0) {
                val code = promoCodes[index]
                promoCodes.removeAt(index)
                promoCodes.add(0, code)
            }

            // The adapter receives the best code as the applied one. The total comes from the
            // arguments and throws if the arguments are missing.
            view.findViewById<RecyclerView>(ViewIds.rv_promo_codes).adapter = PromoCodeAdapter(
                activity = requireActivity(),
                currenySymbol = currencySymbol,
                appliedCode = response.bestPromoCode,
                totalAmount = arguments?.getDouble("TOTAL_PAYABLE_AMOUNT")!!,
                items = promoCodes
            )
        } else {
            view.findViewById<LinearLayoutCompat>(ViewIds.ll_promo_codes).visibility = View.GONE
            view.findViewById<LinearLayoutCompat>(ViewIds.ll_no_promo_codes).visibility = View.VISIBLE
        }

        // Clearing hides any error and brings back the apply button.
        binding.clearButton.setOnClickListener {
            onApplyClick(it)
        }

        binding.applyButton.setOnClickListener {
            onViewAllClick(it)
        }
    }

    /**
     * Localised strings are fetched by resource id, with the key name passed alongside.
     */
    private fun setupLabels() {
        val applicationLevel: ApplicationLevel = ApplicationLevel.getInstance()
        requireView().findViewById<AppCompatTextView>(ViewIds.txt_apply).setText(applicationLevel.getLocalizedString(R.string.apply, "apply"))
        requireView().findViewById<AppCompatTextView>(ViewIds.txt_available_offers).hint = applicationLevel.getLocalizedString(R.string.available_offers, "available_offers")
        requireView().findViewById<AppCompatEditText>(ViewIds.edt_promo_code).hint = applicationLevel.getLocalizedString(R.string.enter_promo_code, "enter_promo_code")
        requireView().findViewById<TextView>(ViewIds.edt_promo_code)
                .addTextChangedListener(object : TextWatcher {
                    // The apply label turns grey while the field is empty and takes the primary
                    // colour once any text is typed.
                    override fun afterTextChanged(editable: Editable?) {
                        if (requireView().findViewById<AppCompatEditText>(ViewIds.edt_promo_code).getText().toString().isEmpty()) {
                            requireView().findViewById<AppCompatTextView>(ViewIds.txt_apply).setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorNeutral60))
                        } else {
                            requireView().findViewById<AppCompatTextView>(ViewIds.txt_apply).setTextColor(ContextCompat.getColor(requireActivity(), us.zoom.videomeetings.R.color.colorPrimary))
                        }
                    }

                    override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                    }
                })
        requireView().findViewById<AppCompatTextView>(ViewIds.txt_oops_no_promo_codes).hint = applicationLevel.getLocalizedString(R.string.oops_nno_promo_codes_available, "oops_nno_promo_codes_available")
        requireView().findViewById<AppCompatTextView>(ViewIds.txt_invalid_promo_code).hint = applicationLevel.getLocalizedString(R.string.invalid_promo_code_try_again, "invalid_promo_code_try_again")
    }

    /**
     * Restores the normal state: no error, apply button shown, primary border, empty field.
     * Emptying the field also fires the watcher, which greys the apply label again.
     */
    fun clearPromoInput() {
        binding.errorMessage.visibility = View.GONE
        binding.clearButton.visibility = View.GONE
        binding.applyButton.visibility = View.VISIBLE
        binding.promoCodeCard.strokeColor =
            ContextCompat.getColor(requireContext(), us.zoom.videomeetings.R.color.colorPrimary)
        binding.edtPromoCode.setText("")
    }

    /**
     * The inverse of clearPromoInput. It shows the error and the clear button, hides apply and
     * turns the border the error colour, but keeps the typed text.
     */
    fun showError() {
        binding.errorMessage.visibility = View.VISIBLE
        binding.clearButton.visibility = View.VISIBLE
        binding.applyButton.visibility = View.GONE
        binding.promoCodeCard.strokeColor =
            ContextCompat.getColor(requireContext(), R.color.colorError40)
    }

}
