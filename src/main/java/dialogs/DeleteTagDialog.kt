/*
 * Shows a bottom sheet asking to confirm account deletion. Its heading and description are
 * localized strings, Cancel only closes the sheet, and Delete closes it and calls deleteAccount on
 * the host activity.
 */
package dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.binding.DeleteAccountSheetBinding
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.kautilya.reader.R
import com.galridex.reader.home.activities.SettingsActivity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Asks the user to confirm deleting the account; Delete hands over to the settings screen.
 */
class DeleteTagDialog : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DeleteAccountSheetBinding.inflate(inflater, container, false)
        val app = ApplicationLevel.getInstance()
        binding.headingView.text = app.getLocalizedString(R.string.delete_account_text, "delete_account_text")
        binding.descriptionView.text = app.getLocalizedString(R.string.delete_account_confirmation, "delete_account_confirmation")
        binding.cancelButton.setOnClickListener { dismiss() }
        // The sheet is dismissed first and then the host is cast to SettingsActivity, so shown
        // from any other activity this throws ClassCastException.
        binding.deleteButton.setOnClickListener {
            dismiss()
            (requireActivity() as SettingsActivity).deleteAccount()
        }
        return binding.root
    }
}
