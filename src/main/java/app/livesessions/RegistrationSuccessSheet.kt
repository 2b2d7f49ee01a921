/*
 * Confirmation bottom sheet filled from Bundle arguments that newInstance sets. onCreate reads the
 * arguments, onViewCreated fills the texts and wires the clicks, and once the dialog shows, onShow
 * sets the peek height. The register button passes its label to the Listener, then dismisses.
 */
package app.livesessions

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.ui.binding.LiveSessionBottomSheetBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galridex.kautilya.reader.R

class RegistrationSuccessSheet : BottomSheetDialogFragment() {

    private lateinit var binding: LiveSessionBottomSheetBinding

    /**
     * A null argument is ignored, so it never clears a listener that was already set.
     */
    fun setListener(listener: Listener?) {
        if (listener != null) {
            this.listener = listener
        }
    }

    private var listener: Listener? = null
    private var buttonLabel: String? = null
    private var supportingLabel: String? = null
    private var orderId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments all three labels stay null, and the texts they feed show empty.
        arguments?.let {
            buttonLabel = it.getString(BUTTON_LABEL)
            supportingLabel = it.getString(SUPPORTING_LABEL)
            orderId = it.getString(ORDER_ID)
        }
        // Must run before onCreateDialog for the style to apply.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
    }

    @SuppressLint("RestrictedApi")
    public override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Deferred until the dialog shows, when topContainer has a laid-out height to read.
        dialog.setOnShowListener { d: DialogInterface -> this.onShow(d) }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = LiveSessionBottomSheetBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.txtOrderId.text = orderId
        binding.registerButton.text = buttonLabel
        // The copy depends on the label: the watch-recording resource string blanks the subtext
        // and the supporting label, and any other label shows the registration text.
        if (buttonLabel == getString(R.string.watch_recording)) {
            binding.txtTitle.text = "Access the recording \n from your account"
            binding.txtSubText.text = ""
            binding.supportingLabel.text = ""
        } else {
            binding.txtTitle.text = "Registration successful"
            binding.txtSubText.text = "Check updates about this session \n directly in your inbox"
            binding.supportingLabel.text = supportingLabel
        }

        binding.closeDialog.setOnClickListener(this::onCloseClick)
        binding.registerButton.setOnClickListener(this::onRegisterClick)
    }

    @SuppressLint("RestrictedApi")
    private fun onShow(di: DialogInterface) {
        val coordinatorBottomSheet = (di as BottomSheetDialog)
        // design_bottom_sheet is the Material dialog's sheet container, which
        // BottomSheetBehavior.from needs.
        val bottomSheet = coordinatorBottomSheet.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout
        val behavior = BottomSheetBehavior.from(bottomSheet)
        // The collapsed sheet then shows exactly the top container.
        behavior.setPeekHeight(binding.topContainer.height)
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun onRegisterClick(view: View) {
        listener?.onConfirm(binding.registerButton.text.toString())
        // Tolerates state loss, so the tap still closes the sheet after the host has saved its
        // state.
        dismissAllowingStateLoss()
    }

    interface Listener {
        fun onConfirm(buttonText: String)
    }

    companion object {

        /**
         * The values travel in the arguments Bundle and survive fragment re-creation; the listener
         * field does not.
         */
        fun newInstance(orderId: String, buttonLabel: String, supportingLabel: String): RegistrationSuccessSheet {
            val fragment = RegistrationSuccessSheet()
            val arguments = Bundle()
            arguments.putString(ORDER_ID, orderId)
            arguments.putString(BUTTON_LABEL, buttonLabel)
            arguments.putString(SUPPORTING_LABEL, supportingLabel)
            fragment.arguments = arguments
            return fragment
        }

        private const val ORDER_ID = "ORDER_ID"
        private const val BUTTON_LABEL = "button_label"
        private const val SUPPORTING_LABEL = "supporting_label"
    }
}
