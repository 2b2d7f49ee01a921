/*
 * Collects billing name, email, phone and, for organisations whose country code is "INR", a state,
 * inside an OrderDetailsActivity host. Fields are prefilled from the saved session and locked when
 * a value exists. Every field's text watcher calls updateSubmitButtonState, which toggles the
 * host's proceed control. validateInputs shows an alert for the first bad field. submitDetails
 * copies the field values into the host and into two JSON objects, then either posts a profile
 * update on a background task or goes straight to pre-checkout when nobody is logged in.
 */
package app.fragments

import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.galridex.kautilya.reader.R
import com.galridex.reader.activity.OrderDetailsActivity
import app.ui.binding.PhoneStateBindingBase
import kotlinx.android.synthetic.main.activity_order_details.progress_billing
import kotlinx.android.synthetic.main.fragment_billing_details.*
import app.network.ApiClient
import app.network.HttpResponse
import app.util.AnalyticsTracker
import app.util.ProgressDialogHelper
import app.util.SessionManager
import app.util.Utility
import org.json.JSONObject
import java.net.HttpURLConnection
import java.util.ArrayList

class BillingDetailsFragment : Fragment() {

    private val TAG: String = "BillingDetailsFragment"

    lateinit var binding: PhoneStateBindingBase
    /**
     * Parsed session user JSON, set only when logged in; while it stays null every put on it is
     * skipped, and submitDetails then writes "null" to the session only if the logged-in branch
     * runs.
     */
    private var userInfo: JSONObject? = null
    /**
     * Holds just the fields this screen sends, and is posted as the "userData" form parameter; it
     * starts empty and keeps its keys across repeated submits.
     */
    private var updatedUserData: JSONObject = JSONObject()
    /**
     * Read once in onViewCreated; only the exact value "INR" makes the state field visible.
     */
    private var currencyCode: String? = null

    private lateinit var sessionManager: SessionManager

