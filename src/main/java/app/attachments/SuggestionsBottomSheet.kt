/*
 * Shows the channel's suggested messages in a bottom sheet, one row per suggestion. The list comes
 * from the arguments, and the rows get both the parent MessageFragment and this dialog, so they
 * can reach the composer and close the sheet.
 */
package app.attachments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import app.adapters2.SessionListAdapter
import app.chat.binding.DialogMessageSuggestionsBinding
import app.community.layouts.LayoutIds
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class SuggestionsBottomSheet : BottomSheetDialogFragment() {

    lateinit var binding: DialogMessageSuggestionsBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(
            inflater, LayoutIds.dialog_message_suggestions, container,
            false
        )

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing or empty list leaves the sheet without an adapter.
        val suggestions = arguments?.getStringArrayList("MESSAGE_SUGGESTIONS")
        if (suggestions.isNullOrEmpty()) {
            return
        }
        // The cast requires this sheet to be shown from a MessageFragment's child fragment
        // manager.
        binding.suggestionsList.adapter = SessionListAdapter(
            activity = requireActivity() as AppCompatActivity,
            messageFragment = parentFragment as MessageFragment,
            dialogFragment = this,
            sessions = arguments?.getStringArrayList("MESSAGE_SUGGESTIONS") as ArrayList<String>
        )

    }

    companion object SuggestionsSheetFactory {
        /**
         * The suggestions are stored as a string array list under the key read in onViewCreated.
         */
        fun newInstance(msgs: ArrayList<String>) = SuggestionsBottomSheet().apply {
            arguments = Bundle().apply {
                putStringArrayList("MESSAGE_SUGGESTIONS", msgs)
            }
        }
    }

}
