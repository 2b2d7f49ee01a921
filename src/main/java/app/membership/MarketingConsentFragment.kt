/*
 * Shows a bottom sheet that asks for marketing consent and reports the answer. The source id and
 * type come from the constructor and are put into saved state, so a recreated sheet keeps them.
 * Once the view exists, the session's marketingConsentRequired flag is set to true. Pressing
 * continue reads the consent checkbox, logs it to analytics with the source, sends it as a profile
 * update, and then dismisses the sheet.
 */
package app.membership

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatCheckBox
import app.ids.ViewIds
import app.network2.ApiClient
import app.network2.ApiService
import app.util.AnalyticsTracker
import app.util.SessionManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.kautilya.reader.R
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * If the system recreates this fragment, both values start as null and are restored only from
 * saved state in onCreate.
 */
class MarketingConsentFragment(private var sourceId: String? = null, private var sourceType: String? = null): BottomSheetDialogFragment() {

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A sheet the system recreated gets back the source it was shown with.
        savedInstanceState?.let {
            sourceId = it.getString("source_id")
            sourceType = it.getString("source_type")
        }
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
    }

    /**
     * These keys must match the ones read back in onCreate, or a recreated sheet loses its source.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("source_id", sourceId)
        outState.putString("source_type", sourceType)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_marketing_consent, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The flag is set as soon as the sheet is displayed, whether or not the user presses
        // continue.
        SessionManager.getInstance(requireActivity()).marketingConsentRequired = true

        requireView().findViewById<MaterialButton>(ViewIds.btn_continue).let {
            it.setOnClickListener {
                // The checkbox is read at click time, so analytics and the request below both
                // report the state the user left it in.
                AnalyticsTracker.instance.trackMarketingConsent(sourceId, sourceType, requireView().findViewById<AppCompatCheckBox>(ViewIds.cb_consent).isChecked)
                // submitMarketingConsent reads the checkbox through requireView, so it runs before
                // dismiss starts tearing down the sheet.
                submitMarketingConsent()
                dismiss()
            }
        }
    }

    private fun submitMarketingConsent() {
        val service = ApiClient.factory.getRetrofit().create(
            ApiService::class.java
        )

        // The body is a single field, for example {"provideMarketingConsent":true} when the box is
        // ticked.
        val jsonObject = JSONObject()
        jsonObject.put("provideMarketingConsent", requireView().findViewById<AppCompatCheckBox>(ViewIds.cb_consent).isChecked)
        // The request is enqueued, so it runs asynchronously and the sheet can be dismissed
        // without waiting for it.
        service.updateProfile(ApplicationLevel.getInstance().userId, jsonObject.toString())
            .enqueue(ConsentCallback())
    }

    /**
     * Both callbacks are empty, so the result of the request never reaches the user.
     */
    class ConsentCallback : Callback<Void?> {
        override fun onFailure(call: Call<Void?>, t: Throwable) {}
        override fun onResponse(
            call: Call<Void?>,
            response: Response<Void?>
        ) {}
    }
}
