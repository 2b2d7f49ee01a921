/*
 * Shows a dialog fragment with the localized account-deletion-requested message and a cancel
 * control that only closes it.
 */
package dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import app.ui.binding.AccountDeletedBinding
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.kautilya.reader.R

/**
 * Tells the user that the account deletion has been requested.
 */
class AccountDeleteDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // It is inflated without attaching to container, because the fragment attaches the
        // returned root itself.
        val binding = AccountDeletedBinding.inflate(inflater, container, false)
        // ApplicationLevel's lookup is given both the resource ID and its key name.
        binding.txtDescription.text = ApplicationLevel.getInstance()
            .getLocalizedString(R.string.account_deletion_requested, "account_deletion_requested")
        binding.txtCancel.setOnClickListener { dismiss() }
        return binding.root
    }
}