    /**
     * Inserted at index 1 of the state dropdown, and findStateIndex maps it back to 1 so it passes
     * validation.
     */
    private val defaultState = "Outside India"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_billing_details, container, false
        )
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        // Throws ClassCastException if the fragment is hosted by any other activity; every later
        // cast to OrderDetailsActivity has the same requirement.
        var activity: OrderDetailsActivity = getActivity() as OrderDetailsActivity;
        activity.progress_billing.visibility = View.GONE;

        sessionManager = SessionManager.getInstance(requireActivity())


        currencyCode = sessionManager.organisationCountryCode

        // userInfo must be loaded before the setup calls, because setupStateField reads gstState
        // from it.
        if (sessionManager.isLoggedIn) {
            userInfo = JSONObject(sessionManager.userJson)
        }

        setupNameField()
        setupEmailField()
        setupStateField()
        setupPhoneField()


        // Runs once after prefilling, so the proceed control matches the initial field values even
        // if the user never types.
        updateSubmitButtonState()
    }

    private fun setupStateField() {
        if (currencyCode == "INR") {
            ll_state.visibility = View.VISIBLE

            // Copied into a mutable list so the extra option can be inserted; the array's first
            // entry stays at index 0 and the others shift down by one.
            val spinner_array =
                ArrayList(listOf<String>(*resources.getStringArray(R.array.state_list)))
            spinner_array.add(1, defaultState)

            val spinnerArrayAdapter: ArrayAdapter<*> = ArrayAdapter<Any>(
                requireActivity(),
                R.layout.item_field_list_item,
                spinner_array.toArray()
            )

            state_actv?.setAdapter(spinnerArrayAdapter)

            state_actv.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    charSequence: CharSequence, start: Int, count: Int, after: Int
                ) {
                }

                override fun onTextChanged(
                    charSequence: CharSequence, start: Int, before: Int, count: Int
                ) {
                }

                override fun afterTextChanged(editable: Editable) {
                    updateSubmitButtonState()
                }
            })

            // Passing false as the filter flag shows the first entry without opening the dropdown;
            // findStateIndex returns 0 for it, so validateInputs treats this preset as "no state
            // chosen".
            state_actv.setText(spinner_array[0], false)

            // A non-empty saved gstState replaces the preset and locks the field, so a returning
            // user cannot change the state.
            if (userInfo?.has("gstState") == true && !userInfo?.getString("gstState").isNullOrEmpty()) {
                state_actv.setText(userInfo!!.getString("gstState"))
                state_actv.isEnabled = false
            }
        } else {
            ll_state.visibility = View.GONE
        }
    }

    private fun setupPhoneField() {
        ccp.registerPhoneNumberTextView(edt_phone_number)
        ccp.setDefaultCountryUsingNameCodeAndApply(Utility.getPhoneNumber(requireActivity()))
        edt_phone_number.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(editable: Editable) {
                updateSubmitButtonState()
            }
        })
        val phone: String = sessionManager.getUserField("phone")
        // The code depends on the default country applied above, so the strip below only works
        // when the saved number starts with that country's prefix.
        val cCode = ccp.getSelectedCountryCodeWithPlus()
        if (phone.isNotEmpty()) {
            // Strip the country code so the number field shows only the local part
            var correctedPhone: String? = phone
            // For example, code "+91" and saved "+915550000" leave "5550000" in the field; a saved
            // number with another prefix is shown whole.
            if (phone.startsWith(cCode)) {
                correctedPhone = phone.replace(cCode, "");
            }
            edt_phone_number.hint =
                AnalyticsTracker.getLabels().getLabel(R.string.enter_phone_number, "enter_phone_number")
            edt_phone_number.setText(correctedPhone)
            edt_phone_number.isEnabled = false
            ccp.setEnabled(false)
        }
    }

    private fun setupEmailField() {
        edt_email.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(editable: Editable) {
                updateSubmitButtonState()
            }
        })
        edt_email.hint =
            AnalyticsTracker.getLabels().getLabel(R.string.enter_email, "enter_email")
        // Prefills and locks the field only when the session returns a non-empty value; otherwise
        // it stays editable.
        val email: String? = sessionManager.getUserEmailLocalPart()
        if (!email.isNullOrEmpty()) {
            edt_email.setText(email)
            edt_email.isEnabled = false
        }
    }

    private fun setupNameField() {
        edt_name.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(editable: Editable) {
                updateSubmitButtonState()
            }
        })
        edt_name.hint =
            AnalyticsTracker.getLabels().getLabel(R.string.enter_name, "enter_name")
        val name: String? = sessionManager.getUserField("fname")
        if (!name.isNullOrEmpty()) {
            edt_name.setText(name)
            edt_name.isEnabled = false
        }
    }

    /**
     * Email is not checked here; only validateInputs checks it. The state branch applies only when
     * the state row is visible.
     */
    fun updateSubmitButtonState() {
        // We are enabling submit button only when the user has entered all the details
        if (ll_state.visibility == View.VISIBLE) {
            if (edt_name.text.toString().isEmpty()) {
                (activity as OrderDetailsActivity).setProceedEnabled(false)
                return
            } else if (edt_phone_number.text.toString().isEmpty()) {
                (activity as OrderDetailsActivity).setProceedEnabled(false)
                return
            } else if (state_actv.text.toString().isEmpty()) {
                (activity as OrderDetailsActivity).setProceedEnabled(false)
                return
            }
        } else {
            if (edt_name.text.toString().isEmpty()) {
                return
            } else if (edt_phone_number.text.toString().isEmpty()) {
                return
            }
        }
        (activity as OrderDetailsActivity).setProceedEnabled(true)
    }

    /**
     * Matches case-insensitively against the raw resource array, which lacks the inserted option,
     * so indexes refer to that array. Both the first entry and any unmatched text give 0. For
     * example, "outside india" in lower case fails the exact defaultState check, finds no match in
     * the array and returns 0.
     */
    private fun findStateIndex(state: String): Int {
        val stateList = resources.getStringArray(R.array.state_list)
        when {
            state == defaultState -> return 1
            else -> {
                for (i in 0 until stateList.size) {
                    if (stateList[i].equals(state, true)) return i
                }
            }
        }
        return 0
    }

    fun submitDetails() {

        // Runs first so userInfo already holds the edited values when it is written back to the
        // session below.
        saveBillingDetails()

        if (sessionManager.isLoggedIn) {
            sessionManager.setUserJson(userInfo.toString())
            // The task posts the profile and moves to pre-checkout only after an HTTP 200.
            UpdateProfileTask().execute()
        } else {
            (requireActivity() as OrderDetailsActivity).startPrecheckout()
        }
    }

    private fun saveBillingDetails() {
        // Joins the plus-prefixed code and the local digits, e.g. "+91" and "5550000" give
        // "+915550000", the same form that setupPhoneField strips when it prefills.
        var phoneNumber: String =
            ccp.selectedCountryCodeWithPlus + edt_phone_number.text
        (requireActivity() as OrderDetailsActivity).userPhone = phoneNumber
        userInfo?.put("phone", phoneNumber)
        updatedUserData.put("phone", phoneNumber)
        userInfo?.put("fname", edt_name.text.toString())
        updatedUserData.put("fname", edt_name.text.toString())
        (requireActivity() as OrderDetailsActivity).userName = edt_name.text.toString()
        (requireActivity() as OrderDetailsActivity).userEmail = edt_email.text.toString()
        (requireActivity() as OrderDetailsActivity).gstState = state_actv.text.toString()
        // An empty state text adds no gstState key, so the posted data carries a state only when
        // one was entered or prefilled.
        if (!(requireActivity() as OrderDetailsActivity).gstState.isNullOrEmpty()) {
            updatedUserData.put("gstState", (requireActivity() as OrderDetailsActivity).gstState)
            userInfo?.put("gstState", (requireActivity() as OrderDetailsActivity).gstState)
        }
        // Always sent, on every submit, whatever else changed.
        updatedUserData.put("checkout", true)
    }

    inner class UpdateProfileTask : AsyncTask<Void, Void, String>() {
        /**
         * Starts as a preset object so the status check after the catch still has a response to
         * read when the post throws.
         */
        private var response: HttpResponse? = HttpResponse("", Utility.retryCount);

        override fun doInBackground(vararg params: Void): String {
            try {
                val param = java.util.HashMap<String, String>()

                // Refreshes both JSON objects and the host fields again just before building the
                // request body.
                saveBillingDetails()

                val jsFinalUserData = updatedUserData.toString()

                param["userData"] = jsFinalUserData

                // The path is built from the user id returned by AnalyticsTracker's labels, and
                // the JSON travels as a single string parameter.
                response = ApiClient.post("/users/" + AnalyticsTracker
                    .getLabels().getUserId() + "/profile", param)

                Log.d(
                    TAG, "UpdateUserProfile: " + response?.getStatusCode() + " : " + response?.getResponseMessage()
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The result is passed as the text "true" or "false", which onPostExecute compares as
            // strings.
            if (response!!.getStatusCode() == HttpURLConnection.HTTP_OK) {
                return "true"
            }
            return "false"
        }


        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            // The dialog is dismissed on both outcomes; on failure the user stays on this screen
            // with no message.
            ProgressDialogHelper.dismissProgress();
            if (result == "true") {
                (getActivity() as OrderDetailsActivity).startPrecheckout();
            }
        }
    }


    /**
     * Checks email, then phone, then state (only when the state row is visible), stops at the
     * first failure with an alert and returns false. The name is not checked here.
     */
    fun validateInputs(): Boolean {
        // Trimming every character up to the space drops control characters too, so a phone entry
        // of only blanks counts as empty.
        val phone = edt_phone_number.text.toString().trim { it <= ' ' }
        if (Utility.isValidEmail(edt_email.text.toString())) {
            if (phone.isEmpty()) {
                Utility.showAlert(
                    requireActivity(),
                    AnalyticsTracker.getLabels().getLabel(R.string.error, "error"),
                    AnalyticsTracker.getLabels()
                        .getLabel(R.string.valid_phone_number_alert, "valid_phone_number_alert")
                )
                return false
            } else if (ll_state.visibility == View.VISIBLE) {
                // Rejects empty text, the preset first entry and any text not in the list, since
                // all of these give index 0.
                if (state_actv.text.toString()
                        .isEmpty() || findStateIndex(state_actv.text.toString()) == 0
                ) {
                    Utility.showAlert(requireActivity(),
                        AnalyticsTracker.getLabels().getLabel(R.string.error, "error"),
                        AnalyticsTracker.getLabels()
                            .getLabel(R.string.valid_state_alert, "valid_state_alert")
                    )
                    return false
                }
            }
        } else {
            Utility.showAlert(
                requireActivity(),
                AnalyticsTracker.getLabels().getLabel(R.string.error, "error"),
                AnalyticsTracker.getLabels()
                    .getLabel(R.string.valid_email_id_alert, "valid_email_id_alert")
            )
            return false
        }

        return true
    }


    companion object {
        /**
         * The arguments bundle is empty; the fragment reads all its data from the session and the
         * host activity.
         */
        fun newInstance(): BillingDetailsFragment {
            val fragment = BillingDetailsFragment()
            val args = Bundle().apply {

            }
            fragment.arguments = args
            return fragment
        }
    }
}
